/*
 * Shows a two-column grid of video directories found on media storage and opens
 * GalleryVideoFragment for the tapped one. onCreateView inflates the layout, records the static
 * instance and prepares the grid. It then either starts a background scan or, when storage is not
 * mounted, shows the no-files text at once. The scan thread fills galleryDirectoryModelArrayList
 * and posts message 2 to the handler, which hides the progress bar and binds the adapter or shows
 * the empty text. A local ACTION_FINISH broadcast, which GalleryVideoFragment sends after a
 * successful hide, makes this screen step back.
 */
package com.brabelix.tagvault.fragment.media.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.adapter.media.video.GalleryVideoDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.model.media.VideoDirectoryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class GalleryVideoDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Used to store instance
     */
    private static GalleryVideoDirectoryFragment instance;
    /**
     * Local broadcast action that finishReceiver listens for; GalleryVideoFragment sends it by
     * this constant after hiding videos.
     */
    public static final String ACTION_FINISH = "actionFinish";
    /**
     * Bundle key for the tapped directory; GalleryVideoFragment reads the same text as a literal
     * key, so the two must stay equal.
     */
    public static final String SELECTED_DIRECTORY_PATH = "selectedDirectoryPath";

    private View view;
    private ProgressBar progressbarGalleryVideoDirectory;
    private CustomTextViewRobotoLight tvNoFilesAvailable;
    private RecyclerView recycleViewGalleryVideoDirectory;

    // Model
    private ArrayList<VideoDirectoryModel> galleryDirectoryModelArrayList;




    /**
     * Returns the fragment whose onCreateView ran last, or null before any view was created; it is
     * not cleared when the fragment is destroyed.
     */
    public static GalleryVideoDirectoryFragment getInstance() {
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_gallery_video_directory, null);
        // Used to store instance
        instance = this;

        // Widget fields must be filled before initializeRecycleView and the scan below touch them.
        getWidgetReferences();
        initializeRecycleView();

        // When storage is not mounted, no scan starts and message 2 never arrives, so the grid
        // stays empty and the no-files text is shown here.
        if (MediaUtility.isMediaStorageMounted()) {

            // Returns at once; the grid is filled later, when the handler receives message 2.
            getAllGalleryVideoDirectory();
        } else {
            progressbarGalleryVideoDirectory.setVisibility(View.GONE);
            tvNoFilesAvailable.setVisibility(View.VISIBLE);
            Toast.makeText(VideoMainActivity.getInstance(), "No Media Storage Mounted.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        //setToolbarTitleAndSubTitle
        VideoMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_import_video, "");

        // onResume runs again each time the screen comes back, so the receiver is removed
        // first and registered once.
        LocalBroadcastManager.getInstance(VideoMainActivity.getInstance()).unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(VideoMainActivity.getInstance()).registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));

    }

    @Override
    public void onDestroy() {
        // The receiver is removed here rather than in onPause, so a finish broadcast sent while
        // another screen covers this one still reaches it.
        LocalBroadcastManager.getInstance(VideoMainActivity.getInstance()).unregisterReceiver(finishReceiver);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Capacity 2 matches the two keys stored below; position indexes the same list that was
        // handed to the adapter.
        Bundle bundle = new Bundle(2);
        bundle.putString(SELECTED_DIRECTORY_PATH, galleryDirectoryModelArrayList.get(position).getDirectoryPath());
        // Passes this fragment's own targetDirectoryPath argument through unchanged, so the
        // fragment must have been created with arguments.
        bundle.putString("targetDirectoryPath", getArguments().getString("targetDirectoryPath"));
        VideoMainActivity.getInstance().replaceFragment(new GalleryVideoFragment(), bundle, GalleryVideoFragment.class.getSimpleName(), true, true);
    }


    /**
     * Steps the activity back once for each ACTION_FINISH broadcast received while registered.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VideoMainActivity.getInstance().onBackPressed();
        }
    };

	/*
	 * =====================================
	 * 			   Initialization
	 * =====================================
	 */


    private void getWidgetReferences() {

        // The casts assume these ids have these widget types in fragment_gallery_video_directory.
        progressbarGalleryVideoDirectory = (ProgressBar) view.findViewById(R.id.progressbarGalleryVideoDirectory);
        recycleViewGalleryVideoDirectory = (RecyclerView) view.findViewById(R.id.recycleViewGalleryVideoDirectory);
        tvNoFilesAvailable = (CustomTextViewRobotoLight) view.findViewById(R.id.tvNoFilesAvailable);
    }


	/*
	 * =====================================
	 * 				Functionality
	 * =====================================
	 */

	/*
	 * =====================================
	 * 		private void getAllGalleryVideoDirectory()
	 * =====================================
	 * 1. Get all gallery video directory from
	 *    sdcard of device.
	 * 2. Load it into an arraylist.
	 */

    private void getAllGalleryVideoDirectory() {
        // The list field is written on this worker thread and only read once message 2 reaches the
        // handler, whose thread applies all view changes.
        Thread getAllGalleryVideoDirectory = new Thread(new Runnable() {

            @Override
            public void run() {
                // 1. Get all gallery video directory from sdcard of device.
                // 2. Load it into an arraylist.
                galleryDirectoryModelArrayList = MediaUtility.getAllGalleryVideoDirectoryList(VideoMainActivity.getInstance());
                // Message 2 means the scan has finished and galleryDirectoryModelArrayList is
                // ready.
                handler.sendEmptyMessage(2);
            }
        });
        getAllGalleryVideoDirectory.start();
    }


    private void initializeRecycleView() {

        // set a GridLayoutManager with default vertical orientation and 2 number of columns
        recycleViewGalleryVideoDirectory.setHasFixedSize(true);
        // Two columns, scrolling vertically, not reversed.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(VideoMainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false);
        // Grid spacing comes from the grid_spacing dimension, converted to pixels.
        recycleViewGalleryVideoDirectory.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        recycleViewGalleryVideoDirectory.setLayoutManager(mLayoutManager);
    }

    private void setRecycleViewData() {

        // specify an adapter
        tvNoFilesAvailable.setVisibility(View.GONE);
        // The adapter receives this fragment as its click listener, so taps arrive in onItemClick
        // with positions into this list.
        GalleryVideoDirectoryAdapter mAdapter = new GalleryVideoDirectoryAdapter(VideoMainActivity.getInstance(), galleryDirectoryModelArrayList);
        mAdapter.setOnItemClickListener(this);
        recycleViewGalleryVideoDirectory.setAdapter(mAdapter);
    }


    /**
     * Shows a popup anchored to v with one handled item; Hide opens the hide-folder dialog for
     * directoryPath under the hidden video parent directory, filtered to video files, and hands it
     * this fragment's handler for the result messages.
     */
    public void showGalleryFolderOptionPopup(View v, final String directoryPath) {
        PopupMenu popup = new PopupMenu(VideoMainActivity.getInstance(), v);
        MenuInflater inflator = popup.getMenuInflater();
        inflator.inflate(R.menu.gallery_folder_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.menuGalleryFolderOptionHide) {
                    MediaUtility.openHideFolderDialog(VideoMainActivity.getInstance(), MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH, directoryPath, MediaUtility.videoFileFilter, handler);
                    return true;
                }
                // Any other item is reported as not consumed.
                return false;
            }

        });
        popup.show();
    }


	/*
	 * =====================================
	 * 				Handlers
	 * =====================================
	 */

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Message 0 broadcasts "actionRefreshList" and then closes the whole activity, not
            // just this screen.
            if (msg.what == 0) {
                LocalBroadcastManager.getInstance(VideoMainActivity.getInstance()).sendBroadcast(new Intent("actionRefreshList"));
                VideoMainActivity.getInstance().finish();
            } else if (msg.what == 1) {
                MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.operation_failed));
            } else if (msg.what == 2) {
                progressbarGalleryVideoDirectory.setVisibility(View.GONE);

                // An empty result keeps the grid hidden and shows the no-files text instead of
                // binding an empty adapter.
                if (galleryDirectoryModelArrayList.size() > 0) {
                    setRecycleViewData();
                } else {
                    recycleViewGalleryVideoDirectory.setVisibility(View.GONE);
                    tvNoFilesAvailable.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 3) {
                String str = (String) msg.obj;
            }

            // Returning false lets Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
}
