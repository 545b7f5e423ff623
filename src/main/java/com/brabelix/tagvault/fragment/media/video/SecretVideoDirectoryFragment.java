/*
 * Lists the hidden video directories as a two-column grid and keeps that grid current.
 * getHiddenVideoDirectory reads the directory list on a new worker thread, stores it in
 * hiddenMediaDirectoryModelArrayList and posts message 2. The handler then hides the progress bar
 * and either installs a new adapter or clears the grid. Reloads start when the page becomes
 * visible with storage mounted, when a local ACTION_REFRESH_LIST broadcast arrives, and when the
 * handler receives message 0. Item clicks open VideoMainActivity for that directory, long clicks
 * offer rename, delete and unhide with the same handler, and the static instance holds the
 * fragment whose view was built last.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.adapter.media.video.SecreteVideoDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.model.media.VideoDirectoryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class SecretVideoDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * refreshListReceiver listens for this action on the local broadcast manager, so broadcasting
     * it from elsewhere in the app triggers a reload.
     */
    public static final String ACTION_REFRESH_LIST = "actionRefreshList";
    private static SecretVideoDirectoryFragment instance;
    private ProgressBar progressbarSecretVideoDirectory;
    private RecyclerView recycleViewSecretVideoDirectory;
    /**
     * Written by the worker thread and read on the handler's thread and in the click callbacks. It
     * stays null until the first load finishes, and adapter positions index into it.
     */
    private ArrayList<VideoDirectoryModel> hiddenMediaDirectoryModelArrayList;
    private View view;

    public SecretVideoDirectoryFragment() {
    }

    public static SecretVideoDirectoryFragment getInstance() {
        return instance;
    }

    public static SecretVideoDirectoryFragment newInstance() {
        instance = new SecretVideoDirectoryFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_secret_video_directory, null);
        // Replaces the instance set by newInstance, so a fragment rebuilt by the system after the
        // activity is recreated is the one returned.
        instance = this;
        getWidgetReferences();
        initializeRecycleView();
        // A list loaded earlier, for example before the view was destroyed and rebuilt, is redrawn
        // into the new views at once instead of waiting for another load.
        if (hiddenMediaDirectoryModelArrayList != null)
            handler.sendEmptyMessage(2);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_video, "");
            // Sets MainActivity's currentFragmentIndex to 1 while this page is shown.
            MainActivity.getInstance().currentFragmentIndex = 1;
            // Without mounted storage, only a toast is shown and any list already on screen is
            // left unchanged.
            if (MediaUtility.isMediaStorageMounted())
                getHiddenVideoDirectory();
            else
                Toast.makeText(MainActivity.getInstance(), "No Media Storage Mounted.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again each time the screen comes back, so the receiver is removed
        // first and registered once.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(refreshListReceiver);
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(refreshListReceiver, new IntentFilter(ACTION_REFRESH_LIST));
    }

    @Override
    public void onDestroy() {
        // Registration lasts from onResume until here rather than until onPause, so refresh
        // broadcasts still reach the fragment while it is paused.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(refreshListReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(MainActivity.getInstance(), VideoMainActivity.class);
        intent.putExtra("selectedDirectoryPath", hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showHiddenFolderOptionPopup(view, hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath(), hiddenMediaDirectoryModelArrayList.get(position).getTotalItemCount(), hiddenMediaDirectoryModelArrayList.get(position).isOriginalPathAvailable());
        return true;
    }

    private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getHiddenVideoDirectory();
        }
    };

    private void getWidgetReferences() {
        progressbarSecretVideoDirectory = (ProgressBar) view.findViewById(R.id.progressbarSecretVideoDirectory);
        recycleViewSecretVideoDirectory = (RecyclerView) view.findViewById(R.id.recycleViewSecretVideoDirectory);
    }

    private void getHiddenVideoDirectory() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, and each thread posts its own message 2. When
                // calls overlap, the thread that finishes last leaves its list in the field.
                hiddenMediaDirectoryModelArrayList = MediaUtility.getAllHiddenVideoDirectoryList(MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH, MainActivity.getInstance());
                handler.sendEmptyMessage(2);
            }
        });
        thread.start();
    }

    private void initializeRecycleView() {
        recycleViewSecretVideoDirectory.setHasFixedSize(true);
        // Two fixed columns with spacing from the grid_spacing dimension; this runs once per
        // inflated view, so decorations do not stack on one view.
        int mNoOfColumns = 2;
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.getInstance(), mNoOfColumns, GridLayoutManager.VERTICAL, false);
        recycleViewSecretVideoDirectory.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        recycleViewSecretVideoDirectory.setLayoutManager(mLayoutManager);
    }

    private void setRecycleViewData() {
        // A new adapter is built for every load rather than updating the old one, with this
        // fragment as both click and long-click listener.
        SecreteVideoDirectoryAdapter adapter = new SecreteVideoDirectoryAdapter(MainActivity.getInstance(), hiddenMediaDirectoryModelArrayList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        try {
            recycleViewSecretVideoDirectory.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createNewFolder() {

        // The folder is created only after storage permission is confirmed, and the helper is kept
        // in MainActivity's mPermissionHelpers list.
        PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, MainActivity.getInstance(), new PermissionHelper.PermissionAffirmativeCallback() {
            @Override
            public void onPermissionConfirmed() {
                MediaUtility.createNewFolder(MainActivity.getInstance(), MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH, handler);
            }
        });
        MainActivity.getInstance().mPermissionHelpers.add(permissionHelper);


    }

    public void showHiddenFolderOptionPopup(View v, final String directoryPath, int totalItemCount, final boolean isOriginalPathAvailable) {
        PopupMenu popup = new PopupMenu(MainActivity.getInstance(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.hidden_folder_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menuHiddenFolderOptionRename:
                        MediaUtility.renameFolder(MainActivity.getInstance(), directoryPath, handler);
                        return true;

                    case R.id.menuHiddenFolderOptionDelete:
                        // Wrapping the path in File normalizes the string, for example by dropping
                        // a trailing separator, before it is handed on.
                        MediaUtility.deleteFolder(MainActivity.getInstance(), new File(directoryPath).getPath(), handler);
                        return true;

                    case R.id.menuHiddenFolderOptionUnhide:
                        // The directory path fills both path arguments, and videoFileFilter limits
                        // the operation to video files.
                        MediaUtility.openUnHideDirectoryOptionDialog(MainActivity.getInstance(), directoryPath, directoryPath, isOriginalPathAvailable, MediaUtility.videoFileFilter, handler);
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Created as a field, so it uses the looper of the thread that constructs the fragment. The
     * worker threads reach the views only through messages posted to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Message 0 starts a fresh background load, which itself ends in message 2.
            if (msg.what == 0) {
                getHiddenVideoDirectory();
                Log.d("SecretVideoDirectoryfr", "UnhideFolderSuccessfully");
            } else if (msg.what == 2 && recycleViewSecretVideoDirectory != null) {
                // Without views the list waits for onCreateView, which sends message 2 again.
                progressbarSecretVideoDirectory.setVisibility(View.GONE);
                // An empty result sets a null adapter so stale tiles disappear, while a non-empty
                // one gets a freshly built adapter.
                if (hiddenMediaDirectoryModelArrayList.size() > 0) {
                    Log.d("SecretVideoDirectoryfr", "setRecycleViewData");
                    setRecycleViewData();

                } else {
                    recycleViewSecretVideoDirectory.setAdapter(null);
                }
            }
            return false;
        }
    });
}
