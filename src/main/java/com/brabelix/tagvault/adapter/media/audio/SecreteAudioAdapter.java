/*
 * Shows audio file paths for the secret audio screen as rows with a name, a selection overlay and
 * a checkbox. All row state comes from the SecreteAudioFragment instance: whether multi-select is
 * on decides if the checkbox is shown, and its selectedAudioPathList decides if the row is marked.
 * Checkbox clicks go to the fragment's onAudioTouch with the position and row views, which leaves
 * any change of selection to the fragment. The adapter only reads its path list, so the fragment
 * must notify it after changing either the list or the selection mode.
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
import com.brabelix.tagvault.fragment.media.audio.SecreteAudioFragment;

import java.io.File;
import java.util.ArrayList;

/* *******************************************************
 * FileName    : SecreteAudioAdapter.java
 * Description : This class is used to show the recycler view list of secret audio files.
 ********************************************************** */

public class SecreteAudioAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    /**
     * Path strings indexed by the same positions that are passed to onAudioTouch.
     */
    private ArrayList<String> audioPathList;

    public SecreteAudioAdapter(Activity activity, ArrayList<String> audioPathList) {
        this.activity = activity;
        this.audioPathList = audioPathList;
    }

    @Override
    public CustomRecycleViewAdapter.CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create new views (invoked by the layout manager)
        View v = LayoutInflater.from(activity).inflate(R.layout.inflate_audio_list, parent, false);
        CustomRecycleViewAdapter.CustomRecycleViewHolder vh = new SecreteAudioAdapter.Holder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewAdapter.CustomRecycleViewHolder holder, final int position) {
        final SecreteAudioAdapter.Holder myHolder = ((SecreteAudioAdapter.Holder) holder);

        File file = new File(audioPathList.get(position));
        myHolder.tvAudioTitleInflater.setText(file.getName());
        // Checkbox visibility is set in both branches on every bind, so recycled rows follow the
        // current mode rather than the mode of the row they were last bound to.
        if (SecreteAudioFragment.getInstance().isMultiSelectEnable()) {
            myHolder.chbAudioSelect.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbAudioSelect.setVisibility(View.GONE);
        }
        // Checked state is set even while the checkbox is hidden, so it is already right when
        // multi-select is enabled and the rows are rebound; matching is by exact path string.
        if (SecreteAudioFragment.getInstance().selectedAudioPathList.contains(audioPathList.get(position))) {
            myHolder.llAudioListInflaterSelected.setVisibility(View.VISIBLE);
            myHolder.chbAudioSelect.setChecked(true);
        } else {
            myHolder.llAudioListInflaterSelected.setVisibility(View.GONE);
            myHolder.chbAudioSelect.setChecked(false);
        }
        // Replaces the listener left by the holder's previous row, so a click reports this row's
        // bind-time position.
        myHolder.chbAudioSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecreteAudioFragment.getInstance().onAudioTouch(position, myHolder.chbAudioSelect, myHolder.llAudioListInflaterSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioPathList.size();
    }

    /**
     * Caches the title, overlay and checkbox views of one inflated row.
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
