/*
 * Shows a grid of video thumbnails from a list of file paths and mirrors a selection list that
 * lives outside the adapter. Each bind sizes the thumbnail and the selection overlay to half-width
 * squares, asks VideoThumbleLoader for the thumbnail, and reads the selection from
 * GalleryVideoFragment's instance when the host is VideoMainActivity, otherwise from
 * ImportVideoActivity's instance. Checkbox taps reach the fragment only under VideoMainActivity.
 * The adapter never edits the selection list itself, so whoever changes it must trigger a rebind.
 */
package com.brabelix.tagvault.adapter.media.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.initialsetup.ImportVideoActivity;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.video.GalleryVideoFragment;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.VideoThumbleLoader;

import java.util.ArrayList;

/**
 * Purpose: GalleryVideoAdapter List Adapter For Video.
 */
public class GalleryVideoAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<String> videoPathList;
    /**
     * One loader is built per adapter from the activity and shared by every cell.
     */
    private VideoThumbleLoader thumbleLoader;
    private final int screenWidth;

    /**
     * Instantiates a new Video gallery list adapter.
     *
     * @param activity                 the Video Activity Screen
     * @param videoPathList the video path list
     */
    public GalleryVideoAdapter(final Activity activity, ArrayList<String> videoPathList) {
        this.activity = activity;
        this.videoPathList = videoPathList;
        this.thumbleLoader = new VideoThumbleLoader(activity);
        this.screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The viewType argument is ignored, so every row inflates the same layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.inflater_video_list, parent, false);
        return new Holder(view);
    }

    @Override
    public int getItemViewType(final int position) {
        // Delegates to the base class, adding no row types of its own.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewAdapter.CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        // The same path drives both the thumbnail request and the selection lookup below.
        final String currentVideoPath = videoPathList.get(position);

        // The thumbnail and the overlay get the same half-width minimum so both start from the
        // same square size.
        setMinimumViewDimension(myHolder.ivVideoThumbnailListInflater);
        setMinimumViewDimension(myHolder.llVideoListInflaterSelected);

        // The fourth argument is null here, whereas the directory adapter passes a ProgressDialog;
        // the last argument is the half-width target size.
        thumbleLoader.DisplayImage(videoPathList.get(position), activity, myHolder.ivVideoThumbnailListInflater, null, screenWidth/2);

        // The host's type picks which singleton owns the selection list; any host other than
        // VideoMainActivity requires a live ImportVideoActivity instance, because getInstance() is
        // dereferenced without a check.
        if (activity instanceof VideoMainActivity) {
            // Overlay visibility and checkbox state are set in both branches because a recycled
            // holder keeps the previous row's state.
            if (GalleryVideoFragment.getInstance().selectedVideoPathList.contains(currentVideoPath)) {
                myHolder.llVideoListInflaterSelected.setVisibility(View.VISIBLE);
                myHolder.chbVideoSelect.setChecked(true);
            } else {
                myHolder.llVideoListInflaterSelected.setVisibility(View.GONE);
                myHolder.chbVideoSelect.setChecked(false);
            }
        } else {
            if (ImportVideoActivity.getInstance().selectedVideoPathList.contains(currentVideoPath)) {
                myHolder.llVideoListInflaterSelected.setVisibility(View.VISIBLE);
                myHolder.chbVideoSelect.setChecked(true);
            } else {
                myHolder.llVideoListInflaterSelected.setVisibility(View.GONE);
                myHolder.chbVideoSelect.setChecked(false);
            }
        }

        // A new listener is set on every bind so that the captured position matches the row this
        // recycled holder now shows.
        myHolder.chbVideoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host the tap only toggles the checkbox itself; no selection
                // update is sent anywhere.
                if (activity instanceof VideoMainActivity) {
                    GalleryVideoFragment.getInstance().onVideoTouch(position, myHolder.chbVideoSelect, myHolder.llVideoListInflaterSelected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoPathList.size();
    }

    /**
     * Holder for Video Gallery List Recycle Adapter
     */
    public class Holder extends CustomRecycleViewHolder {
        /**
         * Views are looked up once per inflated cell and reused on every bind.
         */
        private TextView tvVideoTitleListInflater;
        private ImageView ivVideoThumbnailListInflater;
        private LinearLayout llVideoListInflaterSelected, llDefaultIcon;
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
            llVideoListInflaterSelected = (LinearLayout) itemView.findViewById(R.id.llVideoListInflaterSelected);
            chbVideoSelect = (CheckBox) itemView.findViewById(R.id.chbVideoSelect);
            pvVideoInflaterNoThumbnail = (PrintView) itemView.findViewById(R.id.pvVideoInflaterNoThumbnail);
            llDefaultIcon = (LinearLayout) itemView.findViewById(R.id.llDefaultIcon);

        }
    }

    /**
     * Applies a half-width minimum to both sides; content larger than that can still grow the
     * view.
     */
    private void setMinimumViewDimension(final View view) {
        view.setMinimumWidth(screenWidth / 2);
        view.setMinimumHeight(screenWidth / 2);
    }
}
