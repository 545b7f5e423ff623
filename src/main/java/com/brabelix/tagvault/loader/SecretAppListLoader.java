/*
 * Builds the list of apps whose package names are stored as locked in the database. Each name and
 * icon is resolved through AppLockerUtility, and the list is sorted by locale-aware name. The
 * loader keeps the same caching lifecycle as a typical AsyncTaskLoader: it delivers the cached
 * list on start, reloads when content changed or nothing is cached, and drops the cache on reset.
 * It registers no package receiver, so changes reach it only through explicit content-change
 * notifications.
 */
package com.brabelix.tagvault.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.AsyncTaskLoader;

import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.applocker.AppEntryModel;
import com.brabelix.tagvault.utility.AppLockerUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecretAppListLoader extends AsyncTaskLoader<List<AppEntryModel>> {

    private PackageManager packageManager;
    private List<AppEntryModel> appEntryModelList;
    private List<String> launcherAppList;
    private Context context;

    public SecretAppListLoader(Context context) {
        super(context);
        this.context = context;
        packageManager = getContext().getPackageManager();
        launcherAppList = getDefaultLauncherAppList();
    }

    @Override
    public List<AppEntryModel> loadInBackground() {

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Get all locked apps
        DatabaseHandler databaseHandler = new DatabaseHandler(context);
        // The database order does not matter because the list is sorted below. Each stored package
        // yields one entry, so a package stored twice appears twice.
        ArrayList<String> lockedAppList = databaseHandler.getLockedAppList();
        databaseHandler.close();

        List<AppEntryModel> appEntryModelList = new ArrayList<>(lockedAppList.size());

        for (String appPackage : lockedAppList) {
            AppEntryModel appEntryModel = new AppEntryModel();
            appEntryModel.setAppName(AppLockerUtility.getAppNameFromPackageName(context, appPackage));
            appEntryModel.setPackageName(appPackage);
            appEntryModel.setIcon(AppLockerUtility.getAppIconFromPackageName(context, appPackage));
            appEntryModelList.add(appEntryModel);
        }
        Collections.sort(appEntryModelList, NameComparator);
        return appEntryModelList;
    }

    @Override
    public void deliverResult(List<AppEntryModel> apps) {
        // Caching before the isStarted check means a result that finishes while stopped is still
        // shown on the next start.
        appEntryModelList = apps;
        if (isStarted()) {
            super.deliverResult(apps);
        }
    }

    @Override
    protected void onStartLoading() {
        if (appEntryModelList != null) {
            deliverResult(appEntryModelList);
        }

        // The first start always loads because the cache begins null; later starts reload only
        // after onContentChanged has been called.
        if (takeContentChanged() || appEntryModelList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        // Clearing the cache makes the next start after a reset run a full database read again.
        if (appEntryModelList != null) {
            appEntryModelList = null;
        }
    }

    private ArrayList<String> getDefaultLauncherAppList() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_HOME);

        // Retrieve default launcher app list
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);

        ArrayList<String> launcherAppList = new ArrayList<>(resolveInfoList.size());
        for (ResolveInfo resolveInfo : resolveInfoList) {
            launcherAppList.add(resolveInfo.activityInfo.packageName);
        }
        return launcherAppList;
    }

    /**
     * Names are compared with a default-locale Collator, so accents and case affect order only as
     * secondary differences rather than by raw character code.
     */
    private Comparator<AppEntryModel> NameComparator = new Comparator<AppEntryModel>() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppEntryModel object1, AppEntryModel object2) {
            return collator.compare(object1.getAppName(), object2.getAppName());
        }
    };
}
