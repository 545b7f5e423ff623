/*
 * Shows a settings screen with three rows (password, PIN and pattern), each holding a label and a
 * Switch, whose availability mirrors the real lock preferences in the default SharedPreferences.
 * onCreate looks up the widgets, registers the rows as click targets, installs the toolbar, then
 * applies two passes: setInitialValues enables or disables each row, and setInitialData sets each
 * switch's checked state. In onClick, premium users can flip a row's switch. Non-premium users get
 * an upgrade toast instead. Toggles change only the switch widget, and this class writes no
 * preference.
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
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintDrawable;
import com.rey.material.widget.Switch;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;

public class FakePasswordSettingActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbarFakePasswordSettings;
    private SharedPreferences appPrefs;
    private LinearLayout llFakePasswordSettingsPasswordLock, llFakePasswordSettingsPinLock, llFakePasswordSettingsPatternLock;
    private Switch switchFakePasswordSettingsPasswordLock, switchFakePasswordSettingsPinLock, switchFakePasswordSettingsPatternLock;
    private CustomTextViewRobotoLight tvFakePasswordSettingsPasswordLock, tvFakePasswordSettingsPinLock, tvFakePasswordSettingsPatternLock;
    /**
     * Lock-type codes with the same values LockSettingsActivity uses as request codes.
     */
    public static final int PASSWORD_LOCK = 0;
    public static final int PIN_LOCK = 1;
    public static final int PATTERN_LOCK = 2;

    /**
     * This screen starts no activity for a result, so the hook has nothing to handle.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_password_settings);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Widget lookup must come first, because every later step dereferences the view fields.
        // setInitialValues runs before setInitialData so that the non-premium disabling in
        // setInitialData is applied last and wins.
        getWidgetReferences();
        bindEventHandler();
        setupActionbar();
        setInitialValues();
        setInitialData();
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStart() {

    }

    /**
     * A row click and its switch id share one case. Each branch inverts that lock's switch without
     * animation, and only when the inherited isPremiumVersion flag is true.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llFakePasswordSettingsPasswordLock:
            case R.id.switchFakePasswordSettingsPasswordLock:

                // For example, a non-premium user tapping the PIN row leaves the switch as it was
                // and only sees the toast.
                if (isPremiumVersion) {
                    switchFakePasswordSettingsPasswordLock.setCheckedImmediately(!switchFakePasswordSettingsPasswordLock.isChecked());

                } else {
                    MainUtility.showToast(this, "upgrade to premium version");
                }

                break;

            case R.id.llFakePasswordSettingsPinLock:
            case R.id.switchFakePasswordSettingsPinLock:

                if (isPremiumVersion) {
                    switchFakePasswordSettingsPinLock.setCheckedImmediately(!switchFakePasswordSettingsPinLock.isChecked());

                } else {
                    MainUtility.showToast(this, "upgrade to premium version");
                }
                break;

            case R.id.llFakePasswordSettingsPatternLock:
            case R.id.switchFakePasswordSettingsPatternLock:

                if (isPremiumVersion) {
                    switchFakePasswordSettingsPatternLock.setCheckedImmediately(!switchFakePasswordSettingsPatternLock.isChecked());

                } else {
                    MainUtility.showToast(this, "upgrade to premium version");
                }

                break;
        }

    }

    /**
     * Inflates the shared main menu and replaces the home action's icon with a white font-glyph
     * drawable built from the icon_home string, sized by ab_icon_size.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem actionHome = menu.findItem(R.id.actionHome);
        actionHome.setIcon(new PrintDrawable.Builder(FakePasswordSettingActivity.this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other item's result comes from the
        // superclass.
        boolean processItem = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.actionHome:
                MainUtility.goToHome(this);
                break;

            default:
                processItem = super.onOptionsItemSelected(item);
                break;

        }
        return processItem;
    }

    /**
     * Relies on getWidgetReferences having already found the toolbar. The null check covers a
     * theme that supplies no support action bar.
     */
    private void setupActionbar() {
        setSupportActionBar(toolbarFakePasswordSettings);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getWidgetReferences() {
        toolbarFakePasswordSettings = (Toolbar) findViewById(R.id.toolbarFakePasswordSettings);

        llFakePasswordSettingsPasswordLock = (LinearLayout) findViewById(R.id.llFakePasswordSettingsPasswordLock);
        llFakePasswordSettingsPinLock = (LinearLayout) findViewById(R.id.llFakePasswordSettingsPinLock);
        llFakePasswordSettingsPatternLock = (LinearLayout) findViewById(R.id.llFakePasswordSettingsPatternLock);


        switchFakePasswordSettingsPasswordLock = (Switch) findViewById(R.id.switchFakePasswordSettingsPasswordLock);
        switchFakePasswordSettingsPinLock = (Switch) findViewById(R.id.switchFakePasswordSettingsPinLock);
        switchFakePasswordSettingsPatternLock = (Switch) findViewById(R.id.switchFakePasswordSettingsPatternLock);

        tvFakePasswordSettingsPasswordLock = (CustomTextViewRobotoLight) findViewById(R.id.tvFakePasswordSettingsPasswordLock);
        tvFakePasswordSettingsPinLock = (CustomTextViewRobotoLight) findViewById(R.id.tvFakePasswordSettingsPinLock);
        tvFakePasswordSettingsPatternLock = (CustomTextViewRobotoLight) findViewById(R.id.tvFakePasswordSettingsPatternLock);

    }

    /**
     * Only the three rows are registered here.
     */
    private void bindEventHandler() {
        llFakePasswordSettingsPasswordLock.setOnClickListener(this);
        llFakePasswordSettingsPinLock.setOnClickListener(this);
        llFakePasswordSettingsPatternLock.setOnClickListener(this);
    }

    /**
     * Each real lock's preference decides whether its row, label and switch are all enabled. A
     * missing key reads as false, so on a fresh install all three rows start disabled.
     */
    private void setInitialValues() {
        if (appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            llFakePasswordSettingsPasswordLock.setEnabled(true);
            tvFakePasswordSettingsPasswordLock.setEnabled(true);
            switchFakePasswordSettingsPasswordLock.setEnabled(true);

        } else {
            llFakePasswordSettingsPasswordLock.setEnabled(false);
            tvFakePasswordSettingsPasswordLock.setEnabled(false);
            switchFakePasswordSettingsPasswordLock.setEnabled(false);
        }

        if (appPrefs.getBoolean("isPinLockEnabled", false)) {
            llFakePasswordSettingsPinLock.setEnabled(true);
            tvFakePasswordSettingsPinLock.setEnabled(true);
            switchFakePasswordSettingsPinLock.setEnabled(true);

        } else {
            llFakePasswordSettingsPinLock.setEnabled(false);
            tvFakePasswordSettingsPinLock.setEnabled(false);
            switchFakePasswordSettingsPinLock.setEnabled(false);
        }

        if (appPrefs.getBoolean("isPatternLockEnabled", false)) {
            llFakePasswordSettingsPatternLock.setEnabled(true);
            tvFakePasswordSettingsPatternLock.setEnabled(true);
            switchFakePasswordSettingsPatternLock.setEnabled(true);

        } else {
            llFakePasswordSettingsPatternLock.setEnabled(false);
            tvFakePasswordSettingsPatternLock.setEnabled(false);
            switchFakePasswordSettingsPatternLock.setEnabled(false);
        }

    }

    /**
     * Checks each switch to match its real lock preference. For a non-premium user, an enabled
     * lock's switch is also disabled, so it shows as on but cannot be interacted with.
     */
    private void setInitialData() {
        if (appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            switchFakePasswordSettingsPasswordLock.setChecked(true);
            if(!isPremiumVersion){
                switchFakePasswordSettingsPasswordLock.setEnabled(false);
            }
        } else {
            switchFakePasswordSettingsPasswordLock.setChecked(false);
        }

        if (appPrefs.getBoolean("isPinLockEnabled", false)) {
            switchFakePasswordSettingsPinLock.setChecked(true);
            if(!isPremiumVersion){
                switchFakePasswordSettingsPinLock.setEnabled(false);
            }
        } else {
            switchFakePasswordSettingsPinLock.setChecked(false);
        }

        if (appPrefs.getBoolean("isPatternLockEnabled", false)) {
            switchFakePasswordSettingsPatternLock.setChecked(true);
            if(!isPremiumVersion){
                switchFakePasswordSettingsPatternLock.setEnabled(false);
            }
        } else {
            switchFakePasswordSettingsPatternLock.setChecked(false);
        }
    }
}
