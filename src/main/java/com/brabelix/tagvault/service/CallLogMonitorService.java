package com.brabelix.tagvault.service;

import android.Manifest;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog.Calls;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.utility.util.CallLogHelper;
import com.brabelix.tagvault.utility.util.ContactUtility;

import java.util.HashSet;

/**
 * Long-running service that keeps the calls of hidden contacts out of the phone's call log: on
 * start and on every change of the log, each call to or from a hidden number is copied into the
 * calllog table (under the hidden contact's stored number and name) and deleted from the phone's
 * log. getInstance() is null while it is not running.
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
     * Moves the phone's calls of hidden numbers into the vault. A call already stored (same number
     * and date) is not stored twice. Needs the call log permissions; without them nothing moves.
     */
    private void moveHiddenCallLogs() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ContentResolver contentResolver = getContentResolver();
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        HashSet<String> callNumbers = new HashSet<>();
        Cursor curLog = CallLogHelper.getAllCallLogs(contentResolver);
        while (curLog != null && curLog.moveToNext()) {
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
            callNumbers.add(callNumber);
        }
        if (curLog != null) {
            curLog.close();
        }
        databaseHandler.close();
        // Deleted after the scan, by the number as the phone's log stores it.
        for (String callNumber : callNumbers) {
            ContactUtility.deleteFromCallLogs(this, contentResolver, callNumber);
        }
        Log.d(TAG, "Hidden call logs moved " + callNumbers.size());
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
