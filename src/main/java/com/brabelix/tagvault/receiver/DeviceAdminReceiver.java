package com.brabelix.tagvault.receiver;

/**
 * Device admin component of the app, activated from the settings screen. While it is active the
 * app cannot be uninstalled until the admin is removed. Its policies are in res/xml/device_admin.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
