/*
 * Shows three switches for password, PIN and pattern locks and mirrors their enabled flags from
 * default shared preferences, changing a flag only after the matching lock screen reports success.
 * A tap flips the switch at once. The onPasswordLock, onPinLock and onPatternLock guards then
 * either flip it back or start a lock activity for result, using the lock type as the request
 * code. activityResult writes the preferences on success or flips the switch back otherwise.
 * numberOfLocksActivated, counted at startup, decides whether the last enabled lock may be turned
 * off; in premium mode locks combine freely, otherwise enabling one clears the other two.
 */
package com.brabelix.tagvault.activity.settings;

import android.app.Activity;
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

public class LockSettingsActivity_New extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes given to startActivityForResult and matched in activityResult and
     * sendLockRequest, so the three values must stay distinct.
     */
    public static final int PASSWORD_LOCK = 0x00;
    public static final int PIN_LOCK = 0x01;
    public static final int PATTERN_LOCK = 0x02;
    private static final String TAG = LockSettingsActivity_New.class.getSimpleName();
    private Switch switchLockSettingsPasswordLock;
    private Switch switchPasswordSettingsPinLock;
    private Switch switchLockSettingsPatternLock;
    private LinearLayout llLockSettingsPasswordLock;
    private LinearLayout llLockSettingsPinLock;
    private LinearLayout llLockSettingsPatternLock;
    private Toolbar toolbarPasswordSettings;
    /**
     * Number of enabled locks, seeded in setInitialData and changed afterwards only by the three
     * premium result handlers.
     */
    private int numberOfLocksActivated = 0;
    /**
     * Threshold for the guards in onPasswordLock, onPinLock and onPatternLock: turning an enabled
     * lock off is refused while the count is not above this value, for example a count of 1.
     */
    private int MINIMUM_ACTIVATE_LOCK = 1;

    private SharedPreferences appPrefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_settings);
        // setInitialData reads these preferences and the widgets found by getWidgetReferences,
        // bindWidgetsWithEvents needs the same widgets, and setupActionbar needs the toolbar found
        // in bindWidgetsWithEvents, so these calls must keep this order.
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getWidgetReferences();
        setInitialData();
        bindWidgetsWithEvents();
        setupActionbar();
    }

    private void bindWidgetsWithEvents() {
        // The toolbar is looked up here rather than in getWidgetReferences, so setupActionbar only
        // works after this method has run.
        toolbarPasswordSettings = (Toolbar) findViewById(R.id.toolbarPasswordSettings);
        // Both the switch and its surrounding row are routed to onClick, which treats the two ids
        // as the same target.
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
        // onClick switches on these same view ids, so a changed id has to be updated in both
        // places.
        switchLockSettingsPasswordLock = (Switch) findViewById(R.id.switchPasswordSettingsPasswordLock);
        switchPasswordSettingsPinLock = (Switch) findViewById(R.id.switchLockSettingsPinLock);
        switchLockSettingsPatternLock = (Switch) findViewById(R.id.switchPasswordSettingsPatternLock);
    }


    /**
     * Checks each switch from its preference flag, defaulting to false when the key is absent, and
     * counts every enabled lock. Without premium, an enabled lock's switch is also disabled, while
     * its row keeps the click listener bound later.
     */
    private void setInitialData() {
        /* Set password lock switch checked or unchecked */
        if(appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            switchLockSettingsPasswordLock.setChecked(true);
            numberOfLocksActivated++;

            if(!isPremiumVersion) {
                switchLockSettingsPasswordLock.setEnabled(false);
            }
        } else {
            switchLockSettingsPasswordLock.setChecked(false);
        }

        /* Set Pin lock switch checked or unchecked */
        if(appPrefs.getBoolean("isPinLockEnabled", false)) {
            numberOfLocksActivated++;
            switchPasswordSettingsPinLock.setChecked(true);
            if(!isPremiumVersion) {
                switchPasswordSettingsPinLock.setEnabled(false);
            }
        } else {
            switchPasswordSettingsPinLock.setChecked(false);
        }

        /* Set Pattern lock switch checked or unchecked */
        if(appPrefs.getBoolean("isPatternLockEnabled", false)) {
            numberOfLocksActivated++;
            switchLockSettingsPatternLock.setChecked(true);
            if(!isPremiumVersion) {
                switchLockSettingsPatternLock.setEnabled(false);
            }
        } else {
            switchLockSettingsPatternLock.setChecked(false);
        }
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PASSWORD_LOCK:
                    if(isPremiumVersion) {
                        onPasswordLockResultPremium();
                    } else {
                        onPasswordLockResult();
                    }
                    break;
                case PIN_LOCK:
                    if(isPremiumVersion) {
                        onPinLockResultPremium();
                    } else {
                        onPinLockResult();
                    }
                    break;
                case PATTERN_LOCK:
                    if(isPremiumVersion) {
                        onPatternLockResultPremium(data);
                    } else {
                        onPatternLockResult(data);
                    }
                    break;
            }
        } else {
            // On cancel or failure the stored flag stays as it was, so flipping the switch again
            // undoes the immediate toggle made in onClick and keeps the switch matching the
            // preferences.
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
     * Premium handlers flip one flag on its own and keep numberOfLocksActivated in step. Example:
     * with password and PIN on (count 2), disabling password stores false and drops the count to
     * 1, after which the PIN guard refuses to turn PIN off.
     */
    private void onPasswordLockResultPremium() {
        if(appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPasswordLockEnabled", false).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.password_lock_disable_successfully));
            numberOfLocksActivated--;
        }
        else {
            appPrefs.edit().putBoolean("isPasswordLockEnabled", true).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.password_lock_set_successfully));
            numberOfLocksActivated++;
        }
    }

    private void onPinLockResultPremium() {
        if(appPrefs.getBoolean("isPinLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPinLockEnabled", false).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pin_lock_disable_successfully));
            numberOfLocksActivated--;
        }
        else {
            appPrefs.edit().putBoolean("isPinLockEnabled", true).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pin_lock_set_successfully));
            numberOfLocksActivated++;
        }
    }

    /**
     * The branch follows the stored flag rather than the switch. If the pattern is enabled, the
     * result came from the pattern lock screen started by sendLockRequest, so the flag is cleared
     * and the saved pattern emptied. Otherwise the result came from the pattern creator, whose
     * data carries the drawn pattern.
     */
    private void onPatternLockResultPremium(Intent data) {
        if(appPrefs.getBoolean("isPatternLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPatternLockEnabled", false).apply();
            appPrefs.edit().putString("patternLock", "").apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pattern_lock_disable_successfully));
            numberOfLocksActivated--;
        }
        else {
            // data must be non-null and hold EXTRA_PATTERN as a char array, which is stored as a
            // String; a missing extra makes the String constructor throw.
            appPrefs.edit().putString("patternLock", new String(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))).apply();
            appPrefs.edit().putBoolean("isPatternLockEnabled", true).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pattern_lock_set_successfully));
            numberOfLocksActivated++;
        }
    }

    /**
     * Non-premium handlers keep a single lock. Enabling password also stores false for PIN and
     * pattern and unchecks their switches, while disabling touches only the password flag.
     * numberOfLocksActivated is not changed on this path.
     */
    private void onPasswordLockResult() {
        if(appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPasswordLockEnabled", false).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.password_lock_disable_successfully));
        }
        else {
            appPrefs.edit().putBoolean("isPasswordLockEnabled", true).apply();
            appPrefs.edit().putBoolean("isPinLockEnabled", false).apply();
            appPrefs.edit().putBoolean("isPatternLockEnabled", false).apply();
            switchLockSettingsPatternLock.setChecked(false);
            switchPasswordSettingsPinLock.setChecked(false);
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.password_lock_set_successfully));
        }
    }

    /**
     * Same single-lock rule as onPasswordLockResult, with PIN as the lock that is kept and
     * password and pattern cleared.
     */
    private void onPinLockResult() {
        if(appPrefs.getBoolean("isPinLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPinLockEnabled", false).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pin_lock_disable_successfully));
        }
        else {
            appPrefs.edit().putBoolean("isPinLockEnabled", true).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pin_lock_set_successfully));
            appPrefs.edit().putBoolean("isPasswordLockEnabled", false).apply();
            appPrefs.edit().putBoolean("isPatternLockEnabled", false).apply();
            switchLockSettingsPatternLock.setChecked(false);
            switchLockSettingsPasswordLock.setChecked(false);
        }
    }

    /**
     * Same single-lock rule for the pattern. The drawn pattern is stored on enable and replaced by
     * an empty string on disable.
     */
    private void onPatternLockResult(Intent data) {
        if(appPrefs.getBoolean("isPatternLockEnabled", false)) {
            appPrefs.edit().putBoolean("isPatternLockEnabled", false).apply();
            appPrefs.edit().putString("patternLock", "").apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pattern_lock_disable_successfully));
        }
        else {
            appPrefs.edit().putString("patternLock", new String(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))).apply();
            appPrefs.edit().putBoolean("isPatternLockEnabled", true).apply();
            MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.pattern_lock_set_successfully));
            appPrefs.edit().putBoolean("isPasswordLockEnabled", false).apply();
            appPrefs.edit().putBoolean("isPinLockEnabled", false).apply();
            switchLockSettingsPasswordLock.setChecked(false);
            switchPasswordSettingsPinLock.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick ");
        switch (v.getId()) {
            case R.id.switchPasswordSettingsPasswordLock:
            case R.id.llLockSettingsPasswordLock:
                switchLockSettingsPasswordLock.setCheckedImmediately(!switchLockSettingsPasswordLock.isChecked());
                onPasswordLock(switchLockSettingsPasswordLock.isChecked());
                break;
            case R.id.switchLockSettingsPinLock:
            case R.id.llLockSettingsPinLock:
                switchPasswordSettingsPinLock.setCheckedImmediately(!switchPasswordSettingsPinLock.isChecked());
                onPinLock(switchPasswordSettingsPinLock.isChecked());
                break;
            case R.id.llLockSettingsPatternLock:
            case R.id.switchPasswordSettingsPatternLock:
                switchLockSettingsPatternLock.setCheckedImmediately(!switchLockSettingsPatternLock.isChecked());
                onPatternLock(switchLockSettingsPatternLock.isChecked());
                break;
        }
    }

    /**
     * Maps a lock type to its lock screen and starts it for result with the type as request code,
     * so activityResult can tell which lock answered. Each launch carries isFromSettings set to
     * true. A type outside the three constants leaves intent null, and nothing starts.
     */
    private void sendLockRequest(int lockType) {
        Log.d("PasswordSettingActivity", "EnableLock " + lockType);
        Intent intent = null;
        switch (lockType) {
            case PASSWORD_LOCK:
                intent = new Intent(this, HSLockPasswordActivity.class);
                break;
            case PATTERN_LOCK:
                intent = new Intent(this, HSLockPatternActivity.class);
                break;
            case PIN_LOCK:
                intent = new Intent(this, HSLockPinActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("isFromSettings", true);
            startActivityForResult(intent, lockType);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu and gives its home action a white icon built from the
        // icon_home string resource at the action-bar icon size.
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
        // The up arrow closes this screen. The home action calls goToHome and then falls through
        // to the superclass result instead of returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.actionHome:
                MainUtility.goToHome(LockSettingsActivity_New.this);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarPasswordSettings);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Example: with only password enabled (count 1), unchecking it makes the condition true, so
     * the switch is checked again and a toast is shown. With a count of 2, or when password is
     * off, the password lock screen starts and the change waits for its result.
     */
    private void onPasswordLock(boolean isChecked) {
        Log.d(TAG, "Number of locks activated " + numberOfLocksActivated);
        if(!(numberOfLocksActivated > MINIMUM_ACTIVATE_LOCK) && appPrefs.getBoolean("isPasswordLockEnabled", false)) {
            if(!isChecked) {
                switchLockSettingsPasswordLock.setChecked(true);
                MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.minimum_one_lock_must_enable));
            }
        }
        else {
            sendLockRequest(LockSettingsActivity_New.PASSWORD_LOCK);
        }
    }

    private void onPinLock(boolean isChecked) {
        Log.d(TAG, "Number of locks activated " + numberOfLocksActivated);
        if(!(numberOfLocksActivated > MINIMUM_ACTIVATE_LOCK) && appPrefs.getBoolean("isPinLockEnabled", false)) {
            if(!isChecked) {
                switchPasswordSettingsPinLock.setChecked(true);
                MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.minimum_one_lock_must_enable));
            }
        }
        else {
            sendLockRequest(LockSettingsActivity_New.PIN_LOCK);
        }
    }

    private void onPatternLock(boolean isChecked) {
        Log.d(TAG, "Number of locks activated " + numberOfLocksActivated);
        // Same guard as the other locks. Past it, an enabled pattern is turned off through the
        // pattern lock screen. A pattern not yet set is created with LockPatternActivity's pattern
        // creator, whose result carries the drawn pattern to the pattern result handlers.
        if (!(numberOfLocksActivated > MINIMUM_ACTIVATE_LOCK) && appPrefs.getBoolean("isPatternLockEnabled", false)) {
            if (!isChecked) {
                switchLockSettingsPatternLock.setChecked(true);
                MainUtility.showToast(LockSettingsActivity_New.this, getString(R.string.minimum_one_lock_must_enable));
            }
        } else if (appPrefs.getBoolean("isPatternLockEnabled", false)) {
            sendLockRequest(LockSettingsActivity_New.PATTERN_LOCK);
        } else {
            startActivityForResult(LockPatternActivity.IntentBuilder.newPatternCreator(LockSettingsActivity_New.this)
                    .setTitle(getString(R.string.pattern_lock))
                    .getIntent(), PATTERN_LOCK);
        }
    }

}
