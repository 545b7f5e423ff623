package com.brabelix.tagvault.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.brabelix.tagvault.R;

/**
 * Long-running service of the app locker. getInstance() is null while it is not running. It runs
 * in the foreground, with a notification, when the pref isAppLockerForegroundEnabled is on.
 */
public class AppLockerService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID = "app_locker";
    private static final int NOTIFICATION_ID = 985647;

    private static AppLockerService instance;

    public static AppLockerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAppLockerForegroundEnabled", false)) {
            runAsForeground();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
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
}
