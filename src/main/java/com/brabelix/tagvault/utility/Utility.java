package com.brabelix.tagvault.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Helpers of the image viewer and the app locker: bitmap scaling, app name and icon lookups, the
 * home screen, and the lock view drawn over other apps.
 */
public class Utility {

    /**
     * The lock view currently added to the window manager, or null when none is shown.
     */
    private static View lockOverlayView;
    private static WindowManager lockOverlayWindowManager;

    /**
     * Scales the bitmap to the screen width, keeping its aspect ratio.
     */
    public static Bitmap scaleToActualAspectRatio(Bitmap bitmap, Activity activity) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int scaledHeight = (int) ((long) bitmap.getHeight() * screenWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, true);
    }

    /**
     * Label of the installed app; the package name itself when no such app is installed.
     */
    public static CharSequence getAppNameFromPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Icon of the installed app; null when no such app is installed.
     */
    public static Drawable getAppIconFromPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Brings the device's home screen to the front.
     */
    public static void launchHomeScreenOfDevice(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    /**
     * Draws the lock view full screen over other apps and remembers it for hideLockOverlayView. A
     * lock view still shown is removed first. The window takes focus, so the keypad and text
     * fields of the lock view get the input.
     */
    public static void showLockOverlayView(Context context, View view) {
        hideLockOverlayView();

        int windowType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);

        lockOverlayWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        lockOverlayWindowManager.addView(view, layoutParams);
        lockOverlayView = view;
    }

    /**
     * Removes the lock view added by showLockOverlayView. Does nothing when none is shown.
     */
    public static void hideLockOverlayView() {
        if (lockOverlayView != null) {
            lockOverlayWindowManager.removeView(lockOverlayView);
            lockOverlayView = null;
            lockOverlayWindowManager = null;
        }
    }
}
