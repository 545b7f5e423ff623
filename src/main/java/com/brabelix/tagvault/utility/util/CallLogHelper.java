package com.brabelix.tagvault.utility.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;

import com.brabelix.tagvault.model.contacts.CallLogsModel;

/**
 * Reads and writes the phone's call log (CallLog.Calls).
 */
public class CallLogHelper {

    /**
     * Every call of the phone's call log with its number, date, type and duration, newest first.
     */
    public static Cursor getAllCallLogs(ContentResolver contentResolver) {
        String[] projection = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION
        };
        return contentResolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
    }

    /**
     * Writes a stored call back to the phone's call log, marked as new. The model holds the date
     * in epoch milliseconds, the duration in seconds and the CallLog.Calls type number as text.
     */
    public static void insertCallLog(ContentResolver contentResolver, CallLogsModel callLogsModel) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, callLogsModel.getContactNumber());
        values.put(CallLog.Calls.DATE, Long.parseLong(callLogsModel.getDate()));
        values.put(CallLog.Calls.DURATION, Long.parseLong(callLogsModel.getCallDuration()));
        values.put(CallLog.Calls.TYPE, Integer.parseInt(callLogsModel.getCallType()));
        values.put(CallLog.Calls.NEW, 1);
        contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }
}
