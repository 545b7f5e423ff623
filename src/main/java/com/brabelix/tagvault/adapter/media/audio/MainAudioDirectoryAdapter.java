/*
 * Shows audio folders as tiles built from AudioDirectoryModel entries, each with the folder name,
 * its total item count and a "more" button. The screen width is read once in the constructor, and
 * half of it is used as the minimum tile width and height. Tapping "more" asks the
 * MainAudioDirectoryFragment instance to show its folder option popup for that folder's path.
 * Holder finds most child views once, and onBindViewHolder fills them for each position.
 */
package com.brabelix.tagvault.adapter.media.audio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.audio.MainAudioDirectoryFragment;
import com.brabelix.tagvault.model.media.AudioDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;

/* *******************************************************
 * FileName    : MainAudioDirectoryAdapter.java
 * Description : This class is used to show the recycler view list of audio directory list.
 ********************************************************** */

public class MainAudioDirectoryAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<AudioDirectoryModel> audioDirectoryModelArrayList;
    /**
     * Captured once at construction, so tiles keep this size basis until a new adapter is made; on
     * a 1080px wide screen each minimum becomes 540px.
     */
    private final int screenWidth;

    public MainAudioDirectoryAdapter(Activity activity, ArrayList<AudioDirectoryModel> audioDirectoryModelArrayList) {
        this.activity = activity;
        this.audioDirectoryModelArrayList = audioDirectoryModelArrayList;
        this.screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewAdapter.CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create new views (invoked by the layout manager)
        View v = LayoutInflater.from(activity).inflate(R.layout.inflater_audio_directory_list_new, parent, false);
        CustomRecycleViewAdapter.CustomRecycleViewHolder vh = new Holder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewAdapter.CustomRecycleViewHolder holder, int position) {
        final Holder myHolder = ((Holder) holder);
        AudioDirectoryModel directoryModel = audioDirectoryModelArrayList.get(position);
        myHolder.tvAudioDirectoryInflaterTitle.setText(audioDirectoryModelArrayList.get(position).getDirectoryName());
        // The "more" icon opens the folder's options (hide the whole folder).
        View more = myHolder.itemView.findViewById(R.id.printViewAudioDirectoryInflaterMore);
        more.setVisibility(View.VISIBLE);
        // The lambda captures this bind's directoryModel, so a recycled tile opens the popup for
        // the folder it currently shows.
        more.setOnClickListener(v -> MainAudioDirectoryFragment.getInstance().showGalleryFolderOptionPopup(v, directoryModel.getDirectoryPath()));
        // Concatenating with "" turns the count into text; passing a bare int to setText would be
        // treated as a string resource id.
        myHolder.tvAudioDirectoryInflaterSubtitle.setText("" + directoryModel.getTotalItemCount());
        // The bottom strip spans at least half the screen, so two tiles fill one row.
        myHolder.llBottomBackground.setMinimumWidth(screenWidth / 2);
        setMinimumViewDimension(myHolder.pvAudioDirectoryInflaterBlankFolder);
    }


    /**
     * Sets the same minimum in both directions, giving a square of at least half the screen width,
     * for example 720px becomes 360 by 360; these are minimums only, so the layout may still grow
     * the view.
     */
    private void setMinimumViewDimension(View view) {
        view.setMinimumWidth(screenWidth / 2);
        view.setMinimumHeight(screenWidth / 2);
    }

    @Override
    public int getItemCount() {
        return audioDirectoryModelArrayList.size();
    }


    /**
     * Looks up the tile's image, title, subtitle, bottom strip, folder glyph and hint text once
     * per inflated tile.
     */
    public class Holder extends CustomRecycleViewAdapter.CustomRecycleViewHolder {
        private ImageView ivAudioDirectoryInflaterBlankFolder;
        private TextView tvAudioDirectoryInflaterTitle, tvAudioDirectoryInflaterSubtitle;
        private LinearLayout llBottomBackground;
        private PrintView pvAudioDirectoryInflaterBlankFolder;
        private CustomTextViewRobotoLight tvClickHere;

        public Holder(View itemView) {
            super(itemView);
            this.ivAudioDirectoryInflaterBlankFolder = (ImageView) itemView.findViewById(R.id.ivAudioDirectoryInflaterBlankFolder);
            this.tvAudioDirectoryInflaterTitle = (TextView) itemView.findViewById(R.id.tvAudioDirectoryInflaterTitle);
            this.tvAudioDirectoryInflaterSubtitle = (TextView) itemView.findViewById(R.id.tvAudioDirectoryInflaterSubtitle);
            this.llBottomBackground = (LinearLayout) itemView.findViewById(R.id.llBottomBackground);
            this.pvAudioDirectoryInflaterBlankFolder = (PrintView) itemView.findViewById(R.id.pvAudioDirectoryInflaterBlankFolder);
            this.tvClickHere = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvClickHere);

        }
    }

}
