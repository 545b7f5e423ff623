/*
 * Lists the video files of one directory in a two-column grid and lets the user toggle a
 * selection. The selected files are hidden into the target directory given in the arguments.
 * onCreateView expects arguments holding "selectedDirectoryPath" and "targetDirectoryPath" and
 * reads the file list synchronously. Taps go through onItemClick to onVideoTouch, which keeps
 * selectedVideoPathList in step with the row's checkbox and overlay and reports counts to
 * VideoMainActivity. The hide button and menu item pass the selection to a background hide call
 * whose result returns to the handler as message 0. On success the handler broadcasts
 * ACTION_FINISH so the directory screen also steps back.
 */
package com.brabelix.tagvault.fragment.media.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.adapter.media.video.GalleryVideoAdapter;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

public class GalleryVideoFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the fragment whose onCreateView ran last; null until then.
     */
    private static GalleryVideoFragment instance;
    private View view;
    private CustomTextViewRobotoLight ivGalleryVideoNoVideo;
    private RecyclerView recycleViewGalleryVideo;
    private ProgressDialog pd;

    private MenuItem hideMenuItem;
    private Button btnHide;

    private GalleryVideoAdapter adapter;
    /**
     * Same list object given to the adapter, so adapter positions index it directly.
     */
    private ArrayList<String> videoPathList;
    /**
     * Paths of selected videos; onVideoTouch adds a path only when absent, so taps never duplicate
     * one.
     */
    public ArrayList<String> selectedVideoPathList;

    public static GalleryVideoFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_gallery_video, null);
        instance = this;
        Log.d("GallerVideoFragment", "onCreate");

        // Order matters: widgets first, lists before setRecycleViewData reads their sizes, and the
        // grid's layout manager before its adapter is set.
        getWidgetReferences();
        initializeValues();
        bindWidgetsWithEvents();
        initializeRecycleView();
        setRecycleViewData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //setToolbarTitleAndSubTitle
        VideoMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_video, getArguments().getString("selectedDirectoryPath", ""));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or earlier fragments, so only this fragment's menu
        // shows.
        menu.clear();
        inflater.inflate(R.menu.gallery_item_menu, menu);
        hideMenuItem = menu.findItem(R.id.actionHide);
        // The hide action starts hidden.
        hideMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionHide) {
            if (selectedVideoPathList.size() > 0) {
                hideVideos();
            } else {
                MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.no_video_selected));
            }
        }
        // The base Fragment implementation returns false, so the item is reported as not consumed
        // even after hiding.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox and overlay are found inside the tapped row so its look changes right away,
        // without rebinding the adapter.
        onVideoTouch(position, (CheckBox) view.findViewById(R.id.chbVideoSelect), (LinearLayout) view.findViewById(R.id.llVideoListInflaterSelected));
    }


    /*
     * =====================================
     * 				Initialization
     * =====================================
     */


    private void initializeValues() {

        // Both start empty, so size checks work even when no directory is loaded.
        videoPathList = new ArrayList<String>();
        selectedVideoPathList = new ArrayList<String>();

    }

    private void getWidgetReferences() {
        ivGalleryVideoNoVideo = (CustomTextViewRobotoLight) view.findViewById(R.id.ivGalleryVideoNoVideo);
        recycleViewGalleryVideo = (RecyclerView) view.findViewById(R.id.recycleViewGalleryVideo);
        btnHide = (Button) view.findViewById(R.id.btnHide);
    }

    private void bindWidgetsWithEvents() {
        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideos();
            }
        });
    }

    private void initializeRecycleView() {

        recycleViewGalleryVideo.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(VideoMainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false);
        // Uses the image_grid_spacing dimension, not the directory screen's grid_spacing.
        recycleViewGalleryVideo.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewGalleryVideo.setLayoutManager(layoutManager);
    }


    private void setRecycleViewData() {
        Log.d("GallerVideoFragment", "setRecycleViewData");
        // A missing argument, a path that does not exist, or a directory with no matching files
        // each end in showNoFilesView.
        String selectedDirectoryPath = getArguments().getString("selectedDirectoryPath");
        if (selectedDirectoryPath != null) {
            File actualDirectory = new File(selectedDirectoryPath);
            if (actualDirectory.exists()) {
                videoPathList = MediaUtility.getFilePathListFromDirectory(selectedDirectoryPath, MediaUtility.videoFileFilter, true);
                if (videoPathList.size() > 0) {
                    // The adapter is only created when files exist, so it may stay null;
                    // selectDeselectAllVideos checks for that.
                    adapter = new GalleryVideoAdapter(VideoMainActivity.getInstance(), videoPathList);
                    adapter.setOnItemClickListener(this);
                    recycleViewGalleryVideo.setAdapter(adapter);

                    ivGalleryVideoNoVideo.setVisibility(View.GONE);
                    recycleViewGalleryVideo.setVisibility(View.VISIBLE);
                    Log.d("GallerVideoFragment", "Available " + videoPathList.size());
                } else {
                    showNoFilesView();
                }
            } else {
                showNoFilesView();
            }
        } else {
            showNoFilesView();
        }


    }

    /**
     * Shows the no-video text in place of the grid.
     */
    private void showNoFilesView() {
        Log.d("GallerVideoFragment", "NoVideoAvailable");

        ivGalleryVideoNoVideo.setVisibility(View.VISIBLE);
        recycleViewGalleryVideo.setVisibility(View.GONE);
    }

    private void hideVideos() {

        if (selectedVideoPathList.size() > 0) {
            // Hiding runs through MediaUtility with this fragment's handler, which later receives
            // the result as message 0.
            MediaUtility.hideMediaFilesThread(VideoMainActivity.getInstance(), getArguments().getString("targetDirectoryPath"), selectedVideoPathList, handler);
        } else {
            MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.please_select_atleast_one_file_to_hide));
        }

    }


    private void displayMenuIcon() {
    }


    /**
     * Toggles on counts alone. With 5 videos and 2 selected, all 5 become selected; a second call
     * clears them. With 0 videos, both sizes are 0, so it just clears.
     */
    public void selectDeselectAllVideos() {

        if (selectedVideoPathList.size() == videoPathList.size()) {
            selectedVideoPathList.clear();
        } else {
            selectedVideoPathList.clear();
            // The field now holds a separate copy, so later selection changes do not touch
            // videoPathList.
            selectedVideoPathList = new ArrayList<String>(videoPathList);
        }
        // Every visible row is redrawn, since the whole selection changed at once.
        if (adapter != null) adapter.notifyDataSetChanged();
        VideoMainActivity.getInstance().displaySelectedItemCount(videoPathList.size(), selectedVideoPathList.size());
    }


    public void onVideoTouch(int position, CheckBox chbVideoSelect, LinearLayout llVideoListInflaterSelected) {


        // The video is selected, deselect it.
        if (selectedVideoPathList.contains(videoPathList.get(position))) {
            selectedVideoPathList.remove(videoPathList.get(position));
            llVideoListInflaterSelected.setVisibility(View.GONE);
            chbVideoSelect.setChecked(false);
        }
        // The video is not selected, select it.
        else {
            selectedVideoPathList.add(videoPathList.get(position));
            llVideoListInflaterSelected.setVisibility(View.VISIBLE);
            chbVideoSelect.setChecked(true);
        }

        displayMenuIcon();
        VideoMainActivity.getInstance().changeToolbarToShowSelection();
        // Passes the total and selected counts for the activity to display.
        VideoMainActivity.getInstance().displaySelectedItemCount(videoPathList.size(), selectedVideoPathList.size());
    }

    /*
     * =====================================
     * 				Handlers
     * =====================================
     */

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Any showing progress dialog is closed before the result is handled.
            if (pd != null && pd.isShowing()) pd.dismiss();
            if (msg.what == 0) {

                // obj must hold a Boolean; unboxing a null here would throw.
                Boolean isSuccess = (Boolean) msg.obj;
                if (isSuccess) {
                    MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.operation_successful));
                    // LocalBroadcastManager delivers on a later main-thread turn, so this screen
                    // steps back first and the directory screen's receiver then steps back again.
                    LocalBroadcastManager.getInstance(VideoMainActivity.getInstance()).sendBroadcast(new Intent(GalleryVideoDirectoryFragment.ACTION_FINISH));
                    VideoMainActivity.getInstance().onBackPressed();
                } else {
                    MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.operation_failed));
                }
            } else if (msg.what == 1) {
            }
            // Returning false lets Handler also run its own empty handleMessage.
            return false;
        }
    });

}
