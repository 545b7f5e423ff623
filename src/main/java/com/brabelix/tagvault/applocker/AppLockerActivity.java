/*
 * Shows the app locker screen: a list of installed apps, loaded by AppListLoader through the
 * support LoaderManager, with the package installer entry, Play Store and Settings pinned above a
 * "general" header and the remaining apps below it. onCreate finds the views, starts the loader
 * and shows a progress dialog. onLoadFinished dismisses that dialog, builds the list and starts
 * the permission chain: usage access on API 21+, then drawing over other apps on API 23+. Returns
 * from the settings screens (request codes 1 and 2) and dialog results sent to the shared handler
 * re-enter that chain. The toolbar action toggles the "isAppLockerEnabled" preference, starts or
 * stops the locker service and recolors the toolbar, while a banner ad is re-shown every ten
 * seconds between onStart and onStop.
 */
package com.brabelix.tagvault.applocker;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.Appodeal.AppoDealManager;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.settings.AppLockerLockSettingsActivity;
import com.brabelix.tagvault.adapter.applocker.AppListRecyclerAdapter;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.loader.AppListLoader;
import com.brabelix.tagvault.model.applocker.AppEntryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.GIFView;
import com.brabelix.tagvault.utility.AppLockerUtility;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Receives AppListLoader results on the main thread through the LoaderCallbacks methods; loader id
 * 0 is the only id this screen uses.
 */
public class AppLockerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<AppEntryModel>> {
    private Toolbar toolbarAppLocker;
    private RecyclerView recycleViewAppList;
    private TextView tvSelectedLockType;
    private LinearLayout llAppLockerLockType;

    private AppListRecyclerAdapter appListAdapter;

    private View view;
    private MenuItem actionAppLockerLockUnlock;
    private int iconRes;
    private int totalNumberOfAppsHidden = 0;
    private ProgressDialog pd;
    /**
     * Set in onCreate, so it points at the most recently created screen; setAppListData passes it
     * to the adapter.
     */
    private static AppLockerActivity instance;
    /**
     * Filled lazily by setLockTitle or isAppLockerEnabled, whichever runs first.
     */
    private SharedPreferences appPrefs;
    /**
     * Created with the activity, so its posted tasks run on the main thread.
     */
    private Handler adHandler = new Handler();
    /**
     * Holds the repeating banner task once it has run, so onStop can remove it from adHandler.
     */
    private Runnable runnable;


