/*
 * First setup screen for choosing a lock type: three rows launch the password, PIN or
 * pattern-creator activity for a result, each with its own request code. On RESULT_OK a pattern
 * result stores step 1 completion, the pattern string and an enabled flag. Then, for any request
 * code, it opens the class named by MainUtility.getLockActivityToLaunch(this, 3) and finishes. If
 * that class cannot be loaded, it goes to the dashboard or to the recovery email screen, depending
 * on isStep2Completed.
 */
package com.brabelix.tagvault.activity.initialsetup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.lockpattern.LockPatternActivity;
import com.brabelix.tagvault.activity.locks.HSLockPasswordActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;
import com.brabelix.tagvault.utility.MainUtility;

public class SelectLockTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in activityResult; only
     * PATTERN_LOCK is public.
     */
    private static final int PASSWORD_LOCK = 102;
    public static final int PATTERN_LOCK = 103;
    private static final int PIN_LOCK = 101;
    private LinearLayout cvSelectLockTypePasswordLock;
    private LinearLayout cvSelectLockTypePinLock;
    private LinearLayout cvSelectLockTypePatternLock;
    /**
     * Default shared preferences, assigned in onCreate before any click can start a lock activity.
     */
    private SharedPreferences appPrefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lock_type);
        MainUtility.resizeActivityToFullScreen(this);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        getWidgetReferences();
        bindWidgetsWithEvents();
    }

    private void getWidgetReferences() {
        cvSelectLockTypePasswordLock = (LinearLayout) findViewById(R.id.cvSelectLockTypePasswordLock);
        cvSelectLockTypePinLock = (LinearLayout) findViewById(R.id.cvSelectLockTypePinLock);
        cvSelectLockTypePatternLock = (LinearLayout) findViewById(R.id.cvSelectLockTypePatternLock);
    }

    private void bindWidgetsWithEvents() {
        cvSelectLockTypePasswordLock.setOnClickListener(this);
        cvSelectLockTypePinLock.setOnClickListener(this);
        cvSelectLockTypePatternLock.setOnClickListener(this);
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SelectLockTypeActivity", "onActivityResult ");
        // Only RESULT_OK moves setup forward; a cancelled or failed result leaves this screen open
        // so another type can be picked.
        if (resultCode == Activity.RESULT_OK) {
            Log.d("SelectLockTypeActivity", "onActivityResult Result Ok");
            switch (requestCode) {
                // Only the pattern case stores data here; password and PIN results skip the switch
                // and go straight to the next screen.
                case PATTERN_LOCK:
                    Log.d("SelectLockTypeActivity", "onActivityResult Result Ok Pattern Done");
                    appPrefs.edit().putBoolean("isStep1Completed", true).apply();
                    // The pattern char array from EXTRA_PATTERN is stored as a String; each of the
                    // three preference writes is its own edit and apply.
                    appPrefs.edit().putString("patternLock", new String(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))).apply();
                    appPrefs.edit().putBoolean("isPatternLockEnabled", true).apply();
                    break;
            }
            try {
                // The next activity is loaded by class name from getLockActivityToLaunch(this, 3);
                // a ClassNotFoundException switches to the fallback below.
                startActivity(new Intent(SelectLockTypeActivity.this, Class.forName(MainUtility.getLockActivityToLaunch(this, 3))));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // Fallback: the dashboard if step 2 was already completed, otherwise the recovery
                // email step.
                if (appPrefs.getBoolean("isStep2Completed", false)) {
                    startActivity(new Intent(SelectLockTypeActivity.this, DashboardActivity.class));
                } else {
                    startActivity(new Intent(SelectLockTypeActivity.this, GetRecoveryEmailActivity.class));
                }
            }
            // Finishes only after a successful result, so the selection screen does not stay on
            // the back stack.
            finish();
        }
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvSelectLockTypePasswordLock:
                startActivityForResult(new Intent(SelectLockTypeActivity.this, HSLockPasswordActivity.class), PASSWORD_LOCK);
                break;
            case R.id.cvSelectLockTypePinLock:
                startActivityForResult(new Intent(SelectLockTypeActivity.this, HSLockPinActivity.class), PIN_LOCK);
                break;
            case R.id.cvSelectLockTypePatternLock:
                Log.d("SelectLockTypeActivity", "onActivityResult onClickPattern");
                // The pattern creator intent is built through LockPatternActivity's IntentBuilder
                // with the pattern_lock string as its title.
                startActivityForResult(LockPatternActivity.IntentBuilder.newPatternCreator(this).setTitle(getString(R.string.pattern_lock)).getIntent(), PATTERN_LOCK);
                break;
        }
    }
}
