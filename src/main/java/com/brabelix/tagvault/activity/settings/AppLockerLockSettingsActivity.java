/*
 * Lets the user choose which of three locks (password, PIN or pattern) guards the app locker,
 * showing each as a row with a switch backed by flags in the default SharedPreferences. A tap on a
 * row or a switch goes to onClick, which refuses if that lock's flag is already set and otherwise
 * flips the switch and opens the matching setup screen for a result. activityResult then clears
 * the other two switches on success, storing the pattern itself for the pattern lock, or flips the
 * switch back on cancel. setInitialData sets the switches from the stored flags, so the views must
 * be found before preferences are read.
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
import com.brabelix.tagvault.activity.lockpattern.LockPatternActivity;
import com.brabelix.tagvault.activity.locks.AppLockerPasswordLockActivity;
import com.brabelix.tagvault.activity.locks.AppLockerPinLockActivity;
import com.brabelix.tagvault.utility.MainUtility;

public class AppLockerLockSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; activityResult switches on them to tell
     * which setup screen answered, so the three must stay distinct.
     */
    private final static int APP_LOCKER_PASSWORD_LOCK = 0;
    private final static int APP_LOCKER_PIN_LOCK = 1;
    private final static int APP_LOCKER_PATTERN_LOCK = 2;

    private Toolbar toolbarAppLockerLockSettings;

    private LinearLayout cvAppLockerLockSettingsPasswordLock;
    private LinearLayout cvAppLockerLockSettingsPinLock;
    private LinearLayout cvAppLockerLockSettingsPatternLock;

    private Switch switchAppLockerPasswordLock;
    private Switch switchAppLockerPatternLock;
    private Switch switchAppLockerPinLock;

    private SharedPreferences appPrefs;

    /**
     * True only when the screen was launched with the isFromAppLocker extra set to true; then a
     * successful lock setup closes this screen instead of leaving the user on it.
     */
    private boolean isFromAppLocker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_locker_lock_settings);

        getWidgetReferences();
        bindWidgetsWithEvents();
        setupActionbar();
        // setInitialData reads the switch fields, so it has to run after getWidgetReferences.
        setInitialData();

        // Without the extra the field keeps its default of false.
        if (getIntent().hasExtra("isFromAppLocker")) {
            isFromAppLocker = getIntent().getBooleanExtra("isFromAppLocker", false);
        }

        appPrefs = PreferenceManager.getDefaultSharedPreferences(AppLockerLockSettingsActivity.this);
    }

    /**
     * Checks the flags in the order pattern, password, PIN and checks only the first switch whose
     * flag is true. For example, with pattern and password both true, only the pattern switch
     * shows on. With no flag set, every switch stays as the layout left it.
     */
    private void setInitialData() {
        appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (appPrefs.getBoolean("isAppLockerPatternLockEnable", false)) {
            switchAppLockerPatternLock.setChecked(true);
        } else if (appPrefs.getBoolean("isAppLockerPasswordLockEnable", false)) {
            switchAppLockerPasswordLock.setChecked(true);
        } else if (appPrefs.getBoolean("isAppLockerPiLocknEnable", false)) {
            switchAppLockerPinLock.setChecked(true);
        }
    }

    private void getWidgetReferences() {
        toolbarAppLockerLockSettings = (Toolbar) findViewById(R.id.toolbarAppLockerLockSettings);
        cvAppLockerLockSettingsPasswordLock = (LinearLayout) findViewById(R.id.cvAppLockerLockSettingsPasswordLock);
        cvAppLockerLockSettingsPinLock = (LinearLayout) findViewById(R.id.cvAppLockerLockSettingsPinLock);
        cvAppLockerLockSettingsPatternLock = (LinearLayout) findViewById(R.id.cvAppLockerLockSettingsPatternLock);
        switchAppLockerPasswordLock = (Switch) findViewById(R.id.switchAppLockerPasswordLock);
        switchAppLockerPatternLock = (Switch) findViewById(R.id.switchAppLockerPatternLock);
        switchAppLockerPinLock = (Switch) findViewById(R.id.switchAppLockerPinLock);
    }

    /**
     * Rows and switches share the one onClick handler, so a tap on either takes the same path.
     */
    private void bindWidgetsWithEvents() {
        cvAppLockerLockSettingsPasswordLock.setOnClickListener(this);
        cvAppLockerLockSettingsPinLock.setOnClickListener(this);
        cvAppLockerLockSettingsPatternLock.setOnClickListener(this);
        switchAppLockerPasswordLock.setOnClickListener(this);
        switchAppLockerPinLock.setOnClickListener(this);
        switchAppLockerPatternLock.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem actionHome = menu.findItem(R.id.actionHome);
        // Replaces the menu item's icon with one drawn from an icon-font string resource, coloured
        // white and sized for the action bar.
        actionHome.setIcon(new PrintDrawable.Builder(AppLockerLockSettingsActivity.this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandlerDone;
        // The toolbar's up arrow (android.R.id.home, enabled in setupActionbar) just closes this
        // screen, actionHome goes to the app's home through MainUtility, and any other item falls
        // to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isHandlerDone = true;
                break;
            case R.id.actionHome:
                MainUtility.goToHome(AppLockerLockSettingsActivity.this);
                isHandlerDone = true;
                break;
            default:
                isHandlerDone = super.onOptionsItemSelected(item);
                break;
        }
        return isHandlerDone;
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarAppLockerLockSettings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // On success the other two switches are cleared, so only the chosen lock's switch stays as
        // onClick left it. Of the three cases, only the pattern case writes preferences here,
        // through onPatternLockResult.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case APP_LOCKER_PASSWORD_LOCK:
                    switchAppLockerPatternLock.setChecked(false);
                    switchAppLockerPinLock.setChecked(false);
                    break;
                case APP_LOCKER_PIN_LOCK:
                    switchAppLockerPasswordLock.setChecked(false);
                    switchAppLockerPatternLock.setChecked(false);
                    break;
                case APP_LOCKER_PATTERN_LOCK:
                    switchAppLockerPasswordLock.setChecked(false);
                    switchAppLockerPinLock.setChecked(false);
                    onPatternLockResult(data);
                    break;
            }

            // When launched from the locker itself, the screen closes as soon as a lock is set.
            if (isFromAppLocker) {
                finish();
            }
        } else {
            // Lock setup was cancelled: revert the switch toggled in onClick
            switch (requestCode) {
                case APP_LOCKER_PASSWORD_LOCK:
                    switchAppLockerPasswordLock.setChecked(!switchAppLockerPasswordLock.isChecked());
                    break;
                case APP_LOCKER_PIN_LOCK:
                    switchAppLockerPinLock.setChecked(!switchAppLockerPinLock.isChecked());
                    break;
                case APP_LOCKER_PATTERN_LOCK:
                    switchAppLockerPatternLock.setChecked(!switchAppLockerPatternLock.isChecked());
                    break;
            }
        }
    }

    /**
     * If the pattern flag is already set, this clears it and blanks the stored pattern. Otherwise
     * it first clears all three flags, so only the pattern lock ends up enabled, then saves the
     * pattern returned under EXTRA_PATTERN as a string and confirms with a toast.
     */
    private void onPatternLockResult(Intent data) {
        if (appPrefs.getBoolean("isAppLockerPatternLockEnable", false)) {
            appPrefs.edit().putBoolean("isAppLockerPatternLockEnable", false).apply();
            appPrefs.edit().putString("appLockerPatternLock", "").apply();
        } else {
            disableAllLocks();
            appPrefs.edit().putBoolean("isAppLockerPatternLockEnable", true).apply();
            appPrefs.edit().putString("appLockerPatternLock",
                    new String(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)))
                    .apply();
            MainUtility.showToast(AppLockerLockSettingsActivity.this, getString(R.string.pattern_lock_set_successfully));
        }
    }

    /**
     * Each flag gets its own editor and an asynchronous apply. The PIN key must match, letter for
     * letter, the key read in setInitialData and onClick.
     */
    private void disableAllLocks() {
        appPrefs.edit().putBoolean("isAppLockerPatternLockEnable", false).apply();
        appPrefs.edit().putBoolean("isAppLockerPiLocknEnable", false).apply();
        appPrefs.edit().putBoolean("isAppLockerPasswordLockEnable", false).apply();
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
        // A tap has already toggled a switch: put it back, so it shows as a tap on its row does.
        if (v instanceof Switch) {
            ((Switch) v).setCheckedImmediately(!((Switch) v).isChecked());
        }
        // Once the switch reset above has run, row taps and switch taps act alike. If the lock's
        // flag is off, the switch is flipped on and its setup screen opens. If the flag is already
        // on, a toast explains that one lock must stay enabled, so a lock can only be replaced by
        // choosing another and is never turned off here.
        switch (v.getId()) {
            case R.id.cvAppLockerLockSettingsPasswordLock:
            case R.id.switchAppLockerPasswordLock:
                if (!appPrefs.getBoolean("isAppLockerPasswordLockEnable", false)) {
                    // Flipped without animation; activityResult flips it back if setup is
                    // cancelled.
                    switchAppLockerPasswordLock.setCheckedImmediately(!switchAppLockerPasswordLock.isChecked());
                    onPasswordLock();
                } else {
                    MainUtility.showToast(AppLockerLockSettingsActivity.this, "One lock must be enable, If you want to change lock then choose other lock!");
                }
                break;
            case R.id.cvAppLockerLockSettingsPinLock:
            case R.id.switchAppLockerPinLock:
                if (!appPrefs.getBoolean("isAppLockerPiLocknEnable", false)) {
                    switchAppLockerPinLock.setCheckedImmediately(!switchAppLockerPinLock.isChecked());
                    onPinLock();
                } else {
                    MainUtility.showToast(AppLockerLockSettingsActivity.this, "One lock must be enable, If you want to change lock then choose other lock!");
                }
                break;
            case R.id.cvAppLockerLockSettingsPatternLock:
            case R.id.switchAppLockerPatternLock:
                if (!appPrefs.getBoolean("isAppLockerPatternLockEnable", false)) {
                    switchAppLockerPatternLock.setCheckedImmediately(!switchAppLockerPatternLock.isChecked());
                    onPatternLock();
                } else {
                    MainUtility.showToast(AppLockerLockSettingsActivity.this, "One lock must be enable, If you want to change lock then choose other lock!");
                }
                break;
        }
    }

    /**
     * The password screen's result comes back to activityResult under APP_LOCKER_PASSWORD_LOCK,
     * and this screen writes no preference for it.
     */
    private void onPasswordLock() {
        Intent intent = new Intent(AppLockerLockSettingsActivity.this, AppLockerPasswordLockActivity.class);
        startActivityForResult(intent, APP_LOCKER_PASSWORD_LOCK);
    }

    private void onPinLock() {
        Intent intent = new Intent(AppLockerLockSettingsActivity.this, AppLockerPinLockActivity.class);
        startActivityForResult(intent, APP_LOCKER_PIN_LOCK);
    }

    /**
     * Builds the intent through LockPatternActivity's builder in pattern-creation mode;
     * onPatternLockResult later reads the drawn pattern from the result under EXTRA_PATTERN.
     */
    private void onPatternLock() {
        Intent intent = LockPatternActivity.IntentBuilder
                .newPatternCreator(AppLockerLockSettingsActivity.this)
                .getIntent();

        startActivityForResult(intent, APP_LOCKER_PATTERN_LOCK);
    }
}
