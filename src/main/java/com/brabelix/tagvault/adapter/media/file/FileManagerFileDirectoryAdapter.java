/*
 * Shows FileDirectoryModel entries as rows of the inflater_file_directory_list_new layout, each
 * with the directory name and its total item count. The model list is stored by reference, so the
 * item count and the row contents follow whatever the caller puts in it. Binding only sets text;
 * no click handling or selection state is attached here.
 */
package com.brabelix.tagvault.adapter.media.file;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.model.media.FileDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;

import java.util.ArrayList;

public class FileManagerFileDirectoryAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<FileDirectoryModel> fileDirectoryModels;

    public FileManagerFileDirectoryAdapter(Activity activity, ArrayList<FileDirectoryModel> fileDirectoryModels) {
        this.activity = activity;
        this.fileDirectoryModels = fileDirectoryModels;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(this.activity).inflate(R.layout.inflater_file_directory_list_new, parent, false);
        Holder holder = new Holder(cellView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        final FileDirectoryModel currentModel = this.fileDirectoryModels.get(position);

        myHolder.tvFileDirectoryInflaterTitle.setText(this.fileDirectoryModels.get(position).getDirectoryName());
        // The count is turned into a String first and then substituted by String.format, so the
        // resource's placeholder has to accept a string, for example 12 becoming "12".
        myHolder.tvFileDirectoryInflaterSubtitle.setText(String.format(activity.getString(R.string.audio_count_formatted_string), "" + currentModel.getTotalItemCount()));
    }

    @Override
    public int getItemCount() {
        // The size is read from the shared list on every call, so changes to it show up only after
        // the adapter is notified.
        return this.fileDirectoryModels.size();
    }

    /**
     * Looks up the title, subtitle, checkbox and click-here views once per inflated row; binding
     * writes only the title and subtitle.
     */
    public class Holder extends CustomRecycleViewHolder {

        private TextView tvFileDirectoryInflaterTitle, tvFileDirectoryInflaterSubtitle;
        private CheckBox chbFileSelect;
        private CustomTextViewRobotoLight tvClickHere;

        public Holder(View itemView) {
            super(itemView);
            this.tvFileDirectoryInflaterTitle = (TextView) itemView.findViewById(R.id.tvFileDirectoryInflaterTitle);
            this.tvFileDirectoryInflaterSubtitle = (TextView) itemView.findViewById(R.id.tvFileDirectoryInflaterSubtitle);
            this.chbFileSelect = (CheckBox) itemView.findViewById(R.id.chbFileSelect);
            this.tvClickHere = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvClickHere);
        }
    }
}
