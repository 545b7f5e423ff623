/*
 * Shows the videos in one hidden directory, named by the selectedDirectoryPath argument, as a
 * two-column grid where several can be selected for deletion or unhiding. onCreateView wires the
 * views in a fixed order and then reads the directory synchronously. If the directory is empty, it
 * shows empty-state text, or opens GalleryVideoDirectoryFragment straight away when
 * VideoMainActivity's isBackPressed flag is false. A long click turns on multi-select, after which
 * clicks toggle paths in the public selectedVideoPathList and refresh the toolbar count through
 * VideoMainActivity. Deletion results arrive at the handler as message 0, which removes the
 * deleted paths from the grid and goes back.
 */
package com.brabelix.tagvault.fragment.media.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.adapter.media.video.SecreteVideoAdapter;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

public class SecreteVideoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Bundle key under which chooseVideosToHide passes this directory's path to
     * GalleryVideoDirectoryFragment.
     */
    public static final String TARGET_DIRECTORY_PATH = "targetDirectoryPath";
    public static final String CLICKED_VIDEO_POSITION = "clickedVideoPosition";
    public static final String VIDEO_PATH_LIST = "videoPathList";
    public static SecreteVideoFragment instance;
    /**
     * Full paths of the selected videos, always taken from videoPathList. selectDeselectAllVideos
     * can replace this with a new list object, and a reference held elsewhere then no longer
     * follows the field.
     */
    public ArrayList<String> selectedVideoPathList = new ArrayList<>();
    private static final String TAG = "SecreteVideoFragment";

    private String currentDirectoryPath;
    private ProgressBar progressbarSecretVideo;
    private TextView ivSecretVideoNoVideo;
    private FloatingActionButton fabBtnSecretVideoAdd;
    private RecyclerView recycleViewSecretVideo;
    private View view;
    /**
     * Paths currently shown in the grid, in the order MediaUtility returned them; adapter
     * positions index into this list.
     */
    private ArrayList<String> videoPathList;
    /**
     * True from the first long click until disableMultiSelect, and decides whether a click opens a
     * video or toggles its selection.
     */
    private boolean isMultiSelectEnable;
    private MenuItem menuSecretVideoDelete;
    private MenuItem menuSecretVideoUnhide;
    private SecreteVideoAdapter adapter;
    private LinearLayout llUnHideFiles;
    private Button btnDelete;
    private Button btnUnHide;

    public SecreteVideoFragment() {
    }

    public static SecreteVideoFragment getInstance() {

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_secret_video, null);
        instance = this;
        // The activity's filesUnHideSuccessfully flag is consumed here, so the selection is reset
        // once, before the grid is rebuilt.
        if (VideoMainActivity.getInstance().filesUnHideSuccessfully) {
            isMultiSelectEnable = false;
            selectedVideoPathList.clear();
            VideoMainActivity.getInstance().filesUnHideSuccessfully = false;
        }
        // Order matters: widget references come first because initializeValues hides
        // llUnHideFiles, and setRecycleViewData needs both the path from initializeValues and the
        // layout manager from initializeRecycleView.
        getWidgetReferences();
        initializeValues();
        bindEventHandler();
        loadAnimation();
        initializeRecycleView();
        setRecycleViewData();
        setAddButtonIcon();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In multi-select, this brings back the action bar and the count of selected videos out of
        // the total; otherwise the toolbar shows the directory name.
        if (isMultiSelectEnable()) {
            displayMenuIcon();
            VideoMainActivity.getInstance().changeToolbarToShowSelection();
            VideoMainActivity.getInstance().displaySelectedItemCount(videoPathList.size(), selectedVideoPathList.size());
        } else {
            setActionBarTitleSubTitle();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items left by other fragments. Delete and unhide stay hidden unless
        // multi-select was on when the menu was built.
        menu.clear();
        inflater.inflate(R.menu.secret_item_menu, menu);
        menuSecretVideoDelete = menu.findItem(R.id.menuSecretItemDelete);
        menuSecretVideoUnhide = menu.findItem(R.id.menuSecretItemUnhide);
        if (!isMultiSelectEnable()) {
            menuSecretVideoDelete.setVisible(false);
            menuSecretVideoUnhide.setVisible(false);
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onClick(View v) {

        // The add button and the empty-state text both open the video picker.
        switch (v.getId()) {
            case R.id.fabBtnSecretVideoAdd:
            case R.id.ivSecretVideoNoVideo:
                chooseVideosToHide();
                break;

            case R.id.btnDelete:
                deleteSelectedFiles();
                break;

            case R.id.btnUnHide:
                unHideSelectedFiles();
                break;
        }
    }

    private void unHideSelectedFiles() {

        if (selectedVideoPathList.size() > 0) {
            // Hands the live selection list to MediaUtility; with nothing selected only a toast
            // appears.
            MediaUtility.selectCustomPathToUnHideMediaFiles(selectedVideoPathList, VideoMainActivity.getInstance());
        } else {
            MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.no_video_selected));
        }
    }

    private void deleteSelectedFiles() {
        if (selectedVideoPathList.size() > 0) {
            // Deletion goes through a MediaUtility dialog that is given the handler below, which
            // acts on message 0.
            MediaUtility.openDeleteMediaFileDialog(VideoMainActivity.getInstance(), selectedVideoPathList, handler);
        } else
            MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.no_video_selected));
    }

    private void chooseVideosToHide() {
        // Leaving multi-select first clears the selection and restores the add button and title
        // before the picker replaces this fragment.
        if (isMultiSelectEnable)
            disableMultiSelect();
        Bundle bundle = new Bundle(1);
        bundle.putString(SecreteVideoFragment.TARGET_DIRECTORY_PATH, currentDirectoryPath);
        VideoMainActivity.getInstance().replaceFragment(new GalleryVideoDirectoryFragment(), bundle, GalleryVideoDirectoryFragment.class.getSimpleName(), true, true);
    }

    private void loadAnimation() {

        Animation animBounce = AnimationUtils.loadAnimation(VideoMainActivity.getInstance(), R.anim.overshoot);
        fabBtnSecretVideoAdd.startAnimation(animBounce);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isMultiSelectEnable) {
            // The clicked item view holds the checkbox and overlay that onVideoTouch updates
            // directly.
            onVideoTouch(position, (CheckBox) view.findViewById(R.id.chbVideoSelect), (LinearLayout) view.findViewById(R.id.llVideoListInflaterSelected));
        } else {
            MediaUtility.openMedia(videoPathList.get(position), VideoMainActivity.getInstance());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The first long click turns on multi-select, vibrates once and redraws every item. The
        // click is then passed on to onItemClick, which now toggles that item, so in multi-select
        // a long click toggles too.
        if (!isMultiSelectEnable) {
            isMultiSelectEnable = true;
            MainUtility.vibrateOnce(VideoMainActivity.getInstance());
            adapter.notifyDataSetChanged();
        }
        onItemClick(parent, view, position, id);
        return true;
    }

    private void initializeValues() {

        // A missing key gives an empty path, but getArguments itself must be non-null, so the
        // fragment has to be created with arguments.
        currentDirectoryPath = getArguments().getString("selectedDirectoryPath", "");
        // Placeholder until setRecycleViewData replaces it with the directory contents.
        videoPathList = new ArrayList<>();
        llUnHideFiles.setVisibility(View.GONE);
    }

    private void getWidgetReferences() {

        ivSecretVideoNoVideo = (TextView) view.findViewById(R.id.ivSecretVideoNoVideo);
        recycleViewSecretVideo = (RecyclerView) view.findViewById(R.id.recycleViewSecretVideo);
        fabBtnSecretVideoAdd = (FloatingActionButton) view.findViewById(R.id.fabBtnSecretVideoAdd);
        progressbarSecretVideo = (ProgressBar) view.findViewById(R.id.progressbarSecretVideo);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnUnHide = (Button) view.findViewById(R.id.btnUnHide);
        llUnHideFiles = (LinearLayout) view.findViewById(R.id.llUnHideFiles);
    }

    private void bindEventHandler() {

        fabBtnSecretVideoAdd.setOnClickListener(this);
        ivSecretVideoNoVideo.setOnClickListener(this);
        btnUnHide.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    private void initializeRecycleView() {
        recycleViewSecretVideo.setHasFixedSize(true);
        int mNoOfColumns = 2;
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(VideoMainActivity.getInstance(), mNoOfColumns, GridLayoutManager.VERTICAL, false);
        recycleViewSecretVideo.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewSecretVideo.setLayoutManager(mLayoutManager);
    }

    private void setRecycleViewData() {

        progressbarSecretVideo.setVisibility(View.GONE);

        // Reads the directory on the calling thread, filtered to video files.
        videoPathList = MediaUtility.getFilePathListFromDirectory(currentDirectoryPath, MediaUtility.videoFileFilter, true);

        // There are three outcomes. A non-empty list fills the grid. An empty one shows the
        // empty-state text once isBackPressed is set, for example after a delete result.
        // Otherwise, as on a first visit to an empty folder, the picker opens at once.
        if (videoPathList.size() > 0) {
            adapter = new SecreteVideoAdapter(VideoMainActivity.getInstance(), videoPathList);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recycleViewSecretVideo.setAdapter(adapter);
            ivSecretVideoNoVideo.setVisibility(View.GONE);
            recycleViewSecretVideo.setVisibility(View.VISIBLE);

        } else if (VideoMainActivity.getInstance().isBackPressed) {
            ivSecretVideoNoVideo.setVisibility(View.VISIBLE);
            recycleViewSecretVideo.setVisibility(View.GONE);

        } else {
            chooseVideosToHide();
        }

    }

    private void setAddButtonIcon() {

        fabBtnSecretVideoAdd.setImageDrawable(new PrintDrawable.Builder(VideoMainActivity.getInstance())
                .iconTextRes(R.string.icon_add)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
    }

    private void displayMenuIcon() {
        llUnHideFiles.setVisibility(View.VISIBLE);
        fabBtnSecretVideoAdd.setVisibility(View.GONE);
    }

    private void hideMenuIcon() {
        llUnHideFiles.setVisibility(View.GONE);
        fabBtnSecretVideoAdd.setVisibility(View.VISIBLE);
    }

    private void setActionBarTitleSubTitle() {

        // Keeps the text after the last separator, so "/a/b/Clips" becomes "Clips". With no
        // separator, lastIndexOf gives -1 and the whole path is kept.
        String directory = currentDirectoryPath.substring(currentDirectoryPath.lastIndexOf(File.separator) + 1);
        VideoMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_video, directory);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 0) {
                // msg.obj must be a Boolean that carries whether the operation succeeded.
                if ((Boolean) msg.obj) {
                    VideoMainActivity.getInstance().isBackPressed = true;
                    MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.operation_successful));

                    // A selected path not found in videoPathList gives index -1 and causes no
                    // adapter notification.
                    for (String pathName : selectedVideoPathList) {
                        // Position must be read before the path leaves the list
                        int removedIndex = videoPathList.indexOf(pathName);
                        videoPathList.remove(pathName);
                        if (removedIndex >= 0) {
                            adapter.notifyItemRemoved(removedIndex);
                        }
                    }
                } else {
                    MainUtility.showToast(VideoMainActivity.getInstance(), getString(R.string.operation_failed));
                }
                // The empty-state text appears once no items remain, after success or failure
                // alike.
                if (adapter.getItemCount() == 0) {
                    ivSecretVideoNoVideo.setVisibility(View.VISIBLE);
                    recycleViewSecretVideo.setVisibility(View.GONE);
                }
                // Success and failure both end by setting isBackPressed and going back, so this
                // screen is left after every result; the selection is not cleared here.
                VideoMainActivity.getInstance().isBackPressed = true;
                VideoMainActivity.getInstance().onBackPressed();

            }
            return false;
        }
    });

    public void selectDeselectAllVideos() {

        Log.d(TAG, "selectDeselectAllVideosCalled");

        // Equal sizes mean everything is selected, so the call clears. With 5 videos, 5 selected
        // becomes 0 and 3 selected becomes all 5; with no videos both sizes are 0 and the list
        // stays empty.
        if (selectedVideoPathList.size() == videoPathList.size()) {
            selectedVideoPathList.clear();
        } else {
            selectedVideoPathList.clear();
            selectedVideoPathList = new ArrayList<>(videoPathList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        VideoMainActivity.getInstance().displaySelectedItemCount(videoPathList.size(), selectedVideoPathList.size());
    }

    public boolean isMultiSelectEnable() {
        return isMultiSelectEnable;
    }

    public void disableMultiSelect() {

        // Clears the selection, redraws items when an adapter exists, and restores the add button
        // and the directory title.
        isMultiSelectEnable = false;
        Log.d(TAG, "DisableMultiSelect");
        selectedVideoPathList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        hideMenuIcon();
        setActionBarTitleSubTitle();
    }

    public void onVideoTouch(int position, CheckBox chbVideoSelect, LinearLayout llVideoListInflaterSelected) {
        // Membership is checked by path string, and each touch flips one path along with its
        // overlay and checkbox. The toolbar count is refreshed every time, and multi-select stays
        // on even when the count drops to zero.
        if (selectedVideoPathList.contains(videoPathList.get(position))) {
            selectedVideoPathList.remove(videoPathList.get(position));
            llVideoListInflaterSelected.setVisibility(View.GONE);
            chbVideoSelect.setChecked(false);
        } else {
            selectedVideoPathList.add(videoPathList.get(position));
            llVideoListInflaterSelected.setVisibility(View.VISIBLE);
            chbVideoSelect.setChecked(true);
        }
        displayMenuIcon();
        VideoMainActivity.getInstance().changeToolbarToShowSelection();
        VideoMainActivity.getInstance().displaySelectedItemCount(videoPathList.size(), selectedVideoPathList.size());
    }
}
