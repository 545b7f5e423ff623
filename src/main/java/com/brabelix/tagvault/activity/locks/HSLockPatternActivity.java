/*
 * Checks a drawn pattern against the one stored under "patternLock" in the default
 * SharedPreferences and routes the user on success. Each finished pattern is converted with
 * LockPatternUtils.patternToSha1 and compared inside a LoadingView task. onPostExecute then either
 * returns RESULT_OK to settings, chains to the next lock screen for resume or manage-space, or
 * launches the activity named by MainUtility. A mismatch shows the pattern in Wrong mode and
 * clears it after one second, and the third miss since the last onResume calls onCancel. The
 * forgot-password button reads the recovery email and, through handler, can ask APIHandler to send
 * the pattern.
 */
package com.brabelix.tagvault.activity.locks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brabelix.tagvault.Appodeal.AppoDealManager;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.ClearDataActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.initialsetup.GetRecoveryEmailActivity;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.constant.Constants;
import com.brabelix.tagvault.utility.MainUtility;

import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

public class HSLockPatternActivity extends AppCompatActivity {

    private static final String TAG = HSLockPatternActivity.class.getSimpleName();

    private View viewGroupProgressBar;
    private LockPatternView lockPatternView;
    private Button tvPatternLockForgotPassword;
    private ImageView ivLockViewInflaterAppIcon;

    /**
     * Read once in initializeValues, so it does not pick up a pattern saved later while this
     * screen is open. A missing preference gives an empty array.
     */
    private char[] currentSavedPattern;

