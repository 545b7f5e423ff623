package com.brabelix.tagvault.utility;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Process;

/**
 * Helpers of the app locker screens: the usage access check, their alert dialog, and app name and
 * icon lookups.
 */
public class AppLockerUtility {

    /**
     * True when the user has given this app usage access, which the app locker needs to see the
     * app in front.
     */
    public static boolean isUsageAccessPermissionGranted(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * OK / Cancel dialog; OK sends what to the handler, Cancel only closes it. activity must be an
     * AppCompatActivity.
     */
    public static void showAlertDialog(Activity activity, String title, String message, Handler handler, int what) {
        MainUtility.showAlertDialog(activity, title, message, handler, what);
    }

    /**
     * Label of the installed app; the package name itself when no such app is installed, so the
     * name never is null.
     */
    public static String getAppNameFromPackageName(Context context, String packageName) {
        return Utility.getAppNameFromPackageName(context, packageName).toString();
    }

    /**
     * Icon of the installed app; null when no such app is installed (the adapters then show the
     * launcher icon).
     */
    public static Drawable getAppIconFromPackageName(Context context, String packageName) {
        return Utility.getAppIconFromPackageName(context, packageName);
    }
}
