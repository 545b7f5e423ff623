package com.brabelix.tagvault.service;

import android.Manifest;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.utility.util.CallLogHelper;

import java.util.ArrayList;

/**
 * Long-running service that keeps the calls of hidden contacts out of the phone's call log: on
 * start and on every change of the log, each new call to or from a hidden number is copied into
 * the calllog table (under the hidden contact's stored number and name) and deleted from the
 * phone's log. Calls already in the log when the monitor first looked are left to the hide
 * dialog's choice. getInstance() is null while it is not running.
 */
public class CallLogMonitorService extends Service {

    private static final String TAG = CallLogMonitorService.class.getSimpleName();
    private static CallLogMonitorService instance;

    private ContentObserver callLogObserver;

    public static CallLogMonitorService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        callLogObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                moveHiddenCallLogs();
            }
        };
        getContentResolver().registerContentObserver(Calls.CONTENT_URI, true, callLogObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        moveHiddenCallLogs();
        return START_STICKY;
    }

    /**
     * Moves the phone's calls of hidden numbers dated after the newest call seen by the last scan
     * (pref "callLogMonitorLastDate"; the first scan only takes note of the log) into the vault. A
     * call already stored (same number and date) is not stored twice. Needs the call log
     * permissions; without them nothing moves.
     */
    private void moveHiddenCallLogs() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastDate = appPrefs.getLong("callLogMonitorLastDate", -1);
        long newestDate = Math.max(lastDate, 0);
        ContentResolver contentResolver = getContentResolver();
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        ArrayList<String[]> movedCalls = new ArrayList<>();
        Cursor curLog = CallLogHelper.getAllCallLogs(contentResolver);
        while (curLog != null && curLog.moveToNext()) {
            long date = curLog.getLong(curLog.getColumnIndex(Calls.DATE));
            newestDate = Math.max(newestDate, date);
            if (lastDate < 0 || date <= lastDate) {
                continue;
            }
            String callNumber = curLog.getString(curLog.getColumnIndex(Calls.NUMBER));
            String contactNumber = callNumber == null ? null : databaseHandler.isItHiddenContact(callNumber);
            if (contactNumber == null) {
                continue;
            }
            String callDate = curLog.getString(curLog.getColumnIndex(Calls.DATE));
            if (!databaseHandler.isCallLogExist(contactNumber, callDate)) {
                String contactName = databaseHandler.getContactNameFromContactNumber(contactNumber);
                ContentValues cv = new ContentValues();
                cv.put("number", contactNumber);
                cv.put("contactName", contactName == null ? contactNumber : contactName);
                cv.put("date", callDate);
                cv.put("calltype", curLog.getString(curLog.getColumnIndex(Calls.TYPE)));
                cv.put("duration", curLog.getString(curLog.getColumnIndex(Calls.DURATION)));
                databaseHandler.insertRecord("calllog", cv);
            }
            movedCalls.add(new String[]{callNumber, callDate});
        }
        if (curLog != null) {
            curLog.close();
        }
        databaseHandler.close();
        appPrefs.edit().putLong("callLogMonitorLastDate", newestDate).apply();
        // Deleted after the scan, each by its number as the phone's log stores it and its date, so
        // older calls of the number that were kept in the phone stay.
        for (String[] call : movedCalls) {
            contentResolver.delete(Calls.CONTENT_URI, Calls.NUMBER + "=? AND " + Calls.DATE + "=?", call);
        }
        Log.d(TAG, "Hidden call logs moved " + movedCalls.size());
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(callLogObserver);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
