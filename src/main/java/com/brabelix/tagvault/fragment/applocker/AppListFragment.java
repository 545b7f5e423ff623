/*
 * Lists the entries that AppListLoader returns in a RecyclerView, grouped under an "advanced"
 * header and a "general" header. Each time the fragment becomes visible it retitles the toolbar,
 * starts or restarts loader 0 on MainActivity's shared LoaderManager, and shows a progress dialog.
 * onLoadFinished dismisses that dialog, builds the sectioned list with setAppListData, and then
 * checks the usage access and overlay permissions. Declining either permission leads to an alert
 * whose Handler message 1 finishes MainActivity. Every step reaches the activity through
 * MainActivity.getInstance(), so that instance must be set before this fragment is shown or
 * loaded.
 */
package com.brabelix.tagvault.fragment.applocker;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.adapter.applocker.AppListRecyclerAdapter;
import com.brabelix.tagvault.loader.AppListLoader;
import com.brabelix.tagvault.model.applocker.AppEntryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.AppLockerUtility;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AppListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppEntryModel>> {
    private RecyclerView recycleViewAppList;
    private View view;
    private AppListRecyclerAdapter appListAdapter;
    private SharedPreferences appPrefs;
    /**
     * getInstance returns the fragment last built by newInstance; if newInstance was never called,
     * it returns the first fragment whose view was created.
     */
    private static AppListFragment instance;
    /**
     * Shown in setUserVisibleHint; dismissed by onLoadFinished or by the handler.
     */
    private ProgressDialog pd;

    public AppListFragment() {
    }

    public static AppListFragment getInstance() {
        return instance;
    }

    public static AppListFragment newInstance() {
        instance = new AppListFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_app_locker, null);
        if (instance == null) {
            instance = this;
        }

        getWidgetReferences();
        initializeRecyclerView();
        // Runs on every view creation, so the app locker service is started again whenever this
        // view is rebuilt.
        MainUtility.startAppLockerService(MainActivity.getInstance());
        return view;
    }

    private void getWidgetReferences() {
        recycleViewAppList = (RecyclerView) view.findViewById(R.id.recycleViewAppList);
    }

    private void initializeRecyclerView() {
        recycleViewAppList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance());
        // Adds a fresh decoration to the newly inflated RecyclerView, so the spacing is applied
        // only once per view.
        recycleViewAppList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewAppList.setLayoutManager(layoutManager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_app_list, "");
            // initLoader reuses loader 0 if it exists. When no load is under way, restartLoader
            // below forces a fresh one, so the list is reloaded on each visit.
            MainActivity.getInstance().getSupportLoaderManager().initLoader(0, null, this);
            if (MainActivity.getInstance().getSupportLoaderManager().hasRunningLoaders()) {
                Log.d("AppListFragment", "HasRunningLoaders");
            } else {
                Log.d("AppListFragment", "DoesNotHaveRunningLoaders");
                MainActivity.getInstance().getSupportLoaderManager().restartLoader(0, null, this);
            }
            // Shown after the loader calls and closed when onLoadFinished arrives.
            pd = ProgressDialog.show(MainActivity.getInstance(), "", getString(R.string.loading));
        }
    }

    @Override
    public Loader<List<AppEntryModel>> onCreateLoader(int id, Bundle args) {
        return new AppListLoader(MainActivity.getInstance());
    }

    @Override
    public void onLoadFinished(Loader<List<AppEntryModel>> loader, List<AppEntryModel> data) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // setAppListData asks for the permissions itself.
        setAppListData(data);
    }

    /**
     * The usage access check runs on API 21 and later, the overlay check on API 23 and later.
     * Both dialogs can appear in the same pass.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppLockerUtility.isUsageAccessPermissionGranted(MainActivity.getInstance())) {
                showAccessAppPermission();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.getInstance())) {
                showAccessAppPermissionForMarshMellow();
            }
        }
    }

    /**
     * Asks for usage access. OK opens the system settings screen without waiting for a result;
     * Cancel shows a second alert wired to the handler with code 1. Because setCancelable(false)
     * is set, the user must press one of the two buttons.
     */
    private void showAccessAppPermission() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.getInstance());
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle(R.string.app_access_title);
        alertDialog.setMessage(R.string.app_access_message);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(21)
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppLockerUtility.showAlertDialog(MainActivity.getInstance(), getString(R.string.app_name), getString(R.string.app_locker_will_not_work), handler, 1);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Asks for the overlay permission. OK opens this package's overlay settings with request code
     * 1, which onActivityResult checks again. Cancel takes the same handler path as the usage
     * access dialog.
     */
    private void showAccessAppPermissionForMarshMellow() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.getInstance());
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle(R.string.app_access_title);
        alertDialog.setMessage(R.string.app_access_message_for_marshmallow);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(23)
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MainActivity.getInstance().getPackageName()));
                startActivityForResult(intent, 1);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppLockerUtility.showAlertDialog(MainActivity.getInstance(), getString(R.string.app_name), getString(R.string.app_locker_will_not_work), handler, 1);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void setAppListData(List<AppEntryModel> data) {
        // A copy, so the list the loader keeps and hands back on a later visit stays whole.
        data = new ArrayList<>(data);
        // Rows in display order: the fixed header and installer entry, the store and settings
        // entries, the general header, then everything else.
        ArrayList<AppEntryModel> appEntryModelList = new ArrayList<>();
        // Adapter positions of header rows. For example, if both the store and settings entries
        // are found, they sit at 2 and 3, so the set is {0, 4}; if neither is found, it is {0, 2}.
        TreeSet<Integer> separatorsSet = new TreeSet<>();

        // Headers carry an empty package name and no icon.
        appEntryModelList.add(getAppEntryModel(getString(R.string.advanced), ""));
        separatorsSet.add(appEntryModelList.size() - 1);

        // A fixed entry for the system package installer, created here rather than taken from the
        // loaded data.
        appEntryModelList.add(getAppEntryModel(getString(R.string.install_uninstall_application), "com.android.packageinstaller"));

        AppEntryModel modelToRemove = null, settingsModelToRemove = null;
        // Matching is case-insensitive. Each match is added to the advanced section, but only the
        // last match for each package is remembered for removal. A null package name would throw
        // here.
        for (AppEntryModel model : data) {
            if (model.getPackageName().equalsIgnoreCase("com.android.vending")) {
                appEntryModelList.add(model);
                modelToRemove = model;
            } else if (model.getPackageName().equalsIgnoreCase("com.android.settings")) {
                appEntryModelList.add(model);
                settingsModelToRemove = model;
            }
        }

        // Removal happens after the loop, not during iteration, and only from the copy.
        if (modelToRemove != null) {
            data.remove(modelToRemove);
        }
        if (settingsModelToRemove != null) {
            data.remove(settingsModelToRemove);
        }

        // The general header follows the advanced section, so its index depends on how many
        // matches were found above.
        appEntryModelList.add(getAppEntryModel(getString(R.string.general), ""));
        separatorsSet.add(appEntryModelList.size() - 1);

        appEntryModelList.addAll(data);
        // A new adapter replaces the old one on every load, carrying the list and the header
        // positions.
        appListAdapter = new AppListRecyclerAdapter(MainActivity.getInstance(), appEntryModelList, separatorsSet);
        recycleViewAppList.setAdapter(appListAdapter);

        // Runs after the list is shown, so the permission dialogs appear over the loaded list.
        askForPermission();
    }

    /**
     * Builds the same sections as setAppListData, but it removes matches from the passed list
     * itself, also passes the remaining entries to the adapter through setData, and does not ask
     * for permissions.
     */
    private void makeAppListData(List<AppEntryModel> data) {
        ArrayList<AppEntryModel> appEntryModelList = new ArrayList<>();
        TreeSet<Integer> separatorsSet = new TreeSet<>();

        appEntryModelList.add(getAppEntryModel(getString(R.string.advanced), ""));
        separatorsSet.add(appEntryModelList.size() - 1);

        appEntryModelList.add(getAppEntryModel(getString(R.string.install_uninstall_application), "com.android.packageinstaller"));

        AppEntryModel modelToRemove = null, settingsModelToRemove = null;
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
            data.remove(modelToRemove);
        }
        if (settingsModelToRemove != null) {
            data.remove(settingsModelToRemove);
        }

        appEntryModelList.add(getAppEntryModel(getString(R.string.general), ""));
        separatorsSet.add(appEntryModelList.size() - 1);

        System.out.println("appEntryModelList :: " + appEntryModelList);

        appEntryModelList.addAll(data);
        appListAdapter = new AppListRecyclerAdapter(MainActivity.getInstance(), appEntryModelList, separatorsSet);
        appListAdapter.setData(data);

        recycleViewAppList.setAdapter(appListAdapter);
    }

    /**
     * Builds a row with no icon and prints both values to standard output.
     */
    private AppEntryModel getAppEntryModel(String appName, String packageName) {
        AppEntryModel entryModel = new AppEntryModel();
        entryModel.setAppName(appName);
        entryModel.setPackageName(packageName);
        entryModel.setIcon(null);
        System.out.println("appName :: " + appName);
        System.out.println("packageName :: " + packageName);
        return entryModel;
    }

    @Override
    public void onLoaderReset(Loader<List<AppEntryModel>> loader) {
        // Clears the adapter's data when the loader's results are dropped.
        appListAdapter.setData(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked from API level 23 on, matching askForPermission. A denial here only
        // shows a toast. The dialog's cancel path finishes the activity instead.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(MainActivity.getInstance())) {
                    MainUtility.showToast(MainActivity.getInstance(), getString(R.string.app_locker_will_not_work));
                }
            }
        }
    }

    /**
     * Created at field initialisation, so it runs on the looper of the thread that built the
     * fragment. Message 0 repeats the permission checks and message 1 finishes MainActivity; every
     * message first dismisses the progress dialog. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (msg.what == 0) {
                askForPermission();
            } else if (msg.what == 1) {
                MainActivity.getInstance().finish();
            }
            return false;
        }
    });
}
