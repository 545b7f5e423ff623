/*
 * Shows a list of file-system paths as RecyclerView rows in the inflate_file_list layout. Each
 * bind builds a File from the path to get its name and to check whether it is a directory. Folders
 * get a folder icon, folder colour and child count. Other entries get an icon and colour chosen
 * from the extension, plus a selection checkbox. Selection state lives in the
 * FileManagerFileDirectoryFragment singleton: its selectedFilePathList decides the checked state
 * and highlight, and checkbox taps go to its onFileTouch.
 */
package com.brabelix.tagvault.adapter.media.file;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.media.file.FileManagerFileDirectoryFragment;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

public class FileManagerFileAdapter extends CustomRecycleViewAdapter {

    private Context mContext;
    /**
     * Full paths, not bare names: each one becomes a File during binding and is also looked up in
     * the fragment's selectedFilePathList, so entries must match that list's strings exactly. The
     * caller's list is stored, not copied.
     */
    private ArrayList<String> mFileNamesList;

    public FileManagerFileAdapter(Context ctx, ArrayList<String> fileNamesList) {
        this.mContext = ctx;
        this.mFileNamesList = fileNamesList;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View cellView = LayoutInflater.from(this.mContext).inflate(R.layout.inflate_file_list, parent, false);
        Holder holder = new Holder(cellView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        // The path need not exist: getName works on the string alone, and isDirectory returns
        // false for a missing path, so a missing path is drawn as a file.
        final File file = new File(this.mFileNamesList.get(position));
        myHolder.tvInflatorItemName.setText(file.getName());

        // Rows are recycled, so both branches set every varying view explicitly. Files get a type
        // icon, an extension colour and a checkbox. Folders get the folder icon and colour and an
        // item count, and no checkbox.
        if (!file.isDirectory()) {
            myHolder.pvInflatorItem.setVisibility(View.GONE);
            myHolder.tvInflatorNumberOfItems.setVisibility(View.GONE);
            MediaUtility.setPrintViewIcon(myHolder.pvInflatorItemIcon, file.getName(), mContext);
            myHolder.llFileIcon.setBackgroundColor(ContextCompat.getColor(mContext, MediaUtility.getIconColorByExtension(file.getName())));
            myHolder.chbFileSelect.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbFileSelect.setVisibility(View.GONE);
            myHolder.pvInflatorItem.setVisibility(View.VISIBLE);
            myHolder.tvInflatorNumberOfItems.setVisibility(View.VISIBLE);
            myHolder.pvInflatorItemIcon.setIconTextRes(R.string.icon_folder);
            myHolder.llFileIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.folder_icon_background_color));
            // listFiles returns null when the path is not a readable directory or an I/O error
            // occurs, so the count falls back to 0; for example, an unreadable folder shows 0
            // items.
            int fileCount = 0;
            if (file.listFiles() != null) {
                fileCount = file.listFiles().length;
            }
            myHolder.tvInflatorNumberOfItems.setText(mContext.getString(R.string.item_count_formatted_string, fileCount));
        }

        // The listener is replaced on every bind so a recycled row reports the position it is
        // bound to now, and passes this row's checkbox and highlight overlay to the fragment.
        myHolder.chbFileSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileManagerFileDirectoryFragment.getInstance().onFileTouch(position, myHolder.chbFileSelect, myHolder.llFileListInflaterSelected);
            }
        });

        // The checked state and the overlay are rebuilt from the fragment's list on every bind, so
        // a recycled row never keeps another row's selection.
        if (FileManagerFileDirectoryFragment.getInstance().selectedFilePathList.contains(mFileNamesList.get(position))) {
            myHolder.chbFileSelect.setChecked(true);
            myHolder.llFileListInflaterSelected.setVisibility(View.VISIBLE);
        } else {
            myHolder.chbFileSelect.setChecked(false);
            myHolder.llFileListInflaterSelected.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // The count follows mFileNamesList directly, so after changing that list the caller has to
        // notify the adapter.
        return mFileNamesList.size();
    }

    /**
     * Looks up the row's child views once per inflated row so binding can reuse them without
     * repeating findViewById.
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
