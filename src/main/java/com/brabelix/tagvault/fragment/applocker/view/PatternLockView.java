/*
 * Shows a pattern lock screen for the app named by the "newPackage" preference and checks each
 * drawn pattern against the string saved under "appLockerPatternLock". The constructor inflates
 * the layout, finds widgets, registers the pattern listener and then loads values. A finished
 * pattern goes to doComparePattern, which encodes it with LockPatternUtils.patternToSha1 and
 * compares it inside a LoadingView task, then handles the Boolean result. Success hides the
 * overlay, and a failure marks the pattern wrong and resets it after two seconds. A third failure
 * or the Back key calls onBack.
 */
package com.brabelix.tagvault.fragment.applocker.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.utility.Utility;

import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.Arrays;
import java.util.List;

public class PatternLockView extends LinearLayout{
    private ImageView ivLockViewInflaterAppIcon;
    private TextView tvLockViewInflaterAppTitle;
    private LockPatternView lockPatternView;

    /**
     * Stored pattern string as chars; a missing preference gives an empty array.
     */
    private char[] currentSavedPattern;

    /**
     * Changed only in onPostExecute on a failed compare; the third failure calls onBack instead of
     * showing the wrong state.
     */
    private int tryCount = 0;

    private Context context;
    private TextView tvPatternLockForgotPassword;

    private View viewGroupProgressBar;

    public PatternLockView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(inflater != null) {
            inflater.inflate(R.layout.view_pattern_lock, this, true);

            getWidgetReferences();

            bindEventHandler();

            initializeValues();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result = false;
        // Matches on key code alone, so both press and release of Back call onBack and the event
        // is consumed.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            onBack();
            result = true;
        }else
            result = super.dispatchKeyEvent(event);

        return result;
    }

    private void getWidgetReferences() {
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        viewGroupProgressBar = findViewById(R.id.alp_42447968_view_group_progress_bar);
        tvPatternLockForgotPassword = (TextView) findViewById(R.id.tvPatternLockForgotPassword);
        tvLockViewInflaterAppTitle = (TextView) findViewById(R.id.tvLockViewInflaterAppTitle);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);
    }

    private void bindEventHandler() {

        // Only onPatternDetected, fired when drawing is finished, starts a check; start, clear and
        // cell-added events are ignored.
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
                doComparePattern(pattern);
            }
        });

    }

    private void initializeValues() {

        currentSavedPattern = PreferenceManager.getDefaultSharedPreferences(context).getString("appLockerPatternLock", "").toCharArray();
        // Hidden, so the pattern screen shows no forgot-password entry.
        tvPatternLockForgotPassword.setVisibility(View.GONE);

        String currentPackage = PreferenceManager.getDefaultSharedPreferences(context).getString("newPackage", "");
        tvLockViewInflaterAppTitle.setText(Utility.getAppNameFromPackageName(context, currentPackage));
        ivLockViewInflaterAppIcon.setImageDrawable(Utility.getAppIconFromPackageName(context, currentPackage));
    }

    private void onBack(){
        Utility.hideLockOverlayView();
        Utility.launchHomeScreenOfDevice(context);
    }

    private void doComparePattern(@NonNull final List<LockPatternView.Cell> pattern) {
        // Work runs through LoadingView with the progress view group passed in; the Boolean from
        // doInBackground is returned as Object and cast back in onPostExecute.
        new LoadingView<Void, Void, Object>(context, viewGroupProgressBar) {

            @Override
            protected Object doInBackground(Void... params) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pString", LockPatternUtils.patternToSha1(pattern)).commit();
                // Arrays.equals on char arrays compares length and then each char, so the stored
                // string and the new encoding must match exactly, case included.
                return Arrays.equals(currentSavedPattern, LockPatternUtils.patternToSha1(pattern).toCharArray());
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                if (((Boolean) o)) {
                    Utility.hideLockOverlayView();
                } else {
                    tryCount++;

                    if (tryCount >= 3) {
                        onBack();
                    } else {
                        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        // Waits 2000 ms so the wrong-pattern display stays visible before
                        // mLockPatternViewReLoader clears it.
                        lockPatternView.postDelayed(mLockPatternViewReLoader, 2000);
                    }
                }
            }
        }.execute();
    }

    // Clears the wrong pattern and resets the view for another attempt
    private final Runnable mLockPatternViewReLoader = new Runnable() {
        public void run() {
            // Drops any other pending posts of this same Runnable, so several quick failures do
            // not leave extra resets queued.
            lockPatternView.removeCallbacks(mLockPatternViewReLoader);
            lockPatternView.clearPattern();
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

}