    /**
     * It is supposed to get instance of this activity from other class or package
     *
     * @return AppLockerActivity instance
     */
    public static AppLockerActivity getInstance() {
        // Returns null until onCreate has run at least once.
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_locker);
        instance = this;
        getWidgetReferences();
        initializeRecyclerView();
        bindWidgetsWithEvents();
        setInitialData();
        setupActionbar();
        // Reserves a bottom margin for the banner only when online and ads are not removed, so the
        // last rows are not hidden behind it.
        if ((APIHandler.isOnline(this)) && (!isAdRemoved)) {
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) recycleViewAppList.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.appodeal_banner_margin));
            recycleViewAppList.setLayoutParams(marginLayoutParams);
        }
    }

    public void showBannerAd() {
        // Posted with no delay; each run stores itself in runnable before re-posting itself at
        // 10000 ms, which is what lets onStop's removeCallbacks stop the chain.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runnable = this;
                AppoDealManager.showBannerAd(AppLockerActivity.this);
                adHandler.postDelayed(this, 10000L);
            }
        }, 0);
    }

    @Override
    protected void onStart() {
        showBannerAd();
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppoDealManager.hideBannerAd(this);
        // Removing the stored task ends the ten-second repeat; without it the banner would keep
        // being shown after the screen stops.
        adHandler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.d("AppLockerACtivity", "onSavedInstance");
    }

    /**
     * It is supposed to bind UI widgets with events
     */
    private void bindWidgetsWithEvents() {
        llAppLockerLockType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative request code makes startActivityForResult behave like startActivity,
                // so no result comes back to activityResult for this launch.
                openAppLockerLockSettings(-1);
            }
        });
    }

    /**
     * It is used to open AppLockerLockSettingsActivity Screen.
     */
    private void openAppLockerLockSettings(int requestCode) {
        Intent intent = new Intent(this, AppLockerLockSettingsActivity.class);
        // Tells the lock settings screen it was opened from the app locker.
        intent.putExtra("isFromAppLocker", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * It is supposed to set title of Selected Lock. ie: PatternLock, PasswordLock, PinLock
     */
    private void setLockTitle() {
        appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If several flags are true, the first in this order wins: pattern, then password, then
        // pin; none true gives the "No lock selected" text.
        if (appPrefs.getBoolean("isAppLockerPatternLockEnable", false)) {
            tvSelectedLockType.setText("Pattern Lock");
        } else if (appPrefs.getBoolean("isAppLockerPasswordLockEnable", false)) {
            tvSelectedLockType.setText("Password Lock");
        } else if (appPrefs.getBoolean("isAppLockerPiLocknEnable", false)) {
            tvSelectedLockType.setText("Pin Lock");
        } else {
            tvSelectedLockType.setText("No lock selected");
        }
    }

    /**
     * It is supposed to set initial data of activity when it is created.
     */
    private void setInitialData() {
        // initLoader reuses a loader with id 0 if one exists; when none is running afterwards,
        // restartLoader drops any old one and starts a fresh load, so the list is rebuilt on every
        // create.
        getSupportLoaderManager().initLoader(0, null, this);
        if (getSupportLoaderManager().hasRunningLoaders()) {
            Log.d("AppLockerActivity", "HasRunningLoaders");
        } else {
            Log.d("AppLockerActivity", "DoesNotHaveRunningLoaders");
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        // Dismissed in onLoadFinished or by the handler, whichever runs first.
        pd = ProgressDialog.show(this, "", getString(R.string.loading));
    }

    /**
     * It is supposed to set up actionbar
     */
    private void setupActionbar() {
        this.setSupportActionBar(toolbarAppLocker);
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * It is supposed to get all references of UI widgets
     */
    private void getWidgetReferences() {
        toolbarAppLocker = (Toolbar) findViewById(R.id.toolbarAppLocker);
        recycleViewAppList = (RecyclerView) findViewById(R.id.recycleViewAppList);
        tvSelectedLockType = (TextView) findViewById(R.id.tvSelectedLockType);
        llAppLockerLockType = (LinearLayout) findViewById(R.id.llAppLockerLockType);
    }

    /**
     * It is supposed to initialize Recycler View
     */
    private void initializeRecyclerView() {
        recycleViewAppList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // Adds the grid spacing dimension between rows.
        recycleViewAppList.addItemDecoration(new SpaceItemDecoration((getResources().getDimensionPixelSize(R.dimen.image_grid_spacing))));
        recycleViewAppList.setLayoutManager(layoutManager);
    }

    @Override
    public Loader<List<AppEntryModel>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<AppEntryModel>> loader, List<AppEntryModel> data) {
        // The dialog may already be gone, so it is checked before dismissing.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        setAppListData(data);
        // The permission chain runs again after every load, so missing permissions are prompted
        // for each time the list is rebuilt.
        askForPermission();
    }

    private void askForPermission() {
        // Below API 21 neither prompt appears; the overlay check only runs once usage access is
        // granted, so the user sees at most one prompt at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppLockerUtility.isUsageAccessPermissionGranted(this)) {
                showAccessAppPermission();
            } else {
                askPermissionForMarshMallow();
            }
        }
    }

    private void askPermissionForMarshMallow() {
        // The overlay prompt is shown from API level 23 on, where drawing over other apps needs it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            showAccessAppPermissionForMarshMallow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_locker, menu);
        MenuItem actionHome = menu.findItem(R.id.actionHome);
        // The home icon is drawn from an icon font string resource instead of a bitmap.
        actionHome.setIcon(new PrintDrawable.Builder(this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        actionAppLockerLockUnlock = menu.findItem(R.id.actionAppLockerLockUnlock);
        // Passing true only mirrors the stored state on the icon and toolbar without toggling it.
        setActionAppLockerLockUnlock(true);
        return super.onCreateOptionsMenu(menu);
    }

    private boolean isAppLockerEnabled() {
        if (appPrefs == null) {
            appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        // Defaults to true, so the locker counts as enabled until the toggle stores false.
        return appPrefs.getBoolean("isAppLockerEnabled", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes the screen and returns true; the other cases fall through to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
            case R.id.actionHome:
                MainUtility.goToHome(this);
                break;
            case R.id.actionAppLockerLockUnlock:
                setActionAppLockerLockUnlock(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * It is used to set the lock/unlock icon of the actionbar and toggle the app locker
     *
     * @param isFromInitialization true to only reflect the current state, false to toggle it
     */
    private void setActionAppLockerLockUnlock(boolean isFromInitialization) {
        // Example: stored true and the action tapped (false) gives a toast, stores false, stops
        // the service, shows the unlock icon and a red toolbar; stored true at menu creation
        // (true) only shows the lock icon and primary color, storing nothing.
        if (isAppLockerEnabled()) {
            if (!isFromInitialization) {
                MainUtility.showToast(this, getString(R.string.app_locker_disabled_successfully));
                appPrefs.edit().putBoolean("isAppLockerEnabled", false).apply();
                MainUtility.stopAppLockerService(this);
                iconRes = R.string.icon_unlock;
                toolbarAppLocker.setBackgroundColor(getResources().getColor(R.color.red));
            } else {
                iconRes = R.string.icon_lock;
                toolbarAppLocker.setBackgroundColor(getResources().getColor(R.color.colorPrimaryAppLocker));
            }
        } else {
            if (!isFromInitialization) {
                MainUtility.showToast(this, getString(R.string.app_locker_enabled_successfully));
                appPrefs.edit().putBoolean("isAppLockerEnabled", true).apply();
                MainUtility.startAppLockerService(this);
                iconRes = R.string.icon_lock;
                toolbarAppLocker.setBackgroundColor(getResources().getColor(R.color.colorPrimaryAppLocker));
            } else {
                iconRes = R.string.icon_unlock;
                toolbarAppLocker.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
        // actionAppLockerLockUnlock is only set in onCreateOptionsMenu, so this runs only after
        // the menu exists; both callers are menu paths.
        actionAppLockerLockUnlock.setIcon(new PrintDrawable.Builder(this)
                .iconTextRes(iconRes)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .iconFont("fonts/fontawesome-webfont.ttf")
                .build());
    }

    /**
     * It is supposed to show alert Dialog for access Apps usage permission
     */
    private void showAccessAppPermission() {
        // The dialog plays the switch animation GIF so the user sees which toggle to turn on in
        // the usage access settings.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_app_locker_permission, null);
        GIFView gifView = (GIFView) view.findViewById(R.id.gifView);
        gifView.setGifResource(R.drawable.switch_animation);
        gifView.play();
        alertDialog.setView(view);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Request code 2 routes the return to the usage access check in activityResult.
                startActivityForResult(intent, 2);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Code 1 is handled by the handler, which calls askForPermission again.
                AppLockerUtility.showAlertDialog(AppLockerActivity.this, getString(R.string.app_name), getString(R.string.app_locker_will_not_work), handler, 1);
            }
        });
        // Not cancelable, so the user must press one of the two buttons and the chain keeps going.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    private void showAccessAppPermissionForMarshMallow() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle(R.string.app_access_title);
        alertDialog.setMessage(R.string.app_access_message_for_marshmallow);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, int which) {
                // The package URI opens the overlay setting for this app directly.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Request code 1 routes the return to the overlay check in activityResult.
                startActivityForResult(intent, 1);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppLockerUtility.showAlertDialog(AppLockerActivity.this, getString(R.string.app_name), getString(R.string.app_locker_will_not_work), handler, 1);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    // Handles the results of the dialogs shown by this screen
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message first dismisses the loading dialog if it is still showing.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Codes 0 and 1 both restart the permission chain.
            if (msg.what == 0) {
                askForPermission();
            } else if (msg.what == 1) {
                askForPermission();
            } else if (msg.what == 2) {
                // Its own request code, so the return does not run the usage access check.
                openAppLockerLockSettings(3);
            } else if (msg.what == 5) {

            }
            return false;
        }
    });


    /**
     * This method is supposed to set App List Data
     */
    private void setAppListData(List<AppEntryModel> data) {
        ArrayList<AppEntryModel> appEntryModelList = new ArrayList();
        TreeSet<Integer> separatorsSet = new TreeSet<>();
        // A copy, so the list the loader keeps and hands back to a recreated screen stays whole.
        data = new ArrayList<>(data);

        // A synthetic entry with no icon stands for the package installer, so installing and
        // uninstalling apps can be locked too.
        appEntryModelList.add(getAppEntryModel(getString(R.string.install_uninstall_application), "com.android.packageinstaller"));

        AppEntryModel modelToRemove = null;
        AppEntryModel settingsModelToRemove = null;
        // Picks the Play Store and Settings entries out of the loaded apps so they are listed
        // right after the installer entry.
        for (AppEntryModel model : data) {
            if (model.getPackageName().equalsIgnoreCase("com.android.vending")) {
                appEntryModelList.add(model);
                modelToRemove = model;
            } else if (model.getPackageName().equalsIgnoreCase("com.android.settings")) {
                appEntryModelList.add(model);
                settingsModelToRemove = model;
            }
        }

        if (modelToRemove != null) {
            // Removes the entry from the copy so it is not listed again under the header. Only the
            // last match found in the loop is removed.
            data.remove(modelToRemove);
        }

        if (settingsModelToRemove != null) {
            data.remove(settingsModelToRemove);
        }

        // The header row has an empty package name and marks where the general list begins.
        appEntryModelList.add(getAppEntryModel(getString(R.string.general), ""));
        // Example: with installer, Play Store and Settings present the header sits at index 3;
        // with neither store nor settings found it sits at index 1.
        separatorsSet.add(appEntryModelList.size() - 1);
        appEntryModelList.addAll(data);
        // A new adapter is built on every load instead of updating the old one.
        appListAdapter = new AppListRecyclerAdapter(getInstance(), appEntryModelList, separatorsSet);
        recycleViewAppList.setAdapter(appListAdapter);
    }

    private AppEntryModel getAppEntryModel(String appName, String packageName) {
        AppEntryModel entryModel = new AppEntryModel();
        entryModel.setAppName(appName);
        entryModel.setPackageName(packageName);
        entryModel.setIcon(null);
        // Each synthetic row is printed to standard output.
        System.out.println("appName :: " + appName);
        System.out.println("packageName :: " + packageName);
        return entryModel;
    }

    @Override
    public void onLoaderReset(Loader<List<AppEntryModel>> loader) {
        // The adapter is null until the first load finishes, hence the check before clearing its
        // data.
        if (appListAdapter != null) {
            appListAdapter.setData(null);
        }
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 returns from overlay settings, code 2 from usage access settings; other codes are
        // not handled here. A denial shows the warning with handler code 1, while a grant calls
        // askForPermission to move to the next step, such as the overlay check after usage access.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    AppLockerUtility.showAlertDialog(this, "", getString(R.string.app_locker_will_not_work), handler, 1);
                } else {
                    askForPermission();
                }
            }
        } else if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!AppLockerUtility.isUsageAccessPermissionGranted(this)) {
                    AppLockerUtility.showAlertDialog(this, "", getString(R.string.app_locker_will_not_work), handler, 1);
                } else {
                    askForPermission();
                }
            }
        }
    }


    @Override
    public void onActivityResume() {
        // Refreshing on resume shows a lock type chosen in the lock settings screen once the user
        // comes back.
        setLockTitle();
    }

    @Override
    public void onActivityStart() {

    }

    public void openDialogForSelectLock() {
        // Message code 2 makes the handler open the lock settings screen with request code 3.
        MainUtility.openDialogWithOkButton(this, getString(R.string.select_lock_type), getString(R.string.please_select_applocker_lock_type), handler, 2);
    }
}
