/*
 * Static helpers shared by the app locker tests, all working on the Robolectric application.
 * installApp and setUsageAccess prepare the package manager and app-ops shadows, and openLocker
 * and showPage bring up AppLockerActivity or a page inside MainActivity. The list helpers all go
 * through waitForList, which polls until a loader has set an adapter and then lays the
 * RecyclerView out on a tall fixed area so its rows exist as child views. rows and clickRow read
 * and tap those children. Both click helpers idle the main looper afterwards, so the click's
 * handlers have run before the caller checks anything.
 */
package com.brabelix.tagvault.applocker;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.MainActivity;
import com.rey.material.app.DialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app locker tests share: installed apps, usage access, the locker screen and its dialogs.
 */
class LockerFixtures {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Installs an app with a launcher activity; a home app also answers CATEGORY_HOME.
     */
    static void installApp(String packageName, String label, boolean isHome) {
        // The PackageInfo carries an ApplicationInfo with the label, so lookups of this package by
        // name return it and its label.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);

        // The same label is set on the ResolveInfo; its activity name is packageName + ".Main",
        // for example "com.example.mail.Main".
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        // Registered for ACTION_MAIN with CATEGORY_LAUNCHER, so queries for launchable apps list
        // this package.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
        if (isHome) {
            // The same ResolveInfo also answers the home intent, so a home app resolves when the
            // code looks up CATEGORY_HOME.
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), resolveInfo);
        }
    }

    static void setUsageAccess(boolean granted) {
        // Sets the usage-stats app-op for this app's own uid and package; a denial is recorded as
        // MODE_IGNORED, not MODE_ERRORED.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /**
     * Opens the locker screen and waits until the loader has filled the list.
     */
    static AppLockerActivity openLocker() throws InterruptedException {
        // setup takes the activity through create, start, resume and visible before the wait for
        // its list.
        AppLockerActivity activity = Robolectric.buildActivity(AppLockerActivity.class).setup().get();
        waitForList(activity);
        return activity;
    }

    /**
     * Shows a locker page in the main screen, as its tab pager does: added, then made visible.
     */
    static MainActivity showPage(Fragment page) {
        // The main screen is opened with SELECTED_SECTION_INDEX set to 3.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 3)).setup().get();
        // commitNow attaches the page synchronously, so the visibility hint below reaches a page
        // that is already added.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        return main;
    }

    static RecyclerView waitForList(AppLockerActivity activity) throws InterruptedException {
        return waitForList(activity, R.id.recycleViewAppList);
    }

    static RecyclerView waitForList(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Polls up to 250 × 20 ms, about 5 s: the sleep gives the loader's background thread time
        // to work and idle delivers its result on the main looper. If the adapter is still null
        // afterwards, the list is laid out anyway and the caller's checks fail.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // An exact 1000 × 10000 px area lets the RecyclerView create a child for every row of a
        // short list, so child index i matches list position i for the helpers below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /**
     * Texts of the list rows: app names, with header rows written as "[header]".
     */
    static List<String> rows(AppLockerActivity activity) throws InterruptedException {
        RecyclerView list = waitForList(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is treated as a header when it contains a tvAppListHeader view; every other
            // row must contain the app name view.
            TextView header = (TextView) row.findViewById(R.id.tvAppListHeader);
            rows.add(header != null ? "[" + header.getText() + "]"
                    : ((TextView) row.findViewById(R.id.tvAppListInflaterAppName)).getText().toString());
        }
        return rows;
    }

    static void clickRow(AppLockerActivity activity, String appName) throws InterruptedException {
        RecyclerView list = waitForList(activity);
        // The child index is the name's position in rows(); a name not shown gives -1, and
        // getChildAt(-1) returns null, so performClick then throws NullPointerException.
        list.getChildAt(rows(activity).indexOf(appName)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The rey dialogs the screen shows, the newest last.
     */
    static List<DialogFragment> dialogs(AppLockerActivity activity) {
        // Idles first so pending fragment transactions, such as a dialog just shown, have run
        // before the fragment list is read.
        shadowOf(getMainLooper()).idle();
        List<DialogFragment> dialogs = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialogs.add((DialogFragment) fragment);
            }
        }
        return dialogs;
    }

    /**
     * All texts shown under the view.
     */
    static String text(View view) {
        // A TextView, buttons included, adds its text and a newline. A ViewGroup adds the texts of
        // its children in order, depth first, and any other view adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static void clickDialog(DialogFragment dialog, int action) {
        // action is the id of a view inside the dialog, for example one of the rey Dialog action
        // buttons.
        dialog.getDialog().findViewById(action).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
