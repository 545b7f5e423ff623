package com.brabelix.tagvault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brabelix.tagvault.service.CallLogMonitorService;

/**
 * Target of the repeating call log alarm: starts the call log monitor service again when it is not
 * running.
 */
public class CallLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CallLogMonitorService.getInstance() == null) {
            context.startService(new Intent(context, CallLogMonitorService.class));
        }
    }
}
