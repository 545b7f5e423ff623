package com.brabelix.tagvault.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the runtime permissions of one feature and runs a callback once they are granted.
 * The host activity must pass every permission result to onRequestPermissionsResult of each
 * helper it holds; a helper answers only results of its own request code.
 */
public class PermissionHelper {

    public enum PermissionType {
        STORAGE, CALL, CONTACT, CAMERA
    }

    public interface PermissionAffirmativeCallback {
        void onPermissionConfirmed();
    }

    private static final int CALL_PERMISSION = 124;
    private static final int CONTACT_PERMISSION = 125;
    private static final int CAMERA_PERMISSION = 126;

    private final int requestCode;
    private final PermissionAffirmativeCallback callback;

    private PermissionHelper(int requestCode, PermissionAffirmativeCallback callback) {
        this.requestCode = requestCode;
        this.callback = callback;
    }

    /**
     * Calls back at once when the permissions of the type are already granted, otherwise asks the
     * user for them through the activity.
     */
    public static PermissionHelper permissionHelper(PermissionType type, Activity activity, PermissionAffirmativeCallback callback) {
        PermissionHelper helper = new PermissionHelper(getRequestCode(type), callback);
        String[] permissions = getPermissions(type);

        boolean isGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }

        if (isGranted) {
            callback.onPermissionConfirmed();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, helper.requestCode);
        }
        return helper;
    }

    /**
     * Calls back when the result belongs to this helper's request and every permission was granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || grantResults.length == 0) {
            return;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onPermissionConfirmed();
    }

    private static int getRequestCode(PermissionType type) {
        switch (type) {
            case CALL:
                return CALL_PERMISSION;
            case CONTACT:
                return CONTACT_PERMISSION;
            case CAMERA:
                return CAMERA_PERMISSION;
            default:
                return MainUtility.STORAGE_PERMISSION;
        }
    }

    /**
     * CONTACT includes the call log, which is copied, deleted and restored along with hidden
     * contacts; CALL is for dialling a contact and for receiving the dialled access code.
     */
    private static String[] getPermissions(PermissionType type) {
        switch (type) {
            case CALL:
                return new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS};
            case CONTACT:
                return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            default:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }
}
