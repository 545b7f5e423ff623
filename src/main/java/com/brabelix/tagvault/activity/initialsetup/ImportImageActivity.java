/*
 * Lets the user pick gallery images from a grid and moves the chosen ones into a hidden image
 * folder during initial setup. The grid is filled only after the storage permission helper
 * confirms. That callback first creates the hidden directory tree and then loads image paths into
 * the adapter. Item clicks toggle paths in selectedImagePathList. Hiding passes that list to
 * MediaUtility together with the handler, whose what-0 message carries a Boolean result. A
 * successful hide or the Skip button sets "isStep3Completed" and moves on to ImportVideoActivity,
 * and a static instance backs getInstance() for callbacks.
 */
package com.brabelix.tagvault.activity.initialsetup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.adapter.media.image.InitialSetupImportImageAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance() returns the live instance.
     */
    private static ImportImageActivity instance;

    /**
     * Helpers registered here receive every permission result; onCreate adds the storage helper.
     */
    protected List<PermissionHelper> mPermissionHelpers = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each registered helper gets the full result and handles it itself; if the list is empty,
        // nothing happens.
        for (PermissionHelper pHelper : mPermissionHelpers)
            pHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only when it still points to this activity, so destroying an
        // old activity after a newer one has run onCreate leaves the newer reference intact.
        if (instance == this) {
            instance = null;
        }
    }

    // Toolbar / status bar
    //************************************************************************************************************
    private Toolbar toolbarImage;
    public static ImportImageActivity getInstance() {
        return instance;
    }
    //************************************************************************************************************


    // Widgets
    //************************************************************************************************************
    private LinearLayout llImportImageInner;

    private RecyclerView recycleViewAllImages;
    private CustomTextViewRobotoLight tvImportImageNoImage;
    private TextView btnImportImagesHide;
    private TextView btnImportImagesSkip;

    private TextView tvImageSelectedItemCount;
    private LinearLayout llImageToolbarSelectedCount;
    private PrintView printViewImageSelectDeselectAll;
    //************************************************************************************************************

    // Other declarations
    //************************************************************************************************************
    private String TAG = ImportImageActivity.class.getSimpleName();

    /**
     * The grid layout manager and the adapter both use this value, so they agree on how many cells
     * make a row.
     */
    private int numberOfColumns = 3;
    //************************************************************************************************************

    // Arraylist and Adapter
    //************************************************************************************************************
    private ArrayList<String> imagePathList;
    /**
     * Holds selected paths as strings, matched to imagePathList entries by String equality;
     * onImageTouch adds a path only when it is absent.
     */
    public ArrayList<String> selectedImagePathList;

    private InitialSetupImportImageAdapter adapter;

    //************************************************************************************************************

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Every message first dismisses a showing progress dialog; only what 0 is interpreted,
            // and its obj is a Boolean that says whether hiding succeeded.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (msg.what == 0) {
                if ((Boolean) msg.obj) {
                    onStepCompleteOrSkip();
                } else {
                    MainUtility.showToast(getInstance(), getString(R.string.operation_failed));
                }
            }
            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    });
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_image);
        MainUtility.resizeActivityToFullScreen(this);

        // Stored before any helper or callback below can call getInstance().
        instance = this;

        getWidgetReferences();
        bindWidgetsWithEvents();
        initializeValues();
        initializeRecyclerView();

        // Runs only once storage permission is confirmed: folders are created parent-first and
        // images are loaded afterwards. Until then the grid has no adapter and both lists stay
        // empty.
        PermissionHelper phStorage = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, this, new PermissionHelper.PermissionAffirmativeCallback() {
            @Override
            public void onPermissionConfirmed() {
                createHiddenParentDirectory();
                createHiddenDirectory();
                createHiddenFolder();
                setRecycleViewData();
            }
        });
        mPermissionHelpers.add(phStorage);
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityStart() {

    }

    private void onStepCompleteOrSkip() {
        // Shared by a successful hide and by Skip, so skipping moves on without hiding anything;
        // finish() removes this screen from the back stack.
        PreferenceManager.getDefaultSharedPreferences(getInstance()).edit().putBoolean("isStep3Completed", true).apply();
        startActivity(new Intent(getInstance(), ImportVideoActivity.class));
        finish();
    }

    private void getWidgetReferences() {
        toolbarImage = (Toolbar) findViewById(R.id.toolbarImage);

        llImportImageInner = (LinearLayout) findViewById(R.id.llImportImageInner);

        recycleViewAllImages = (RecyclerView) findViewById(R.id.recycleViewAllImages);
        tvImportImageNoImage = (CustomTextViewRobotoLight) findViewById(R.id.tvImportImageNoImage);
        btnImportImagesHide = (TextView) findViewById(R.id.btnImportImagesHide);
        btnImportImagesSkip = (TextView) findViewById(R.id.btnImportImagesSkip);

        tvImageSelectedItemCount = (TextView) findViewById(R.id.tvImageSelectedItemCount);
        llImageToolbarSelectedCount = (LinearLayout) findViewById(R.id.llImageToolbarSelectedCount);
    }

    private void bindWidgetsWithEvents() {

        btnImportImagesHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideImages();
            }
        });

        btnImportImagesSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStepCompleteOrSkip();
            }
        });
    }

    private void initializeRecyclerView() {

        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // relaying itself out.
        recycleViewAllImages.setHasFixedSize(true);

        // false means no reverse layout, giving a top-down grid of numberOfColumns.
        RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(getInstance(), numberOfColumns, GridLayoutManager.VERTICAL, false);

        // Gap size comes from the image_grid_spacing dimension resource, converted to pixels.
        recycleViewAllImages.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewAllImages.setLayoutManager(recyclerViewLayoutManager);
    }

    private void initializeValues() {
        // Starting with empty lists keeps the size checks in hideImages and
        // selectDeselectAllImages working before permission is granted or images load.
        imagePathList = new ArrayList<>();
        selectedImagePathList = new ArrayList<>();
    }

    private void setRecycleViewData() {
        // Replaces the empty list with the gallery paths. The adapter receives the container's
        // left margin along with the column count, and the cast expects llImportImageInner to have
        // margin layout params.
        imagePathList = MediaUtility.getAllGalleryImagePathList(this);
        if (imagePathList.size() > 0) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) llImportImageInner.getLayoutParams();
            adapter = new InitialSetupImportImageAdapter(this, imagePathList, numberOfColumns, mlp.leftMargin);
            adapter.setOnItemClickListener(this);
            recycleViewAllImages.setAdapter(adapter);

            tvImportImageNoImage.setVisibility(View.GONE);
        } else {
            // With no images the grid is hidden and the empty-state text shown, and the adapter
            // stays null.
            showNoFilesView();
        }
    }

    private void showNoFilesView() {
        tvImportImageNoImage.setVisibility(View.VISIBLE);
        recycleViewAllImages.setVisibility(View.GONE);
    }

    private void hideImages() {
        // The destination is the same "Hidden Images" folder that createHiddenFolder makes, and
        // the outcome comes back as a message on handler.
        if (selectedImagePathList.size() > 0) {
            MediaUtility.hideMediaFilesThread(getInstance(),
                    MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Hidden Images",
                    selectedImagePathList, handler);
        } else {
            MainUtility.showToast(this, getString(R.string.please_select_atleast_one_file_to_hide));
        }
    }

    public void selectDeselectAllImages() {
        // Equal sizes mean everything is selected, so the list is cleared; otherwise it becomes a
        // full copy of imagePathList. With 10 images, 3 selected becomes 10 and 10 selected
        // becomes 0; with no images both sizes are 0 and it simply clears.
        if (selectedImagePathList.size() == imagePathList.size()) {
            selectedImagePathList.clear();
        } else {
            selectedImagePathList.clear();
            selectedImagePathList = new ArrayList<>(imagePathList);
        }

        // The adapter is null until images load, so the grid is redrawn only when one exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        getInstance().displaySelectedItemCount(imagePathList.size(), selectedImagePathList.size());
    }

    public void onImageTouch(int position, CheckBox chbSelect, View llImageListInflaterSelected) {

        // Toggles by path. A selected path is removed and its checkbox and overlay cleared;
        // otherwise it is added and both are shown. The touched views are updated directly rather
        // than through the adapter.
        if (selectedImagePathList.contains(imagePathList.get(position))) {
            selectedImagePathList.remove(imagePathList.get(position));
            chbSelect.setChecked(false);
            llImageListInflaterSelected.setVisibility(View.GONE);
        } else {
            selectedImagePathList.add(imagePathList.get(position));
            chbSelect.setChecked(true);
            llImageListInflaterSelected.setVisibility(View.VISIBLE);
        }

        // After every toggle, the toolbar and count hooks receive the total number of images and
        // the new selected count.
        getInstance().changeToolbarToShowSelection();
        getInstance().displaySelectedItemCount(imagePathList.size(), selectedImagePathList.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the checkbox and the selection overlay by id inside the clicked item view and
        // passes them with the position.
        onImageTouch(position, (CheckBox) view.findViewById(R.id.chbImageSelect), view.findViewById(R.id.llImageListInflaterSelected));
    }

    public void changeToolbarToShowSelection() {

    }

    public void displaySelectedItemCount(int TotalItemCount, int selectedItemCount) {

    }

    private void createHiddenParentDirectory() {
        // A .nomedia file tells Android's media scanner to skip that folder. createNewFile returns
        // false if the file already exists, and an IOException, such as one from a missing folder,
        // is only printed before directory creation goes on.
        File file = new File(MainUtility.getExternalStoragePath() + "/Android/SystemData/", ".nomedia");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Creates twelve dot-prefixed subfolders under HIDDEN_PARENT_DIRECTORY, and folders that
        // already exist are left untouched.
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".en");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".hi");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ko");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ru");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ja");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".nl");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ms");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".it");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".es");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".zh");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".pt");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".id");
    }

    private void createHiddenDirectory() {
        // Makes the parent folders for images, audio, video and files; mkdirs creates any missing
        // ancestors, so these calls don't depend on earlier ones.
        createNewDirectory(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH);
        createNewDirectory(MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH);
        createNewDirectory(MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH);
        createNewDirectory(MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH);
    }

    private void createHiddenFolder() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so the first run creates the four default folders and then
        // stores false; later runs skip creation even if those folders were deleted.
        boolean isToCreateDefaultFolder = appPrefs.getBoolean("isToCreateDefaultFolder", true);

        if (isToCreateDefaultFolder) {
            createNewDirectory(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Hidden Images");
            createNewDirectory(MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH + "Hidden Audios");
            createNewDirectory(MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH + "Hidden Videos");
            createNewDirectory(MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH + "Hidden Files");

            appPrefs.edit().putBoolean("isToCreateDefaultFolder", false).apply();
        }
    }

    private void createNewDirectory(String filePath) {
        File file = new File(filePath);
        // The result of mkdirs is ignored, so an existing folder and a failed creation both pass
        // silently.
        file.mkdirs();
    }
}
