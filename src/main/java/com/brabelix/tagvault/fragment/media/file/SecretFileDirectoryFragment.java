/*
 * Shows the folders under the hidden-files parent directory in a two-column grid. A tap opens
 * FileMainActivity for a folder, and a long press offers rename or delete. getHiddenFileDirectory
 * reloads the list on a new thread once storage permission is confirmed. It is started when the
 * page becomes visible, on a local ACTION_REFRESH_LIST broadcast, or by handler message what 0.
 * The worker thread stores the result in hiddenMediaDirectoryModelArrayList and then sends what 2,
 * and the handler builds the grid from it on the handler's thread. Loading can finish before the
 * views exist, so onCreateView sends what 2 again when a list is already present.
 */
package com.brabelix.tagvault.fragment.media.file;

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
import com.brabelix.tagvault.activity.media.FileMainActivity;
import com.brabelix.tagvault.adapter.media.file.SecretFileDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.model.media.FileDirectoryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class SecretFileDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Action that refreshListReceiver listens for through LocalBroadcastManager.
     */
    public static final String ACTION_REFRESH_LIST = "actionRefreshList";
    private static final String TAG = "SecretFileDirectoryFra";
    private static SecretFileDirectoryFragment instance;
    private View view;
    /**
     * Null until the first load finishes. The worker thread assigns it, and the handler reads it
     * after message what 2.
     */
    private ArrayList<FileDirectoryModel> hiddenMediaDirectoryModelArrayList;
    private RecyclerView recycleViewSecretFileDirectory;
    /**
     * what 0 starts a reload. The handler is passed to MediaUtility's folder operations. what 2
     * shows the loaded list, but only once the views exist.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                getHiddenFileDirectory();
            } else if (msg.what == 2 && recycleViewSecretFileDirectory != null) {
                // Hides the progress bar on every message what 2 once the views exist, whether or
                // not any folders were found.
                progressbarSecretFileDirectory.setVisibility(View.GONE);
                if (hiddenMediaDirectoryModelArrayList.size() > 0) {
                    Log.d(TAG, "setRecycleViewData");
                    setRecycleViewData();
                } else {
                    // With no folders, the adapter is removed so the grid shows nothing.
                    recycleViewSecretFileDirectory.setAdapter(null);
                }
            }
            return false;
        }
    });
    private ProgressBar progressbarSecretFileDirectory;
    private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getHiddenFileDirectory();
        }
    };

    public static SecretFileDirectoryFragment getInstance() {
        return instance;
    }

    /**
     * Replaces the static instance, as onCreateView does again for the fragment whose view is made.
     */
    public static SecretFileDirectoryFragment newInstance() {
        instance = new SecretFileDirectoryFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_secret_file_directory, null);
        instance = this;
        getWidgetReferences();
        initializeRecycleView();
        // A list loaded before the views existed is shown now.
        if (hiddenMediaDirectoryModelArrayList != null) {
            handler.sendEmptyMessage(2);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_files, "");
            MainActivity.getInstance().currentFragmentIndex = 3;
            // Without mounted storage, nothing is loaded and only a toast is shown.
            if (MediaUtility.isMediaStorageMounted()) {
                getHiddenFileDirectory();
            } else {
                Toast.makeText(MainActivity.getInstance(), "No Media Storage Mounted.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any local ACTION_REFRESH_LIST broadcast reloads the directory list.
        // onResume runs again each time the screen comes back, so the receiver is removed
        // first and registered once.
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(refreshListReceiver);
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).registerReceiver(refreshListReceiver, new IntentFilter(ACTION_REFRESH_LIST));
    }

    @Override
    public void onDestroy() {
        // The receiver is removed only here, so refresh broadcasts are still handled while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(MainActivity.getInstance())
                .unregisterReceiver(refreshListReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the file screen for the tapped folder. The folder's path is passed under the key
        // FileManagerFileDirectoryFragment reads.
        startActivity(new Intent(MainActivity.getInstance(), FileMainActivity.class).putExtra(FileManagerFileDirectoryFragment.SELECTED_DIRECTORY_PATH, hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath()));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showHiddenFolderOptionPopup(view, hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath(), hiddenMediaDirectoryModelArrayList.get(position).getTotalItemCount(), hiddenMediaDirectoryModelArrayList.get(position).isOriginalPathAvailable());
        // Returns true so the long press is consumed and the popup is the only response.
        return true;
    }

    private void getWidgetReferences() {
        progressbarSecretFileDirectory = (ProgressBar) view.findViewById(R.id.progressbarSecretFileDirectory);
        recycleViewSecretFileDirectory = (RecyclerView) view.findViewById(R.id.recycleViewSecretFileDirectory);
    }

    private void getHiddenFileDirectory() {
        PermissionHelper permissionHelper;
        // The callback runs only after storage permission is confirmed. Until then, nothing is
        // loaded.
        permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, MainActivity.getInstance(), new PermissionHelper.PermissionAffirmativeCallback() {
            @Override
            public void onPermissionConfirmed() {
                // Each call starts its own thread. If loads overlap, each one replaces the list
                // and sends its own what 2.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        hiddenMediaDirectoryModelArrayList = MediaUtility.getAllHiddenFileDirectoryList(MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH, MainActivity.getInstance());
                        handler.sendEmptyMessage(2);
                    }
                }).start();
            }
        });
        MainActivity.getInstance().mPermissionHelpers.add(permissionHelper);
    }

    private void initializeRecycleView() {
        recycleViewSecretFileDirectory.setHasFixedSize(true);
        // Two columns, scrolling vertically.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false);
        // Added once for each RecyclerView, because onCreateView inflates a new one each time.
        recycleViewSecretFileDirectory.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        recycleViewSecretFileDirectory.setLayoutManager(mLayoutManager);
    }

    private void setRecycleViewData() {
        // A new adapter is made for each loaded list, with this fragment handling both taps and
        // long presses.
        SecretFileDirectoryAdapter adapter = new SecretFileDirectoryAdapter(MainActivity.getInstance(), hiddenMediaDirectoryModelArrayList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        try {
            recycleViewSecretFileDirectory.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a folder under the hidden-files parent once storage permission is confirmed.
     * MediaUtility gets the handler, so it can report back through it.
     */
    public void createNewFolder() {
        PermissionHelper permissionHelper;
        permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, MainActivity.getInstance(), new PermissionHelper.PermissionAffirmativeCallback() {
            @Override
            public void onPermissionConfirmed() {
                Log.d("SecreteAudioDirectoryF", "Create new folder audio");
                MediaUtility.createNewFolder(MainActivity.getInstance(), MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH, handler);
            }
        });
        MainActivity.getInstance().mPermissionHelpers.add(permissionHelper);
    }

    /**
     * Builds a popup menu anchored to the long-pressed view with rename and delete. totalItemCount
     * and isOriginalPathAvailable are accepted but not used here.
     */
    public void showHiddenFolderOptionPopup(View v, final String directoryPath, int totalItemCount, boolean isOriginalPathAvailable) {

        PopupMenu popup = new PopupMenu(MainActivity.getInstance(), v);
        popup.getMenuInflater().inflate(R.menu.hidden_folder_options, popup.getMenu());
        // Unhiding a whole folder is offered for images, videos and audio only.
        popup.getMenu().removeItem(R.id.menuHiddenFolderOptionUnhide);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only rename and delete set this to true. Any other item returns false and is not
                // consumed.
                boolean isMyAction = false;
                switch (item.getItemId()) {
                    case R.id.menuHiddenFolderOptionRename:
                        MediaUtility.renameFolder(MainActivity.getInstance(), directoryPath, handler);
                        isMyAction = true;
                        break;

                    case R.id.menuHiddenFolderOptionDelete:
                        // getPath gives the path in File's normalized form before it is passed to
                        // deleteFolder.
                        MediaUtility.deleteFolder(MainActivity.getInstance(), new File(directoryPath).getPath(), handler);
                        isMyAction = true;
                        break;
                }
                return isMyAction;
            }
        });

        popup.show();
    }

}
