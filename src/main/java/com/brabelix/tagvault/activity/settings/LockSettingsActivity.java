/*
 * Lets the user turn the app's password, PIN and pattern locks on and off, keeping each state as a
 * boolean in the default SharedPreferences. A tap flips the switch at once, then the matching
 * onXxxLock method either refuses (when it would leave no lock) or starts a lock screen with the
 * lock constant as the request code. activityResult then commits the change on RESULT_OK, or flips
 * the switch back otherwise. Premium users may combine locks, and a counter tracks how many are
 * on. For non-premium users, enabling one lock turns the other two off.
 */
package com.brabelix.tagvault.activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.github.johnkil.print.PrintDrawable;
import com.rey.material.widget.Switch;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.lockpattern.LockPatternActivity;
import com.brabelix.tagvault.activity.locks.HSLockPasswordActivity;
import com.brabelix.tagvault.activity.locks.HSLockPatternActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;
import com.brabelix.tagvault.utility.MainUtility;

public class LockSettingsActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences appPrefs;
    private Switch switchLockSettingsPasswordLock,
            switchPasswordSettingsPinLock, switchLockSettingsPatternLock;
    private Toolbar toolbarPasswordSettings;
    private LinearLayout llLockSettingsPasswordLock,
            llLockSettingsPinLock, llLockSettingsPatternLock;
    public static final int PASSWORD_LOCK = 0;
    public static final int PIN_LOCK = 1;
    public static final int PATTERN_LOCK = 2;
    /**
     * Number of enabled locks. It is counted once in setInitialData and afterwards adjusted only
     * by the premium result handlers.
     */
    private int numberOfLocksActivated = 0;
    private static final String TAG = LockSettingsActivity.class
            .getSimpleName();
    /**
     * Threshold for the "at least one lock" guard in the onXxxLock methods.
     */
    private int MINIMUM_ACTIVATE_LOCK = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_settings);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Widgets must be found before setInitialData reads them. setupActionbar must follow
        // bindWidgetsWithEvents, because the toolbar field is assigned there.
        getWidgetReferences();
        setInitialData();
        bindWidgetsWithEvents();
        setupActionbar();
    }

    /**
     * Both each row and its switch route to onClick, which treats them as the same action.
     */
    private void bindWidgetsWithEvents() {
        toolbarPasswordSettings = (Toolbar) findViewById(R.id.toolbarPasswordSettings);
        switchLockSettingsPasswordLock.setOnClickListener(this);
        switchPasswordSettingsPinLock.setOnClickListener(this);
        switchLockSettingsPatternLock.setOnClickListener(this);
        llLockSettingsPinLock.setOnClickListener(this);
        llLockSettingsPasswordLock.setOnClickListener(this);
        llLockSettingsPatternLock.setOnClickListener(this);

    }

    private void getWidgetReferences() {
        llLockSettingsPasswordLock = (LinearLayout) findViewById(R.id.llLockSettingsPasswordLock);
        llLockSettingsPinLock = (LinearLayout) findViewById(R.id.llLockSettingsPinLock);
        llLockSettingsPatternLock = (LinearLayout) findViewById(R.id.llLockSettingsPatternLock);
        switchLockSettingsPasswordLock = (Switch) findViewById(R.id.switchPasswordSettingsPasswordLock);
        switchPasswordSettingsPinLock = (Switch) findViewById(R.id.switchLockSettingsPinLock);
        switchLockSettingsPatternLock = (Switch) findViewById(R.id.switchPasswordSettingsPatternLock);
    }

    /**
     * Syncs each switch with its preference and builds numberOfLocksActivated. For example,
     * password and pattern enabled gives a counter of 2. For non-premium users an enabled lock's
     * switch is disabled.
     */
    private void setInitialData() {
        if (appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            switchLockSettingsPasswordLock.setChecked(true);
            numberOfLocksActivated++;
            if (!isPremiumVersion) {
                switchLockSettingsPasswordLock.setEnabled(false);
            }
        } else {
            switchLockSettingsPasswordLock.setChecked(false);
        }

        if (appPrefs.getBoolean("isPinLockEnabled", false)) {
            numberOfLocksActivated++;
            switchPasswordSettingsPinLock.setChecked(true);
            if (!isPremiumVersion) {
                switchPasswordSettingsPinLock.setEnabled(false);
            }

        } else {
            switchPasswordSettingsPinLock.setChecked(false);
        }

        if (appPrefs.getBoolean("isPatternLockEnabled", false)) {
            numberOfLocksActivated++;
            switchLockSettingsPatternLock.setChecked(true);
            if (!isPremiumVersion) {
                switchLockSettingsPatternLock.setEnabled(false);
            }

        } else {
            switchLockSettingsPatternLock.setChecked(false);
        }
    }

    /**
     * The requestCode is the lock constant passed by sendLockRequest or onPatternLock, so one
     * switch routes each result to its lock's handler.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "activityResult " + requestCode);
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "Result Ok");
            switch (requestCode) {
                case PASSWORD_LOCK:
                    Log.d(TAG, "OnPasswordLockResult");
                    if (isPremiumVersion) {
                        onPasswordLockResultPremium();
                    } else {
                        onPasswordLockResult();
                    }
                    break;

                case PIN_LOCK:
                    if (isPremiumVersion) {
                        onPinLockResultPremium();
                    } else {
                        onPinLockResult();
                    }
                    break;

                case PATTERN_LOCK:
                    if (isPremiumVersion) {
                        onPatternLockResultPremium(data);

                    } else {
                        onPatternLockResult(data);
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case PASSWORD_LOCK:
                    switchLockSettingsPasswordLock.setChecked(!switchLockSettingsPasswordLock.isChecked());
                    break;
                case PIN_LOCK:
                    switchPasswordSettingsPinLock.setChecked(!switchPasswordSettingsPinLock.isChecked());
                    break;
                case PATTERN_LOCK:
                    switchLockSettingsPatternLock.setChecked(!switchLockSettingsPatternLock.isChecked());
                    break;
            }

        }
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStart() {

    }

    /**
     * The handler reads the current preference to decide the direction: enabled becomes disabled,
     * and disabled becomes enabled. The counter moves by one to match, and the other locks are
     * left alone.
     */
    private void onPasswordLockResultPremium() {
        if (appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            appPrefs.edit()
                    .putBoolean("isPasswordLockEnabled", false)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.password_lock_disable_successfully));
            numberOfLocksActivated--;
        } else {
            appPrefs.edit()
                    .putBoolean("isPasswordLockEnabled", true)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.password_lock_set_successfully));
            numberOfLocksActivated++;
        }
    }

    private void onPinLockResultPremium() {
        if (appPrefs.getBoolean("isPinLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPinLockEnabled", false)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.pin_lock_disable_successfully));
            numberOfLocksActivated--;

        } else {
            appPrefs.edit().putBoolean("isPinLockEnabled", true)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.pin_lock_set_successfully));
            numberOfLocksActivated++;
        }
    }

    private void onPatternLockResultPremium(Intent data) {
        if (appPrefs.getBoolean("isPatternLockEnabled", false)) {
            appPrefs.edit()
                    .putBoolean("isPatternLockEnabled", false)
                    .apply();
            // Disabling also clears the stored pattern string under "patternLock".
            appPrefs.edit().putString("patternLock", "").apply();
            MainUtility.showToast(this,
                    getString(R.string.pattern_lock_disable_successfully));
            numberOfLocksActivated--;

        } else {
            // This branch is reached only after the pattern creator ran, because onPatternLock
            // starts the creator exactly when the pattern preference is false. The result intent
            // must carry the EXTRA_PATTERN char array, which is stored as a String.
            appPrefs.edit()
                    .putString(
                            "patternLock",
                            new String(data
                                    .getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)))
                    .apply();
            appPrefs.edit()
                    .putBoolean("isPatternLockEnabled", true)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.pattern_lock_set_successfully));
            numberOfLocksActivated++;

        }
    }

    /**
     * Same toggle as the premium variant, but enabling makes the locks exclusive. The other two
     * preferences are set false and their switches unchecked, so only the password lock stays on.
     * The counter is not changed.
     */
    private void onPasswordLockResult() {
        if (appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            appPrefs.edit()
                    .putBoolean("isPasswordLockEnabled", false)
                    .apply();

            MainUtility.showToast(this,
                    getString(R.string.password_lock_disable_successfully));

        } else {
            appPrefs.edit()
                    .putBoolean("isPasswordLockEnabled", true)
                    .apply();
            appPrefs.edit().putBoolean("isPinLockEnabled", false)
                    .apply();
            appPrefs.edit().putBoolean("isPatternLockEnabled", false)
                    .apply();
            switchLockSettingsPatternLock.setChecked(false);
            switchPasswordSettingsPinLock.setChecked(false);
            MainUtility.showToast(this,
                    getString(R.string.password_lock_set_successfully));
        }
    }

    /**
     * Exclusive toggle for the PIN lock. Enabling it clears the password and pattern preferences
     * and unchecks their switches.
     */
    private void onPinLockResult() {
        if (appPrefs.getBoolean("isPinLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPinLockEnabled", false)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.pin_lock_disable_successfully));

        } else {
            appPrefs.edit().putBoolean("isPinLockEnabled", true)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.pin_lock_set_successfully));

            appPrefs.edit().putBoolean("isPasswordLockEnabled", false).apply();
            appPrefs.edit().putBoolean("isPatternLockEnabled", false).apply();
            switchLockSettingsPatternLock.setChecked(false);
            switchLockSettingsPasswordLock.setChecked(false);

        }
    }

    /**
     * Exclusive toggle for the pattern lock. Enabling saves the created pattern, then turns off
     * the password and PIN locks.
     */
    private void onPatternLockResult(Intent data) {

        if (appPrefs.getBoolean("isPatternLockEnabled", false)) {
            appPrefs.edit()
                    .putBoolean("isPatternLockEnabled", false)
                    .apply();
            appPrefs.edit().putString("patternLock", "").apply();
            MainUtility.showToast(this,
                    getString(R.string.pattern_lock_disable_successfully));

        } else {
            appPrefs.edit()
                    .putString(
                            "patternLock",
                            new String(data
                                    .getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)))
                    .apply();
            appPrefs.edit()
                    .putBoolean("isPatternLockEnabled", true)
                    .apply();
            MainUtility.showToast(this,
                    getString(R.string.pattern_lock_set_successfully));
            appPrefs.edit().putBoolean("isPasswordLockEnabled", false).apply();
            appPrefs.edit().putBoolean("isPinLockEnabled", false).apply();

            switchLockSettingsPasswordLock.setChecked(false);
            switchPasswordSettingsPinLock.setChecked(false);

        }

    }

    /**
     * A row and its switch share one case.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick ");
        switch (v.getId()) {

            case R.id.llLockSettingsPasswordLock:
            case R.id.switchPasswordSettingsPasswordLock:
                // The switch is flipped before anything is confirmed, so the onXxxLock method
                // receives the intended new state. activityResult reverts it if the lock screen
                // does not return RESULT_OK.
                switchLockSettingsPasswordLock.setCheckedImmediately(!switchLockSettingsPasswordLock.isChecked());
                onPasswordLock(switchLockSettingsPasswordLock.isChecked());
                break;

            case R.id.llLockSettingsPinLock:
            case R.id.switchLockSettingsPinLock:
                switchPasswordSettingsPinLock.setCheckedImmediately(!switchPasswordSettingsPinLock.isChecked());
                onPinLock(switchPasswordSettingsPinLock.isChecked());
                break;

            case R.id.llLockSettingsPatternLock:
            case R.id.switchPasswordSettingsPatternLock:
                switchLockSettingsPatternLock.setCheckedImmediately(!switchLockSettingsPatternLock.isChecked());
                onPatternLock(switchLockSettingsPatternLock.isChecked());
                break;

            default:
                break;
        }
    }

    /**
     * Starts the lock screen for the given type, using the type value as the request code. The
     * "isFromSettings" extra is set to true.
     */
    private void sendLockRequest(int lock) {
        Log.d("PasswordSettingActivity", "EnableLock " + lock);
        Intent i = null;
        switch (lock) {
            case PASSWORD_LOCK:
                i = new Intent(this, HSLockPasswordActivity.class);
                break;
            case PIN_LOCK:
                i = new Intent(this, HSLockPinActivity.class);
                break;

            case PATTERN_LOCK:
                i = new Intent(this, HSLockPatternActivity.class);
                break;
        }

        // A value other than the three constants leaves the intent null, so nothing is started.
        if (i != null) {
            i.putExtra("isFromSettings", true);
            startActivityForResult(i, lock);
        }
    }

    /**
     * Inflates the shared main menu and gives the home action a white font-glyph icon built from
     * the icon_home string.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem actionHome = menu.findItem(R.id.actionHome);
        actionHome.setIcon(new PrintDrawable.Builder(LockSettingsActivity.this)
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the up and home items handled here. Other items defer to the superclass.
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
     * Uses the toolbar assigned in bindWidgetsWithEvents, with the up arrow enabled when an action
     * bar exists.
     */
    private void setupActionbar() {
        setSupportActionBar(toolbarPasswordSettings);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Refuses to turn off the last enabled lock. For example, with only the password lock on, the
     * counter is 1 and the preference is true: the tap unchecks the switch, so it is re-checked
     * and a toast is shown. With two locks on, the counter is 2, so the check fails and the
     * password screen is requested.
     */
    private void onPasswordLock(boolean isChecked) {
        Log.d(TAG, "Number of locks activated " + numberOfLocksActivated);
        if (numberOfLocksActivated <= MINIMUM_ACTIVATE_LOCK
                && appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            if (!isChecked) {
                switchLockSettingsPasswordLock.setChecked(true);
                MainUtility.showToast(this,
                        getString(R.string.minimum_one_lock_must_enable));
            }
        } else {
            sendLockRequest(PASSWORD_LOCK);
        }

    }

    /**
     * Same guard as onPasswordLock, applied to the PIN lock and its switch.
     */
    private void onPinLock(boolean isChecked) {
        Log.d(TAG, "Number of locks activated " + numberOfLocksActivated);
        if (numberOfLocksActivated <= MINIMUM_ACTIVATE_LOCK
                && appPrefs.getBoolean("isPinLockEnabled", false)) {
            if (!isChecked) {
                switchPasswordSettingsPinLock.setChecked(true);
                MainUtility.showToast(this,
                        getString(R.string.minimum_one_lock_must_enable));
            }

        } else {
            sendLockRequest(PIN_LOCK);
        }

    }

    /**
     * Same guard as onPasswordLock, applied to the pattern lock.
     */
    private void onPatternLock(boolean isChecked) {
        Log.d(TAG, "Number of locks activated " + numberOfLocksActivated);
        if (numberOfLocksActivated <= MINIMUM_ACTIVATE_LOCK
                && appPrefs.getBoolean("isPatternLockEnabled", false)) {
            if (!isChecked) {
                switchLockSettingsPatternLock.setChecked(true);
                MainUtility.showToast(this,
                        getString(R.string.minimum_one_lock_must_enable));
            }
        } else {
            // An existing pattern is verified through the lock screen before it is disabled. With
            // no pattern yet, the creator is started instead, and its result supplies the new
            // pattern for activityResult to save.
            if (appPrefs.getBoolean("isPatternLockEnabled", false)) {
                sendLockRequest(PATTERN_LOCK);
            } else {
                startActivityForResult(LockPatternActivity.IntentBuilder
                        .newPatternCreator(this)
                        .setTitle(getString(R.string.pattern_lock)).getIntent(), PATTERN_LOCK);
            }
        }
    }
}
