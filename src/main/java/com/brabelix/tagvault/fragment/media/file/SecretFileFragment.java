package com.brabelix.tagvault.fragment.media.file;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.FileMainActivity;
import com.brabelix.tagvault.adapter.media.file.SecretFileAdapter;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * This Fragment Lists all hidden files and provides file multi delete or unhide option.
 */
public class SecretFileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String TARGET_DIRECTORY_PATH = "targetDirectoryPath";
    public static SecretFileFragment instance;
    public ArrayList<String> selectedFilePathList = new ArrayList<>();
    private static final String TAG = "SecreteFileFragment";
    private ArrayList<String> filePathList;
    private TextView ivSecretFileNoFile;
    private FloatingActionButton fabBtnSecretFileAdd;
    private RecyclerView recycleViewSecretFile;
    private Button btnUnHide;
    private Button btnDelete;
    private String currentDirectoryPath;
    private SecretFileAdapter adapter;
    private MenuItem menuSecretFileDelete;
    private MenuItem menuSecretFileUnhide;
    private boolean isMultiSelectEnable;
    private ProgressBar progressbarSecretFile;
    private View view;
    private LinearLayout llUnHideFiles;

    public static SecretFileFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_secret_file, null);
        // The static instance always points to the fragment whose view was created last. It stays
        // null until the first onCreateView.
        instance = this;
        // The activity's unhide-success flag is consumed once. Selection is reset, and the flag is
        // cleared so the next view creation keeps its state.
        if (FileMainActivity.getInstance().filesUnHideSuccessfully) {
            isMultiSelectEnable = false;
            selectedFilePathList.clear();
            FileMainActivity.getInstance().filesUnHideSuccessfully = false;
        }
        getWidgetReferences();
        initializeValues();
        bindEventHandler();
        initializeRecycleView();
        setRecycleViewData();
        setAddButtonIcon();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a resume in multi-select mode, the selection toolbar and count are restored
        // instead of the title.
        if (!isMultiSelectEnable()) {
            setActionBarTitleSubTitle();
        } else {
            displayMenuIcon();
            FileMainActivity.getInstance().changeToolbarToShowSelection();
            FileMainActivity.getInstance().displaySelectedItemCount(filePathList.size(), selectedFilePathList.size());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so items added by an earlier inflate are not duplicated.
        menu.clear();
        inflater.inflate(R.menu.secret_item_menu, menu);
        menuSecretFileDelete = menu.findItem(R.id.menuSecretItemDelete);
        menuSecretFileUnhide = menu.findItem(R.id.menuSecretItemUnhide);
        // Delete and unhide appear only while multi-select is on.
        if (!isMultiSelectEnable()) {
            menuSecretFileDelete.setVisible(false);
            menuSecretFileUnhide.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSecretItemUnhide:
                unHideSelectedFiles();
                break;
            case R.id.menuSecretItemDelete:
                deleteSelectedFiles();
                break;
        }
        // Handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * unHide files if selected list greater than 0 else show toast.
     */
    private void unHideSelectedFiles() {
        //Unhide user selected files
        if (selectedFilePathList.size() > 0) {
            // The selection list itself is passed, not a copy.
            MediaUtility.selectCustomPathToUnHideMediaFiles(selectedFilePathList, FileMainActivity.getInstance());
        } else {
            MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.no_file_selected));
        }
    }

    /**
     * delete files if selected list greater than 0 else show toast.
     */
    private void deleteSelectedFiles() {
        //Delete user selected files
        if (selectedFilePathList.size() > 0) {
            // The dialog reports its result to the handler below.
            MediaUtility.openDeleteMediaFileDialog(FileMainActivity.getInstance(), selectedFilePathList, handler);
        } else {
            MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.no_file_selected));
        }
    }

    /**
     * This function will be called when a user see page
     *
     * @param isVisibleToUser true if page have visible to user
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     *
     * @param view it has id of clicked view.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabBtnSecretFileAdd:
            // The empty-state text acts as a second add button.
            case R.id.ivSecretFileNoFile:
                chooseFilesToHide();
                break;
            case R.id.btnUnHide:
                unHideSelectedFiles();
                break;
            case R.id.btnDelete:
                deleteSelectedFiles();
                break;
        }
    }

    /**
     * Disable multi select and open the file directory screen to choose files to hide.
     */
    private void chooseFilesToHide() {
        // Leaving multi-select clears the selection, so it is not carried into the chooser.
        if (isMultiSelectEnable) {
            disableMultiSelect();
        }
        Bundle targetPathBundle = new Bundle(1);
        targetPathBundle.putString(TARGET_DIRECTORY_PATH, currentDirectoryPath);
        FileMainActivity.getInstance().replaceFragment(new FileManagerFileDirectoryFragment(), targetPathBundle, FileManagerFileDirectoryFragment.class.getSimpleName(), true, true);
    }

    /**
     *
     * @param parent it has the adapterview where the click happened.
     * @param view it has the view within the adapterview that was clicked (this will be a view provided by the adapter).
     * @param position it has the position of the view in the adapter.
     * @param id it has the row id of the item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isMultiSelectEnable) {
            CheckBox chbFileSelect = (CheckBox) view.findViewById(R.id.chbFileSelect);
            View llFileListInflaterSelected = view.findViewById(R.id.llFileListInflaterSelected);
            onFileTouch(position, chbFileSelect, llFileListInflaterSelected);
        } else {
            // Outside multi-select, a tap opens the file.
            MediaUtility.openMedia(filePathList.get(position), FileMainActivity.getInstance());
        }
    }

    /**
     *
     * @param parent it has the adapterview where the click happened.
     * @param view it has the view within the adapterview that was clicked (this will be a view provided by the adapter).
     * @param position it has the position of the view in the adapter.
     * @param id it has the row id of the item.
     * @return boolean value when long press action will perform.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isMultiSelectEnable) {
            adapter.notifyDataSetChanged();
            isMultiSelectEnable = true;
            MainUtility.vibrateOnce(FileMainActivity.getInstance());
        }
        // A long press enters multi-select mode and then reuses the click path, so the pressed row
        // is selected in the same gesture.
        onItemClick(parent, view, position, id);
        return true;
    }

    /**
     * Initialize all variables except user intraction
     */
    private void initializeValues() {
        // A missing argument gives an empty path rather than null.
        currentDirectoryPath = getArguments().getString("selectedDirectoryPath", "");
        filePathList = new ArrayList<>();
        llUnHideFiles.setVisibility(View.GONE);
    }

    /**
     *
     * Get Referenece of all Widgets from Layout
     */
    private void getWidgetReferences() {

        ivSecretFileNoFile = (TextView) view.findViewById(R.id.ivSecretFileNoFile);
        recycleViewSecretFile = (RecyclerView) view.findViewById(R.id.recycleViewSecretFile);
        fabBtnSecretFileAdd = (FloatingActionButton) view.findViewById(R.id.fabBtnSecretFileAdd);
        progressbarSecretFile=(ProgressBar)view.findViewById(R.id.progressbarSecretFile);
        btnUnHide = (Button) view.findViewById(R.id.btnUnHide);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        llUnHideFiles = (LinearLayout) view.findViewById(R.id.llUnHideFiles);
    }

    /**
     *
     * bind event handler with specify widget
     */
    private void bindEventHandler() {
        fabBtnSecretFileAdd.setOnClickListener(this);
        ivSecretFileNoFile.setOnClickListener(this);
        btnUnHide.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    /**
     *
     * initialize file recycleView for list all hidden files.
     */
    private void initializeRecycleView() {
        recycleViewSecretFile.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager= new LinearLayoutManager(FileMainActivity.getInstance());
        recycleViewSecretFile.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewSecretFile.setLayoutManager(mLayoutManager);
    }

    /**
     *
     * set recycleview Data the file
     */
    private void setRecycleViewData() {
            // The list loads synchronously, so the progress bar is hidden before loading.
            progressbarSecretFile.setVisibility(View.GONE);
            filePathList = MediaUtility.getFilePathListFromDirectory(currentDirectoryPath, null, true);
        // The adapter is created only when files exist, so it stays null for an empty directory.
        // Methods that refresh it check for null.
        if (filePathList.size() > 0) {
            adapter = new SecretFileAdapter(FileMainActivity.getInstance(), filePathList);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recycleViewSecretFile.setAdapter(adapter);
            ivSecretFileNoFile.setVisibility(View.GONE);
            recycleViewSecretFile.setVisibility(View.VISIBLE);
        }else if(FileMainActivity.getInstance().isBackPressed){
            ivSecretFileNoFile.setVisibility(View.VISIBLE);
            recycleViewSecretFile.setVisibility(View.GONE);
        }else{
            chooseFilesToHide();
        }
    }

    /**
     * Set Add Button Icon
     */
    private void setAddButtonIcon() {
        fabBtnSecretFileAdd.setImageDrawable(new PrintDrawable.Builder(FileMainActivity.getInstance())
                .iconTextRes(R.string.icon_add)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
    }

    /**
     * Show the unhide/delete layout and hide the add button.
     */
    private void displayMenuIcon() {
        llUnHideFiles.setVisibility(View.VISIBLE);
        fabBtnSecretFileAdd.setVisibility(View.GONE);
    }

    /**
     * Hide the delete menu item and the unhide/delete layout, and show the add button.
     */
    private void hideMenuIcon() {
        // menuSecretFileDelete is assigned only in onCreateOptionsMenu.
        menuSecretFileDelete.setVisible(false);
        llUnHideFiles.setVisibility(View.GONE);
        fabBtnSecretFileAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Set action bar title and sub title
     */
    private void setActionBarTitleSubTitle() {
        // The subtitle is the last path segment. "/a/b/Secret" gives "Secret". With no separator,
        // lastIndexOf returns -1 and the whole string is used, so an empty path gives an empty
        // subtitle.
        FileMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_files, currentDirectoryPath.substring(currentDirectoryPath.lastIndexOf(File.separator) + 1));
    }

    /**
     * Select all files if all files not selected otherwise unselect all files.
     */
    public void selectDeselectAllFiles() {
        Log.d(TAG, "selectDeselectAllFilesCalled");
        // The toggle compares counts only. With 5 files, 5 selected clears everything, while 3
        // selected selects all 5.
        if (selectedFilePathList.size() == filePathList.size()) {
            selectedFilePathList.clear();
        } else {
            selectedFilePathList.clear();
            // This is a new copy, so later selection changes never alter filePathList.
            selectedFilePathList = new ArrayList<>(filePathList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        FileMainActivity.getInstance().displaySelectedItemCount(filePathList.size(), selectedFilePathList.size());
    }

    /**
     *
     * @return true if multiselect option is enable.
     */
    public boolean isMultiSelectEnable() {
        return isMultiSelectEnable;
    }

    /**
     *
     * its disable multi select option if multiselect is enable.
     */
    public void disableMultiSelect() {
        isMultiSelectEnable = false;
        Log.d(TAG, "DisableMultiSelect");
        selectedFilePathList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        hideMenuIcon();
        setActionBarTitleSubTitle();
    }

    /**
     *
     * @param position it has the position of the view in the adapter.
     * @param chbFileSelect it has the reference of the checkbox within the adapterview that was clicked (this will be a view provided by the adapter).
     * @param llFileListInflaterSelected it has the reference of view within the adapterview that was clicked (this will be a view provided by the adapter).
     */
    public void onFileTouch(int position, CheckBox chbFileSelect, View llFileListInflaterSelected) {
        // Selection is matched by path string. Equal paths at different positions would share one
        // selected state.
        if (selectedFilePathList.contains(filePathList.get(position))) {
            selectedFilePathList.remove(filePathList.get(position));
            chbFileSelect.setChecked(false);
            llFileListInflaterSelected.setVisibility(View.GONE);
        } else {
            selectedFilePathList.add(filePathList.get(position));
            chbFileSelect.setChecked(true);
            llFileListInflaterSelected.setVisibility(View.VISIBLE);
        }

        // The action layout stays visible even after the last item is deselected.
        displayMenuIcon();
        FileMainActivity.getInstance().changeToolbarToShowSelection();
        FileMainActivity.getInstance().displaySelectedItemCount(filePathList.size(), selectedFilePathList.size());
    }

    /**
     * Handles the result of the delete dialog and removes the processed files from the list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Only what == 0 is handled, and obj is then cast to Boolean. Returning false leaves
            // the message to the Handler's own handling.
            if(msg.what==0){
                if ((Boolean) msg.obj) {
                    FileMainActivity.getInstance().isBackPressed=true;
                    MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.operation_successful));
                    // Each path's index is looked up again after earlier removals, so positions
                    // stay correct. For example, with [a, b, c] and a and c selected, a goes at 0,
                    // then c is found at 1, not 2.
                    for (String pathName : selectedFilePathList) {
                        int removedPosition = filePathList.indexOf(pathName);
                        if (removedPosition >= 0) {
                            filePathList.remove(removedPosition);
                            adapter.notifyItemRemoved(removedPosition);
                        }
                    }
                } else {
                    MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.operation_failed));
                }
                if(adapter.getItemCount()==0){
                    ivSecretFileNoFile.setVisibility(View.VISIBLE);
                    recycleViewSecretFile.setVisibility(View.GONE);
                }
                // This is set on both outcomes, so when this screen reloads with an empty list it
                // shows the placeholder instead of opening the chooser again.
                FileMainActivity.getInstance().isBackPressed=true;
                FileMainActivity.getInstance().onBackPressed();
            }
            return false;
        }
    });

}
