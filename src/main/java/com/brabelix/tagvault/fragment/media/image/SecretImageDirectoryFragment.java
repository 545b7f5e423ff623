package com.brabelix.tagvault.fragment.media.image;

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
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.adapter.media.image.SecretImageDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.model.media.ImageDirectoryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class SecretImageDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Intent action that makes this fragment reload the hidden folder list when it is received
     * through LocalBroadcastManager.
     */
    public static final String ACTION_REFRESH_LIST = "actionRefreshList";


    /**
     * View representing this fragment.
     */
    private View view;


    /**
     * RecyclerView to display hidden images folder.
     */
    private RecyclerView recycleViewSecretImageDirectory;


    /**
     * Progress bar to show user while folders are loading.
     */
    private ProgressBar progressbarSecretImageDirectory;

    /**
     * Array list of hidden folders.
     */
    private ArrayList<ImageDirectoryModel> hiddenMediaDirectoryModelArrayList;

    /**
     * Set by newInstance() and by every onCreateView(), so it is the fragment on screen, also one
     * that the system rebuilt. Until one of those runs, getInstance() returns null.
     */
    private static SecretImageDirectoryFragment instance;

    public static SecretImageDirectoryFragment getInstance() {
        return instance;
    }


    public SecretImageDirectoryFragment() {
        // Required empty public constructor
    }

    public static SecretImageDirectoryFragment newInstance() {
        instance = new SecretImageDirectoryFragment();
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_secret_image_directory, null);

        // A fragment rebuilt by the system after the activity is recreated replaces the one
        // newInstance() stored, which is never shown.
        instance = this;
        // Get all widget reference
        getWidgetReferences();
        // Initialize recycleview
        initializeRecycleView();
        // Shows a folder list that was loaded before the views existed.
        if (hiddenMediaDirectoryModelArrayList != null) {
            handler.sendEmptyMessage(2);
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        // Reloads each time the page becomes visible, so folders changed elsewhere show up without
        // a manual refresh.
        if (isFragmentVisible) {

            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_image, "");
            // Records this page as index 0 in MainActivity.
            MainActivity.getInstance().currentFragmentIndex = 0;
            // fragment visible; refresh data
            if (MediaUtility.isMediaStorageMounted()) {
                getHiddenImageDirectory();
            } else {
                Toast.makeText(MainActivity.getInstance(), "No Media Storage Mounted.", Toast.LENGTH_SHORT).show();
            }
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
        LocalBroadcastManager.getInstance(MainActivity.getInstance()).unregisterReceiver(refreshListReceiver);
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /** On Click Listener for directory **/
        openSecretImageDirectory(position);
    }

    /**
     * To OPEN SECRET IMAGE DIRECTORY
     *
     * @param position
     */

    public void openSecretImageDirectory(int position) {
        startActivity(new Intent(MainActivity.getInstance(), ImageMainActivity.class).putExtra("selectedDirectoryPath", hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath()));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Rename and delete act on the stored directory path.
        showHiddenFolderOptionPopup(view, hiddenMediaDirectoryModelArrayList.get(position).getDirectoryPath(),
                hiddenMediaDirectoryModelArrayList.get(position).getTotalItemCount(), hiddenMediaDirectoryModelArrayList.get(position).isOriginalPathAvailable());
        // Returning true marks the long press as consumed.
        return true;
    }


    /**
     * To get widget references.
     */
    private void getWidgetReferences() {
        progressbarSecretImageDirectory = (ProgressBar) view
                .findViewById(R.id.progressbarSecretImageDirectory);
        recycleViewSecretImageDirectory = (RecyclerView) view.findViewById(R.id.recycleViewSecretImageDirectory);
    }


    /**
     * To get list of hidden folder present.
     */
    private void getHiddenImageDirectory() {

        // The folder scan runs off the UI thread. The result is written to the field first, and
        // then message 2 tells the handler to show it.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        hiddenMediaDirectoryModelArrayList = MediaUtility.getAllHiddenImageDirectoryList(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH, MainActivity.getInstance());
                        // send message to update data on screen
                        handler.sendEmptyMessage(2);
                    }
                }
        ).start();
    }

    /**
     * To create {@link Handler} which will update UI.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 0 starts a fresh folder scan. This handler is also given to create, rename
            // and delete folder.
            if (msg.what == 0) {
                getHiddenImageDirectory();
                Log.d("SecretImageDirectoryfr", "UnhideFolderSuccessfully");
            } else if (msg.what == 2 && recycleViewSecretImageDirectory != null) {
                {
                    // A message that arrives before getWidgetReferences() has run is left to
                    // onCreateView, which sends it again.
                    progressbarSecretImageDirectory.setVisibility(View.GONE);

                    // The list comes from the scan thread before message 2 is sent, so it is set
                    // by this point. An empty result removes the adapter so old folders do not
                    // stay on screen.
                    if (hiddenMediaDirectoryModelArrayList.size() > 0) {
                        Log.d("SecretImageDirectoryfr", "setRecycleViewData");
                        setRecycleViewData();
                    } else {
                        recycleViewSecretImageDirectory.setAdapter(null);
                    }
                }
            }
            // Returning false lets the Handler run its own handleMessage after this callback.
            return false;
        }
    });


    private BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getHiddenImageDirectory();
        }
    };




    /**
     * To initialize recycleview
     */
    private void initializeRecycleView() {
        // Item changes do not resize the RecyclerView, so fixed size can be assumed.
        recycleViewSecretImageDirectory.setHasFixedSize(true);

        // A two-column vertical grid, not reversed.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false);

        recycleViewSecretImageDirectory.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        recycleViewSecretImageDirectory.setLayoutManager(mLayoutManager);
    }

    /**
     * To set data on recycleView
     */
    private void setRecycleViewData() {
        /** Create Adapter object & set adapter on RecycleView for Hidden image Directory**/
        SecretImageDirectoryAdapter adapter = new SecretImageDirectoryAdapter(MainActivity.getInstance(), hiddenMediaDirectoryModelArrayList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // A failure while attaching the adapter is only logged, and the old adapter stays in
        // place.
        try {
            recycleViewSecretImageDirectory.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void createNewFolder() {
        // Folder creation runs only after storage permission is confirmed. The result comes back
        // to this fragment's handler.
        PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, MainActivity.getInstance(), new PermissionHelper.PermissionAffirmativeCallback() {
            @Override
            public void onPermissionConfirmed() {
                Log.d("SecreteAudioDirectoryF", "Create new folder audio");
                MediaUtility.createNewFolder(MainActivity.getInstance(), MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH, handler);
            }
        });
        // The helper is added to MainActivity's list so it can still be reached after this method
        // returns.
        MainActivity.getInstance().mPermissionHelpers.add(permissionHelper);

    }

    /*
     popup menu to rename and delete folder
     */
    public void showHiddenFolderOptionPopup(View v, final String directoryPath, final int totalItemCount, final boolean isOriginalPathAvailable) {
        PopupMenu popup = new PopupMenu(MainActivity.getInstance(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.hidden_folder_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean isMenuHandled = false;
                switch (item.getItemId()) {
                    case R.id.menuHiddenFolderOptionRename: {
                        MediaUtility.renameFolder(MainActivity.getInstance(), directoryPath, handler);
                        isMenuHandled = true;
                    }
                    break;

                    case R.id.menuHiddenFolderOptionDelete: {

                        // Going through File normalises the path string, which removes duplicate
                        // separators and a trailing separator.
                        MediaUtility.deleteFolder(MainActivity.getInstance(), new File(directoryPath).getPath(), handler);
                        isMenuHandled = true;
                    }
                    break;

                    case R.id.menuHiddenFolderOptionUnhide:
                        MediaUtility.openUnHideDirectoryOptionDialog(MainActivity.getInstance(), directoryPath, directoryPath, isOriginalPathAvailable, MediaUtility.imageFileFilter, handler);
                        isMenuHandled = true;
                        break;


                }
                // An unknown item returns false, so it is reported as not handled.
                return isMenuHandled;
            }
        });

        popup.show();
    }


}
