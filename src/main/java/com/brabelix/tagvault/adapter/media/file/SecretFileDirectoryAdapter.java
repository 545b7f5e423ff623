/*
 * Shows FileDirectoryModel entries as rows of the inflater_file_directory_list_new layout, each
 * with the directory name and its bare item count. The screen width is read once in the
 * constructor and stored in screenWidth. Each bind applies half of it as the minimum width of the
 * bottom background and as the minimum width and height of the blank-folder icon, so rows scale
 * with the display. A width change after construction does not reach an existing adapter.
 */
package com.brabelix.tagvault.adapter.media.file;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.model.media.FileDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;

public class SecretFileDirectoryAdapter extends CustomRecycleViewAdapter {

    private Activity activity;
    private ArrayList<FileDirectoryModel> fileDirectoryModelList;
    /**
     * Screen width as MainUtility reports it at construction; every bind uses half of it, for
     * example 1080 gives a minimum of 540.
     */
    public final int screenWidth;

    public SecretFileDirectoryAdapter(Activity activity, ArrayList<FileDirectoryModel> fileDirectoryModelList) {
        this.activity = activity;
        this.fileDirectoryModelList = fileDirectoryModelList;
        this.screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(this.activity).inflate(R.layout.inflater_file_directory_list_new, parent, false);
        Holder holder = new Holder(cellView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        final Holder myHolder = (Holder) holder;
        final FileDirectoryModel currentModel = fileDirectoryModelList.get(position);

        myHolder.tvFileDirectoryInflaterTitle.setText(fileDirectoryModelList.get(position).getDirectoryName());
        // The subtitle is only the number, for example 7 shows as "7", with no formatted label.
        myHolder.tvFileDirectoryInflaterSubtitle.setText("" + currentModel.getTotalItemCount());

        // Integer division rounds down, so an odd width such as 1081 gives a minimum of 540.
        myHolder.llBottomBackground.setMinimumWidth(screenWidth / 2);
        setMinimumViewDimension(myHolder.pvFileDirectoryInflaterBlankFolder);
    }

    // Makes the view at least half the screen width in both dimensions
    private void setMinimumViewDimension(View view) {
        view.setMinimumWidth(screenWidth / 2);
        view.setMinimumHeight(screenWidth / 2);
    }

    @Override
    public int getItemCount() {
        // The count is read from the stored model list, so changes to that list need an adapter
        // notification.
        return this.fileDirectoryModelList.size();
    }

    /**
     * Holds the title, subtitle, bottom background, blank-folder icon and click-here views of one
     * row, looked up once when the row is inflated.
     */
    public class Holder extends CustomRecycleViewHolder {

        private TextView tvFileDirectoryInflaterTitle, tvFileDirectoryInflaterSubtitle;
        private LinearLayout llBottomBackground;
        private PrintView pvFileDirectoryInflaterBlankFolder;
        private CustomTextViewRobotoLight tvClickHere;

        public Holder(View itemView) {
            super(itemView);
            this.tvFileDirectoryInflaterTitle = (TextView) itemView.findViewById(R.id.tvFileDirectoryInflaterTitle);
            this.tvFileDirectoryInflaterSubtitle = (TextView) itemView.findViewById(R.id.tvFileDirectoryInflaterSubtitle);
            this.llBottomBackground = (LinearLayout) itemView.findViewById(R.id.llBottomBackground);
            this.pvFileDirectoryInflaterBlankFolder = (PrintView) itemView.findViewById(R.id.pvFileDirectoryInflaterBlankFolder);
            this.tvClickHere = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvClickHere);
        }
    }
}
