/*
 * Lists the audio files of one folder, chosen in MainAudioDirectoryFragment, and lets the user
 * select some and hide them into the targetDirectoryPath argument. Selection is kept as full paths
 * in selectedAudioPathList. It is changed by onAudioTouch and selectDeselectAllAudios, and each
 * change updates the activity's selected-count display. Hiding goes through
 * MediaUtility.hideMediaFilesThread, whose result returns to the handler as message 0 carrying a
 * Boolean. On success the handler broadcasts ACTION_FINISH so the folder list goes back too, then
 * goes back itself.
 */
package com.brabelix.tagvault.fragment.media.audio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.adapter.media.audio.MainAudioAdapter;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

public class MainAudioFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static MainAudioFragment instance;
    private View view;
    private ArrayList<String> audioPathList;
    /**
     * Public list of full paths. Each path appears at most once, because onAudioTouch adds a path
     * only when it is absent.
     */
    public ArrayList<String> selectedAudioPathList;

    private Button btnHide;
    private MainAudioAdapter mainAudioAdapter;
    private ProgressDialog pd;
    private CustomTextViewRobotoLight mainAudioNoAudioTextView;
    private RecyclerView recycleViewMainAudio;
    private MenuItem hideMenuItem;

    public static MainAudioFragment getInstance() {
        return instance;
    }

    /**
     * Every message first dismisses pd if it is showing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (message.what == 0) {
                // For what == 0, obj must be a Boolean; a null would fail when unboxed.
                if ((Boolean) message.obj) {
                    MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.operation_successful));
                    // The folder list receives this and goes back as well, so both screens close
                    // after a successful hide.
                    LocalBroadcastManager.getInstance(AudioMainActivity.getInstance()).sendBroadcast(new Intent(MainAudioDirectoryFragment.ACTION_FINISH));
                    AudioMainActivity.getInstance().onBackPressed();
                } else {
                    MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.operation_failed));
                }
            } else if (message.what == 1) {

            }

            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_audio, null);
        // Always takes the newest fragment, so getInstance() refers to the screen on display.
        instance = MainAudioFragment.this;
        getWidgetReferences();
        bindWidgetsWithEvents();
        initializeValues();
        initializeRecycleView();
        setRecycleViewData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_audio, getArguments().getString(MainAudioDirectoryFragment.SELECTED_DIRECTORY_PATH, ""));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added earlier before inflating this menu; the Hide item starts invisible.
        menu.clear();

        inflater.inflate(R.menu.gallery_item_menu, menu);

        hideMenuItem = menu.findItem(R.id.actionHide);
        hideMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionHide:
                // Example: with nothing selected, a toast is shown instead of starting a hide.
                if (selectedAudioPathList.size() > 0) {
                    hideAudios();
                } else {
                    MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.no_audio_selected));
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's checkbox and selection overlay are looked up inside the tapped item view and
        // passed on to be toggled.
        onAudioTouch(position, (CheckBox) view.findViewById(R.id.chbAudioSelect), view.findViewById(R.id.llAudioListInflaterSelected));
    }

    public void onAudioTouch(int position, CheckBox checkBox, View selectedView) {

        // Toggles by membership: a present path is removed, otherwise it is added. Example:
        // tapping row 2 twice adds and then removes audioPathList.get(2), leaving the count
        // unchanged.
        if (selectedAudioPathList.contains(audioPathList.get(position))) {
            selectedAudioPathList.remove(audioPathList.get(position));
            selectedView.setVisibility(View.GONE);
            checkBox.setChecked(false);
        } else {
            selectedAudioPathList.add(audioPathList.get(position));
            selectedView.setVisibility(View.VISIBLE);
            checkBox.setChecked(true);
        }

        displayMenuIcon();

        AudioMainActivity.getInstance().changeToolbarToShowSelection();
        // Shows the total row count beside the selected count.
        AudioMainActivity.getInstance().displaySelectedItemCount(audioPathList.size(), selectedAudioPathList.size());
    }

    /**
     * Both lists start empty, so select-all and Hide still work when the folder is missing and
     * setRecycleViewData assigns nothing.
     */
    private void initializeValues() {
        audioPathList = new ArrayList<String>();
        selectedAudioPathList = new ArrayList<String>();
    }

    private void getWidgetReferences() {
        mainAudioNoAudioTextView = (CustomTextViewRobotoLight) view.findViewById(R.id.ivMainAudioNoAudio);
        recycleViewMainAudio = (RecyclerView) view.findViewById(R.id.recycleViewMainAudio);
        btnHide = (Button) view.findViewById(R.id.btnHide);
    }

    private void bindWidgetsWithEvents() {
        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAudios();
            }
        });
    }

    private void initializeRecycleView() {
        recycleViewMainAudio.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AudioMainActivity.getInstance());
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.image_grid_spacing));
        recycleViewMainAudio.addItemDecoration(spaceItemDecoration);
        recycleViewMainAudio.setLayoutManager(mLayoutManager);
    }

    private void setRecycleViewData() {
        // With no folder argument, neither the list nor the empty text is changed.
        String selectedDirectoryPath = getArguments().getString(MainAudioDirectoryFragment.SELECTED_DIRECTORY_PATH);
        if (selectedDirectoryPath != null) {
            File directory = new File(selectedDirectoryPath);

            if (directory.exists()) {
                // audioFileFilter limits the listing to audio files.
                audioPathList = MediaUtility.getFilePathListFromDirectory(selectedDirectoryPath, MediaUtility.audioFileFilter, true);
                mainAudioAdapter = new MainAudioAdapter(AudioMainActivity.getInstance(), audioPathList);
                if (audioPathList.size() > 0) {
                    // The listener is set only when there are rows to tap.
                    mainAudioAdapter.setOnItemClickListener(this);
                    recycleViewMainAudio.setAdapter(mainAudioAdapter);
                    mainAudioNoAudioTextView.setVisibility(View.GONE);
                    recycleViewMainAudio.setVisibility(View.VISIBLE);
                } else {
                    showNoFileItemView();
                }
            } else {
                showNoFileItemView();
            }
        }
    }

    private void showNoFileItemView() {
        mainAudioNoAudioTextView.setVisibility(View.VISIBLE);
        recycleViewMainAudio.setVisibility(View.GONE);
    }

    private void hideAudios() {

        if (selectedAudioPathList.size() > 0) {
            // Results come back to the handler as message 0.
            MediaUtility.hideMediaFilesThread(AudioMainActivity.getInstance(), getArguments().getString("targetDirectoryPath"), selectedAudioPathList, handler);
        } else {
            MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.please_select_atleast_one_file_to_hide));
        }
    }

    private void displayMenuIcon() {

    }

    public void selectDeselectAllAudios() {

        // Equal sizes mean everything is selected, so the call clears the selection. Example: with
        // 5 files and 3 selected, all 5 become selected; a second call leaves 0.
        if (selectedAudioPathList.size() == audioPathList.size()) {
            selectedAudioPathList.clear();
        } else {
            selectedAudioPathList.clear();
            // A separate copy, so later toggles change the selection but not audioPathList.
            selectedAudioPathList = new ArrayList<String>(audioPathList);
        }

        if (mainAudioAdapter != null) {
            mainAudioAdapter.notifyDataSetChanged();
        }

        AudioMainActivity.getInstance().displaySelectedItemCount(audioPathList.size(), selectedAudioPathList.size());
    }
}
