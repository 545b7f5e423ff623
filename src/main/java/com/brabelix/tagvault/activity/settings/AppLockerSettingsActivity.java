/*
 * Shows the app locker's main settings: one checkbox turns the locker service on or off, another
 * asks a running service to stay in the foreground, and a row opens the lock-type screen. Both
 * checkboxes are backed by flags in the default SharedPreferences. Their change listeners write
 * the flag, update the summary text and act on the service, and row taps only toggle a checkbox,
 * so they reach the same listener. onCreate loads preferences before setInitialData, which needs
 * them, and binds the listeners before it, so restoring the stored state can fire a listener too.
 */
package com.brabelix.tagvault.activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.service.AppLockerService;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;

public class AppLockerSettingsActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolBarAppLockerSettings;

    private CheckBox chbAppLockerEnableDisable;
    private CheckBox chbAppLockerForegroundNotification;

    private CustomTextViewRobotoLight tvAppLockerEnableText;
    private CustomTextViewRobotoLight tvAppLockerForeGroundEnableText;

    private LinearLayout llAppLockerSettingsLockSettings;
    private LinearLayout llAppLockerEnableDisable;
    private LinearLayout llAppLockerForeGroundEnableDisable;

    private SharedPreferences appPrefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_locker_settings);

        appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        getWidgetReferences();
        bindWidgetsWithEvents();
        setInitialData();
        setupActionbar();
    }

    private void setInitialData() {
        // The locker counts as on unless the flag was stored false, and the service is started or
        // stopped to match the flag each time the screen opens. If the layout's initial checkbox
        // state differs from the flag, setChecked also fires onAppLockerEnableDisable, which
        // writes the same value back and repeats the service call.
        chbAppLockerEnableDisable.setChecked(appPrefs.getBoolean("isAppLockerEnabled", true));
        if (chbAppLockerEnableDisable.isChecked()) {
            MainUtility.startAppLockerService(AppLockerSettingsActivity.this);
            tvAppLockerEnableText.setText(getString(R.string.app_locker_is_on));
        } else {
            MainUtility.stopAppLockerService(AppLockerSettingsActivity.this);
            tvAppLockerEnableText.setText(getString(R.string.app_locker_is_off));
        }

        // Foreground mode defaults to off. The service is told to change mode only when
        // getInstance returns an instance; otherwise only the checkbox and summary text reflect
        // the flag.
        chbAppLockerForegroundNotification.setChecked(appPrefs.getBoolean("isAppLockerForegroundEnabled", false));
        if (chbAppLockerForegroundNotification.isChecked()) {
            if (AppLockerService.getInstance() != null){
                AppLockerService.getInstance().runAsForeground();
            }
            tvAppLockerForeGroundEnableText.setText(getString(R.string.app_locker_foreground_on_summary));
        } else {
            if (AppLockerService.getInstance() != null){
                AppLockerService.getInstance().stopAsForeground();
            }
            tvAppLockerForeGroundEnableText.setText(getString(R.string.app_locker_foreground_off_summary));
        }
    }

    private void getWidgetReferences() {
        toolBarAppLockerSettings = (Toolbar) findViewById(R.id.toolBarAppLockerSettings);
        chbAppLockerEnableDisable = (CheckBox) findViewById(R.id.chbAppLockerEnableDisable);
        chbAppLockerForegroundNotification = (CheckBox) findViewById(R.id.chbAppLockerForegroundNotification);
        tvAppLockerEnableText = (CustomTextViewRobotoLight) findViewById(R.id.tvAppLockerEnableText);
        tvAppLockerForeGroundEnableText = (CustomTextViewRobotoLight) findViewById(R.id.tvAppLockerForeGroundEnableText);
        llAppLockerSettingsLockSettings = (LinearLayout) findViewById(R.id.llAppLockerSettingsLockSettings);
        llAppLockerEnableDisable = (LinearLayout) findViewById(R.id.llAppLockerEnableDisable);
        llAppLockerForeGroundEnableDisable = (LinearLayout) findViewById(R.id.llAppLockerForeGroundEnableDisable);
    }

    private void bindWidgetsWithEvents() {
        llAppLockerSettingsLockSettings.setOnClickListener(this);
        llAppLockerEnableDisable.setOnClickListener(this);
        llAppLockerForeGroundEnableDisable.setOnClickListener(this);

        // These listeners run on every checked change, whether it comes from a tap on the box, a
        // row tap in onClick or setChecked in setInitialData.
        chbAppLockerEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAppLockerEnableDisable(isChecked);
            }
        });

        chbAppLockerForegroundNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAppLockerForeGroundEnableDisable(isChecked);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem actionHome = menu.findItem(R.id.actionHome);
        actionHome.setIcon(new PrintDrawable.Builder(AppLockerSettingsActivity.this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandlerDone;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isHandlerDone = true;
                break;
            case R.id.actionHome:
                MainUtility.goToHome(AppLockerSettingsActivity.this);
                isHandlerDone = true;
                break;
            default:
                isHandlerDone = super.onOptionsItemSelected(item);
                break;
        }
        return isHandlerDone;
    }

    private void setupActionbar() {
        setSupportActionBar(toolBarAppLockerSettings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Nothing here is started for a result, so results are ignored.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // NOT NECESSARY
    }

    @Override
    public void onActivityResume() {
        // NOT NECESSARY
    }

    @Override
    public void onActivityStart() {
        // NOT NECESSARY
    }

    @Override
    public void onClick(View v) {
        // Row taps only invert the checkbox, and the checkbox listener does the saving and the
        // service work.
        switch (v.getId()) {
            case R.id.llAppLockerEnableDisable:
                chbAppLockerEnableDisable.setChecked(!chbAppLockerEnableDisable.isChecked());
                break;
            case R.id.llAppLockerForeGroundEnableDisable:
                chbAppLockerForegroundNotification.setChecked(!chbAppLockerForegroundNotification.isChecked());
                break;
            case R.id.llAppLockerSettingsLockSettings:
                onLockSettings();
                break;
        }
    }

    /**
     * Saves the flag, updates the summary line, and then starts or stops the service through
     * MainUtility.
     */
    private void onAppLockerEnableDisable(boolean isChecked) {
        if (isChecked) {
            appPrefs.edit().putBoolean("isAppLockerEnabled", true).apply();
            tvAppLockerEnableText.setText(getString(R.string.app_locker_is_on));
            MainUtility.startAppLockerService(AppLockerSettingsActivity.this);
        } else {
            appPrefs.edit().putBoolean("isAppLockerEnabled", false).apply();
            tvAppLockerEnableText.setText(getString(R.string.app_locker_is_off));
            MainUtility.stopAppLockerService(AppLockerSettingsActivity.this);
        }
    }

    /**
     * When getInstance returns null, only the flag and summary text change, and the service is
     * left as it is.
     */
    private void onAppLockerForeGroundEnableDisable(boolean isChecked) {
        if (isChecked) {
            appPrefs.edit().putBoolean("isAppLockerForegroundEnabled", true).apply();
            tvAppLockerForeGroundEnableText.setText(getString(R.string.app_locker_foreground_on_summary));
            if (AppLockerService.getInstance() != null){
                AppLockerService.getInstance().runAsForeground();
            }
        } else {
            appPrefs.edit().putBoolean("isAppLockerForegroundEnabled", false).apply();
            tvAppLockerForeGroundEnableText.setText(getString(R.string.app_locker_foreground_off_summary));
            if (AppLockerService.getInstance() != null){
                AppLockerService.getInstance().stopAsForeground();
            }
        }
    }

    /**
     * Opened without the isFromAppLocker extra, so that screen stays open after a lock is set.
     */
    private void onLockSettings() {
        startActivity(new Intent(this, AppLockerLockSettingsActivity.class));
    }
}
