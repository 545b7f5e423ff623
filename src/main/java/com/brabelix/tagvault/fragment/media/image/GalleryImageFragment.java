package com.brabelix.tagvault.fragment.media.image;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.adapter.media.image.GalleryImageAdapter;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment class to display the fragment wit images inside the directory
 */
public class GalleryImageFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Holds whichever fragment last created its view. onCreateView overwrites it every time.
     */
    private static GalleryImageFragment instance;
    /**
     * Paths the user has selected, in the order they were tapped. This list is public and gets
     * replaced, not just cleared, by selectDeselectAllImages.
     */
    public ArrayList<String> selectedImagePathList;
    private RecyclerView recycleViewGalleryImage;
    private CustomTextViewRobotoLight ivGalleryImageNoImage, tvSelectSomeFilesToHide;
    private ArrayList<String> imagePathList;
    private FloatingActionButton fabBtnHideFiles;
    private Animation animBounce;
    private GalleryImageAdapter adapter;
    private View view;
    private Button btnHide;
    private MenuItem hideMenuItem;
    private ProgressDialog pd;

    public static GalleryImageFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gallery_image, null);
        instance = this;
        getWidgetReferences();
        bindWidgetsWithEvents();
        // Must run before setRecycleViewData, which replaces imagePathList, and before any touch
        // or menu action reads selectedImagePathList.
        initializeValues();
        initializeRecycleView();
        setRecycleViewData();
        return view;
    }

    private void bindWidgetsWithEvents() {
        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImages();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subtitle shows the selected directory path, or nothing when the argument is absent.
        ImageMainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_image, getArguments().getString(GalleryImageDirectoryFragment.SELECTED_DIRECTORY_PATH, ""));
    }

    /**
     * Sets the FAB icon
     */
    private void setFABIcon() {
        //Sets the Floating action Bar
        fabBtnHideFiles.setImageDrawable(new PrintDrawable.Builder(ImageMainActivity.getInstance()).iconTextRes(R.string.icon_hide).iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size).build());
    }

    /**
     * Loads the animation
     */
    private void loadAnimation() {
        animBounce = AnimationUtils.loadAnimation(ImageMainActivity.getInstance(), R.anim.overshoot);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments before inflating. The hide item
        // starts hidden.
        menu.clear();
        inflater.inflate(R.menu.gallery_item_menu, menu);
        hideMenuItem = menu.findItem(R.id.actionHide);
        hideMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionHide) {
            // The menu action only hides when something is selected. hideImages checks again
            // because the button path skips this check.
            if (selectedImagePathList.size() > 0) {
                hideImages();
            } else {
                MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.no_images_selected));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item view must contain both the checkbox and the selected overlay, or the
        // cast and lookups fail.
        onImageTouch(position, (CheckBox) view.findViewById(R.id.chbImageSelect), view.findViewById(R.id.llImageListInflaterSelected));
    }

    private void initializeValues() {
        imagePathList = new ArrayList<String>();
        selectedImagePathList = new ArrayList<String>();
    }

    private void getWidgetReferences() {
        ivGalleryImageNoImage = (CustomTextViewRobotoLight) view.findViewById(R.id.ivGalleryImageNoImage);
        recycleViewGalleryImage = (RecyclerView) view.findViewById(R.id.recycleViewGalleryImage);
        tvSelectSomeFilesToHide = (CustomTextViewRobotoLight) view.findViewById(R.id.tvSelectSomeFilesToHide);
        btnHide = (Button) view.findViewById(R.id.btnHide);
    }

    /**
     * Initializes view for display using the grid view
     */
    private void initializeRecycleView() {
        //Fixed size of the RecycleView
        recycleViewGalleryImage.setHasFixedSize(true);

        //Creates a Staggered Grid View Layout Manager with span count 2
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        //Setting space in between the grid items and sets the layout manager to the recycle view
        recycleViewGalleryImage.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewGalleryImage.setLayoutManager(layoutManager);
    }

    /**
     * Retrieves the directory path passed as parameter from the previous fragment and set it to the
     * recycle view and if the directory has no images it shows a view with message as no images found
     */
    private void setRecycleViewData() {
        // With no path argument, the adapter stays null and both views keep their layout
        // visibility.
        String directoryPath = this.getArguments().getString(GalleryImageDirectoryFragment.SELECTED_DIRECTORY_PATH);
        if (directoryPath != null) {
            File file = new File(directoryPath);
            // A missing directory shows the same no-files view as an empty one.
            if (file.exists()) {
                //Retrieves the image file paths inside the selected directory fetched from the argument
                imagePathList = MediaUtility.getFilePathListFromDirectory(
                        directoryPath, MediaUtility.imageFileFilter, true);
                if (imagePathList.size() > 0) {
                    //Creates adapter and sets the item click listener to the recycle view and sets the
                    //adapter to the recycle view
                    adapter = new GalleryImageAdapter(ImageMainActivity.getInstance(),
                            imagePathList);
                    adapter.setOnItemClickListener(this);
                    recycleViewGalleryImage.setAdapter(adapter);

                    //Sets visibility of the no image view to gone and shows the recycle view
                    ivGalleryImageNoImage.setVisibility(View.GONE);
                    recycleViewGalleryImage.setVisibility(View.VISIBLE);
                } else {
                    //Displays the no view no files found
                    showNoFilesView();
                }
            } else {
                //Displays no view no files found
                showNoFilesView();
            }
        }
    }

    /**
     * Shows the views with a message no images found
     */
    private void showNoFilesView() {
        ivGalleryImageNoImage.setVisibility(View.VISIBLE);
        recycleViewGalleryImage.setVisibility(View.GONE);
    }


    /**
     * Calls the utility method to move the image files from the directory to the target directory
     */
    private void hideImages() {
        // The result comes back to the handler as message 0, with a Boolean in obj.
        if (selectedImagePathList.size() > 0) {
            MediaUtility.hideMediaFilesThread(ImageMainActivity.getInstance(),
                    getArguments().getString("targetDirectoryPath"),
                    selectedImagePathList, handler);
        } else {
            MainUtility.showToast(ImageMainActivity.getInstance(), this.getString(R.string.please_select_atleast_one_file_to_hide));
        }
    }

    private void animateFloatingActionButton() {
    }

    /**
     * Handler for the result of the hide images thread
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (msg.what == 0) {
                // obj must be a Boolean. A null would throw when unboxed.
                if ((Boolean) msg.obj) {
                    MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.operation_successful));
                    // The directory fragment receives ACTION_FINISH and goes back, and this
                    // fragment also goes back. Two back steps return to the screen before the
                    // directory list.
                    LocalBroadcastManager.getInstance(ImageMainActivity.getInstance())
                            .sendBroadcast(new Intent(GalleryImageDirectoryFragment.ACTION_FINISH));
                    ImageMainActivity.getInstance().onBackPressed();
                } else {
                    MainUtility.showToast(ImageMainActivity.getInstance(), getString(R.string.operation_failed));
                }
            } else if (msg.what == 1) {

            }
            return false;
        }
    });

    /**
     * selects and deselects all images
     */
    public void selectDeselectAllImages() {
        //If already all images are selected then deselect them else select them
        if (selectedImagePathList.size() == imagePathList.size()) {
            selectedImagePathList.clear();
        } else {
            selectedImagePathList.clear();
            // Selecting all copies every path into a new list, which replaces the field. Anything
            // still holding the old list sees it cleared.
            selectedImagePathList = new ArrayList<>(imagePathList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Passes the total, then the selected count. For example, 12 images with all selected
        // gives 12 and 12, and deselecting gives 12 and 0.
        ImageMainActivity.getInstance().displaySelectedItemCount(imagePathList.size(), selectedImagePathList.size());
    }

    /**
     * Removes or adds image based on position from the list when image is clicked
     *
     * @param position            Current clicked position
     * @param chbImageSelect      CheckBox to select
     * @param llImageListSelected LinearLayout for selection
     */
    public void onImageTouch(int position, CheckBox chbImageSelect, View llImageListSelected) {
        // Toggling matches by path string, and remove drops only the first equal entry, so
        // repeated paths in imagePathList toggle together.
        if (selectedImagePathList.contains(imagePathList.get(position))) {
            selectedImagePathList.remove(imagePathList.get(position));
            chbImageSelect.setChecked(false);
            llImageListSelected.setVisibility(View.GONE);
        } else {
            selectedImagePathList.add(imagePathList.get(position));
            chbImageSelect.setChecked(true);
            llImageListSelected.setVisibility(View.VISIBLE);
            // Only the change from zero to one selection triggers the FAB animation.
            if (selectedImagePathList.size() == 1) {
                animateFloatingActionButton();
            }
        }
        Log.d("GalleryImageFragment", "OnImageTouch " + position);
        // Switches the toolbar to selection mode on every touch, including a deselect that brings
        // the count back to zero.
        ImageMainActivity.getInstance().changeToolbarToShowSelection();
        ImageMainActivity.getInstance().displaySelectedItemCount(imagePathList.size(), selectedImagePathList.size());
    }
}
