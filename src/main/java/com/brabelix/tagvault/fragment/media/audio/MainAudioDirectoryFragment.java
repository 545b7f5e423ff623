/*
 * Lists the folders that contain audio as a two-column grid, as the first step of choosing audio
 * to hide. A background thread fills mainAudioDirectoryModelArrayList and sends message 2, after
 * which the handler shows either the grid or the empty text. Tapping a folder opens
 * MainAudioFragment with that folder's path and passes on the targetDirectoryPath argument. A
 * folder's popup can hide the whole folder; the result arrives as message 0 (refresh broadcast,
 * then finish the activity) or message 1 (failure toast). The ACTION_FINISH local broadcast makes
 * this screen go back as well.
 */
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
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.adapter.media.audio.MainAudioDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.model.media.AudioDirectoryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

public class MainAudioDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle key for the tapped folder path, read by MainAudioFragment for its listing and
     * subtitle.
     */
    public static final String SELECTED_DIRECTORY_PATH = "selectedDirectoryPath";
    /**
     * Local broadcast action; MainAudioFragment sends it after a successful hide.
     */
    public static final String ACTION_FINISH = "actionFinish";
    private RecyclerView recycleViewMainAudioDirectory;
    /**
     * Written by the scan thread and read on the UI thread only after message 2 arrives; it is
     * null until then.
     */
    private ArrayList<AudioDirectoryModel> mainAudioDirectoryModelArrayList;
    private View view;
    private ProgressBar progressBarMainAudioDirectory;
    private CustomTextViewRobotoLight tvNoFilesAvailable;

    private static MainAudioDirectoryFragment instance;

    public static MainAudioDirectoryFragment getInstance() {
        return instance;
    }

    /**
     * Messages: 0 is folder hide success, 1 is failure, 2 is scan finished. Message 3 reads a
     * String from obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (message.what == 0) {
                // Receivers of actionRefreshList are told before the activity finishes.
                LocalBroadcastManager.getInstance(AudioMainActivity.getInstance()).sendBroadcast(new Intent("actionRefreshList"));
                AudioMainActivity.getInstance().finish();
            } else if (message.what == 1) {
                MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.operation_failed));
            } else if (message.what == 2) {
                progressBarMainAudioDirectory.setVisibility(View.GONE);
                // Example: a scan that finds no audio folders returns size 0, so the empty text
                // replaces the grid.
                if (mainAudioDirectoryModelArrayList.size() > 0) {
                    setRecycleViewData();
                    tvNoFilesAvailable.setVisibility(View.GONE);
                    recycleViewMainAudioDirectory.setVisibility(View.VISIBLE);
                } else {
                    tvNoFilesAvailable.setVisibility(View.VISIBLE);
                    recycleViewMainAudioDirectory.setVisibility(View.GONE);
                }
            } else if (message.what == 3) {
                String outputPath = (String) message.obj;
            }

            return false;
        }
    });

    /**
     * Pops this screen when a hide finishes in MainAudioFragment; registered in onResume and
     * removed in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioMainActivity.getInstance().onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        view = inflater.inflate(R.layout.fragment_main_audio_directory, null);

        // Like MainAudioFragment, always takes the newest, so a screen opened again does not
        // keep a destroyed fragment.
        instance = MainAudioDirectoryFragment.this;

        getWidgetReferences();

        initializeRecycleView();

        // No scan starts without mounted storage, so message 2 never arrives in that case and the
        // empty state is shown here.
        if (MediaUtility.isMediaStorageMounted()) {
            getAllMainAudioDirectory();
        } else {
            progressBarMainAudioDirectory.setVisibility(View.GONE);
            tvNoFilesAvailable.setVisibility(View.VISIBLE);
            Toast.makeText(AudioMainActivity.getInstance(), "No Media Storage Mounted.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_import_audio, "");
        // onResume runs again each time the screen comes back, so the receiver is removed
        // first and registered once.
        LocalBroadcastManager.getInstance(AudioMainActivity.getInstance()).unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(AudioMainActivity.getInstance()).registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    public void onDestroy() {
        // Removed only here, not on pause, so a broadcast sent while this screen is covered still
        // reaches it.
        LocalBroadcastManager.getInstance(AudioMainActivity.getInstance()).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Capacity 2 matches the two keys put below.
        Bundle bundle = new Bundle(2);
        bundle.putString(SELECTED_DIRECTORY_PATH, mainAudioDirectoryModelArrayList.get(position).getDirectoryPath());
        // Passed on unchanged; MainAudioFragment hides the selected files into this folder.
        bundle.putString("targetDirectoryPath", getArguments().getString("targetDirectoryPath"));
        AudioMainActivity.getInstance().replaceFragment(new MainAudioFragment(), bundle, MainAudioFragment.class.getSimpleName(), true, true);
    }

    private void getWidgetReferences() {
        progressBarMainAudioDirectory = (ProgressBar) view.findViewById(R.id.progressBarMainAudioDirectory);
        recycleViewMainAudioDirectory = (RecyclerView) view.findViewById(R.id.recycleViewMainAudioDirectory);
        tvNoFilesAvailable = (CustomTextViewRobotoLight) view.findViewById(R.id.tvNoFilesAvailable);
    }

    private void getAllMainAudioDirectory() {
        // The scan runs off the UI thread. Views are touched only in the handler once message 2
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainAudioDirectoryModelArrayList = MediaUtility.getAllMainAudioDirectoryList(AudioMainActivity.getInstance());
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    private void initializeRecycleView() {
        recycleViewMainAudioDirectory.setHasFixedSize(true);
        // Two columns, vertical scrolling.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(AudioMainActivity.getInstance(), 2, GridLayoutManager.VERTICAL, false);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.grid_spacing));
        recycleViewMainAudioDirectory.addItemDecoration(spaceItemDecoration);
        recycleViewMainAudioDirectory.setLayoutManager(mLayoutManager);
    }

    private void setRecycleViewData() {
        MainAudioDirectoryAdapter mainAudioDirectoryAdapter = new MainAudioDirectoryAdapter(AudioMainActivity.getInstance(), mainAudioDirectoryModelArrayList);
        mainAudioDirectoryAdapter.setOnItemClickListener(this);
        recycleViewMainAudioDirectory.setAdapter(mainAudioDirectoryAdapter);
    }

    /**
     * Shows the folder's option menu anchored to v. Its only handled item opens the dialog that
     * hides directoryPath into the hidden audio parent folder, with results reported to this
     * fragment's handler.
     */
    public void showGalleryFolderOptionPopup(View v, final String directoryPath) {
        PopupMenu popup = new PopupMenu(AudioMainActivity.getInstance(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.gallery_folder_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any other item returns false, so the menu treats it as unhandled.
                boolean handled = false;

                switch (item.getItemId()) {
                    case R.id.menuGalleryFolderOptionHide:
                        handled = true;
                        MediaUtility.openHideFolderDialog(AudioMainActivity.getInstance(), MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH, directoryPath, MediaUtility.audioFileFilter, handler);
                        break;
                }
                return handled;
            }
        });
        popup.show();
    }
}
