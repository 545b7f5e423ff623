package com.brabelix.tagvault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.utility.MainUtility;

/**
 * Receives outgoing calls. When the dialled number is the "accessCode" stored by the app icon
 * settings (the way into the app once its icon is hidden), the call is cancelled and the vault's
 * first lock screen is opened instead.
 */
public class DialCodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        String accessCode = PreferenceManager.getDefaultSharedPreferences(context).getString("accessCode", null);
        if (number == null || !number.equals(accessCode)) {
            return;
        }
        // No number left to call: the call is not placed.
        setResultData(null);
        Intent lockIntent;
        try {
            lockIntent = new Intent(context, Class.forName(MainUtility.getLockActivityToLaunch(context, 0)));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            lockIntent = new Intent(context, DashboardActivity.class);
        }
        context.startActivity(lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
