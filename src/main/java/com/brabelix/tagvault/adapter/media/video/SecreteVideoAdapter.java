/*
 * Displays video thumbnails in half-width squares for SecreteVideoFragment and mirrors that
 * fragment's multi-select state. Each bind asks the fragment whether multi-select is on, to show
 * or hide the checkbox, and whether the row's path is in its selected list, to set the overlay and
 * the check mark. It then requests the thumbnail and forwards checkbox taps back to the fragment
 * with the row position. The fragment singleton must exist whenever a row binds or is tapped.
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
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.video.SecreteVideoFragment;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.VideoThumbleLoader;

import java.util.ArrayList;

/**
 * Purpose: SecreteVideoAdapter List Adapter For SecreteVideoFragment List.
 */
public class SecreteVideoAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<String> videoPathList;
    private final VideoThumbleLoader thumbleLoader;
    /**
     * Set once in the constructor from the activity's screen width and not changed afterwards.
     */
    private int screenWidth;

    /**
     * Instantiates a new Secrete video adapter.
     *
     * @param activity	                 the host activity.
     * @param videoPathList 			 the video path list.
     */
    public SecreteVideoAdapter(final Activity activity, final ArrayList<String> videoPathList) {
        this.activity = activity;

        this.videoPathList = videoPathList;
        thumbleLoader = new VideoThumbleLoader(activity);
        screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewAdapter.CustomRecycleViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.inflater_video_list, parent, false);
        return new Holder(view);
    }

    /**
     * Set minimum view dimension
     * @param view the view to size
     */
    private void setMinimumViewDimension(final View view) {
        // A minimum of half the screen width on both sides; content can still make the view
        // larger.
        view.setMinimumWidth(this.screenWidth / 2);
        view.setMinimumHeight(this.screenWidth / 2);
    }

    @Override
    public void onBindViewHolder(final CustomRecycleViewAdapter.CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;

        // All three views get the same minimum so they share one square size.
        setMinimumViewDimension(myHolder.llVideoListInflaterSelected);
        setMinimumViewDimension(myHolder.ivVideoThumbnailListInflater);
        setMinimumViewDimension(myHolder.pvVideoInflaterNoThumbnail);

        // Checkbox visibility is set only here, so rows already on screen update after the
        // fragment turns multi-select on or off only once they are rebound.
        if (SecreteVideoFragment.getInstance().isMultiSelectEnable()) {
            myHolder.chbVideoSelect.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbVideoSelect.setVisibility(View.GONE);
        }

        // Both states are set in each branch because recycled holders carry the previous row's
        // overlay and check mark.
        if (SecreteVideoFragment.getInstance().selectedVideoPathList.contains(videoPathList.get(position))) {
            myHolder.llVideoListInflaterSelected.setVisibility(View.VISIBLE);
            myHolder.chbVideoSelect.setChecked(true);
        } else {
            myHolder.llVideoListInflaterSelected.setVisibility(View.GONE);
            myHolder.chbVideoSelect.setChecked(false);
        }

        // A null fourth argument is passed, and the target size is half the screen width, matching
        // the minimums above.
        thumbleLoader.DisplayImage(videoPathList.get(position), activity, myHolder.ivVideoThumbnailListInflater, null, screenWidth / 2);

        // Each bind installs a fresh listener so the captured position matches this holder's
        // current row.
        myHolder.chbVideoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecreteVideoFragment.getInstance().onVideoTouch(position, myHolder.chbVideoSelect, myHolder.llVideoListInflaterSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoPathList.size();
    }

    /**
     * Holder for Secret Video List Recycle Adapter
     */
    public class Holder extends CustomRecycleViewHolder {
        /**
         * Views are found once per inflated cell and reused across binds.
         */
        private TextView tvVideoTitleListInflater;
        private ImageView ivVideoThumbnailListInflater;
        private LinearLayout llVideoListInflaterSelected;
        private CheckBox chbVideoSelect;
        private PrintView pvVideoInflaterNoThumbnail;

        /**
         * Instantiates a new Holder.
         *
         * @param itemView the inflated item view.
         */
        public Holder(final View itemView) {
            super(itemView);
            ivVideoThumbnailListInflater = (ImageView) itemView.findViewById(R.id.ivVideoThumbnailListInflater);
            llVideoListInflaterSelected = (LinearLayout) itemView.findViewById(R.id.llVideoListInflaterSelected);
            chbVideoSelect = (CheckBox) itemView.findViewById(R.id.chbVideoSelect);
            pvVideoInflaterNoThumbnail = (PrintView) itemView.findViewById(R.id.pvVideoInflaterNoThumbnail);
        }
    }
}
