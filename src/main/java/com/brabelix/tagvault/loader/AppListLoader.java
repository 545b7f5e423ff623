/*
 * Loads, off the main thread, every launchable activity on the device except this app's own
 * package and packages that answer the home intent. It turns each into an entry with its label,
 * package and icon, and sorts them by locale-aware name. The result is cached in a field so that a
 * restart can redeliver it at once. A fresh load runs only when content has changed or nothing is
 * cached. Reset cancels work, drops the cache and unregisters the package receiver.
 */
package com.brabelix.tagvault.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.applocker.AppEntryModel;
import com.brabelix.tagvault.receiver.PackageIntentReceiver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListLoader extends AsyncTaskLoader<List<AppEntryModel>> {

    private PackageManager packageManager;
    private PackageIntentReceiver packageIntentReceiver;
    private List<AppEntryModel> appEntryModelList;
    private List<String> launcherAppList;
    private Context context;

    public AppListLoader(Context context) {
        super(context);
        this.context = context;
        packageManager = getContext().getPackageManager();
        // The home-app package list is captured once, here, so a launcher installed after
        // construction is not filtered until a new loader is built.
        launcherAppList = getDefaultLauncherAppList();
    }

    @Override
    public List<AppEntryModel> loadInBackground() {

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Retrieve all known apps
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        // The null guard lets the loop below simply do nothing and yield an empty sorted list.
        if (resolveInfoList == null) {
            resolveInfoList = new ArrayList<>();
        }

        // Get all locked apps from database
        DatabaseHandler databaseHandler = new DatabaseHandler(context);
        databaseHandler.getLockedAppList();
        databaseHandler.close();

        List<AppEntryModel> appEntryModelList = new ArrayList<>(resolveInfoList.size());
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // The package-name check against this app ignores case, while the launcher check uses
            // exact matching through List.contains.
            if (!resolveInfo.activityInfo.packageName.equalsIgnoreCase(getContext().getPackageName()) && !launcherAppList.contains(resolveInfo.activityInfo.packageName)) {
                AppEntryModel appEntryModel = new AppEntryModel();
                appEntryModel.setAppName(resolveInfo.loadLabel(packageManager).toString());
                appEntryModel.setPackageName(resolveInfo.activityInfo.packageName);
                Drawable drawable;
                try {
                    drawable = resolveInfo.loadIcon(packageManager);
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                    drawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_launcher);
                }
                appEntryModel.setIcon(drawable);
                appEntryModelList.add(appEntryModel);
            }
        }
        Collections.sort(appEntryModelList, NameComparator);
        return appEntryModelList;
    }

    @Override
    public void deliverResult(List<AppEntryModel> apps) {
        // The list is stored even when the loader is stopped, so the next onStartLoading can hand
        // it over without querying again.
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

        if (packageIntentReceiver == null) {
            packageIntentReceiver = new PackageIntentReceiver(this);
        }

        // A load is forced when a content change was flagged or there is no cached list, so a
        // first start always loads.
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

        if (appEntryModelList != null) {
            appEntryModelList = null;
        }

        if (packageIntentReceiver != null) {
            getContext().unregisterReceiver(packageIntentReceiver);
            packageIntentReceiver = null;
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
     * Collator uses the default locale, captured when the loader is built. For example, "apple"
     * sorts before "Banana", whereas plain String.compareTo would put "Banana" first.
     */
    private Comparator<AppEntryModel> NameComparator = new Comparator<AppEntryModel>() {

        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppEntryModel object1, AppEntryModel object2) {
            return collator.compare(object1.getAppName(), object2.getAppName());
        }
    };
}
