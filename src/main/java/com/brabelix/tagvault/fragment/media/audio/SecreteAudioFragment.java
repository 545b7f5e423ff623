package com.brabelix.tagvault.fragment.media.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.adapter.media.audio.SecreteAudioAdapter;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

/*
 * This fragment will be used for showing audio from hidden folder
 */
public class SecreteAudioFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String AUDIO_PATH_LIST = "audioPathList";
    public static final String CLICKED_AUDIO_POSITION = "clickedAudioPosition";
    public static final String TARGET_DIRECTORY_PATH = "targetDirectoryPath";
    private static final String TAG = "SecreteAudioFragment";
    public static SecreteAudioFragment instance;
    public ArrayList<String> selectedAudioPathList = new ArrayList<>();


    private View view;
    private ArrayList<String> audioPathList;
    private Animation animBounce;
    private TextView ivSecretAudioNoAudio;
    private FloatingActionButton fabBtnSecretAudioAdd;
    private RecyclerView recycleViewSecretAudio;
    private SecreteAudioAdapter adapter;
    private boolean isMultiSelectEnable;
    private MenuItem menuSecretAudioDelete;
    private MenuItem menuSecretAudioUnhide;
    private ProgressBar progressbarSecretAudio;
    private String currentDirectoryPath;
    private LinearLayout llUnHideFiles;
    private Button btnDelete, btnUnHide;

    // Mediator Handler for called Process and get Appropriate result from Called Process
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Result of the delete media file dialog
            if (msg.what == 0) {
                // msg.obj must be a Boolean; a null would throw on unboxing.
                if ((Boolean) msg.obj) {
                    // fire if all files deleted successfully
                    AudioMainActivity.getInstance().isBackPressed = true;
                    MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.operation_successful));

                    // indexOf is looked up again for each path, so indexes stay correct as earlier
                    // removals shift the list. Paths not in the list are skipped.
                    for (String pathName : selectedAudioPathList) {
                        int index = audioPathList.indexOf(pathName);
                        if (index >= 0) {
                            audioPathList.remove(index);
                            adapter.notifyItemRemoved(index);
                        }
                    }
                } else {
                    // Not every selected file could be deleted
                    MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.operation_failed));
                }
                // If no Files are left display no Files found message
                if (adapter.getItemCount() == 0) {
                    ivSecretAudioNoAudio.setVisibility(View.VISIBLE);
                    recycleViewSecretAudio.setVisibility(View.GONE);
                }
                // isBackPressed must be set before going back. When the list is rebuilt empty,
                // setRecycleViewData then shows the "no audio" message instead of opening the
                // picker.
                AudioMainActivity.getInstance().isBackPressed = true;
                AudioMainActivity.getInstance().onBackPressed();
            }
            return false;
        }
    });

    /**
     * This method will return current instance of the fragment
     *
     * @return instance of the SecreteAudioFragment
     */
    public static SecreteAudioFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_secret_audio, null);

        // Overwritten on every view creation, so it always points at the fragment whose view was
        // created last.
        instance = this;

        // This flag is used once: it resets multi-select and the selection, then is cleared so
        // later view creations keep their state.
        if (AudioMainActivity.getInstance().filesUnHideSuccessfully) {
            isMultiSelectEnable = false;
            selectedAudioPathList.clear();
            AudioMainActivity.getInstance().filesUnHideSuccessfully = false;
        }

        // Initializing Variables and getting UI References
        getWidgetReferences();
        initializeValues();
        bindEventHandler();
        loadAnimation();
        initializeRecycleView();
        setRecycleViewData();
        setAddButtonIcon();
        setHasOptionsMenu(true);

        return view;
    }

    /*
      * This method will initialize all the things, we need in this screen
      */
    private void initializeValues() {
        // Arguments are required. A missing key yields an empty path.
        currentDirectoryPath = getArguments().getString("selectedDirectoryPath", "");
        // Placeholder until setRecycleViewData replaces it with the directory contents.
        audioPathList = new ArrayList<>();
        llUnHideFiles.setVisibility(View.GONE);
    }

    /*
       * This method will initialize all components in holder object from xml file
       */
    private void getWidgetReferences() {
        ivSecretAudioNoAudio = (TextView) view.findViewById(R.id.ivSecretAudioNoAudio);
        recycleViewSecretAudio = (RecyclerView) view.findViewById(R.id.recycleViewSecretAudio);
        fabBtnSecretAudioAdd = (FloatingActionButton) view.findViewById(R.id.fabBtnSecretAudioAdd);
        progressbarSecretAudio = (ProgressBar) view.findViewById(R.id.progressbarSecretAudio);
        llUnHideFiles = (LinearLayout) view.findViewById(R.id.llUnHideFiles);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnUnHide = (Button) view.findViewById(R.id.btnUnHide);
    }

    /*
      * This method will initialize all button with respect to Action
      */
    private void bindEventHandler() {
        fabBtnSecretAudioAdd.setOnClickListener(this);
        ivSecretAudioNoAudio.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnUnHide.setOnClickListener(this);
    }

    /*
     * This method is used to start animation
     */
    private void loadAnimation() {
        animBounce = AnimationUtils.loadAnimation(AudioMainActivity.getInstance(), R.anim.overshoot);
        fabBtnSecretAudioAdd.startAnimation(animBounce);
    }

    /*
     * This method is used to initialized Recycle View.
     */
    private void initializeRecycleView() {
        recycleViewSecretAudio.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(AudioMainActivity.getInstance());
        recycleViewSecretAudio.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewSecretAudio.setLayoutManager(mLayoutManager);
    }

    /*
      * This method is used to set data in recycle view.
      */
    private void setRecycleViewData() {
        progressbarSecretAudio.setVisibility(View.GONE);
        // Getting All Hidden Audio File Names
        audioPathList = MediaUtility.getFilePathListFromDirectory(currentDirectoryPath, MediaUtility.audioFileFilter, true);
        // The adapter is created only for a non-empty list, so it can stay null or keep an older
        // list. Callers that may run first check it for null.
        if (audioPathList.size() > 0) {
            adapter = new SecreteAudioAdapter(AudioMainActivity.getInstance(), audioPathList);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recycleViewSecretAudio.setAdapter(adapter);
            ivSecretAudioNoAudio.setVisibility(View.GONE);
            recycleViewSecretAudio.setVisibility(View.VISIBLE);
        } else if (AudioMainActivity.getInstance().isBackPressed) {
            // Fired when user Opens All Hidden Audio And Unhide them and go back for display No Audio Found Message
            ivSecretAudioNoAudio.setVisibility(View.VISIBLE);
            recycleViewSecretAudio.setVisibility(View.GONE);
        } else {
            // Fired when the Directory has No Audio
            chooseAudioToHide();
        }
    }

    /**
     * Icon font handling of add buttons
     */
    private void setAddButtonIcon() {
        fabBtnSecretAudioAdd.setImageDrawable(
                new PrintDrawable.Builder(AudioMainActivity.getInstance()).iconTextRes(R.string.icon_add).iconColorRes(R.color.white).iconSizeRes(R.dimen.ab_icon_size).build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the activity's own items from appearing next to these.
        menu.clear();
        inflater.inflate(R.menu.secret_item_menu, menu);
        menuSecretAudioDelete = menu.findItem(R.id.menuSecretItemDelete);
        menuSecretAudioUnhide = menu.findItem(R.id.menuSecretItemUnhide);
        // Delete and Unhide only show while multi-select is on.
        if (!isMultiSelectEnable()) {
            menuSecretAudioDelete.setVisible(false);
            menuSecretAudioUnhide.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    // This Method Is called When Any Menu Item Clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSecretItemUnhide:
                unHideSelectedFiles();
                break;
            case R.id.menuSecretItemDelete:
                deleteSelectedFiles();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // fire if user chooses the Unhide option
    private void unHideSelectedFiles() {
        if (selectedAudioPathList.size() > 0) {
            // if user Select Audio to unhide then selectCustomPathToUnHide method will call
            MediaUtility.selectCustomPathToUnHideMediaFiles(selectedAudioPathList, AudioMainActivity.getInstance());
        } else {
            MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.no_audio_selected));
        }
    }

    // fire if user chooses the Delete option
    private void deleteSelectedFiles() {
        if (selectedAudioPathList.size() > 0) {
            MediaUtility.openDeleteMediaFileDialog(AudioMainActivity.getInstance(), selectedAudioPathList, handler);
        } else {
            MainUtility.showToast(AudioMainActivity.getInstance(), getString(R.string.no_audio_selected));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If Multi Select is enabled, change Toolbar To Show Selection
        if (isMultiSelectEnable()) {
            displayMenuIcon();
            AudioMainActivity.getInstance().changeToolbarToShowSelection();
            // Shows the total item count and the selected count, e.g. 5 and 2.
            AudioMainActivity.getInstance().displaySelectedItemCount(audioPathList.size(), selectedAudioPathList.size());
        } else {
            // Set Actionbar Title And SubTitle
            setActionBarTitleSubTitle();
        }
    }

    // Display Menu Option
    private void displayMenuIcon() {
        llUnHideFiles.setVisibility(View.VISIBLE);
        fabBtnSecretAudioAdd.setVisibility(View.GONE);
    }

    // Hide Menu Option
    private void hideMenuIcon() {
        llUnHideFiles.setVisibility(View.GONE);
        fabBtnSecretAudioAdd.setVisibility(View.VISIBLE);
    }

    // Set Action Bar Title And SubTitle To Folder Name
    private void setActionBarTitleSubTitle() {
        // Shows only the last path segment, e.g. "/storage/x/Music" gives "Music". A path with no
        // separator is shown whole, because lastIndexOf returns -1 and the substring starts at 0.
        AudioMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_audio, currentDirectoryPath.substring(currentDirectoryPath.lastIndexOf(File.separator) + 1));
    }

    // Select All Audio, Or Deselect All If All Are Already Selected
    public void selectDeselectAllAudios() {
        Log.d(TAG, "selectDeselectAllAudioCalled");
        // Equal sizes count as all selected: 5 of 5 clears the selection, while 3 of 5 selects all
        // 5.
        if (selectedAudioPathList.size() == audioPathList.size()) {
            selectedAudioPathList.clear();
        } else {
            selectedAudioPathList.clear();
            // This replaces the list object itself, so any reference to the old list held
            // elsewhere no longer sees the selection.
            selectedAudioPathList = new ArrayList<>(audioPathList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AudioMainActivity.getInstance().displaySelectedItemCount(audioPathList.size(), selectedAudioPathList.size());
    }

    // Return isMultiSelectEnable Value When Activity And Fragment Needs To Check That multi select is enable
    public boolean isMultiSelectEnable() {
        return isMultiSelectEnable;
    }

    // Disable Multi Select, Clear The Selection And Restore The Title
    public void disableMultiSelect() {
        // Clearing before notifyDataSetChanged lets the rebound rows show as unselected.
        isMultiSelectEnable = false;
        Log.d(TAG, "DisableMultiSelect");
        selectedAudioPathList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        hideMenuIcon();
        setActionBarTitleSubTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSecretAudioNoAudio:
            case R.id.fabBtnSecretAudioAdd:
                chooseAudioToHide();
                break;
            case R.id.btnDelete:
                deleteSelectedFiles();
                break;
            case R.id.btnUnHide:
                unHideSelectedFiles();
                break;
            default:
                break;
        }
    }

    // Choose Audio To Hide by replacing this fragment to MainAudioDirectoryFragment
    private void chooseAudioToHide() {
        // The selection is dropped before leaving, so it does not carry over when this fragment
        // comes back.
        if (isMultiSelectEnable) {
            disableMultiSelect();
        }
        // Capacity hint for the one entry it holds.
        Bundle bundle = new Bundle(1);
        bundle.putString(TARGET_DIRECTORY_PATH, currentDirectoryPath);
        AudioMainActivity.getInstance().replaceFragment(new MainAudioDirectoryFragment(), bundle, MainAudioDirectoryFragment.class.getSimpleName(), true, true);
    }

    // Fired When User Click On Recycleview Item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isMultiSelectEnable) {
            onAudioTouch(position, (CheckBox) view.findViewById(R.id.chbAudioSelect), view.findViewById(R.id.llAudioListInflaterSelected));
        } else {
            // Hidden Audio Click Will Just Open Them By Passing File Path
            MediaUtility.openMedia(audioPathList.get(position), AudioMainActivity.getInstance());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long click turns on multi-select and rebinds every row. It then falls through
        // to onItemClick, so the pressed item is selected at once.
        if (!isMultiSelectEnable) {
            isMultiSelectEnable = true;
            adapter.notifyDataSetChanged();
            MainUtility.vibrateOnce(AudioMainActivity.getInstance());
        }
        onItemClick(parent, view, position, id);
        return true;
    }

    // Set On Click on Audio View With Effect Of Select Unselect
    public void onAudioTouch(final int position, CheckBox chbAudioSelect, View view) {
        // Toggles by path string, so the same path is never added twice by this method.
        if (selectedAudioPathList.contains(audioPathList.get(position))) {
            selectedAudioPathList.remove(audioPathList.get(position));
            view.setVisibility(View.GONE);
            chbAudioSelect.setChecked(false);
        } else {
            selectedAudioPathList.add(audioPathList.get(position));
            view.setVisibility(View.VISIBLE);
            chbAudioSelect.setChecked(true);
        }
        // Runs on every toggle, so multi-select and the selection bar stay on even when the
        // selection drops to zero.
        displayMenuIcon();
        AudioMainActivity.getInstance().changeToolbarToShowSelection();
        AudioMainActivity.getInstance().displaySelectedItemCount(audioPathList.size(), selectedAudioPathList.size());
    }
}
