/*
 * Checks a drawn unlock pattern against the pattern stored under "appLockerPatternLock" in the
 * default shared preferences. onCreate looks up the widgets, registers the pattern listener, and
 * reads the saved value once. Each completed pattern goes to doComparePattern, which compares it
 * in a LoadingView while the progress view is shown. A match finishes with RESULT_OK; a mismatch
 * runs mLockPatternViewReLoader, which clears the drawing so the user can try again.
 */
package com.brabelix.tagvault.activity.locks;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;

import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

public class AppLockerPatternLockActivity extends BaseActivity {

    private static final String TAG = AppLockerPatternLockActivity.class.getSimpleName();
    /**
     * The stored string as a char array, read once in initializeValues, so later changes to the
     * preference are not seen by this instance.
     */
    private char[] currentSavedPattern;
    private LockPatternView lockPatternView;
    private int tryCount = 0;
    private View viewGroupProgressBar;
    private TextView tvPatternLockForgotPassword;
    private ImageView ivLockViewInflaterAppIcon;

    /**
     * Resets the view after a failed match. removeCallbacks first drops any pending posts of this
     * runnable on the view, then the drawing is cleared and the display mode set back to Correct.
     */
    private final Runnable mLockPatternViewReLoader = new Runnable() {

        @Override
        public void run() {
            lockPatternView.removeCallbacks(mLockPatternViewReLoader);
            lockPatternView.clearPattern();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pattern_lock);
        getWidgetReferences();
        bindEventHandler();
        // initializeValues runs last because it uses tvPatternLockForgotPassword, which is
        // assigned in getWidgetReferences.
        initializeValues();
    }

    private void getWidgetReferences() {
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        viewGroupProgressBar = findViewById(R.id.alp_42447968_view_group_progress_bar);
        tvPatternLockForgotPassword = (TextView) findViewById(R.id.tvPatternLockForgotPassword);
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
                // Only a finished pattern triggers a comparison; the start, clear and cell-added
                // callbacks do nothing.
                doComparePattern(pattern);
            }
        });
        tvPatternLockForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initializeValues() {
        // If the key is missing, the empty default is used.
        currentSavedPattern = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("appLockerPatternLock", "")
                .toCharArray();
        tvPatternLockForgotPassword.setVisibility(View.VISIBLE);
    }

    private void onBack() {
        finish();
    }

    @SuppressWarnings("unchecked")
    private void doComparePattern(@NonNull final List<LockPatternView.Cell> pattern) {

        // Compares the drawn pattern with the saved one while the progress view is shown.
        new LoadingView<Void, Void, Object>(this, viewGroupProgressBar) {

            @Override
            protected Object doInBackground(Void... params) {
                // Compares character by character the stored string with the string that
                // LockPatternUtils.patternToSha1 builds from the drawn cells; the result is boxed
                // as the Object returned to onPostExecute.
                return Arrays.equals(currentSavedPattern, LockPatternUtils.patternToSha1(pattern).toCharArray());
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Boolean.TRUE.equals treats a null or any non-true result as a mismatch.
                if (Boolean.TRUE.equals(result)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Called directly on the UI thread here, so the reset happens at once rather
                    // than after a delay.
                    mLockPatternViewReLoader.run();
                }
            }
        }.execute();
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

}
