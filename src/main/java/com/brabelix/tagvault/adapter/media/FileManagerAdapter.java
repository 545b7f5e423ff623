/*
 * Renders a RecyclerView list of filesystem paths, one row per string in the supplied list, and
 * draws plain files and directories differently. onCreateViewHolder inflates the row layout and
 * wraps it in Holder, which looks up its child views once. onBindViewHolder then builds a File
 * from the path at that position and fills the cached views. The list is held by reference, so its
 * current size drives getItemCount and the adapter must be notified after the caller changes it.
 */
package com.brabelix.tagvault.adapter.media;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

public class FileManagerAdapter extends CustomRecycleViewAdapter {
    private Context mContext;
    /**
     * Path strings shown in list order; the adapter only reads this list by position and never
     * modifies it.
     */
    private ArrayList<String> mFileNamesList;

    public FileManagerAdapter(Context mContext, ArrayList<String> fileNamesList) {
        this.mContext = mContext;
        this.mFileNamesList = fileNamesList;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create new views (invoked by the layout manager)
        View v = LayoutInflater.from(mContext).inflate(R.layout.inflate_file_manager_item, parent, false);
        Holder vh = new Holder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        final Holder myHolder = ((Holder) holder);
        // Constructing a File does not touch the disk, but isDirectory and listFiles below do, so
        // a path that no longer exists reports false from isDirectory and is drawn as a plain
        // file.
        File file = new File(mFileNamesList.get(position));

        myHolder.tvInflatorItemName.setText(file.getName());

        // Each branch sets every visibility, icon and background it uses because holders are
        // recycled, and a row last bound to a folder would otherwise keep its count and folder
        // icon.
        if (!file.isDirectory()) {
            myHolder.pvInflatorItem.setVisibility(View.GONE);
            myHolder.tvInflatorNumberOfItems.setVisibility(View.GONE);
            // Icon glyph and tile colour are both chosen from the file name's extension through
            // MediaUtility.
            MediaUtility.setPrintViewIcon(myHolder.pvInflatorItemIcon, file.getName(), mContext);
            myHolder.llFileIcon.setBackgroundColor(ContextCompat.getColor(mContext, MediaUtility.getIconColorByExtension(file.getName())));
        } else {
            //If file is directory
            //Show the item count and the folder icon on the folder background
            myHolder.pvInflatorItem.setVisibility(View.VISIBLE);
            myHolder.tvInflatorNumberOfItems.setVisibility(View.VISIBLE);
            myHolder.pvInflatorItemIcon.setIconTextRes(R.string.icon_folder);
            myHolder.llFileIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.folder_icon_background_color));
            int fileCount = 0;
            // listFiles returns null when the directory cannot be listed, leaving the count at 0;
            // a folder with 3 entries yields 3, which is formatted through
            // item_count_formatted_string.
            if (file.listFiles() != null)
                fileCount = file.listFiles().length;

            myHolder.tvInflatorNumberOfItems.setText(mContext.getString(R.string.item_count_formatted_string, fileCount));
        }

    }

    @Override
    public int getItemCount() {
        return mFileNamesList.size();
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById for each scroll.
     */
    public class Holder extends CustomRecycleViewAdapter.CustomRecycleViewHolder {
        private LinearLayout llFileIcon;
        private PrintView pvInflatorItem, pvInflatorItemIcon;
        private CustomTextViewRobotoLight tvInflatorItemName, tvInflatorNumberOfItems;

        public Holder(View itemView) {
            super(itemView);
            llFileIcon = (LinearLayout) itemView.findViewById(R.id.llFileIcon);
            pvInflatorItemIcon = (PrintView) itemView.findViewById(R.id.pvInflatorItemIcon);
            tvInflatorItemName = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvInflatorItemName);
            tvInflatorNumberOfItems = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvInflatorNumberOfItems);
            pvInflatorItem = (PrintView) itemView.findViewById(R.id.pvInflatorItem);
        }
    }
}
