/*
 * Presents the settings menu, where each row opens another settings screen, toggles device
 * administration, opens the password recovery email dialog, opens the premium screen, or shows the
 * stored reference key. Device-admin state is read from DevicePolicyManager at creation and
 * cleared directly when the admin is removed. When the admin is added, the state is read again in
 * activityResult after the system activation screen returns. Each update is mirrored into the
 * isDeviceAdminEnable preference. The secure-hide row toggles device admin only in premium mode;
 * otherwise it shows a purchase prompt.
 */
package com.brabelix.tagvault.activity.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintDrawable;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.PremiumFeatureActivity;
import com.brabelix.tagvault.receiver.DeviceAdminReceiver;
import com.brabelix.tagvault.utility.MainUtility;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the system device-admin activation screen, checked in activityResult.
     */
    private static final int DEVICE_ADMIN_REQ = 0x04;
    private LinearLayout llPasswordSettings;
    private LinearLayout llSettingsAppIconSettings;
    private LinearLayout llSettingsFakePassword;
    private LinearLayout llSettingLockSecureHideSecrets;
    private LinearLayout llAppLockerSettings;
    private LinearLayout llSettingsPasswordRecovery;
    private LinearLayout llSettingsReferenceKey;
    private LinearLayout llSettingRemoveAds;
    private Toolbar toolbarSetting;

    /* Start Device admin related variables */
    private DevicePolicyManager mDPM;
    private ComponentName mDeviceAdminSample;
    private boolean isDeviceAdminActive;
    private SharedPreferences appPrefs;

    /* End Device admin related variables */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Runs before appPrefs is assigned, so the first isDeviceAdminActive value is cached but
        // not written to preferences. Only later changes in enableDeviceAdmin and activityResult
        // store it.
        initializeDeviceAdmin();
        // Get shared preference reference
        appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Get widget references
        getWidgetReferences();
        // Bind event handler to widget
        bindEventHandler();
        // Set up action bar
        setupActionbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);


        MenuItem actionHome = menu.findItem(R.id.actionHome);
        actionHome.setIcon(new PrintDrawable.Builder(this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size).build());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.actionHome:
                MainUtility.goToHome(SettingActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }

    private void getWidgetReferences() {
        toolbarSetting = (Toolbar) findViewById(R.id.toolbarSetting);
        llPasswordSettings = (LinearLayout) findViewById(R.id.llPasswordSettings);
        llAppLockerSettings = (LinearLayout) findViewById(R.id.llAppLockerSettings);
        llSettingsAppIconSettings = (LinearLayout) findViewById(R.id.llSettingsAppIconSettings);
        llSettingsFakePassword = (LinearLayout) findViewById(R.id.llSettingsFakePassword);
        llSettingLockSecureHideSecrets = (LinearLayout) findViewById(R.id.llSettingLockSecureHideSecrets);
        llSettingsPasswordRecovery = (LinearLayout) findViewById(R.id.llSettingsPasswordRecovery);
        llSettingsReferenceKey = (LinearLayout) findViewById(R.id.llSettingsReferenceKey);
        llSettingRemoveAds = (LinearLayout) findViewById(R.id.llSettingRemoveAds);
    }

    private void bindEventHandler() {
        llPasswordSettings.setOnClickListener(this);
        llAppLockerSettings.setOnClickListener(this);
        llSettingsAppIconSettings.setOnClickListener(this);
        llSettingsFakePassword.setOnClickListener(this);
        llSettingLockSecureHideSecrets.setOnClickListener(this);
        llSettingsPasswordRecovery.setOnClickListener(this);
        llSettingsReferenceKey.setOnClickListener(this);
        llSettingRemoveAds.setOnClickListener(this);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarSetting);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action. The secure-hide row checks isPremiumVersion before
        // touching device admin, and the other rows act without that check.
        switch (v.getId()) {
            case R.id.llPasswordSettings:
                startActivity(new Intent(this, LockSettingsActivity.class));
                break;
            case R.id.llAppLockerSettings:
                startActivity(new Intent(this, AppLockerSettingsActivity.class));
                break;
            case R.id.llSettingsAppIconSettings:
                startActivity(new Intent(this, AppIconSettingsActivity.class));
                break;
            case R.id.llSettingsFakePassword:
                startActivity(new Intent(this, FakePasswordSettingActivity.class));
                break;
            case R.id.llSettingLockSecureHideSecrets:
                if (isPremiumVersion) {
                    enableDeviceAdmin();
                    Log.d("SettingActivity", "SecureHideSecrets");
                } else {
                    MainUtility.showInAppPurchaseAlertDialog(SettingActivity.this, getString(R.string.upgrade_message));
                }
                break;
            case R.id.llSettingsPasswordRecovery:
                MainUtility.openPasswordRecoveryEmailDialog(this);
                break;
            case R.id.llSettingsReferenceKey:
                onReferenceKey();
                break;
            case R.id.llSettingRemoveAds:
                startActivity(new Intent(this, PremiumFeatureActivity.class));
                break;
        }
    }

    /* Start Secure hide secret related methods */

    /**
     * Initializing device admin components to manage different policies
     */
    private void initializeDeviceAdmin() {
        // Initiate DevicePolicyManager.
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Set DeviceAdminDemo Receiver for active the component with different option
        mDeviceAdminSample = new ComponentName(this, DeviceAdminReceiver.class);
        // Check about the status of admin
        isDeviceAdminActive = mDPM.isAdminActive(mDeviceAdminSample);
    }

    /**
     * Toggle device admin: remove it when active, otherwise request activation
     */
    private void enableDeviceAdmin() {
        // Check for the Admin Status
        if (mDPM.isAdminActive(mDeviceAdminSample)) {
            // No activity is started on this path, so the cached flag and the preference are
            // cleared here directly instead of in activityResult.
            mDPM.removeActiveAdmin(mDeviceAdminSample);
            isDeviceAdminActive = false;
            updateDeviceAdminStatus();
            appPrefs.edit().putBoolean("isDeviceAdminEnable", false).apply();
        } else {
            Log.d("SettingActivity", "EnableDeviceAdmin");
            // Activation needs the user's consent on the system screen, so the preference is
            // written only when activityResult reads the resulting state back.
            Intent activateDeviceAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            // ask for the permission of activating device administration
            activateDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
            // Add optional explanation
            activateDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation));
            startActivityForResult(activateDeviceAdminIntent, DEVICE_ADMIN_REQ);
        }
    }

    private void updateDeviceAdminStatus() {
    }

    /* End Secure hide secret related methods */

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DEVICE_ADMIN_REQ) {
            // The result code is ignored. Querying DevicePolicyManager again gives the actual
            // state whether the user accepted or cancelled, and the cached flag and preference
            // both follow it.
            isDeviceAdminActive = mDPM.isAdminActive(mDeviceAdminSample);
            updateDeviceAdminStatus();
            appPrefs.edit().putBoolean("isDeviceAdminEnable", isDeviceAdminActive).apply();
        }

    }

    @Override
    public void onActivityResume() {
        return;
    }

    @Override
    public void onActivityStart() {
        return;
    }

    /**
     * Builds a two-button dialog titled with the stored reference key, or with a fallback text
     * when none is saved. The positive button passes "Query_" plus the key to MainUtility.share,
     * and the negative button only runs the default handling.
     */
    private void onReferenceKey() {
        final SimpleDialog.Builder simpleDialogBuilder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // The styling is applied after the base build, so it replaces the defaults set
                // there.
                super.onBuildDone(dialog);
                //By default, button text color is same with toolbar color. If you want to change the color
                dialog.actionTextColor(R.color.colorPrimary);
                //If you want to change layout params
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }

            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                MainUtility.share(getString(R.string.app_name), SettingActivity.this, "support@tagvault.example", "Query_" + appPrefs.getString("referenceKey", "not available.. pls try again later"));
            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // The key lookup uses different fallbacks here and in the positive action, so a missing
        // key shows one text in the title and sends another.
        simpleDialogBuilder.message(getString(R.string.reference_key_description)).title(appPrefs.getString("referenceKey", "Key unavailable")).positiveAction(getString(R.string.contact_us)).negativeAction(getString(R.string.cancel));
        // Wrapping the builder in a DialogFragment lets the support fragment manager show the
        // dialog, which is added with no tag.
        DialogFragment fragment = DialogFragment.newInstance(simpleDialogBuilder);
        fragment.show(getSupportFragmentManager(), null);
    }
}
