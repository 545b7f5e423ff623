package com.brabelix.tagvault.fragment.media.image;

import android.app.ProgressDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.adapter.media.image.GalleryImageDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.model.media.ImageDirectoryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

/**
 * Class to display all the directories having images
 */
public class GalleryImageDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle key for the clicked directory path. GalleryImageFragment reads it back for its image
     * list and its toolbar subtitle.
     */
    public static final String SELECTED_DIRECTORY_PATH = "selectedDirectoryPath";
    /**
     * Broadcast action sent by GalleryImageFragment after a successful hide. When finishReceiver
     * gets it, this fragment goes back as well.
     */
    public static final String ACTION_FINISH = "actionFinish";
    private static GalleryImageDirectoryFragment instance;
    private View view;
    private CustomTextViewRobotoLight tvNoFilesAvailable;
    private ProgressBar progressbarGalleryImageDirectory;
    private RecyclerView recycleViewGalleryImageDirectory;
    private ArrayList<ImageDirectoryModel> galleryDirectoryModelArrayList;
    private ProgressDialog pd;

    public static GalleryImageDirectoryFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gallery_image_directory, null);
        // Every created view sets instance, so getInstance returns the live fragment, not one
        // from a screen already closed.
        instance = this;
        getWidgetReferences();
        initializeRecycleView();
        // The list loads only when storage is mounted. Otherwise no adapter is set, and the
        // progress bar gives way to the no-files text here, since no message 2 comes.
        if (MediaUtility.isMediaStorageMounted()) {
            getAllGalleryImageDirectory();
        } else {
            progressbarGalleryImageDirectory.setVisibility(View.GONE);
            tvNoFilesAvailable.setVisibility(View.VISIBLE);
            Toast.makeText(ImageMainActivity.getInstance(), "No Media Storage Mounted.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_import_image, "");
        // Lets a finish broadcast from GalleryImageFragment also pop this fragment. The receiver
        // is removed in onDestroy.
        // onResume runs again each time the screen comes back, so the receiver is removed
        // first and registered once.
        LocalBroadcastManager.getInstance(ImageMainActivity.getInstance()).unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(ImageMainActivity.getInstance()).registerReceiver(finishReceiver,
                new IntentFilter(ACTION_FINISH));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(ImageMainActivity.getInstance()).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openGalleryImageView(position);
    }

    /**
     * Opens the fragment to view all images inside the clicked directory
     *
     * @param position Current clicked position
     */
    public void openGalleryImageView(int position) {
        Bundle bundle = new Bundle(2);
        // The position indexes galleryDirectoryModelArrayList, the same list given to the adapter,
        // so both must stay in the same order.
        bundle.putString(SELECTED_DIRECTORY_PATH, galleryDirectoryModelArrayList.get(position).getDirectoryPath());
        // The target path is forwarded unchanged from this fragment's own arguments, so
        // getArguments must not be null here.
        bundle.putString("targetDirectoryPath", getArguments().getString("targetDirectoryPath"));
        ImageMainActivity.getInstance().replaceFragment(new GalleryImageFragment(), bundle, GalleryImageFragment.class.getSimpleName(), true, true);
    }

    private void getWidgetReferences() {
        progressbarGalleryImageDirectory = (ProgressBar) view.findViewById(R.id.progressbarGalleryImageDirectory);
        recycleViewGalleryImageDirectory = (RecyclerView) view.findViewById(R.id.recycleViewGalleryImageDirectory);
        tvNoFilesAvailable = (CustomTextViewRobotoLight) view.findViewById(R.id.tvNoFilesAvailable);
    }

    /**
     * Fetches and sorts all the image folders on a background thread and notifies the handler
     * when done
     */
    private void getAllGalleryImageDirectory() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. The field is replaced twice and is only read once
                // message 2 reaches the handler.
                galleryDirectoryModelArrayList = MediaUtility.getAllGalleryImagesDirectoryList(ImageMainActivity.getInstance());
                galleryDirectoryModelArrayList = MediaUtility.sortImageDirectoryModel(galleryDirectoryModelArrayList);
                // Message 2 means all folders are loaded. The handler was built with no Looper
                // argument during field setup, so it runs this on the thread that created the
                // fragment.
                handler.sendEmptyMessage(2);
            }
        });
        thread.start();
    }

    /**
     * Initialize Recycle view for display of directory
     */
    private void initializeRecycleView() {
        //Fixed size of the Recycle view
        recycleViewGalleryImageDirectory.setHasFixedSize(true);

        //Sets layout manager with grid layout style and 2 span count
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ImageMainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false);
        recycleViewGalleryImageDirectory.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.grid_spacing)));

        //Sets the layout manager to recycle view
        recycleViewGalleryImageDirectory.setLayoutManager(mLayoutManager);
    }

    /**
     * Creates the adapter based on directory list and sets the on item click listener and them sets
     * the adapter to the recycle view
     */
    private void setRecycleViewData() {
        GalleryImageDirectoryAdapter galleryImageDirectoryAdapter = new GalleryImageDirectoryAdapter(ImageMainActivity.getInstance(),
                galleryDirectoryModelArrayList);
        galleryImageDirectoryAdapter.setOnItemClickListener(this);
        recycleViewGalleryImageDirectory.setAdapter(galleryImageDirectoryAdapter);
    }

    /**
     * Receiver that goes back upon receiving the finish broadcast
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes back one step in the activity, leaving this directory list.
            ImageMainActivity.getInstance().onBackPressed();
        }
    };

    /**
     * Message codes: 0 means a folder was hidden, 1 means the operation failed, 2 means
     * directories were loaded, and 3 carries progress text in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After a folder is hidden, listeners of "actionRefreshList" are told to reload, then
            // the whole activity closes.
            if (msg.what == 0) {
                //hide folder
                LocalBroadcastManager.getInstance(ImageMainActivity.getInstance()).
                        sendBroadcast(new Intent("actionRefreshList"));
                ImageMainActivity.getInstance().finish();
            } else if (msg.what == 1) {
                MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.operation_failed));
            } else if (msg.what == 2) {
                //all folder loaded
                progressbarGalleryImageDirectory.setVisibility(View.GONE);
                // An empty list shows the no-files text instead of the grid, and no adapter is
                // created.
                if (galleryDirectoryModelArrayList.size() > 0) {
                    setRecycleViewData();
                    tvNoFilesAvailable.setVisibility(View.GONE);
                    recycleViewGalleryImageDirectory.setVisibility(View.VISIBLE);
                } else {
                    tvNoFilesAvailable.setVisibility(View.VISIBLE);
                    recycleViewGalleryImageDirectory.setVisibility(View.GONE);
                }

            } else if (msg.what == 3) {
                String progressText = (String) msg.obj;
            }
            // Returning false lets Handler.handleMessage run too. That method does nothing on a
            // plain Handler.
            return false;
        }
    });

    /**
     * Popup of folder options. Hide passes this fragment's handler, so the outcome comes back as
     * message 0 or 1.
     */
    public void showGalleryFolderOptionPopup(View view, final String directoryPath) {
        PopupMenu popup = new PopupMenu(ImageMainActivity.getInstance(), view);
        popup.getMenuInflater().inflate(R.menu.gallery_folder_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menuGalleryFolderOptionHide) {
                    MediaUtility.openHideFolderDialog(ImageMainActivity.getInstance(),
                            MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH,
                            directoryPath, MediaUtility.imageFileFilter,
                            handler);
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }
}
