package com.brabelix.tagvault.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.fragment.applocker.view.PasswordLockView;
import com.brabelix.tagvault.fragment.applocker.view.PatternLockView;
import com.brabelix.tagvault.fragment.applocker.view.PinLockView;
import com.brabelix.tagvault.utility.Utility;

/**
 * Long-running service of the app locker. getInstance() is null while it is not running. It runs
 * in the foreground, with a notification, when the pref isAppLockerForegroundEnabled is on.
 * While it runs it watches which app comes to the foreground; when that app is in the applocker
 * table it stores its package as newPackage and draws the lock view of the enabled app locker lock
 * over it.
 */
public class AppLockerService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID = "app_locker";
    private static final int NOTIFICATION_ID = 985647;
    /**
     * How often the foreground app is looked up, and how far back the first look-up goes.
     */
    private static final long CHECK_INTERVAL = 500;
    private static final long FIRST_CHECK_WINDOW = 60000;

    private static AppLockerService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UsageStatsManager usageStatsManager;
    private long lastCheckTime;
    /**
     * Package of the app last seen coming to the foreground; null before the first one.
     */
    private String foregroundPackage;

    private final Runnable foregroundAppChecker = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public static AppLockerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        lastCheckTime = System.currentTimeMillis() - FIRST_CHECK_WINDOW;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAppLockerForegroundEnabled", false)) {
            runAsForeground();
        }
        handler.removeCallbacks(foregroundAppChecker);
        handler.post(foregroundAppChecker);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(foregroundAppChecker);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void stopService() {
        stopSelf();
    }

    /**
     * Moves the service to the foreground with an ongoing notification.
     */
    public void runAsForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_locker_is_on))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Moves the service back to the background and removes its notification.
     */
    public void stopAsForeground() {
        stopForeground(true);
    }

    /**
     * Reads the usage events since the last check. When another app has come to the foreground and
     * it is a locked one, its lock view is shown.
     */
    private void checkForegroundApp() {
        long now = System.currentTimeMillis();
        UsageEvents usageEvents = usageStatsManager.queryEvents(lastCheckTime, now);
        lastCheckTime = now;

        String newForegroundPackage = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                newForegroundPackage = event.getPackageName();
            }
        }

        if (newForegroundPackage == null || newForegroundPackage.equals(foregroundPackage)) {
            return;
        }
        foregroundPackage = newForegroundPackage;

        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        boolean isLocked = databaseHandler.getLockedAppList().contains(foregroundPackage);
        databaseHandler.close();
        if (isLocked) {
            showLockView(foregroundPackage);
        }
    }

    /**
     * Stores the package as newPackage and draws the lock view of the enabled app locker lock over
     * the app. Nothing is shown when no app locker lock is set.
     */
    private void showLockView(String packageName) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        appPrefs.edit().putString("newPackage", packageName).commit();

        View lockView = null;
        if (appPrefs.getBoolean("isAppLockerPatternLockEnable", false)) {
            lockView = new PatternLockView(this);
        } else if (appPrefs.getBoolean("isAppLockerPasswordLockEnable", false)) {
            lockView = new PasswordLockView(this);
        } else if (appPrefs.getBoolean("isAppLockerPiLocknEnable", false)) {
            lockView = new PinLockView(this);
        }
        if (lockView != null) {
            Utility.showLockOverlayView(this, lockView);
        }
    }
}
