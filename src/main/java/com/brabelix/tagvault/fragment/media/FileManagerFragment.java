/*
 * Shows a folder picker over external storage for choosing where hidden media is restored. Listing
 * starts at the external storage path; tapping a folder re-lists it through setFileManagerAdapter,
 * and this fragment's onBackPressed lists the parent, so currentDirectory always names the folder
 * on screen. Move Here passes currentDirectory to MediaUtility as the destination, either for the
 * whole folder in the FolderToUnhide argument or for the paths in the SELECTED_FILES_PATH
 * argument. The handler's message 0 then marks success on the host activity and leaves.
 * isRootDirectory is public and is set true before each call to baseActivity.onBackPressed here.
 */
package com.brabelix.tagvault.fragment.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.adapter.media.FileManagerAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.recycleview.DividerItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileManagerFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "FileManagerFragment";

    /**
     * Holds the fragment whose view was created last; it is null until the first onCreateView.
     */
    private static FileManagerFragment instance;

    private View view;

    /**
     * Must be set by the host before the view is created, because onCreateView calls
     * setFileManagerAdapter, which uses it.
     */
    public BaseActivity baseActivity;

    private RecyclerView recycleViewFileManagerView;

    private Button btnFileManagerMoveHere, btnFileManagerCancel;

    public boolean isRootDirectory = false;

    /**
     * Destination for Move Here and the starting point for moving up in onBackPressed.
     */
    private String currentDirectory;

    /**
     * Full paths of the current listing, indexed by adapter position in onItemClick.
     */
    private ArrayList<String> fileNameList;

    private FileManagerAdapter fileManagerAdapter;

    private Context mContext;

    public static FileManagerFragment getInstance() {
        return instance;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so MediaUtility's reply is
     * handled there. Only what == 0 is acted on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message messgae) {

            if (messgae.what == 0) {

                MainUtility.showToast(baseActivity, getString(R.string.operation_successful));
                baseActivity.filesUnHideSuccessfully = true;
                isRootDirectory = true;
                baseActivity.onBackPressed();

            }

            // Returning false lets the Handler run its own handleMessage as well.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_file_manager, container, false);
        mContext = view.getContext();
        instance = this;
        getWidgetReferences();
        initializeRecycleView();
        // The first listing is the storage path itself, so isRootDirectory starts true.
        setFileManagerAdapter(MainUtility.getExternalStoragePath());
        bindWidgetsWithEvents();
        return view;
    }

    private void bindWidgetsWithEvents() {
        btnFileManagerMoveHere.setOnClickListener(this);
        btnFileManagerCancel.setOnClickListener(this);

    }

    private void getWidgetReferences() {
        recycleViewFileManagerView = (RecyclerView) view.findViewById(R.id.recycleViewFileManagerView);
        btnFileManagerMoveHere = (Button) view.findViewById(R.id.btnFileManagerMoveHere);
        btnFileManagerCancel = (Button) view.findViewById(R.id.btnFileManagerCancel);

    }

    private void initializeRecycleView() {
        recycleViewFileManagerView.setHasFixedSize(true);
        // The layout manager takes MainActivity's static instance as its context, not mContext.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, null, true, false);
        recycleViewFileManagerView.addItemDecoration(dividerItemDecoration);
        recycleViewFileManagerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Lists filePath, shows it in the toolbar and records it as currentDirectory, which Move Here
     * uses as the destination. isRootDirectory is true only when the path string equals the
     * external storage path exactly.
     */
    private void setFileManagerAdapter(String filePath) {

        baseActivity.setToolbarTitleAndSubTitle(new File(filePath).getName(), filePath);
        if (filePath.equals(MainUtility.getExternalStoragePath())) {
            isRootDirectory = true;
        } else {
            isRootDirectory = false;
        }
        currentDirectory = filePath;
        fileNameList = MediaUtility.getFilePathListFromDirectory(filePath, null, true);
        fileManagerAdapter = new FileManagerAdapter(mContext, fileNameList);
        recycleViewFileManagerView.setAdapter(fileManagerAdapter);
        fileManagerAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only directories react; taps on files do nothing. Example: tapping
        // /storage/emulated/0/Music lists that folder and makes it currentDirectory.
        File file = new File(fileNameList.get(position));

        if (file.isDirectory()) {

            // setFileManagerAdapter sets the same title and subtitle again from the path.
            baseActivity.setToolbarTitleAndSubTitle(file.getName(), fileNameList.get(position));
            setFileManagerAdapter(fileNameList.get(position));

        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnFileManagerMoveHere:

                // getArguments() must be non-null here. FolderToUnhide selects the whole-folder
                // path; without it the SELECTED_FILES_PATH list is used.
                if (getArguments().containsKey("FolderToUnhide")) {

                    FileFilter fileFilter = null;

                    // The filter passed to unHideFolder follows the host activity type. Any other
                    // host gets no filter, and nothing is started.
                    if (baseActivity instanceof ImageMainActivity) {
                        fileFilter = MediaUtility.imageFileFilter;
                    } else if (baseActivity instanceof AudioMainActivity) {
                        fileFilter = MediaUtility.audioFileFilter;
                    } else if (baseActivity instanceof VideoMainActivity) {
                        fileFilter = MediaUtility.videoFileFilter;
                    }

                    if (fileFilter != null) {
                        MediaUtility.unHideFolder(baseActivity, getArguments().getString("FolderToUnhide"), currentDirectory, fileFilter, handler);
                    } else {
                        Log.d(TAG, "Something went wrong");
                    }

                } else {
                    // Both branches report to the same handler, whose message 0 closes the picker.
                    MediaUtility.unHideSelectedFilesThread(baseActivity, getArguments().getStringArrayList(MediaConstants.SELECTED_FILES_PATH), currentDirectory, handler, false, false);
                }

                break;

            case R.id.btnFileManagerCancel:
                Log.d("FileManager", "Cancel");
                // Cancel leaves the picker from any folder, not only from the root.
                isRootDirectory = true;
                baseActivity.onBackPressed();
                break;
        }


    }

    // Navigates up to the parent of the current directory
    public void onBackPressed() {
        // Example: from /storage/emulated/0/Music this lists /storage/emulated/0. If that equals
        // the storage path, isRootDirectory becomes true.
        setFileManagerAdapter(new File(currentDirectory).getParent());
    }
}
