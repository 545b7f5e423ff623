/*
 * Lets the user browse the device's external storage, starting at its root, pick files in the
 * directory shown, and hide them into the directory given by the "targetDirectoryPath" argument.
 * onCreateView builds the list for the storage root. After that, onItemClick and onBackPressed
 * reload the list through setFileManagerAdapter, and both clear the selection first.
 * selectedFilePathList holds full paths taken from fileNameList, and onFileTouch and
 * selectDeselectAllFiles change it. hideFiles passes that list to MediaUtility together with the
 * handler, and the handler's what-0 message reports whether the hide worked.
 */
package com.brabelix.tagvault.fragment.media.file;

import android.graphics.drawable.Drawable;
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

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.FileMainActivity;
import com.brabelix.tagvault.adapter.media.file.FileManagerFileAdapter;
import com.brabelix.tagvault.recycleview.DividerItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * The adapter reports taps to onItemClick, and the position it passes indexes fileNameList.
 */
public class FileManagerFileDirectoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Key of the Intent extra that SecretFileDirectoryFragment uses for the directory path when it
     * starts FileMainActivity.
     */
    public static final String SELECTED_DIRECTORY_PATH = "selectedDirectoryPath";
    public static final String ACTION_FINISH = "actionFinish";
    private static final String TAG = "FileManagerFileDirecF";
    /**
     * Set in onCreateView, so it is the fragment whose view was created last. Before any view
     * exists it is null.
     */
    private static FileManagerFileDirectoryFragment instance;
    /**
     * True when currentDirectory equals the external storage path. It is also forced true after a
     * successful hide.
     */
    public boolean isRootDirectory = false;
    /**
     * Full paths of the selected files, each copied from fileNameList. Membership is tested with
     * String.equals.
     */
    public ArrayList<String> selectedFilePathList;
    private Button btnHide;
    private View view;
    private MenuItem hideMenuItem;
    private RecyclerView recycleViewFileManagerView;
    private CustomTextViewRobotoLight tvNoFilesAvailable;
    private FloatingActionButton fabBtnHideFiles;
    private Animation animBounce;
    private FileManagerFileAdapter fileManagerAdapter;
    private ArrayList<String> fileNameList;
    private String currentDirectory;
    /**
     * Built with the fragment, so it uses the looper of the thread that creates the fragment, and
     * its callback runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                // obj must be a Boolean. Unboxing a null or a value of another type throws here.
                if ((boolean) msg.obj) {
                    MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.operation_successful));
                    // Set before the activity's back press runs, so anything that reads the flag
                    // during that back press sees true.
                    isRootDirectory = true;
                    FileMainActivity.getInstance().onBackPressed();
                } else {
                    MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.operation_failed));
                }
            } else if (msg.what == 1) {

            }
            // Returning false lets Handler fall through to its own handleMessage.
            return false;
        }
    });

    public static FileManagerFileDirectoryFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_file_manager_file_directory, container, false);
        instance = this;
        // The selection list must exist before any tap or menu action. The widgets must be looked
        // up before setFileManagerAdapter, which changes their visibility.
        initializeList();
        getWidgetReferences();
        bindWidgetsWithEvents();
        initializeRecycleView();
        // The storage root is the first directory shown, so isRootDirectory starts out true.
        setFileManagerAdapter(MainUtility.getExternalStoragePath());
        return view;
    }

    private void loadAnimation() {
        animBounce = AnimationUtils.loadAnimation(FileMainActivity.getInstance(), R.anim.overshoot);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionHide) {
            if (selectedFilePathList.size() > 0) {
                hideFiles();
            } else {
                MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.no_file_selected));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void getWidgetReferences() {
        recycleViewFileManagerView = (RecyclerView) view.findViewById(R.id.recycleViewFileManagerView);
        tvNoFilesAvailable = (CustomTextViewRobotoLight) view.findViewById(R.id.tvNoFilesAvailable);

        btnHide = (Button) view.findViewById(R.id.btnHide);
    }

    private void bindWidgetsWithEvents() {
        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFiles();
            }
        });
    }

    private void setAddButtonIcon() {
        Drawable uploadIcon = new PrintDrawable.Builder(FileMainActivity.getInstance())
                .iconTextRes(R.string.icon_hide)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build();
        fabBtnHideFiles.setImageDrawable(uploadIcon);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the host put in the menu before inflating this menu. The hide item
        // starts hidden.
        menu.clear();
        inflater.inflate(R.menu.gallery_item_menu, menu);
        hideMenuItem = menu.findItem(R.id.actionHide);
        hideMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initializeList() {
        selectedFilePathList = new ArrayList<>();
    }

    private void initializeRecycleView() {
        recycleViewFileManagerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FileMainActivity.getInstance(), LinearLayoutManager.VERTICAL, false);
        recycleViewFileManagerView.addItemDecoration(new DividerItemDecoration(FileMainActivity.getInstance(), null, true, false));
        recycleViewFileManagerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Decides the root flag by comparing the whole path string, updates the toolbar, and reads the
     * directory's entries. If the directory has entries, a new adapter is attached; if it has
     * none, the list and the hide button are hidden and the no-files text is shown instead.
     */
    private void setFileManagerAdapter(String filePath) {
        if (filePath.equals(MainUtility.getExternalStoragePath())) {
            isRootDirectory = true;
        } else {
            isRootDirectory = false;
        }
        FileMainActivity.getInstance().setToolbarTitleAndSubTitle(new File(filePath).getName(), filePath);
        currentDirectory = filePath;
        // Replaces the list that the click positions index. Positions from before this call refer
        // to the old list.
        fileNameList = MediaUtility.getFilePathListFromDirectory(filePath, null, true);
        if (fileNameList.size() > 0) {
            fileManagerAdapter = new FileManagerFileAdapter(FileMainActivity.getInstance(), fileNameList);
            recycleViewFileManagerView.setAdapter(fileManagerAdapter);
            fileManagerAdapter.setOnItemClickListener(this);
            tvNoFilesAvailable.setVisibility(View.GONE);
            recycleViewFileManagerView.setVisibility(View.VISIBLE);
            btnHide.setVisibility(View.VISIBLE);
        } else {
            btnHide.setVisibility(View.GONE);
            recycleViewFileManagerView.setVisibility(View.GONE);
            tvNoFilesAvailable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = new File(fileNameList.get(position));
        if (file.isDirectory()) {
            // Clears the selection before the list changes, so no paths from the directory being
            // left stay selected.
            clearFileSelectionList();
            FileMainActivity.getInstance().setToolbarTitleAndSubTitle(file.getName(), fileNameList.get(position));
            setFileManagerAdapter(fileNameList.get(position));
        } else {
            Log.d(TAG, "OnItemClickElse");
            // Toggles the file's selection and updates the row's checkbox and selected-state view.
            onFileTouch(position, (CheckBox) view.findViewById(R.id.chbFileSelect), view.findViewById(R.id.llFileListInflaterSelected));
        }
    }

    private void animateFloatingActionButton() {
    }


    private void hideFiles() {
        if (selectedFilePathList.size() > 0) {
            // getArguments() must carry "targetDirectoryPath". The result comes back to the
            // handler as message what 0.
            MediaUtility.hideMediaFilesThread(FileMainActivity.getInstance(), getArguments().getString("targetDirectoryPath"), selectedFilePathList, handler);
        } else {
            MainUtility.showToast(FileMainActivity.getInstance(), getString(R.string.please_select_atleast_one_file_to_hide));
        }
    }

    public void selectDeselectAllFiles() {
        // A toggle. For example, with 5 entries and 5 selected, the selection is cleared; with 2
        // of 5 selected, it is replaced by a copy of all 5.
        if (selectedFilePathList.size() == fileNameList.size()) {
            selectedFilePathList.clear();
        } else {
            selectedFilePathList.clear();
            // A copy is made so that later removals from the selection do not change fileNameList.
            selectedFilePathList = new ArrayList<>(fileNameList);
        }
        if (fileManagerAdapter != null)
            fileManagerAdapter.notifyDataSetChanged();
        FileMainActivity.getInstance().displaySelectedItemCount(fileNameList.size(), selectedFilePathList.size());
    }

    /**
     * hideMenuItem is dereferenced below, so onCreateOptionsMenu must have run before this is
     * called.
     */
    public void clearFileSelectionList() {
        selectedFilePathList.clear();
        FileMainActivity.getInstance().hideFileSelectToolbar();
        if (hideMenuItem.isVisible()) {
            Log.d(TAG, "HideMenuVisible");
        } else {
            Log.d(TAG, "HideMenuInvisible");
        }
        if (fileManagerAdapter != null)
            fileManagerAdapter.notifyDataSetChanged();
        FileMainActivity.getInstance().displaySelectedItemCount(fileNameList.size(), selectedFilePathList.size());
    }

    public void onBackPressed() {
        // Moves up one level from the directory currently shown. As when descending, the
        // selection made in the directory left is cleared.
        clearFileSelectionList();
        // Loads the parent of the directory shown. If the storage path is /a and currentDirectory
        // is /a/b, the parent /a is loaded and marked as root.
        setFileManagerAdapter(new File(currentDirectory).getParent());
    }

    public void onFileTouch(int position, CheckBox chbFileSelect, View view) {
        // A toggle keyed on the path string. A path that is already selected is removed, and any
        // other path is added.
        if (selectedFilePathList.contains(fileNameList.get(position))) {
            selectedFilePathList.remove(fileNameList.get(position));
            chbFileSelect.setChecked(false);
            view.setVisibility(View.GONE);
        } else {
            selectedFilePathList.add(fileNameList.get(position));
            chbFileSelect.setChecked(true);
            view.setVisibility(View.VISIBLE);
            // Only the move from zero to one selected file calls animateFloatingActionButton.
            if (selectedFilePathList.size() == 1) {
                animateFloatingActionButton();
            }
        }
        // Runs after every touch, including one that takes the count back to zero.
        FileMainActivity.getInstance().changeToolbarToShowSelection();
        FileMainActivity.getInstance().displaySelectedItemCount(fileNameList.size(), selectedFilePathList.size());
    }
}
