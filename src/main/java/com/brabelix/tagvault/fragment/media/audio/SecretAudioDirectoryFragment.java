package com.brabelix.tagvault.fragment.media.audio;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.adapter.media.audio.SecreteAudioDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.model.media.AudioDirectoryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * This class represent Secret Audio Directories
 */
public class SecretAudioDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public final static String ACTION_REFRESH_LIST = "actionRefreshList";
    private final static String SELECTED_DIRECTORY_PATH = "selectedDirectoryPath";
    private static SecretAudioDirectoryFragment instance;

    private ProgressBar progressbarSecretAudioDirectory;
    private RecyclerView recycleViewSecretAudioDirectory;
    private View view;
    private ArrayList<AudioDirectoryModel> hiddenMediaDirectoryModelArrayList;

    // Mediator Handler for called Process and get Appropriate result from Called Process
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // What 0 starts a fresh background load. This handler is passed to the folder create,
            // rename and delete calls, so they can ask for a reload through it.
            if (msg.what == 0) {
                getHiddenAudioDirectory();
            }
            // Get Audio Directory from SDcard and when finished Display In RecycleView
            else if (msg.what == 2 && recycleViewSecretAudioDirectory != null) {
                // A load can start from setUserVisibleHint before onCreateView has run, so the
                // views may not exist yet when the result arrives; onCreateView then shows it.
                progressbarSecretAudioDirectory.setVisibility(View.GONE);
                // An empty list removes the adapter, so folders that are gone since the last load
                // stop showing.
                if (hiddenMediaDirectoryModelArrayList.size() > 0) {
                    setRecycleViewData();
                } else {
                    recycleViewSecretAudioDirectory.setAdapter(null);
                }
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * This method is used to call this class instance
     *
     * @return SecretAudioDirectoryFragment object.
     */
    public static SecretAudioDirectoryFragment getInstance() {
        // Null until newInstance or onCreateView has run at least once; the view created last
        // wins.
        return instance;
    }

    /**
     * This method is used to initialized instance of SecretAudioDirectoryFragment
     *
     * @return SecretAudioDirectoryFragment object.
     */
    public static SecretAudioDirectoryFragment newInstance() {
        // Every call replaces the static instance, so getInstance returns the fragment created
        // most recently.
        instance = new SecretAudioDirectoryFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_secret_audio_directory, null);

        // A fragment recreated by the system, rather than made by newInstance, registers itself
        // here.
        instance = this;

        getWidgetReferences(view);
        initializeRecycleView();
        if (hiddenMediaDirectoryModelArrayList != null) {
            handler.sendEmptyMessage(2);
        }

        return view;
    }

    /**
     * This method is used to initialized all UI Component for this Fragment.
     *
     * @param view of current Fragment.
     */
    private void getWidgetReferences(View view) {
        progressbarSecretAudioDirectory = (ProgressBar) view.findViewById(R.id.progressbarSecretAudioDirectory);
        recycleViewSecretAudioDirectory = (RecyclerView) view.findViewById(R.id.recycleViewSecretAudioDirectory);
    }

    /**
     * This method will create new Subdirectory in Hidden Directory
     */
    public void createNewFolder() {
        // The folder is created only after storage permission is confirmed. Creation can finish
        // after this method has returned.
        PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, MainActivity.getInstance(),
                new PermissionHelper.PermissionAffirmativeCallback() {
                    @Override
                    public void onPermissionConfirmed() {
                        Log.d("SecreteAudioDirectoryF", "Create new folder audio");
                        MediaUtility.createNewFolder(MainActivity.getInstance(), MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH, handler);
                    }
                });
        MainActivity.getInstance().mPermissionHelpers.add(permissionHelper);
    }

    // Register Broadcast Receiver to get Broadcast from other places for refresh directory List
    @Override
    public void onResume() {
        super.onResume();

        // This pairs with the unregister in onDestroy, not onPause, so refresh broadcasts still
        // arrive while the fragment is paused or stopped.
        // onResume runs again each time the screen comes back, so the receiver is removed
        // first and registered once.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(refreshListReceiver);
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(refreshListReceiver, new IntentFilter(ACTION_REFRESH_LIST));
    }

    // Un-Register Broadcast Receiver from other places for refresh directory List
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(refreshListReceiver);

        super.onDestroy();
    }

    // Initialized BroadCast Receiver
    private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the load is moved to a worker thread.
            getHiddenAudioDirectory();
        }
    };

    // Called Only If Fragment Visibility Changes
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only becoming visible triggers a load. If no storage is mounted, the list keeps its last
        // contents.
        if (isVisibleToUser) {
            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_audio, "");
            MainActivity.getInstance().currentFragmentIndex = 2;
            if (MediaUtility.isMediaStorageMounted()) {
                getHiddenAudioDirectory();
            } else {
                Toast.makeText(MainActivity.getInstance(), "No Media Storage Mounted.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This method is used to initialized Recycle View.
     */
    private void initializeRecycleView() {
        // Two columns, scrolling vertically.
        recycleViewSecretAudioDirectory.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false);
        recycleViewSecretAudioDirectory.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        recycleViewSecretAudioDirectory.setLayoutManager(mLayoutManager);
    }

    /*
      * This method is used to set data in recycleview.
      */
    private void setRecycleViewData() {
        SecreteAudioDirectoryAdapter secreteAudioDirectoryAdapter = new SecreteAudioDirectoryAdapter(MainActivity.getInstance(), hiddenMediaDirectoryModelArrayList);
        secreteAudioDirectoryAdapter.setOnItemClickListener(this);
        secreteAudioDirectoryAdapter.setOnItemLongClickListener(this);
        recycleViewSecretAudioDirectory.setAdapter(secreteAudioDirectoryAdapter);
    }

    // Display popup menu when user long click hidden Directory menu have option to rename directory or delete directory
    public void showHiddenFolderOptionPopup(View v, final String directoryPath, int totalItemCount, boolean isOriginalPathAvailable) {
        PopupMenu popup = new PopupMenu(MainActivity.getInstance(), v);
        popup.getMenuInflater().inflate(R.menu.hidden_folder_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuHiddenFolderOptionRename:
                        MediaUtility.renameFolder(MainActivity.getInstance(), directoryPath, handler);
                        return true;
                    case R.id.menuHiddenFolderOptionDelete:
                        // new File(...).getPath() gives the normalized form of the same path, e.g.
                        // without a trailing separator.
                        MediaUtility.deleteFolder(MainActivity.getInstance(), new File(directoryPath).getPath(), handler);
                        return true;
                    case R.id.menuHiddenFolderOptionUnhide:
                        MediaUtility.openUnHideDirectoryOptionDialog(MainActivity.getInstance(), directoryPath, directoryPath, isOriginalPathAvailable, MediaUtility.audioFileFilter, handler);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    // Start a Background Thread to get the hidden audio directory list and send it to the MainThread for display
    // This Method is called When the fragment gets visible to User, on refresh broadcast or on handler request
    private void getHiddenAudioDirectory() {
        // Each call starts its own thread. Overlapping loads may finish in any order, and the
        // field keeps whichever list was assigned last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Get Audio Directory Model list From Hidden Audio Parent Directory
                hiddenMediaDirectoryModelArrayList = MediaUtility.getAllHiddenAudioDirectoryList(MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH, MainActivity.getInstance());
                // The handler was created on the main thread, so what 2 is handled there, after
                // the list field has been assigned.
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * position indexes the list the current adapter was built from. The extra key matches the one
     * SecreteAudioFragment reads from its arguments.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On Click OF Particular Directory fire Intent For Launching AudioMainActivity Activity
        startActivity(new Intent(MainActivity.getInstance(), AudioMainActivity.class).
                putExtra(SELECTED_DIRECTORY_PATH, hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath()));
    }

    /**
     * Returning true consumes the long click so no plain click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showHiddenFolderOptionPopup(view, hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath(),
                hiddenMediaDirectoryModelArrayList.get(position).getTotalItemCount(),
                hiddenMediaDirectoryModelArrayList.get(position).isOriginalPathAvailable());
        return true;
    }
}
