/*
 * Hosts the video screens: at creation it puts either a folder-unhide file manager fragment or the
 * hidden video list into the content container, chosen by whether the launching intent carries
 * "IsFolderHide". The shown fragment is kept in currentFragment, which is set on each replace and
 * read again after back stack changes. Back presses, toolbar select-all clicks and selection count
 * updates go to that fragment's static instance. While the multi-select strip is visible it takes
 * the place of the title and subtitle, and the title setters do nothing. While started, a handler
 * shows a banner ad again every ten seconds, and on destroy a local broadcast asks listeners to
 * refresh their list.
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
import com.brabelix.tagvault.fragment.media.video.GalleryVideoFragment;
import com.brabelix.tagvault.fragment.media.video.SecreteVideoFragment;

public class VideoMainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener{

    private static final String TAG = "VideoMainActivity";
    //Reference To Class Itself
    private static VideoMainActivity instance;

    private Toolbar toolbarVideo;
    private LinearLayout llVideoToolbarSelectedCount;
    private TextView tvVideoSelectedItemCount;
    private PrintView printViewVideoSelectDeselectAll;

    private FragmentManager fragmentManager;
    /**
     * Decides which fragment's handlers back presses, select-all clicks and zero-count updates
     * reach.
     */
    private Fragment currentFragment;

    private CoordinatorLayout clVideoMainLayout;

    //Getter For Class Reference
    public static VideoMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);

        instance = this;

        fragmentManager = getSupportFragmentManager();

        // Views must be looked up before bindEventHandler, because it sets a listener on the
        // selection strip.
        getWidgetReferences();
        bindEventHandler();
        setupActionbar();

        // Only the presence of the extra is checked, not its value.
        if (getIntent().hasExtra("IsFolderHide")) {
            loadFileManagerFragment();
        } else {
            loadSecreteVideoFragment();
        }

        // When online and ads are not removed, a bottom margin is kept free so the banner does not
        // cover the content.
        if (APIHandler.isOnline(this) && !isAdRemoved) {
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) clVideoMainLayout.getLayoutParams());
            params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.appodeal_banner_margin));
            clVideoMainLayout.setLayoutParams(params);
        }
    }

    private Handler adHandler = new Handler();
    private Runnable runnable;

    public void showBannerAd() {
        // Runs at once, stores itself in runnable so onStop can cancel it, and posts itself again
        // after 10000 ms, showing the banner every ten seconds.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runnable = this;
                AppoDealManager.showBannerAd(VideoMainActivity.this);
                adHandler.postDelayed(this, 10000);
            }
        },0);
    }

    @Override
    protected void onStart() {
        showBannerAd();
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppoDealManager.hideBannerAd(VideoMainActivity.this);
        // Removing the stored runnable ends the repeating loop started in onStart.
        adHandler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                boolean isHandled = false;
                switch (item.getItemId()) {
                    // The toolbar's home arrow acts exactly like the system back key.
                    case android.R.id.home:
                        onBackPressed();
                        isHandled = true;
                        break;
                    default:
                        isHandled = super.onOptionsItemSelected(item);
                        break;
                }
        return isHandled;
    }

    @Override
    public void onBackPressed() {

        Log.d(TAG, "OnBackPressed");

        // The selection strip is hidden first, whichever branch below runs.
        llVideoToolbarSelectedCount.setVisibility(View.GONE);
        if(currentFragment instanceof SecreteVideoFragment) {
            // While multi-select is on, the first back press only leaves multi-select and the
            // screen stays open.
            if(SecreteVideoFragment.getInstance().isMultiSelectEnable()) {
                SecreteVideoFragment.getInstance().disableMultiSelect();
            } else {
                super.onBackPressed();
            }
        } else if(currentFragment instanceof FileManagerFragment) {
            // Outside the root folder, back moves the file manager up a level instead of closing
            // the activity.
            if(FileManagerFragment.getInstance().isRootDirectory) {
                super.onBackPressed();
            } else {
                FileManagerFragment.getInstance().onBackPressed();
            }
        } else {
            isBackPressed = true;
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        //Broadcasting Message To Refresh List
        LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent("actionRefreshList"));

        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {
        // A push is reported before its fragment is added, so the top fragment is read once the
        // change has run.
        new Handler().post(() -> currentFragment = fragmentManager.findFragmentById(R.id.contentVideo));
    }

    private void getWidgetReferences(){
        toolbarVideo = (Toolbar) findViewById(R.id.toolbarVideo);
        llVideoToolbarSelectedCount = (LinearLayout) findViewById(R.id.llVideoToolbarSelectedCount);
        tvVideoSelectedItemCount = (TextView) findViewById(R.id.tvVideoSelectedItemCount);
        printViewVideoSelectDeselectAll = (PrintView) findViewById(R.id.printViewVideoSelectDeselectAll);

        clVideoMainLayout = (CoordinatorLayout) findViewById(R.id.clVideoMainLayout);
    }

    private void bindEventHandler(){
        llVideoToolbarSelectedCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the icon between empty and checked square by comparing its current text,
                // then asks the current fragment to select or deselect all.
                if(TextUtils.equals(printViewVideoSelectDeselectAll.getIconText(), getString(R.string.icon_square))) {
                    printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
                } else {
                    printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_square);
                }
                if(currentFragment instanceof SecreteVideoFragment) {
                    SecreteVideoFragment.getInstance().selectDeselectAllVideos();
                } else if (currentFragment instanceof GalleryVideoFragment) {
                    GalleryVideoFragment.getInstance().selectDeselectAllVideos();
                }
            }
        });

        // Without this listener currentFragment would not follow fragments popped from the back
        // stack.
        fragmentManager.addOnBackStackChangedListener(this);

    }

    private void setupActionbar(){
        setSupportActionBar(toolbarVideo);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is drawn from an icon font glyph, coloured white and sized from
            // resources.
            actionBar.setHomeAsUpIndicator(new PrintDrawable.Builder(this)
                    .iconTextRes(R.string.icon_back_arrow)
                    .iconColorRes(R.color.white)
                    .iconSizeRes(R.dimen.ab_icon_size)
                    .build());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadSecreteVideoFragment(){
        Bundle bundle = new Bundle(1);
        // The path is passed on as given, and it is null when the intent lacks the extra.
        bundle.putString("selectedDirectoryPath", getIntent().getStringExtra("selectedDirectoryPath"));
        replaceFragment(new SecreteVideoFragment(), bundle, SecreteVideoFragment.class.getSimpleName(), false, true);
    }

    private void loadFileManagerFragment(){
        Bundle bundle = new Bundle(1);
        bundle.putString("FolderToUnhide", getIntent().getStringExtra("FolderToUnhide"));
        FileManagerFragment fileManagerFragment = new FileManagerFragment();
        // The activity reference is set on the fragment directly before the transaction is
        // committed.
        fileManagerFragment.baseActivity = this;
        replaceFragment(fileManagerFragment, bundle, FileManagerFragment.class.getSimpleName(), false, true);
    }

    public void setToolbarTitleAndSubTitle(int titleResId, String subTitle){

        //Updating Title And Subtitle In Toolbar
        if(llVideoToolbarSelectedCount.getVisibility() == View.GONE){
            toolbarVideo.setTitle(titleResId);
            toolbarVideo.setSubtitle(subTitle);
        }
    }

    public void setToolbarTitleAndSubTitle(String title, String subTitle){

        //Updating Title And Subtitle In Toolbar
        if(llVideoToolbarSelectedCount.getVisibility() == View.GONE){
            toolbarVideo.setTitle(title);
            toolbarVideo.setSubtitle(subTitle);
        }
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStart() {

    }

    public void replaceFragment(Fragment fragment, Bundle bundle, String Tag, boolean isBackStack,boolean isMenuSupport) {
        // Set before the commit runs, because commitAllowingStateLoss is asynchronous and callers
        // may query currentFragment at once.
        currentFragment = fragment;
        llVideoToolbarSelectedCount.setVisibility(View.GONE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A null bundle leaves any existing arguments untouched.
        if (bundle != null)
            fragment.setArguments(bundle);
        fragment.setHasOptionsMenu(isMenuSupport);
        ft.replace(R.id.contentVideo, fragment, Tag);
        // Only with isBackStack can back undo the replace. Both initial loads pass false, so back
        // from them finishes the activity.
        if (isBackStack)
            ft.addToBackStack(Tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allows committing after state is saved, at the cost of the change possibly being lost if
        // the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void changeToolbarToShowSelection(){
               // Only acts when the strip is hidden, so repeated calls during one selection leave
               // the toolbar unchanged.
               if(llVideoToolbarSelectedCount.getVisibility() == View.GONE){
                   toolbarVideo.setTitle("");
                   toolbarVideo.setSubtitle("");
                   llVideoToolbarSelectedCount.setVisibility(View.VISIBLE);
               }
        }

    public void displaySelectedItemCount(int totalItemCount, int selectedItemCount){
        // Checked icon when all are selected, for example 5 of 5. With 3 of 5 it shows an empty
        // square, and 0 of 0 also counts as all selected.
        if(selectedItemCount == totalItemCount) {
            printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
        } else {
            printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_square);
        }
        tvVideoSelectedItemCount.setText(String.format(getString(R.string.selected_item_count_formatted_string), (selectedItemCount + "")));
        // For the hidden video list, a count of zero calls onBackPressed. That hides the strip and
        // turns multi-select off if it is on; otherwise it leaves the screen.
        if(selectedItemCount == 0) {
            if(currentFragment instanceof SecreteVideoFragment) {
                onBackPressed();
            }
        }
    }
}