    /**
     * Only the settings path returns a result instead of going on to another screen.
     */
    private boolean isFromSettings;
    /**
     * onResume resets this to 0, so leaving the screen and coming back restores the full three
     * tries.
     */
    private int tryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pattern_lock);
        // Widgets are looked up before the listeners are bound and before initializeValues shows
        // the forgot button.
        getWidgetReferences();
        bindEventHandler();
        initializeValues();
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeAsUpIndicator(R.drawable.hs_logo);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop, so AppController.stateCounter is one higher while
        // this screen is started.
        AppController.stateCounter++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.stateCounter--;
    }

    @Override
    public void onBackPressed() {
        // When the screen is shown on resume, back exits the app instead of revealing the screen
        // underneath.
        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME))
            MainUtility.exitFromApplication(this);
        else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryCount = 0;
    }

    private void getWidgetReferences() {
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        viewGroupProgressBar = findViewById(R.id.alp_42447968_view_group_progress_bar);
        tvPatternLockForgotPassword = (Button) findViewById(R.id.tvPatternLockForgotPassword);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);
    }

    private void bindEventHandler() {
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Only a completed pattern triggers a comparison. The start, clear and cell-added
                // callbacks do nothing.
                doComparePattern(pattern);
            }
        });

        tvPatternLockForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preferences are read on each click, so a recovery email saved after this screen
                // opened is still found.
                SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(HSLockPatternActivity.this);
                // With an email stored, confirming the dialog sends message 0 to handler. Without
                // one, the dialog reports that it is missing and uses message 2.
                if (appPrefs.contains("recoveryEmail"))
                    MainUtility.openDialogWithOkButton(HSLockPatternActivity.this, getString(R.string.recovery_email), String.format(getString(R.string.recovery_email_message), Constants.PATTERN) + " " + appPrefs.getString("recoveryEmail", ""), handler, 0);
                else
                    MainUtility.openDialogWithOkButton(HSLockPatternActivity.this, getString(R.string.recovery_email_failed), getString(R.string.recovery_email_not_set), handler, 2);
            }
        });
    }

    private void initializeValues() {
        // Stored as a char array so that Arrays.equals can compare it directly with the hashed
        // attempt.
        currentSavedPattern = PreferenceManager.getDefaultSharedPreferences(this).getString("patternLock", "").toCharArray();
        isFromSettings = getIntent().hasExtra("isFromSettings");
        tvPatternLockForgotPassword.setVisibility(View.VISIBLE);
    }

    /**
     * Message 0 from the forgot dialog asks APIHandler to send the lock of type Constants.PATTERN.
     * Returning false leaves the message unconsumed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                APIHandler.sendPassword(HSLockPatternActivity.this, Constants.PATTERN);
            } else if (message.what == 2) {
            }
            return false;
        }
    });

    /**
     * On the resume path, cancelling exits the app. Otherwise it just closes this screen.
     */
    private void onCancel() {
        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME))
            MainUtility.exitFromApplication(this);
        else    finish();
    }

    private final Runnable mLockPatternViewReLoader = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copy of this runnable before resetting, so quick repeated
            // failures do not stack resets. It then clears the grid and switches back to Correct
            // mode.
            lockPatternView.removeCallbacks(mLockPatternViewReLoader);
            lockPatternView.clearPattern();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

    private void doComparePattern(@NonNull final List<LockPatternView.Cell> pattern) {
        // AppoDealManager.counter is set to 0 on every attempt, whether or not it matches.
        AppoDealManager.counter = 0;
        new LoadingView<Void, Void, Object>(this, viewGroupProgressBar) {
            @Override
            protected Object doInBackground(Void... params) {
                // Arrays.equals needs the same length and the same characters in the same order.
                // Any difference in the hash string counts as a wrong pattern.
                boolean isEqual = Arrays.equals(currentSavedPattern, LockPatternUtils.patternToSha1(pattern).toCharArray());
                return isEqual;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if ((Boolean) result) {
                    if (isFromSettings) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME)) {
                        // 2 is passed for this lock type. A null result ends the chain, so
                        // finishing uncovers the resumed screen, and an unresolvable class name
                        // exits the app.
                        String nextLockActivity = MainUtility.startNextLockActivity(HSLockPatternActivity.this, 2);
                        if (nextLockActivity == null) {
                            finish();
                        } else {
                            try {
                                startActivity(new Intent(HSLockPatternActivity.this, Class.forName(nextLockActivity)).putExtra(BaseActivity.IS_FROM_RESUME, true));
                                finish();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                MainUtility.exitFromApplication(HSLockPatternActivity.this);
                            }
                        }
                    } else if (getIntent().hasExtra("isFromManageSpace")) {
                        String nextLockActivity = MainUtility.startNextLockActivity(HSLockPatternActivity.this, 2);
                        if (nextLockActivity == null) {
                            // Once the chain ends, the manage-space flow goes on to
                            // ClearDataActivity.
                            startActivity(new Intent(HSLockPatternActivity.this, ClearDataActivity.class).putExtra("isFromManageSpace", true));
                            finish();
                        } else {
                            try {
                                startActivity(new Intent(HSLockPatternActivity.this, Class.forName(nextLockActivity)).putExtra("isFromManageSpace", true));
                                finish();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                MainUtility.exitFromApplication(HSLockPatternActivity.this);
                            }
                        }
                    } else {
                        try {
                            // If the class name cannot be resolved, the fallback is the dashboard
                            // once "isStep2Completed" is set, and recovery-email setup otherwise.
                            // finish runs either way.
                            startActivity(new Intent(HSLockPatternActivity.this, Class.forName(MainUtility.getLockActivityToLaunch(HSLockPatternActivity.this, 2))));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            if (PreferenceManager.getDefaultSharedPreferences(HSLockPatternActivity.this).getBoolean("isStep2Completed", false))
                                startActivity(new Intent(HSLockPatternActivity.this, DashboardActivity.class));
                            else
                                startActivity(new Intent(HSLockPatternActivity.this, GetRecoveryEmailActivity.class));
                        }
                        finish();
                    }
                } else {
                    // For example, the third consecutive miss makes tryCount 3, which meets the
                    // limit and calls onCancel. The wrong pattern stays visible for 1000 ms before
                    // the reloader clears it.
                    tryCount++;
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.postDelayed(mLockPatternViewReLoader, 1000);
                    if (tryCount >= 3) {
                        onCancel();
                    }
                }
            }
        }.execute();
    }

}
