/*
 * Hosts one section of the vault as a tabbed pager. The section index from the launching intent
 * picks the theme, the tab fragments and what the floating button does. onCreate must read that
 * index and apply the theme before setContentView, then bind the views, action bar, pager and
 * drawer icons. The static instance lets other code reach the live activity, and the floating
 * button calls into fragment singletons chosen by section and current tab. Drawer choices relaunch
 * this activity with another index instead of swapping tabs in place, and while the activity is
 * started a banner ad is re-shown on a repeating Handler timer.
 */
package com.brabelix.tagvault.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.Appodeal.AppoDealManager;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.settings.SettingActivity;
import com.brabelix.tagvault.adapter.TabPagerAdapter;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.applocker.AppLockerActivity;
import com.brabelix.tagvault.fragment.contacts.SecretCallLogsFragment;
import com.brabelix.tagvault.fragment.contacts.SecretContactFragment;
import com.brabelix.tagvault.fragment.media.audio.SecretAudioDirectoryFragment;
import com.brabelix.tagvault.fragment.media.file.SecretFileDirectoryFragment;
import com.brabelix.tagvault.fragment.media.image.SecretImageDirectoryFragment;
import com.brabelix.tagvault.fragment.media.video.SecretVideoDirectoryFragment;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * 0 means contacts and 1 means media; 2 only sends the user on to AppLockerActivity.
     */
    private int selectedIndex;

    private DrawerLayout drawerLayoutMain;
    private NavigationView navigationViewMain;

    public FloatingActionButton fabBtnMain;

    private Toolbar toolbarMain;
    private TabLayout tabLayoutMain;
    private ViewPager viewpagerMain;

    /**
     * Section indices compared with selectedIndex and the SELECTED_SECTION_INDEX extra.
     */
    private static final int CONTACT = 0;
    private static final int MEDIA = 1;
    private static final int CALL_LOGS = 1;

    /**
     * Tab positions in the media section; they match the order of fragmentArray in setupViewPager
     * and the floating button's branches.
     */
    public static final int IMAGES = 0;
    public static final int VIDEOS = 1;
    public static final int AUDIOS = 2;
    public static final int FILES = 3;

    public int currentFragmentIndex;

    /**
     * Overwritten by each onCreate; getInstance returns null until the first onCreate has run.
     */
    private static MainActivity instance;

    /**
     * Public so other code can register helpers; onRequestPermissionsResult passes each result to
     * every helper in a copy of this list.
     */
    public List<PermissionHelper> mPermissionHelpers = new ArrayList<>();

    /**
     * Status-bar colour that changeTheme picks for the current section.
     */
    int primaryDarkResourceId;

    public static MainActivity getInstance() {
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to CONTACT, as when the dashboard's default branch launches
        // this activity.
        selectedIndex = getIntent().getIntExtra(DashboardActivity.SELECTED_SECTION_INDEX, CONTACT);
        // setTheme only affects views inflated afterwards, so the theme is applied before
        // setContentView.
        changeTheme();

        setContentView(R.layout.activity_main);
        // Set after the layout exists; setupViewPager's tab icons later build their drawables from
        // getInstance().
        instance = this;

        getWidgetReferences();
        bindEventHandler();

        setupActionbar();
        setupViewPager();
        setMenuIcons();

        // Leave room at the bottom for the banner ad
        if (APIHandler.isOnline(this) && !isAdRemoved) {
            // A bottom margin on the drawer layout reserves room for the banner's height;
            // isAdRemoved comes from BaseActivity.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) drawerLayoutMain.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.appodeal_banner_margin));
            drawerLayoutMain.setLayoutParams(marginLayoutParams);
        }

    }

    /**
     * Main-thread handler that drives the repeating banner refresh. runnable keeps the posted task
     * so onStop can cancel it.
     */
    private Handler adHandler = new Handler();
    private Runnable runnable;

    public void showBannerAd() {

        // Shows the banner now and again every 10 seconds until onStop
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Main", "Show Banner Ad");
                // Captured on the first run, because the anonymous task is referenced nowhere
                // else.
                runnable = this;
                AppoDealManager.showBannerAd(MainActivity.this);
                // Re-posts itself, so the banner is requested every 10 000 ms until the callbacks
                // are removed.
                adHandler.postDelayed(this, 1000 * 10);
            }
        }, 0);
    }

    @Override
    protected void onStart() {
        // Each start begins the timer, and onStop removes it.
        showBannerAd();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Hides the banner and drops the pending refresh, so it does not fire while the activity
        // is stopped.
        AppoDealManager.hideBannerAd(this);
        adHandler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Over a copy: a helper's callback may add the next helper to the list.
        for (PermissionHelper helper : new ArrayList<>(mPermissionHelpers)) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home action gets an icon-font glyph drawn by PrintDrawable in white at the
        // action-bar icon size.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem actionHome = menu.findItem(R.id.actionHome);
        Drawable printDrawable = new PrintDrawable.Builder(this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build();
        actionHome.setIcon(printDrawable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            // The toolbar's navigation icon, set in setupActionbar, opens the drawer.
            case android.R.id.home:
                drawerLayoutMain.openDrawer(Gravity.START);
                returnVal = true;
                break;
            case R.id.actionHome:
                // Closing this activity returns to whatever launched it, and the item is still
                // passed on to the default handling.
                finish();
                // falls through to the default handling
            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }


    @Override
    public void onBackPressed() {
        // On the first tab of the contacts section, back first leaves multi-select mode when it is
        // on; only a second back closes the activity.
        if (viewpagerMain.getCurrentItem() == 0 && selectedIndex == 0) {
            if (SecretContactFragment.getInstance().isMultiSelectEnable()) {
                SecretContactFragment.getInstance().disableMultiSelect();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void changeTheme() {

        // Default colour used when selectedIndex matches no case.
        primaryDarkResourceId = R.color.colorPrimaryDark;
        switch (selectedIndex) {
            case CONTACT:
                setTheme(R.style.ContactTheme);
                primaryDarkResourceId = R.color.colorPrimaryDark;
                break;
            case MEDIA:
                setTheme(R.style.MediaTheme);
                primaryDarkResourceId = R.color.colorPrimaryDarkMedia;
                break;
            case 2:
                setTheme(R.style.AppLockerTheme);
                primaryDarkResourceId = R.color.colorPrimaryDarkAppLocker;
                break;
            default:
                break;
        }


        // The status bar is tinted here only when the API level is exactly Lollipop.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, primaryDarkResourceId));
        }
    }

    private void getWidgetReferences() {
        // These fields must be set before bindEventHandler and setupViewPager, which use them
        // without null checks.
        drawerLayoutMain = (DrawerLayout) findViewById(R.id.drawerLayoutMain);
        navigationViewMain = (NavigationView) findViewById(R.id.navigationViewMain);

        fabBtnMain = (FloatingActionButton) findViewById(R.id.fabBtnMain);

        toolbarMain = (Toolbar) findViewById(R.id.toolbarMain);
        tabLayoutMain = (TabLayout) findViewById(R.id.tabLayoutMain);

        viewpagerMain = (ViewPager) findViewById(R.id.viewpagerMain);
    }

    private void bindEventHandler() {
        navigationViewMain.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // The drawer closes for every choice, including ones that open no screen.
                drawerLayoutMain.closeDrawer(Gravity.START);

                Intent intent = null;

                switch (menuItem.getItemId()) {

                    case R.id.menuNavigationContacts:
                        // Switching section restarts this activity with a new index, because the
                        // theme and tabs are fixed at creation. overridePendingTransition(0, 0)
                        // makes the swap show no animation.
                        intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 0);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        break;

                    case R.id.menuNavigationItemMedia:
                        intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 1);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                        break;

                    case R.id.menuNavigationItemAppLocker:
                        // The app locker is a separate activity, and this one finishes so that
                        // back does not return to the current section.
                        intent = new Intent(MainActivity.this, AppLockerActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                    case R.id.menuNavigationItemSetting:
                        // The settings and premium screens open on top while this activity stays,
                        // so back returns here.
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        break;

                    case R.id.menuNavigationItemPremiumFeature:
                        startActivity(new Intent(MainActivity.this, PremiumFeatureActivity.class));
                        break;

                    default:
                        break;
                }
                // Returning false leaves the chosen item unhighlighted in the drawer.
                return false;
            }
        });

        fabBtnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Media tabs map to their fragment's createNewFolder by pager position; for
                // example, position 2 reaches the audio fragment. In the contacts section, any tab
                // opens the hide-contacts picker.
                if (viewpagerMain.getCurrentItem() == 0 && selectedIndex == 1) {
                    SecretImageDirectoryFragment.getInstance().createNewFolder();
                } else if (viewpagerMain.getCurrentItem() == 2 && selectedIndex == 1) {
                    SecretAudioDirectoryFragment.getInstance().createNewFolder();
                } else if (viewpagerMain.getCurrentItem() == 1 && selectedIndex == 1) {
                    SecretVideoDirectoryFragment.getInstance().createNewFolder();
                } else if (viewpagerMain.getCurrentItem() == 3 && selectedIndex == 1) {
                    SecretFileDirectoryFragment.getInstance().createNewFolder();
                } else if (selectedIndex == 0) {
                    SecretContactFragment.getInstance().selectContactsToHide();
                }
            }
        });

    }

    private void setupActionbar() {

        // The toolbar must become the action bar before getSupportActionBar can return it for the
        // drawer icon.
        setSupportActionBar(toolbarMain);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            Drawable printDrawable = new PrintDrawable.Builder(this)
                    .iconTextRes(R.string.icon_menu)
                    .iconColorRes(R.color.white)
                    .iconSizeRes(R.dimen.ab_icon_size)
                    .build();
            actionBar.setHomeAsUpIndicator(printDrawable);

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupViewPager() {

        // The arrays stay empty for index 2 and unknown indices, which gives an adapter with no
        // tabs.
        int[] iconTextResourceArray = {};
        Fragment[] fragmentArray = {};

        switch (selectedIndex) {
            case CONTACT:
                iconTextResourceArray = new int[]{R.string.icon_contact, R.string.icon_call_log};
                fragmentArray = new Fragment[]{SecretContactFragment.newInstance(), SecretCallLogsFragment.newInstance()};
                fabBtnMain.setVisibility(View.VISIBLE);

                ((AppBarLayout.LayoutParams) toolbarMain.getLayoutParams()).setScrollFlags(16);
                // The contacts button uses an icon-font glyph, while the media branch passes -1 to
                // get the folder drawable instead.
                setAddButtonIcon(R.string.icon_contact_add);
                break;
            case MEDIA:
                iconTextResourceArray = new int[]{R.string.icon_image, R.string.icon_video, R.string.icon_audio_collection, R.string.icon_file};
                fragmentArray = new Fragment[]{SecretImageDirectoryFragment.newInstance(), SecretVideoDirectoryFragment.newInstance(), SecretAudioDirectoryFragment.newInstance(), SecretFileDirectoryFragment.newInstance()};
                fabBtnMain.setVisibility(View.VISIBLE);

                ((AppBarLayout.LayoutParams) toolbarMain.getLayoutParams()).setScrollFlags(5);
                setAddButtonIcon(-1);
                break;
            case 2:
                // Redirects to the app locker and finishes; the adapter code below still runs with
                // the empty arrays.
                startActivity(new Intent(this, AppLockerActivity.class));
                finish();
                break;
            default:
                break;
        }

        // setupWithViewPager creates the tabs from the adapter, so icons can only be applied after
        // this call.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), iconTextResourceArray, fragmentArray);
        viewpagerMain.setAdapter(adapter);
        tabLayoutMain.setupWithViewPager(viewpagerMain);
        setTabBarIcon(iconTextResourceArray);
    }

    private void setTabBarIcon(int[] iconTextResourceArray) {
        int i = 0;

        for (int iconTextResource : iconTextResourceArray) {

            // Position i follows the array order; for example, the fourth media glyph lands on tab
            // 3. A missing tab is skipped but still uses up its index.
            TabLayout.Tab tabAt = tabLayoutMain.getTabAt(i++);
            if (tabAt != null) {
                // Built from getInstance(), which onCreate has already pointed at this activity.
                tabAt.setIcon(new PrintDrawable.Builder(getInstance())
                        .iconTextRes(iconTextResource)
                        .iconColorRes(R.color.media_tab_icon_selector)
                        .iconSizeRes(R.dimen.ab_icon_size)
                        .build());
            }
        }
    }

    // -1 shows the "create new folder" drawable instead of an icon font glyph
    private void setAddButtonIcon(int iconStringResource) {

        if (iconStringResource != -1) {
            fabBtnMain.setImageDrawable(new PrintDrawable.Builder(this)
                    .iconTextRes(iconStringResource)
                    .iconColorRes(R.color.white)
                    .iconSizeRes(R.dimen.ab_icon_size)
                    .build());
        } else {
            // The getDrawable overload that takes a theme exists from Lollipop on; earlier
            // releases use the older single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fabBtnMain.setImageDrawable(getResources().getDrawable(R.drawable.create_new_folder, null));
            } else {
                fabBtnMain.setImageDrawable(getResources().getDrawable(R.drawable.create_new_folder));
            }
        }
    }

    /**
     * Takes a string resource for the title but plain text for the subtitle.
     */
    public void setToolbarTitleAndSubTitle(int titleResId, String subtitle) {
        toolbarMain.setTitle(titleResId);
        toolbarMain.setSubtitle(subtitle);
    }

    private void setMenuIcons() {

        Menu menu = navigationViewMain.getMenu();

        // For each top-level item, its submenu entries are visited first and then the item itself,
        // so both grouped and ungrouped drawer entries get icons.
        for (int i = 0; i < menu.size(); i++) {
            SubMenu subMenu = menu.getItem(i).getSubMenu();

            if (subMenu != null) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem item = subMenu.getItem(j);
                    setMenuIcon(item);
                }
            }

            MenuItem item = menu.getItem(i);
            setMenuIcon(item);

        }
    }

    private void setMenuIcon(MenuItem item) {
        // Items with any other id keep whatever icon the menu resource gave them.
        switch (item.getItemId()) {
            case R.id.menuNavigationContacts:
                item.setIcon(getMenuIconDrawable(R.string.nav_icon_contact));
                break;

            case R.id.menuNavigationItemMedia:
                item.setIcon(getMenuIconDrawable(R.string.nav_icon_media));
                break;

            case R.id.menuNavigationItemAppLocker:
                item.setIcon(getMenuIconDrawable(R.string.nav_icon_app_locker));
                break;

            case R.id.menuNavigationItemSetting:
                item.setIcon(getMenuIconDrawable(R.string.nav_icon_settings));
                break;

            case R.id.menuNavigationItemPremiumFeature:
                item.setIcon(getMenuIconDrawable(R.string.nav_icon_premium_feature));
                break;
            default:
                break;
        }
    }

    private Drawable getMenuIconDrawable(int textResId) {
        // Drawer icons use their own colour and size rather than the white action-bar glyph
        // settings.
        return new PrintDrawable.Builder(this)
                .iconTextRes(textResId)
                .iconColorRes(R.color.text_color_black_opacity_54)
                .iconSizeRes(R.dimen.drawer_menu_image_text_size)
                .build();
    }

    /**
     * BaseActivity hooks; this activity does nothing in its result, start or resume callbacks.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {

    }

}
