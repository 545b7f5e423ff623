/*
 * Shows the image files of one hidden directory, whose path arrives in the "selectedDirectoryPath"
 * argument, in a two-column staggered grid, and lets the user open an image full screen, select
 * several to delete or unhide, or go to GalleryImageDirectoryFragment to pick more images to hide.
 * onCreateView finds the views, reads the path and loads the file list on the UI thread through
 * MediaUtility. A long click turns on selection mode, and later clicks then toggle paths in
 * selectedImagePathList, which the delete dialog and the unhide chooser act on. The handler
 * receives the delete result, removes the deleted paths from the grid and then calls the host
 * activity's onBackPressed. State is shared with ImageMainActivity through its isBackPressed and
 * filesUnHideSuccessfully fields.
 */
package com.brabelix.tagvault.fragment.media.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.brabelix.tagvault.activity.media.FullScreenImageViewActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.adapter.media.image.SecretImageAdapter;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

public class SecretImageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Keys for the extras sent to FullScreenImageViewActivity and for the bundle handed to
     * GalleryImageDirectoryFragment.
     */
    public static final String CLICKED_IMAGE_POSITION = "clickedImagePosition";
    public static final String IMAGE_PATH_LIST = "imagePathList";
    public static final String TARGET_DIRECTORY_PATH = "targetDirectoryPath";

    /**
     * instantiation instance of current fragment
     */
    public static SecretImageFragment instance;

    /**
     * Instance of current fragment to access from outer class.
     *
     * @return
     */
    public static SecretImageFragment getInstance() {
        // Null until onCreateView has run; after that it is the instance whose view was created
        // most recently.
        return instance;
    }

    public SecretImageFragment() {
        // Required empty public constructor
    }

    /**
     * Views
     **/
    private View view;
    /**
     * Empty-state text, shown when the directory has no images; clicking it opens the picker, just
     * like the add button.
     */
    private TextView ivSecretImageNoImage;
    private Button btnDelete;
    private Button btnUnHide;

    private RecyclerView recycleViewSecretImage;
    private FloatingActionButton fabBtnSecretImageAdd;
    private ProgressBar progressbarSecretImage;

    /**
     * Menu Item
     **/
    private MenuItem menuSecretImageDelete;
    private MenuItem menuSecretImageUnhide;

    /**
     * Bar holding the delete and unhide buttons; it is visible in selection mode, and the add
     * button is hidden while it shows.
     */
    private LinearLayout llUnHideFiles;


    /**
     * Turned on by the first long click and turned off by disableMultiSelect, or by onCreateView
     * after a successful unhide.
     */
    private boolean isMultiSelectEnable;

    /**
     * Array Path List
     **/
    private ArrayList<String> imagePathList;

    /**
     * animation
     **/
    private Animation animBounce;

    /**
     * Hide directory path
     **/
    private String currentDirectoryPath;

    /**
     * adapter
     **/
    private SecretImageAdapter adapter;
    /**
     * Paths picked in selection mode, each taken from imagePathList; selectDeselectAllImages can
     * replace it with a new list, so a reference held elsewhere can go stale.
     */
    public ArrayList<String> selectedImagePathList = new ArrayList<>();

    /**
     * {@inheritDoc}
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_secret_image, null);
        instance = this;

        // After the host reports a successful unhide, the old selection no longer matches the
        // files, so selection mode is dropped; the flag is reset so this happens only once per
        // unhide.
        if (ImageMainActivity.getInstance().filesUnHideSuccessfully) {
            isMultiSelectEnable = false;
            selectedImagePathList.clear();
            ImageMainActivity.getInstance().filesUnHideSuccessfully = false;
        }
        // Get all widget reference
        getWidgetReferences();

        // Get value from bundle
        initializeValues();

        // Bind all events of views
        bindEventHandler();

        // Load animation and start it on add button
        loadAnimation();

        // Initialize recycleview
        initializeRecycleView();

        // Set data on Recycleview
        setRecycleViewData();

        setAddButtonIcon();

        return view;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen with selection still on must restore the bar, the selection
        // toolbar and the count, because the view may have been rebuilt with the bar hidden.
        if (isMultiSelectEnable()) {
            // display unhide and delete buttons
            displayMenuIcon();

            // change toolbar for selection mode
            ImageMainActivity.getInstance().changeToolbarToShowSelection();

            // display selected item count in toolbar
            ImageMainActivity.getInstance().displaySelectedItemCount(imagePathList.size(), selectedImagePathList.size());

        } else {
            // set toolbar according to current selected item
            setActionBarTitleSubTitle();
        }
    }

    /**
     * Inflates the options menu and hides the selection actions when multi select is off.
     **/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added elsewhere so the menu holds only secret_item_menu's entries.
        menu.clear();
        inflater.inflate(R.menu.secret_item_menu, menu);
        menuSecretImageDelete = menu.findItem(R.id.menuSecretItemDelete);
        menuSecretImageUnhide = menu.findItem(R.id.menuSecretItemUnhide);

        // Delete and unhide are shown as menu items only while selection mode is on.
        if (!isMultiSelectEnable()) {
            menuSecretImageDelete.setVisible(false);
            menuSecretImageUnhide.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menuSecretItemUnhide: {
                unHideSelectedFiles();
            }
            break;
            case R.id.menuSecretItemDelete: {
                deleteSelectedFiles();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * {@inheritDoc}
     **/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /** on Click Listener for Add Button **/
            case R.id.ivSecretImageNoImage:
            // The empty-state text and the add button share the same action.
            case R.id.fabBtnSecretImageAdd: {
                chooseImagesToHide();
            }
            break;
            case R.id.btnDelete: {
                deleteSelectedFiles();
            }
            break;
            case R.id.btnUnHide: {
               unHideSelectedFiles();
            }
            break;


        }
    }

    private void unHideSelectedFiles() {
        // Unhiding needs at least one selected image; an empty selection only shows a toast.
        if (selectedImagePathList.size() > 0) {

            // No handler is passed here; onCreateView instead checks the host's
            // filesUnHideSuccessfully flag to drop the selection.
            MediaUtility.selectCustomPathToUnHideMediaFiles(selectedImagePathList, ImageMainActivity.getInstance());
        } else {
            MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.no_images_selected));
        }
    }

    private void deleteSelectedFiles() {
        if (selectedImagePathList.size() > 0) {
            // The dialog reports back to the handler with what 0 and a Boolean success value in
            // obj.
            MediaUtility.openDeleteMediaFileDialog(ImageMainActivity.getInstance(), selectedImagePathList, handler);
        } else {
            MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.no_images_selected));
        }
    }


    /**
     * To load animation
     */
    private void loadAnimation() {
        animBounce = AnimationUtils.loadAnimation(ImageMainActivity.getInstance(), R.anim.overshoot);
        fabBtnSecretImageAdd.startAnimation(animBounce);
    }

    private void chooseImagesToHide() {
        // Selection mode is closed first so the selection isn't carried over while the picker is
        // shown.
        if (isMultiSelectEnable) {
            disableMultiSelect();
        }
        // The picker receives this fragment's directory path under TARGET_DIRECTORY_PATH.
        Bundle bundle=new Bundle(1);
        bundle.putString(TARGET_DIRECTORY_PATH,currentDirectoryPath);
        ImageMainActivity.getInstance().replaceFragment(new GalleryImageDirectoryFragment(),bundle, GalleryImageDirectoryFragment.class.getSimpleName(),true,true);
    }

    /**
     * To get references of all widget
     */
    private void getWidgetReferences() {
        ivSecretImageNoImage = (TextView) view.findViewById(R.id.ivSecretImageNoImage);
        recycleViewSecretImage = (RecyclerView) view.findViewById(R.id.recycleViewSecretImage);
        fabBtnSecretImageAdd = (FloatingActionButton) view.findViewById(R.id.fabBtnSecretImageAdd);
        progressbarSecretImage = (ProgressBar) view.findViewById(R.id.progressbarSecretImage);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnUnHide = (Button) view.findViewById(R.id.btnUnHide);
        llUnHideFiles = (LinearLayout) view.findViewById(R.id.llUnHideFiles);


    }

    /**
     * Initialize value
     */
    private void initializeValues() {
        // Requires fragment arguments; a missing key yields an empty path.
        currentDirectoryPath = getArguments().getString("selectedDirectoryPath", "");
        imagePathList = new ArrayList<>();

        // The bar starts hidden; onResume shows it again if selection mode is still on.
        llUnHideFiles.setVisibility(View.GONE);
    }

    /**
     * Bind event handler of views
     */
    private void bindEventHandler() {
        fabBtnSecretImageAdd.setOnClickListener(this);
        ivSecretImageNoImage.setOnClickListener(this);
        btnUnHide.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    /**
     * To initialize recycleview object
     */
    private void initializeRecycleView() {

        recycleViewSecretImage.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recycleViewSecretImage.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewSecretImage.setLayoutManager(mLayoutManager);
    }

    /**
     * To set data on recycleview
     */
    private void setRecycleViewData() {

        // The list below is read synchronously on the UI thread, so the progress bar is hidden at
        // once.
        progressbarSecretImage.setVisibility(View.GONE);

        imagePathList = MediaUtility.getFilePathListFromDirectory(currentDirectoryPath, MediaUtility.imageFileFilter, true);

        if (imagePathList.size() > 0) {
            adapter = new SecretImageAdapter(ImageMainActivity.getInstance(), imagePathList);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            recycleViewSecretImage.setAdapter(adapter);
            ivSecretImageNoImage.setVisibility(View.GONE);
            recycleViewSecretImage.setVisibility(View.VISIBLE);
        } else {
            // An empty directory shows the empty-state text only after the host's isBackPressed is
            // set (for example by the delete handler); otherwise the user is sent straight to the
            // picker to add images.
            if (ImageMainActivity.getInstance().isBackPressed)
            {
                ivSecretImageNoImage.setVisibility(View.VISIBLE);
                recycleViewSecretImage.setVisibility(View.GONE);
            } else {
                chooseImagesToHide();
            }
        }

    }

    private void setAddButtonIcon() {
        fabBtnSecretImageAdd.setImageDrawable(
                new PrintDrawable.Builder(ImageMainActivity.getInstance())
                        .iconTextRes(R.string.icon_add)
                        .iconColorRes(R.color.white)
                        .iconSizeRes(R.dimen.ab_icon_size)
                        .build());
    }

    /**
     * Display unhide and delete buttons and hide the add button.
     */
    private void displayMenuIcon() {

        llUnHideFiles.setVisibility(View.VISIBLE);
        fabBtnSecretImageAdd.setVisibility(View.GONE);


    }

    /**
     * Hide unhide and delete buttons and show the add button.
     */
    private void hideMenuIcon() {

        llUnHideFiles.setVisibility(View.GONE);
        fabBtnSecretImageAdd.setVisibility(View.VISIBLE);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a click toggles the row; otherwise the viewer gets the whole path list
        // plus the clicked index, so it can page through every image.
        if (isMultiSelectEnable) {
            onImageTouch(position, (CheckBox) view.findViewById(R.id.chbImageSelect), view.findViewById(R.id.llImageListInflaterSelected));
        } else {
            startActivity(new Intent(ImageMainActivity.getInstance(), FullScreenImageViewActivity.class)
                    .putExtra(IMAGE_PATH_LIST, imagePathList)
                    .putExtra(CLICKED_IMAGE_POSITION, position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long click switches on selection and redraws every row; falling through to
        // onItemClick then selects the pressed image, e.g. a long press at position 3 adds
        // imagePathList.get(3) as the first selected path.
        if (!isMultiSelectEnable) {
            isMultiSelectEnable = true;
            adapter.notifyDataSetChanged();
            // vibrate device (one times)
            MainUtility.vibrateOnce(ImageMainActivity.getInstance());
        }
        onItemClick(parent, view, position, id);
        return true;
    }

    /**
     * Set actionbar title and subtitle according to selected folder
     */
    private void setActionBarTitleSubTitle() {
        // The subtitle is the last path segment, e.g. "x/y/Trips" gives "Trips"; a path without a
        // separator gives lastIndexOf -1, so substring(0) keeps the whole string.
        ImageMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_image, currentDirectoryPath.substring(currentDirectoryPath.lastIndexOf(File.separator) + 1));
    }

    /**
     * Handler which updates the list once the selected files have been deleted.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // What 0 is the delete result; obj is cast to Boolean, true meaning the files were
            // removed.
            if ((msg.what == 0)) {
                if ((Boolean) msg.obj) {
                    ImageMainActivity.getInstance().isBackPressed=true;
                    MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.operation_successful));
                    // Each index is looked up again after every removal because positions shift:
                    // with [a,b,c] and a, c selected, a goes from 0 leaving [b,c], then c is found
                    // at 1 and removed there.
                    for (String pathName : selectedImagePathList) {
                        int removedPosition = imagePathList.indexOf(pathName);
                        if (removedPosition >= 0) {
                            imagePathList.remove(removedPosition);
                            adapter.notifyItemRemoved(removedPosition);
                        }
                    }
                } else {
                    MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.operation_failed));
                }
                // When the last image is gone, the empty-state text replaces the grid.
                if (adapter.getItemCount() == 0) {
                    ivSecretImageNoImage.setVisibility(View.VISIBLE);
                    recycleViewSecretImage.setVisibility(View.GONE);
                }

                // Setting isBackPressed before going back means that if this fragment is shown
                // again with an empty list, it shows the empty-state text instead of opening the
                // picker.
                ImageMainActivity.getInstance().isBackPressed=true;
                ImageMainActivity.getInstance().onBackPressed();
            }
            return false;
        }
    });


   public void selectDeselectAllImages() {
       Log.d("SecretImageFragment", "selectDeselectAllImagesCalled");
        // Toggles between all and none by comparing counts: with 5 images, 5 selected clears the
        // list and 3 selected becomes all 5.
        if (selectedImagePathList.size() == imagePathList.size()) {
            selectedImagePathList.clear();
        } else {
            selectedImagePathList.clear();
            // A fresh copy of the path list becomes the selection, so later toggles don't alter
            // imagePathList.
            selectedImagePathList = new ArrayList<>(imagePathList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ImageMainActivity.getInstance().displaySelectedItemCount(imagePathList.size(), selectedImagePathList.size());


    }

    public boolean isMultiSelectEnable() {
        return isMultiSelectEnable;
    }


    /**
     * Leaves selection mode: clears the selection, redraws the rows without marks, brings back the
     * add button and restores the directory title.
     */
    public void disableMultiSelect() {
        isMultiSelectEnable = false;
        Log.d("SecreteImageFragment", "DisableMultiSelect");
        selectedImagePathList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // hide icon menu
        hideMenuIcon();

        // set actionbar title subtitle
        setActionBarTitleSubTitle();

    }


    public void onImageTouch(int imagePosition, CheckBox chbImageSelect, View llSelect) {
        // if image selected then deselect it from list else select it
        if (selectedImagePathList.contains(imagePathList.get(imagePosition))) {
            selectedImagePathList.remove(imagePathList.get(imagePosition));
            llSelect.setVisibility(View.GONE);
            chbImageSelect.setChecked(false);
        } else {
            selectedImagePathList.add(imagePathList.get(imagePosition));
            llSelect.setVisibility(View.VISIBLE);
            chbImageSelect.setChecked(true);
        }

        // display unhide and delete buttons
        displayMenuIcon();
        // change toolbar for selection mode
        ImageMainActivity.getInstance().changeToolbarToShowSelection();
        // display selected item count in toolbar
        ImageMainActivity.getInstance().displaySelectedItemCount(imagePathList.size(), selectedImagePathList.size());

    }


}
