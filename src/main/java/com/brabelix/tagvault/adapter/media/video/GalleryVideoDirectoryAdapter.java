/*
 * Lists video folders as square grid cells, each with a name, an item count, an options icon and a
 * cover thumbnail. Each bind wires the options icon to GalleryVideoDirectoryFragment's popup for
 * that folder's path. It then lists the folder's video files through MediaUtility with
 * videoFileFilter. When at least one file exists, the first one goes to VideoThumbleLoader
 * together with a newly shown ProgressDialog; an empty folder shows the placeholder icon instead.
 * Sizes derive from half the screen width captured in the constructor.
 */
package com.brabelix.tagvault.adapter.media.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.video.GalleryVideoDirectoryFragment;
import com.brabelix.tagvault.model.media.VideoDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.VideoThumbleLoader;

import java.util.ArrayList;

/**
 * Purpose: GalleryVideoDirectoryAdapter List Adapter For Video Directory List.
 */
public class GalleryVideoDirectoryAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<VideoDirectoryModel> videoDirectoryModelList;
    private VideoThumbleLoader thumbleLoader;
    private final int screenWidth;

    /**
     * Instantiates a new Video directory adapter.
     *
     * @param activity                 the Video Activity Screen
     * @param videoDirectoryModelList the Video Model List
     */
    public GalleryVideoDirectoryAdapter(final Activity activity, final ArrayList<VideoDirectoryModel> videoDirectoryModelList) {
        this.activity = activity;
        this.videoDirectoryModelList = videoDirectoryModelList;
        this.thumbleLoader = new VideoThumbleLoader(activity);
        this.screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewAdapter.CustomRecycleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every row inflates the same layout, and the parent supplies layout params without the
        // view being attached.
        final View view = LayoutInflater.from(activity).inflate(R.layout.inflater_video_directory_list_new, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;

        // Held in a final local so the lambda below captures this row's model, and the popup
        // receives the path of the folder bound here, not a position read at click time.
        final VideoDirectoryModel currentModel = videoDirectoryModelList.get(position);
        setMinimumViewDimension(myHolder.ivVideoDirectoryInflaterBlankFolder);
        myHolder.bottom_lin.setMinimumWidth(screenWidth / 2);

        myHolder.tvVideoDirectoryInflaterTitle.setText(videoDirectoryModelList.get(position).getDirectoryName());
        // The "more" icon opens the folder's options (hide the whole folder).
        View more = myHolder.itemView.findViewById(R.id.printViewVideoDirectoryInflaterMore);
        // Forced visible on every bind, so the icon appears whatever the layout's default
        // visibility is.
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(v -> GalleryVideoDirectoryFragment.getInstance().showGalleryFolderOptionPopup(v, currentModel.getDirectoryPath()));
        // The empty-string concatenation turns the int into text; passing the int alone would make
        // setText look it up as a resource id.
        myHolder.tvVideoDirectoryInflaterSubtitle.setText("" + currentModel.getTotalItemCount());
        setMinimumViewDimension(myHolder.pvVideoDirectoryInflaterBlankFolder);
        myHolder.pvVideoDirectoryInflaterBlankFolder.setIconColorRes(R.color.border_color);

        // The folder is listed again on every bind; the boolean flag is passed through to
        // MediaUtility unchanged, and the first entry of the returned list becomes the cover.
        ArrayList<String> mediaPaths = MediaUtility.getFilePathListFromDirectory(videoDirectoryModelList.get(position).getDirectoryPath(), MediaUtility.videoFileFilter, true);
        // This check guards get(0), which would throw IndexOutOfBoundsException on an empty
        // folder.
        if (mediaPaths.size() > 0) {
            // ProgressDialog.show displays a dialog with an empty title and message at once; the
            // dialog goes to the loader, so whether it is dismissed depends on VideoThumbleLoader.
            ProgressDialog pDialog = ProgressDialog.show(activity, "", "");
            thumbleLoader.DisplayImage(mediaPaths.get(0), activity, myHolder.ivVideoDirectoryInflaterBlankFolder, pDialog, screenWidth/2);
            // Both branches set both views because recycled holders keep the previous row's
            // visibility.
            myHolder.pvVideoDirectoryInflaterBlankFolder.setVisibility(View.GONE);
            myHolder.ivVideoDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
        } else {
            myHolder.pvVideoDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
            myHolder.ivVideoDirectoryInflaterBlankFolder.setVisibility(View.GONE);
        }
    }

    /**
     * Half the screen width on both sides, as a minimum only.
     */
    private void setMinimumViewDimension(final View view) {
        view.setMinimumWidth(screenWidth / 2);
        view.setMinimumHeight(screenWidth / 2);
    }

    @Override
    public int getItemCount() {
        return videoDirectoryModelList.size();
    }

    /**
     * Holder for Video Directory List Recycle Adapter
     */
    public class Holder extends CustomRecycleViewHolder {
        /**
         * The Holder resolves the cell's views once; the options icon is looked up separately in
         * each bind.
         */
        private LinearLayout bottom_lin;
        private ImageView ivVideoDirectoryInflaterBlankFolder;
        private TextView tvVideoDirectoryInflaterTitle, tvVideoDirectoryInflaterSubtitle;
        private PrintView pvVideoDirectoryInflaterBlankFolder;
        private CustomTextViewRobotoLight tvClickHere;

        /**
         * Instantiates a new Holder.
         *
         * @param itemView the inflated item view
         */
        public Holder(final View itemView) {
            super(itemView);

            ivVideoDirectoryInflaterBlankFolder = (ImageView) itemView.findViewById(R.id.ivVideoDirectoryInflaterBlankFolder);
            tvVideoDirectoryInflaterTitle = (TextView) itemView.findViewById(R.id.tvVideoDirectoryInflaterTitle);
            tvVideoDirectoryInflaterSubtitle = (TextView) itemView.findViewById(R.id.tvVideoDirectoryInflaterSubtitle);
            bottom_lin = (LinearLayout) itemView.findViewById(R.id.bottom_lin);
            pvVideoDirectoryInflaterBlankFolder = (PrintView) itemView.findViewById(R.id.pvVideoDirectoryInflaterBlankFolder);
            tvClickHere = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvClickHere);
        }
    }
}
