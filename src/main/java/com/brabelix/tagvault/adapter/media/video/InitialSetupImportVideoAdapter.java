/*
 * Shows video thumbnails for the import screen, with the selection list owned by
 * ImportVideoActivity's singleton. The constructor subtracts four margins from the screen width.
 * Each bind then forces the thumbnail, overlay and placeholder to exact squares a third of that
 * width wide, requests the thumbnail at that size, shows whether the path is in the activity's
 * selected list, and forwards checkbox taps to the activity's onVideoTouch.
 * ImportVideoActivity.getInstance() must be non-null whenever a row binds or is tapped.
 */
package com.brabelix.tagvault.adapter.media.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.initialsetup.ImportVideoActivity;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.VideoThumbleLoader;

import java.util.ArrayList;

/**
 * Purpose: InitialSetupImportVideoAdapter List Adapter For Video Gallery.
 */
public class InitialSetupImportVideoAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<String> videoPathList;
    private VideoThumbleLoader thumbleLoader;
    /**
     * Despite its name, this holds the screen width minus four margins, not the raw screen width.
     */
    private final int screenWidth;

    /**
     * Instantiates a new Video gallery list adapter.
     *
     * @param activity                the host activity
     * @param videoPathList the video path list
     * @param leftMargin              the item margin subtracted four times from the screen width
     */
    public InitialSetupImportVideoAdapter(final Activity activity, ArrayList<String> videoPathList, int leftMargin) {
        this.activity = activity;
        this.videoPathList = videoPathList;
        this.thumbleLoader = new VideoThumbleLoader(activity);
        // For example, a 1080-pixel screen with leftMargin 10 gives 1080 - 40 = 1040, and each
        // cell is then 1040 / 3 = 346 pixels after integer division.
        this.screenWidth = MainUtility.getScreenWidth(activity)-leftMargin*4;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.inflater_import_video_list, parent, false);
        return new Holder(view);
    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        final String currentVideoPath = videoPathList.get(position);

        setMinimumViewDimension(myHolder.ivVideoThumbnailListInflater);
        setMinimumViewDimension(myHolder.llVideoListInflaterSelected);
        setMinimumViewDimension(myHolder.pvVideoInflaterNoThumbnail);
        // The load size of a third of the usable width matches the exact squares set just above.
        thumbleLoader.DisplayImage(videoPathList.get(position), activity, myHolder.ivVideoThumbnailListInflater, null, screenWidth/3);


        // Both branches set overlay visibility and checkbox state because a recycled holder keeps
        // the previous row's values.
        if (ImportVideoActivity.getInstance().selectedVideoPathList.contains(currentVideoPath)) {
            myHolder.llVideoListInflaterSelected.setVisibility(View.VISIBLE);
            myHolder.chbVideoSelect.setChecked(true);
        } else {
            myHolder.llVideoListInflaterSelected.setVisibility(View.GONE);
            myHolder.chbVideoSelect.setChecked(false);
        }

        // The listener is replaced on each bind, so the position it captures is the one for this
        // holder's current row.
        myHolder.chbVideoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportVideoActivity.getInstance().onVideoTouch(position,myHolder.chbVideoSelect,myHolder.llVideoListInflaterSelected);
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoPathList.size();
    }

    /**
     * Holder for Import Video Recycle Adapter
     */
    public class Holder extends CustomRecycleViewHolder {
        private TextView tvVideoTitleListInflater;
        private ImageView ivVideoThumbnailListInflater;
        /**
         * Typed as a plain View, since only its visibility and layout params are touched, so any
         * view type in the layout works without a cast.
         */
        private View llVideoListInflaterSelected;
        private CheckBox chbVideoSelect;
        private PrintView pvVideoInflaterNoThumbnail;

        /**
         * Instantiates a new Holder.
         *
         * @param itemView the inflated item view
         */
        public Holder(final View itemView) {
            super(itemView);
            ivVideoThumbnailListInflater = (ImageView) itemView.findViewById(R.id.ivVideoThumbnailListInflater);
            llVideoListInflaterSelected = itemView.findViewById(R.id.llVideoListInflaterSelected);
            chbVideoSelect = (CheckBox) itemView.findViewById(R.id.chbVideoSelect);
            pvVideoInflaterNoThumbnail = (PrintView) itemView.findViewById(R.id.pvVideoInflaterNoThumbnail);
        }
    }

    /**
     * Sizes the view to a square a third of the usable width.
     */
    private void setMinimumViewDimension(final View view) {
        // Unlike the minimum sizes in the other adapters, this sets exact layout params, so the
        // view stays at this square and cannot grow; getLayoutParams must return non-null, as it
        // does for a view inflated inside a parent layout.
        int imageSize = screenWidth/3;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = imageSize;
        params.width = imageSize;
        view.setLayoutParams(params);
    }
}
