package com.brabelix.tagvault.adapter.media.video;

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
import com.brabelix.tagvault.model.media.VideoDirectoryModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.VideoThumbleLoader;

import java.util.ArrayList;

public class SecreteVideoDirectoryAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<VideoDirectoryModel> videoDirectoryModelArrayList = new ArrayList<VideoDirectoryModel>();
    private final int screenWidth;
    private VideoThumbleLoader thumbnailLoader;

    public SecreteVideoDirectoryAdapter(Activity activity, ArrayList<VideoDirectoryModel> videoDirectoryModelArrayList) {
        this.activity = activity;
        this.videoDirectoryModelArrayList = videoDirectoryModelArrayList;
        thumbnailLoader = new VideoThumbleLoader(activity);
        screenWidth = MainUtility.getScreenWidth(activity);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.inflater_video_directory_list_new, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {

        final Holder myholder = (Holder) holder;
        final VideoDirectoryModel currentModel = videoDirectoryModelArrayList.get(position);
        setMinimumViewDimension(myholder.ivVideoDirectoryInflaterBlankFolder);
        myholder.bottom_lin.setMinimumWidth(screenWidth / 2);
        myholder.tvVideoDirectoryInflaterTitle.setText(videoDirectoryModelArrayList.get(position).getDirectoryName());
        myholder.tvVideoDirectoryInflaterSubtitle.setText(currentModel.getTotalItemCount() + "");
        setMinimumViewDimension(myholder.pvVideoDirectoryInflaterBlankFolder);
        myholder.pvVideoDirectoryInflaterBlankFolder.setIconColorRes(R.color.border_color);
        ArrayList<String> mediaPaths = MediaUtility.getFilePathListFromDirectory(videoDirectoryModelArrayList.get(position).getDirectoryPath(), MediaUtility.videoFileFilter, true);
        if (mediaPaths.size() > 0) {
            thumbnailLoader.DisplayImage(mediaPaths.get(0), activity, myholder.ivVideoDirectoryInflaterBlankFolder, null, screenWidth/2);
            myholder.pvVideoDirectoryInflaterBlankFolder.setVisibility(View.GONE);
            myholder.ivVideoDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
        } else {
            myholder.pvVideoDirectoryInflaterBlankFolder.setVisibility(View.VISIBLE);
            myholder.ivVideoDirectoryInflaterBlankFolder.setVisibility(View.GONE);
        }
    }

    private void setMinimumViewDimension(View view) {
        view.setMinimumWidth(screenWidth / 2);
        view.setMinimumHeight(screenWidth / 2);
    }

    @Override
    public int getItemCount() {
        return videoDirectoryModelArrayList.size();
    }

    public class Holder extends CustomRecycleViewHolder {
        private ImageView ivVideoDirectoryInflaterBlankFolder;
        private TextView tvVideoDirectoryInflaterTitle;
        private TextView tvVideoDirectoryInflaterSubtitle;
        private LinearLayout bottom_lin;
        private PrintView pvVideoDirectoryInflaterBlankFolder;
        private CustomTextViewRobotoLight tvClickHere;

        public Holder(View view) {
            super(view);
            ivVideoDirectoryInflaterBlankFolder = (ImageView) view.findViewById(R.id.ivVideoDirectoryInflaterBlankFolder);
            tvVideoDirectoryInflaterTitle = (TextView) view.findViewById(R.id.tvVideoDirectoryInflaterTitle);
            tvVideoDirectoryInflaterSubtitle = (TextView) view.findViewById(R.id.tvVideoDirectoryInflaterSubtitle);
            bottom_lin = (LinearLayout) view.findViewById(R.id.bottom_lin);
            pvVideoDirectoryInflaterBlankFolder = (PrintView) view.findViewById(R.id.pvVideoDirectoryInflaterBlankFolder);
            tvClickHere = (CustomTextViewRobotoLight) view.findViewById(R.id.tvClickHere);
        }
    }
}
