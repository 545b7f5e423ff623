package com.brabelix.tagvault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brabelix.tagvault.service.AppLockerService;

/**
 * Target of the repeating app locker alarm: starts the app locker service again when it is enabled
 * and not running.
 */
public class AppLockerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAppLockerEnabled", true)
                && AppLockerService.getInstance() == null) {
            context.startService(new Intent(context, AppLockerService.class));
        }
    }
}
