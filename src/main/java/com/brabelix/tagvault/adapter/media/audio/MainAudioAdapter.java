/*
 * Shows audio file paths as rows with a file name and a selection checkbox, while the selection
 * itself lives in the MainAudioFragment instance. On each bind the row checks whether the
 * fragment's selectedAudioPathList contains its path and mirrors that in the checkbox and the
 * highlight overlay. Checkbox clicks are passed to the fragment's onAudioTouch together with the
 * position and both views, so the adapter never changes the selection list itself.
 * MainAudioFragment.getInstance() must therefore return the live fragment whenever rows are bound
 * or clicked.
 */
package com.brabelix.tagvault.adapter.media.audio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.audio.MainAudioFragment;

import java.io.File;
import java.util.ArrayList;

/* *******************************************************
 * FileName    : MainAudioAdapter.java
 * Description : This class is used to show the recycler view list of audio files.
 ********************************************************** */

public class MainAudioAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    /**
     * Path strings whose indexes are the positions reported to the fragment in onAudioTouch.
     */
    private ArrayList<String> audioPathList;

    public MainAudioAdapter(Activity activity, ArrayList<String> audioPathList) {
        this.activity = activity;
        this.audioPathList = audioPathList;
    }

    @Override
    public CustomRecycleViewAdapter.CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create new views (invoked by the layout manager)
        View v = LayoutInflater.from(activity).inflate(R.layout.inflate_audio_list, parent, false);
        CustomRecycleViewAdapter.CustomRecycleViewHolder vh = new MainAudioAdapter.Holder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewAdapter.CustomRecycleViewHolder holder, final int position) {
        final MainAudioAdapter.Holder myHolder = ((MainAudioAdapter.Holder) holder);

        File file = new File(audioPathList.get(position));
        myHolder.tvAudioTitleInflater.setText(file.getName());
        // Membership is tested by string equality, so a row counts as selected only if the exact
        // same path string is in the fragment's list; both branches reset the state because
        // holders are recycled.
        if (MainAudioFragment.getInstance().selectedAudioPathList.contains(audioPathList.get(position))) {
            myHolder.llAudioListInflaterSelected.setVisibility(View.VISIBLE);
            myHolder.chbAudioSelect.setChecked(true);
        } else {
            myHolder.llAudioListInflaterSelected.setVisibility(View.GONE);
            myHolder.chbAudioSelect.setChecked(false);
        }
        // A new listener replaces the one left from the holder's previous row on every bind, so a
        // click reports the position this row was last bound to.
        myHolder.chbAudioSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAudioFragment.getInstance().onAudioTouch(position, myHolder.chbAudioSelect, myHolder.llAudioListInflaterSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioPathList.size();
    }

    /**
     * Holds the title, the selection overlay and the checkbox found in the inflated row.
     */
    public class Holder extends CustomRecycleViewAdapter.CustomRecycleViewHolder {
        private TextView tvAudioTitleInflater;
        private LinearLayout llAudioListInflaterSelected;
        private CheckBox chbAudioSelect;

        public Holder(View itemView) {
            super(itemView);
            this.tvAudioTitleInflater = (TextView) itemView.findViewById(R.id.tvAudioTitleInflater);
            this.llAudioListInflaterSelected = (LinearLayout) itemView.findViewById(R.id.llAudioListInflaterSelected);
            this.chbAudioSelect = (CheckBox) itemView.findViewById(R.id.chbAudioSelect);
        }
    }

}
