/*
 * Hosts one of two image fragments and a shared toolbar that switches between a title view and a
 * multi-select bar. onCreate picks the file manager or the secret image list from the launching
 * intent, and replaceFragment keeps currentFragment pointing at the shown fragment. Back presses,
 * select-all clicks and the selection count are routed to that fragment. A repeating banner ad
 * starts in onStart and stops in onStop. The activity exposes itself through a static instance so
 * fragments can call its toolbar methods.
 */
package com.brabelix.tagvault.activity.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.Appodeal.AppoDealManager;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.fragment.media.FileManagerFragment;
import com.brabelix.tagvault.fragment.media.image.GalleryImageFragment;
import com.brabelix.tagvault.fragment.media.image.SecretImageFragment;

/**
 * ImageMainActivity class for hide show image on My Vault
 */

public class ImageMainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    private Toolbar toolbarImage;
    private LinearLayout llImageToolbarSelectedCount; // Indicate linear layout selected item on tool bar
    private TextView tvImageSelectedItemCount; // For count of selected item in tool bar layout
    private PrintView printViewImageSelectDeselectAll; // For Select or deselect all image paths on tool bar
    private FragmentManager fragmentManager;
    private Fragment currentFragment; //current Fragment
    /**
     * Set in onCreate and never cleared here, so it keeps pointing at the last created activity.
     */
    private static ImageMainActivity instance = null; // Variable for getting instance of  ImageMainActivity
    private CoordinatorLayout clImageMainLayout; // Indicate coordinator layout view of ImageMainActivity
    private Handler adHandler;
    private Runnable runnable;

    /**
     * The Handler is built when the activity is constructed, which ties its posted runnables to
     * that thread's looper.
     */
    public ImageMainActivity() {
        adHandler = new Handler();
    }

    public static ImageMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_main);
        instance = ImageMainActivity.this;
        fragmentManager = getSupportFragmentManager();
        getWidgetReferences();
        bindEventHandler();
        setupActionbar();

        // Check that if intent has extra string "IsFolderHide" then call loadFileManagerFragment() and in another case call loadSecreteImageFragment()
        if (getIntent().hasExtra("IsFolderHide")) {// Load file manager fragment
            // Only the presence of the extra is checked, not its value.
            loadFileManagerFragment();
        } else { // Load secrete image fragment
            loadSecreteImageFragment();
        }

        // Leaves room below the content for the banner, sized by the appodeal_banner_margin
        // dimension, only when the device is online and ads are still on.
        if (APIHandler.isOnline(this) && !isAdRemoved) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) clImageMainLayout.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.appodeal_banner_margin));
            clImageMainLayout.setLayoutParams(marginLayoutParams);

        }

    }

    // Show banner ad and show it again every 10 seconds
    public void showBannerAd() {
        // The first run is immediate. Each run stores itself in runnable so onStop can cancel it,
        // shows the banner, then re-posts itself 10000 ms later, giving a banner refresh every 10
        // seconds until removed.
        adHandler.postDelayed(new Runnable() {
            public void run() {
                runnable = this;
                AppoDealManager.showBannerAd(ImageMainActivity.this);
                adHandler.postDelayed(this, 10000);
            }
        }, 0);
    }

    @Override
    protected void onStart() {
        showBannerAd();
        super.onStart();
    }

    //hide banner ad when activity stops
    @Override
    protected void onStop() {
        AppoDealManager.hideBannerAd(this);
        // Removes only the callback last stored in runnable, which is the one that keeps
        // re-posting itself.
        adHandler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.d("ImageMainActivity", "OnBackPressed");
        // The selection bar is hidden before any branch runs, so every back press leaves selection
        // mode on the toolbar, even when it only clears multi-select.
        llImageToolbarSelectedCount.setVisibility(View.GONE);
        if (currentFragment instanceof SecretImageFragment) {
            // A back press in multi-select mode only ends the selection and keeps the activity
            // open.
            if (SecretImageFragment.getInstance().isMultiSelectEnable()) {
                SecretImageFragment.getInstance().disableMultiSelect();
            } else {
                super.onBackPressed();
            }
        } else if (currentFragment instanceof FileManagerFragment) {
            // Outside the root folder, the back press moves the file manager up one level instead
            // of closing the activity.
            if (FileManagerFragment.getInstance().isRootDirectory) {
                super.onBackPressed();
            } else {
                FileManagerFragment.getInstance().onBackPressed();
            }
        } else {
            isBackPressed = true;
            super.onBackPressed();
        }
    }

    /*
         * On destroy of ImageMainActivity send broadcast for refresh the folder list
         */
    @Override
    protected void onDestroy() {
        // Uses the static instance as the context for the broadcast that asks listeners to refresh
        // the folder list.
        LocalBroadcastManager.getInstance(ImageMainActivity.getInstance()).sendBroadcast(new Intent("actionRefreshList"));
        super.onDestroy();

    }

    @Override
    public void onBackStackChanged() {
        // A push is reported before its fragment is added, so the top fragment is read once the
        // change has run.
        new Handler().post(() -> currentFragment = fragmentManager.findFragmentById(R.id.contentImage));
    }

    // This method is for getting references of widgets define in another layout
    private void getWidgetReferences() {
        toolbarImage = (Toolbar) findViewById(R.id.toolbarImage);
        llImageToolbarSelectedCount = (LinearLayout) findViewById(R.id.llImageToolbarSelectedCount);
        tvImageSelectedItemCount = (TextView) findViewById(R.id.tvImageSelectedItemCount);
        printViewImageSelectDeselectAll = (PrintView) findViewById(R.id.printViewImageSelectDeselectAll);
        clImageMainLayout = (CoordinatorLayout) findViewById(R.id.clImageMainLayout);
    }

    // Bind event handler of widgets
    private void bindEventHandler() {
        // Click event for Select or deselect all Image paths
        llImageToolbarSelectedCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the select-all icon between the empty and the checked square before the
                // fragment changes its own selection, so the icon shows the state being switched
                // to.
                if (TextUtils.equals(printViewImageSelectDeselectAll.getIconText(), getString(R.string.icon_square))) {
                    printViewImageSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
                } else {
                    printViewImageSelectDeselectAll.setIconTextRes(R.string.icon_square);
                }
                if (currentFragment instanceof SecretImageFragment) {
                    SecretImageFragment.getInstance().selectDeselectAllImages();
                } else if (currentFragment instanceof GalleryImageFragment) {
                    GalleryImageFragment.getInstance().selectDeselectAllImages();
                }
            }
        });
        // Registers this activity so onBackStackChanged keeps currentFragment in step with pops
        // and pushes.
        fragmentManager.addOnBackStackChangedListener(this);
    }

    /**
     * This method user for set up the tool bar
     */
    private void setupActionbar() {
        setSupportActionBar(toolbarImage);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is drawn from an icon font glyph, in white, at the action bar icon
            // size.
            actionBar.setHomeAsUpIndicator(new PrintDrawable.Builder(this).iconTextRes(R.string.icon_back_arrow).iconColorRes(R.color.white).iconSizeRes(R.dimen.ab_icon_size).build());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadSecreteImageFragment() {
        Bundle bundle = new Bundle(1);
        bundle.putString("selectedDirectoryPath", getIntent().getStringExtra("selectedDirectoryPath"));
        // Not added to the back stack, so a back press from this fragment leaves the activity.
        replaceFragment(new SecretImageFragment(), bundle, SecretImageFragment.class.getSimpleName(), false, true);
    }

    private void loadFileManagerFragment() {
        Bundle bundle = new Bundle(1);
        bundle.putString("FolderToUnhide", getIntent().getStringExtra("FolderToUnhide"));
        FileManagerFragment fileManagerFragment = new FileManagerFragment();
        // The fragment gets a direct reference to this activity before it is attached.
        fileManagerFragment.baseActivity = this;
        replaceFragment(fileManagerFragment, bundle, FileManagerFragment.class.getSimpleName(), false, true);
    }

    //When call setToolbarTitleAndSubTitle call then set title and sub title to the toolbar.
    public void setToolbarTitleAndSubTitle(int titleResId, String subTitle) {
        // Title changes are skipped while the selection bar is shown, so a fragment cannot
        // overwrite the cleared title during selection.
        if (llImageToolbarSelectedCount.getVisibility() == View.GONE) {
            toolbarImage.setTitle(titleResId);
            toolbarImage.setSubtitle(subTitle);
        }
    }

    //When call setToolbarTitleAndSubTitle call then set title and sub title to the toolbar.
    @Override
    public void setToolbarTitleAndSubTitle(String title, String subTitle) {
        if (llImageToolbarSelectedCount.getVisibility() == View.GONE) {
            toolbarImage.setTitle(title);
            toolbarImage.setSubtitle(subTitle);
        }
    }

    public void replaceFragment(Fragment fragment, Bundle bundle, String tag, boolean isAdToBackStack, boolean isMenuSupport) {
        // Set here because a replace that is not added to the back stack triggers no back stack
        // callback.
        currentFragment = fragment;
        // Any open selection bar is hidden so the new fragment starts with a normal toolbar.
        llImageToolbarSelectedCount.setVisibility(View.GONE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        fragment.setHasOptionsMenu(isMenuSupport);
        ft.replace(R.id.contentImage, fragment, tag);
        if (isAdToBackStack) {
            ft.addToBackStack(tag);
        }

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Commits even after the activity state is saved, so the swap can still happen late in the
        // lifecycle, but it may not survive a state restore.
        ft.commitAllowingStateLoss();
    }

    //Clear toolbar title and display selection linearlayout
    public void changeToolbarToShowSelection() {
        // The guard makes repeated calls do nothing once the bar is already visible.
        if (llImageToolbarSelectedCount.getVisibility() == View.GONE) {
            toolbarImage.setTitle("");
            toolbarImage.setSubtitle("");
            llImageToolbarSelectedCount.setVisibility(View.VISIBLE);
        }
    }

    //Method for display selected item number
    public void displaySelectedItemCount(int totalItemCount, int selectedItems) {
        // Example: with 5 of 5 items selected the icon becomes a checked square, and with 3 of 5
        // it stays an empty square. With 0 of 0 the counts are equal, so the icon is also checked.
        if (selectedItems == totalItemCount) {
            printViewImageSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
        } else {
            printViewImageSelectDeselectAll.setIconTextRes(R.string.icon_square);
        }
        tvImageSelectedItemCount.setText(String.format(getString(R.string.selected_item_count_formatted_string), selectedItems + ""));
        // When the secret image list drops to zero selected items, the back press path ends
        // multi-select and hides the bar.
        if (selectedItems == 0 && currentFragment instanceof SecretImageFragment) {
            onBackPressed();
        }
    }

}
