/*
 * Shows audio folders on the secret audio screen as tiles from AudioDirectoryModel entries, with
 * each folder's name and total item count. The screen width is read once at construction, and half
 * of it sets the minimum width of the bottom strip and the minimum width and height of the folder
 * glyph. Unlike the main directory tiles, binding attaches no click or option handling here.
 * Holder finds the child views once, and onBindViewHolder only writes text and sizes into them.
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
import com.brabelix.tagvault.model.media.AudioDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;

/* *******************************************************
 * FileName    : SecreteAudioDirectoryAdapter.java
 * Description : This class is used to show the recycler view list of audio directory list.
 ********************************************************** */

public class SecreteAudioDirectoryAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<AudioDirectoryModel> audioDirectoryModelArrayList;
    /**
     * Fixed for the adapter's lifetime; a 1080px width gives 540px minimums.
     */
    private final int screenWidth;

    /**
     * Reads the screen width from the activity passed in, so it must be usable for measuring at
     * construction time.
     */
    public SecreteAudioDirectoryAdapter(Activity activity, ArrayList<AudioDirectoryModel> audioDirectoryModelList) {
        this.activity = activity;
        this.audioDirectoryModelArrayList = audioDirectoryModelList;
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
        // Concatenation with "" makes the count text; a bare int given to setText would be looked
        // up as a string resource id.
        myHolder.tvAudioDirectoryInflaterSubtitle.setText("" + directoryModel.getTotalItemCount());
        // The strip is at least half the screen wide, so two tiles share one row.
        myHolder.llBottomBackground.setMinimumWidth(screenWidth / 2);
        setMinimumViewDimension(myHolder.pvAudioDirectoryInflaterBlankFolder);
    }


    /**
     * Applies half the screen width as both minimums, making a square of at least, for example,
     * 360 by 360 on a 720px screen; the layout can still make it larger.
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
     * Looks up the image, title, subtitle, bottom strip, folder glyph and hint text once per
     * inflated tile.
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
