package com.brabelix.tagvault.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Long-running service for the call logs of hidden contacts. getInstance() is null while it is not
 * running.
 */
public class CallLogMonitorService extends Service {

    private static CallLogMonitorService instance;

    public static CallLogMonitorService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
}
