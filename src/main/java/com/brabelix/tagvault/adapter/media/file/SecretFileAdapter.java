/*
 * Shows a list of file paths as rows in the same inflate_file_list layout the file manager uses.
 * Every row is drawn as a file: an icon and colour chosen from the extension, and no item count.
 * Its state comes from the SecretFileFragment singleton on every bind. isMultiSelectEnable decides
 * whether the checkbox shows, selectedFilePathList decides the checked state and highlight, and
 * checkbox taps go to its onFileTouch with the row position. After the fragment changes mode or
 * selection, rows show it only once they are rebound.
 */
package com.brabelix.tagvault.adapter.media.file;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.file.SecretFileFragment;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

public class SecretFileAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    /**
     * Paths are matched against the fragment's selectedFilePathList by string equality, so both
     * lists must use the same form of each path.
     */
    private ArrayList<String> filePathList;

    public SecretFileAdapter(Activity activity, ArrayList<String> filePathList) {
        this.activity = activity;
        this.filePathList = filePathList;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(this.activity).inflate(R.layout.inflate_file_list, parent, false);
        Holder holder = new Holder(cellView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        // No directory check is made here, so a folder path would also get the file-style icon and
        // no item count.
        final File file = new File(this.filePathList.get(position));
        myHolder.tvInflatorItemName.setText(file.getName());

        // These folder-only views are hidden on every bind because a row inflated from the shared
        // layout would otherwise show its default visibility.
        myHolder.pvInflatorItem.setVisibility(View.GONE);
        myHolder.tvInflatorNumberOfItems.setVisibility(View.GONE);
        MediaUtility.setPrintViewIcon(myHolder.pvInflatorItemIcon, file.getName(), activity);

        myHolder.llFileIcon.setBackgroundColor(ContextCompat.getColor(activity, MediaUtility.getIconColorByExtension(file.getName())));
        myHolder.tvInflatorNumberOfItems.setVisibility(View.GONE);
        myHolder.pvInflatorItem.setVisibility(View.GONE);

        // The checkbox is only shown in multi-select mode. Its checked state below is still set
        // while it is hidden, so it is already right when the mode turns on and the rows are
        // rebound.
        if (SecretFileFragment.getInstance().isMultiSelectEnable()) {
            myHolder.chbFileSelect.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbFileSelect.setVisibility(View.GONE);
        }

        // The checked state and the overlay are both set in each branch, so a recycled row cannot
        // keep the previous row's highlight.
        if (SecretFileFragment.getInstance().selectedFilePathList.contains(this.filePathList.get(position))) {
            myHolder.chbFileSelect.setChecked(true);
            myHolder.llFileListInflaterSelected.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbFileSelect.setChecked(false);
            myHolder.llFileListInflaterSelected.setVisibility(View.GONE);
        }
        // The listener is reset on each bind so the position passed to onFileTouch belongs to the
        // row currently shown.
        myHolder.chbFileSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecretFileFragment.getInstance().onFileTouch(position, myHolder.chbFileSelect, myHolder.llFileListInflaterSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared path list, which the caller changes and then
        // reports to the adapter.
        return this.filePathList.size();
    }

    /**
     * Caches the child views of one inflated row; the ids match those used by
     * FileManagerFileAdapter's holder.
     */
    public class Holder extends CustomRecycleViewHolder {

        private LinearLayout llFileIcon;
        private PrintView pvInflatorItemIcon;
        private CustomTextViewRobotoLight tvInflatorItemName, tvInflatorNumberOfItems;
        private PrintView pvInflatorItem;
        private LinearLayout llFileListInflaterSelected;
        private CheckBox chbFileSelect;

        public Holder(View itemView) {
            super(itemView);
            this.llFileIcon = (LinearLayout) itemView.findViewById(R.id.llFileIcon);
            this.pvInflatorItemIcon = (PrintView) itemView.findViewById(R.id.pvInflatorItemIcon);
            this.tvInflatorItemName = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvInflatorItemName);
            this.tvInflatorNumberOfItems = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvInflatorNumberOfItems);
            this.pvInflatorItem = (PrintView) itemView.findViewById(R.id.pvInflatorItem);
            this.llFileListInflaterSelected = (LinearLayout) itemView.findViewById(R.id.llFileListInflaterSelected);
            this.chbFileSelect = (CheckBox) itemView.findViewById(R.id.chbFileSelect);
        }
    }
}
