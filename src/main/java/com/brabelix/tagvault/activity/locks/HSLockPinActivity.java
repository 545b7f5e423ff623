/*
 * Shows a four-digit PIN keypad that either checks an entered PIN against one kept in the default
 * shared preferences or records a new one. Digit taps grow pinNumber through setPasswordText,
 * which fills one indicator circle per digit and, at four digits, passes control to
 * onPinLengthComplete. That method picks a branch from the intent extras (IS_FROM_RESUME,
 * "isFromManageSpace", "isFromSettings") and the lock flags read in onCreate. The outcomes are
 * launching the next screen named by MainUtility, finishing with RESULT_OK after saving or
 * clearing the PIN, or counting a wrong attempt, where the third wrong attempt cancels. A new PIN
 * is typed twice, with isConfirmPin and tempPin carrying the first entry to the second pass.
 */
package com.brabelix.tagvault.activity.locks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.ClearDataActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.constant.Constants;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;

public class HSLockPinActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = HSLockPinActivity.class.getSimpleName();

    private Button btnCancel, btnSetPin;

    private CustomTextViewRobotoLight btnZero, btnOne, btnTwo, btnThree,
            btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine;

    /**
     * Receives the code the recovery dialog is opened with in onClick: 0 asks APIHandler to send
     * the password, and 2 does nothing. Returning false lets the plain Handler's own empty
     * handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // send email
                APIHandler.sendPassword(HSLockPinActivity.this, Constants.PIN);
            } else if (msg.what == 2) {
            }
            return false;
        }
    });

    private ImageView pvBack;
    CustomTextViewRobotoLight btnPinCodeRecoverPassword;
    /**
     * Holds the stored PIN; it stays null unless setInitialData finds a PIN to load, and every
     * match test is written as pinLock.equals(pinNumber).
     */
    private String pinLock = null;
    /**
     * isConfirmPin turns true after the first entry of a new PIN. isFromSettings records only
     * whether the extra is present, not its value. isPinLockSaved is read once in onCreate and is
     * not refreshed by savePin.
     */
    private boolean isConfirmPin = false, isFromSettings, isPinLockSaved;
    private SharedPreferences appPrefs;
    private Toolbar toolbarPinLock;
    private TextView tvMainTitle;
    /**
     * Counts failed attempts for this activity instance; it is only ever incremented, and reaching
     * 3 calls onCancel.
     */
    private int wrongPinCounter;
    /**
     * First entry of a new PIN, compared against the confirmation entry in setNewPin.
     */
    private String tempPin;
    /**
     * One indicator per digit position, so index 0 to 3 matches the length of pinNumber minus one.
     */
    private ImageView[] ivCircle = new ImageView[4];
    /**
     * Digits entered so far as text; it is reset to "" after a wrong PIN and whenever a new prompt
     * is shown.
     */
    private String pinNumber = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_lock_pin);

        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // hasExtra tests presence only, so an "isFromSettings" extra set to false still selects
        // the settings flow.
        isFromSettings = getIntent().hasExtra("isFromSettings");
        isPinLockSaved = appPrefs.getBoolean("isPinLockSaved", false);

        Log.d(TAG, "isPinSaved " + isPinLockSaved);

        // Views must be looked up first, because binding, the initial prompt and the toolbar setup
        // all dereference them.
        getWidgetReferences();
        bindWidgetsWithEvents();
        setInitialData();
        setupActionbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Raises the shared AppController.stateCounter while this screen is started; onStop lowers
        // it again, so every start is paired with one stop.
        ++AppController.stateCounter;
    }

    @Override
    protected void onStop() {
        super.onStop();
        --AppController.stateCounter;
    }

    @Override
    public void onBackPressed() {
        // When the PIN screen guards a resume, back leaves the app through MainUtility instead of
        // revealing the screen underneath.
        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME)) {
            MainUtility.exitFromApplication(HSLockPinActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarPinLock);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.hs_logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Get references of all widgets
     */
    private void getWidgetReferences() {

        // Circles are stored in display order, so the digit position can be used directly as the
        // array index.
        ivCircle[0] = (ImageView) findViewById(R.id.ivCircle1);
        ivCircle[1] = (ImageView) findViewById(R.id.ivCircle2);
        ivCircle[2] = (ImageView) findViewById(R.id.ivCircle3);
        ivCircle[3] = (ImageView) findViewById(R.id.ivCircle4);

        tvMainTitle = (TextView) findViewById(R.id.tvMainTitle);
        toolbarPinLock = (Toolbar) findViewById(R.id.toolbarPinLock);

        btnOne = (CustomTextViewRobotoLight) findViewById(R.id.btnOne);
        btnTwo = (CustomTextViewRobotoLight) findViewById(R.id.btnTwo);
        btnThree = (CustomTextViewRobotoLight) findViewById(R.id.btnThree);
        btnFour = (CustomTextViewRobotoLight) findViewById(R.id.btnFour);
        btnFive = (CustomTextViewRobotoLight) findViewById(R.id.btnFive);
        btnSix = (CustomTextViewRobotoLight) findViewById(R.id.btnSix);
        btnSeven = (CustomTextViewRobotoLight) findViewById(R.id.btnSeven);
        btnEight = (CustomTextViewRobotoLight) findViewById(R.id.btnEight);
        btnNine = (CustomTextViewRobotoLight) findViewById(R.id.btnNine);
        btnSetPin = (Button) findViewById(R.id.btnSetPin);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnZero = (CustomTextViewRobotoLight) findViewById(R.id.btnZero);
        pvBack = (ImageView) findViewById(R.id.pvBack);
        btnPinCodeRecoverPassword = (CustomTextViewRobotoLight) findViewById(R.id.btnPinCodeRecoverPassword);
    }

    /**
     * Bind all widgets with click events
     */
    private void bindWidgetsWithEvents() {
        // Digits, backspace, cancel and the recovery link all route to onClick, which tells them
        // apart by view id.
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        pvBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPinCodeRecoverPassword.setOnClickListener(this);
    }

    /**
     * Set all initial data
     */
    private void setInitialData() {
        // The settings flow decides between the enter-PIN and set-PIN prompts from
        // "isPinLockEnabled", while the other flows use "isPinLockSaved". In enter mode the stored
        // PIN is loaded and the recovery link shown; in set mode the link is hidden.
        if (isFromSettings) {
            boolean isLock = appPrefs.getBoolean("isPinLockEnabled", false);
            if (isLock) {
                pinLock = appPrefs.getString("pinLock", null);
                setDataForLogin(getString(R.string.enter_pin));
                btnPinCodeRecoverPassword.setVisibility(View.VISIBLE);
            } else {
                btnPinCodeRecoverPassword.setVisibility(View.GONE);
                tvMainTitle.setText(getString(R.string.set_pin));
            }
        } else {
            if (isPinLockSaved) {
                pinLock = appPrefs.getString("pinLock", null);
                setDataForLogin(getString(R.string.enter_pin));
                btnPinCodeRecoverPassword.setVisibility(View.VISIBLE);
            } else {
                btnPinCodeRecoverPassword.setVisibility(View.GONE);
                tvMainTitle.setText(getString(R.string.set_pin));
            }
        }
    }

    /**
     * Set and reset all data
     *
     * @param pMainTitle String
     */
    private void setDataForLogin(String pMainTitle) {
        // Clears the entry and every circle so the new prompt starts empty. The recovery link is
        // shown only outside the confirm step, so during confirmation it keeps whatever visibility
        // it had.
        pinNumber = "";
        resetAllCircleImageDrawable();
        tvMainTitle.setText(pMainTitle);
        if (!isConfirmPin) {
            btnPinCodeRecoverPassword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Store the entered pin and fill the circle of its last character
     *
     * @param pinNumber String
     */
    private void setPasswordText(String pinNumber) {
        // Example: pinNumber "12" plus a tap on 3 gives "123", so circle index 2 is filled. The
        // fourth digit fills index 3 and triggers onPinLengthComplete.
        this.pinNumber = pinNumber;
        Log.d(TAG, "Pin length " + pinNumber.length());
        Drawable drawable;
        // The two-argument getDrawable that takes a Theme exists from API 21; older devices use
        // the one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            drawable = getResources().getDrawable(R.drawable.filled_circle_import_image, null);
        } else {

            drawable = getResources().getDrawable(R.drawable.filled_circle_import_image);
        }
        if (pinNumber.length() > 0) {
            setCircleImageDrawable(pinNumber.length() - 1, drawable);
        }
        if (pinNumber.length() >= 4) {
            onPinLengthComplete(pinNumber);
        }
    }

    /**
     * When length of pin reached at 4, we validate for various conditions
     *
     * @param pinNumber String
     */
    private void onPinLengthComplete(String pinNumber) {
        // Branches are tested in order: resume guard, manage-space guard, plain login with a
        // matching saved PIN, then the settings and new-PIN handling. On a resume match,
        // MainUtility.startNextLockActivity(this, 1) names the next lock screen; null means no
        // further lock, so finishing just reveals the resumed screen.
        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME)) {
            if (pinLock.equals(pinNumber)) {

                String activityName = MainUtility.startNextLockActivity(this, 1);
                if (activityName == null) {
                    finish();
                } else {
                    try {
                        // The next lock screen gets IS_FROM_RESUME too, so it follows the same
                        // resume rules; a class name that cannot be loaded exits the app.
                        startActivity(new Intent(this, Class.forName(activityName)).putExtra(
                                BaseActivity.IS_FROM_RESUME, true));
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        MainUtility.exitFromApplication(HSLockPinActivity.this);
                    }
                }
            } else {
                // Same steps as onWrongPin: count the attempt, clear the entry and circles, toast,
                // and cancel on the third failure.
                wrongPinCounter++;
                this.pinNumber = "";
                resetAllCircleImageDrawable();
                MainUtility.showToast(HSLockPinActivity.this, getString(R.string.wrong_pin));
                if (wrongPinCounter >= 3) {
                    onCancel();
                }
            }
        } else if (getIntent().hasExtra("isFromManageSpace")) {
            if (pinLock.equals(pinNumber)) {

                String activityName = MainUtility.startNextLockActivity(this, 1);
                if (activityName == null) {

                    // With no further lock screen to show, a correct PIN leads straight to
                    // ClearDataActivity, with the manage-space flag passed on.
                    startActivity(new Intent(this, ClearDataActivity.class).putExtra("isFromManageSpace", true));
                    finish();
                } else {
                    try {
                        startActivity(new Intent(this, Class.forName(activityName)).putExtra("isFromManageSpace",
                                true));
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        MainUtility.exitFromApplication(HSLockPinActivity.this);
                    }
                }
            } else {
                onWrongPin();
            }
        } else if (!isFromSettings && isPinLockSaved && pinLock.equals(pinNumber)) {
            onLoginSuccess();
        } else {
            // In settings with the lock enabled, a matching PIN removes the stored PIN and its
            // saved flag and returns RESULT_OK, and a mismatch is a wrong attempt. With the lock
            // disabled, the four digits are saved at once without a confirmation pass.
            if (isFromSettings) {
                boolean isLock = appPrefs.getBoolean("isPinLockEnabled", false);
                if (isLock && pinLock.equals(pinNumber)) {
                    appPrefs.edit().putString("pinLock", null).apply();
                    appPrefs.edit().putBoolean("isPinLockSaved", false).apply();
                    setResult(RESULT_OK);
                    finish();
                } else if (isLock) {
                    onWrongPin();
                } else {
                    savePin();
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Outside settings, this repeats the dispatch used by the set-PIN button: a saved
                // PIN is compared, otherwise the new-PIN flow runs.
                if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME)) {
                    checkPinWhenFromResume();
                } else if (getIntent().hasExtra("isFromManageSpace")) {
                    checkPinWhenFromManageSpace();
                } else {
                    if (isPinLockSaved) {
                        if (pinLock.equals(pinNumber)) {
                            onLoginSuccess();
                        } else {
                            onWrongPin();
                        }
                    } else {
                        setNewPin();
                    }
                }
            }
        }
    }

    /**
     * Function for setting circle image resource
     *
     * @param position        int
     * @param CircleDrawable  Drawable
     */
    private void setCircleImageDrawable(int position, Drawable CircleDrawable) {
        // Both branches make the same call; position must be between 0 and 3 or the array access
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivCircle[position].setImageDrawable(CircleDrawable);
        } else {

            ivCircle[position].setImageDrawable(CircleDrawable);
        }
    }

    /**
     * Reset all circles in order to empty all pin character views
     */
    private void resetAllCircleImageDrawable() {
        // filled_circle marks an empty position and filled_circle_import_image an entered digit,
        // so resetting applies filled_circle to all four circles.
        for (ImageView temp : ivCircle) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                temp.setImageDrawable(getResources().getDrawable(R.drawable.filled_circle, null));
            } else {

                temp.setImageDrawable(getResources().getDrawable(R.drawable.filled_circle));
            }
        }
    }

    /**
     * Start new activity when user successfully signed in
     */
    private void onLoginSuccess() {
        try {

            // MainUtility.getLockActivityToLaunch(this, 1) supplies the class name to open; if it
            // cannot be loaded, DashboardActivity opens instead. Either way finish removes the PIN
            // screen from the back stack.
            startActivity(new Intent(this, Class.forName(MainUtility.getLockActivityToLaunch(this, 1))));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }

    private void startNewActivity() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel:
                onCancel();
                break;

            case R.id.btnPinCodeRecoverPassword:
                // A stored recovery email gives a dialog whose message is formatted with
                // Constants.PIN and followed by the address, opened with code 0 so the handler
                // sends the password. Otherwise a failure dialog uses code 2, which the handler
                // ignores.
                if (appPrefs.contains("recoveryEmail")) {
                    MainUtility.openDialogWithOkButton(this, getString(R.string.recovery_email),
                            (String.format(getString(R.string.recovery_email_message), Constants.PIN)) + " "
                                    + appPrefs.getString("recoveryEmail", ""),
                            handler, 0);
                } else {
                    MainUtility.openDialogWithOkButton(this, getString(R.string.recovery_email_failed),
                            getString(R.string.recovery_email_not_set), handler, 2);
                }
                break;

            case R.id.btnOne:
                // Each digit key appends its character to the current entry and lets
                // setPasswordText update the circles.
                setPasswordText(pinNumber + "1");
                break;

            case R.id.btnTwo:
                setPasswordText(pinNumber + "2");
                break;

            case R.id.btnThree:
                setPasswordText(pinNumber + "3");
                break;

            case R.id.btnFour:
                setPasswordText(pinNumber + "4");
                break;

            case R.id.btnFive:
                setPasswordText(pinNumber + "5");
                break;

            case R.id.btnSix:
                setPasswordText(pinNumber + "6");
                break;

            case R.id.btnSeven:
                setPasswordText(pinNumber + "7");
                break;

            case R.id.btnEight:
                setPasswordText(pinNumber + "8");
                break;

            case R.id.btnNine:
                setPasswordText(pinNumber + "9");
                break;

            case R.id.btnZero:
                setPasswordText(pinNumber + "0");
                break;

            case R.id.pvBack:

                // Backspace drops the last character only when one exists; "123" becomes "12", and
                // circle index 2 is emptied.
                if (pinNumber.length() > 0) {
                    removePinCharacter(pinNumber.substring(0, pinNumber.length() - 1));
                }

                break;

            // Accepts exactly four digits and toasts otherwise. In settings with the lock enabled,
            // this path always counts a wrong attempt without comparing; the four-digit path in
            // onPinLengthComplete compares first.
            case R.id.btnSetPin:
                if (pinNumber.length() == 0) {
                    MainUtility.showToast(this, getString(R.string.enter_pin));
                } else if (pinNumber.length() != 4) {
                    MainUtility.showToast(this, getString(R.string.must_4_characters));
                } else {
                    if (isFromSettings) {
                        boolean isLock = appPrefs.getBoolean("isPinLockEnabled", false);
                        if (isLock) {
                            onWrongPin();
                        } else {
                            savePin();
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME)) {
                            checkPinWhenFromResume();
                        } else if (getIntent().hasExtra("isFromManageSpace")) {
                            checkPinWhenFromManageSpace();
                        } else {
                            if (isPinLockSaved) {
                                if (pinLock.equals(pinNumber)) {
                                    onLoginSuccess();
                                } else {
                                    onWrongPin();
                                }
                            } else {
                                setNewPin();
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Remove the last character of pin and empty its circle.
     */
    private void removePinCharacter(String pinNumber) {
        // The shortened length is the index of the circle to empty; the guard below 4 keeps that
        // index within 0 to 3.
        this.pinNumber = pinNumber;
        Log.d(TAG, "Pin length " + pinNumber.length());
        if (pinNumber.length() < 4) {
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                drawable = getResources().getDrawable(R.drawable.filled_circle, null);
            } else {

                drawable = getResources().getDrawable(R.drawable.filled_circle);
            }
            setCircleImageDrawable(pinNumber.length(), drawable);
        }
    }

    /**
     * validate pin if we come from resume
     */
    private void checkPinWhenFromResume() {
        // Same resume handling as the inline branch in onPinLengthComplete: on a match, finish or
        // open the next lock screen with IS_FROM_RESUME; on a mismatch, count a wrong attempt.
        if (pinLock.equals(pinNumber)) {

            String activityName = MainUtility.startNextLockActivity(this, 1);
            if (activityName == null) {
                finish();
            } else {
                try {
                    startActivity(new Intent(this, Class.forName(activityName)).putExtra(
                            BaseActivity.IS_FROM_RESUME, true));
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    MainUtility.exitFromApplication(HSLockPinActivity.this);
                }
            }
        } else {
            onWrongPin();
        }
    }

    /**
     * validate pin if we come from manage space
     */
    private void checkPinWhenFromManageSpace() {
        // Same manage-space handling as in onPinLengthComplete: on a match, open the next lock
        // screen or ClearDataActivity with the flag passed on; on a mismatch, count a wrong
        // attempt.
        if (pinLock.equals(pinNumber)) {

            String activityName = MainUtility.startNextLockActivity(this, 1);
            if (activityName == null) {
                startActivity(new Intent(this, ClearDataActivity.class).putExtra("isFromManageSpace", true));
                finish();
            } else {
                try {
                    startActivity(new Intent(this, Class.forName(activityName)).putExtra("isFromManageSpace",
                            true));
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    MainUtility.exitFromApplication(HSLockPinActivity.this);
                }
            }
        } else {
            onWrongPin();
        }
    }

    /**
     * When user cancels or enters too many wrong pins
     */
    private void onCancel() {
        // A resume guard cannot simply be dismissed, so it exits the app. Other flows finish
        // without calling setResult, so the caller receives the default canceled result.
        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME)) {
            MainUtility.exitFromApplication(HSLockPinActivity.this);
        } else {
            finish();
        }
    }

    /**
     * Save entered pin to shared preferences
     */
    private void savePin() {
        // "isPinLockEnabled" is switched on only the first time, before "isStep1Completed" is set;
        // later saves leave it unchanged. Each edit is applied on its own and written
        // asynchronously.
        if (!appPrefs.getBoolean("isStep1Completed", false)) {
            appPrefs.edit().putBoolean("isPinLockEnabled", true).apply();
        }
        appPrefs.edit().putBoolean("isStep1Completed", true).apply();
        appPrefs.edit().putString("pinLock", pinNumber).apply();
        appPrefs.edit().putBoolean("isPinLockSaved", true).apply();
        Log.d(TAG, "New Pin Saved");
    }

    /**
     * If user enters wrong pin
     */
    private void onWrongPin() {
        // Example: the first and second failures only toast and clear the entry, while the third
        // toasts and then calls onCancel.
        wrongPinCounter++;
        pinNumber = "";
        resetAllCircleImageDrawable();
        MainUtility.showToast(HSLockPinActivity.this, getString(R.string.wrong_pin));
        if (wrongPinCounter >= 3) {
            onCancel();
        }
    }

    /**
     * function for setting new pin
     */
    private void setNewPin() {
        // The first pass stores tempPin, switches to confirm mode and shows the confirm prompt. On
        // the second pass a match saves the PIN and returns RESULT_OK. A mismatch keeps
        // isConfirmPin and tempPin, so 1234 followed by 1243 counts one wrong attempt, and a later
        // 1234 is still checked against the first entry.
        if (isConfirmPin) {
            if (tempPin.equals(pinNumber)) {
                savePin();
                setResult(RESULT_OK);
                finish();
            } else {
                onWrongPin();
            }
        } else {
            isConfirmPin = true;
            tempPin = pinNumber;
            setDataForLogin(getString(R.string.confirm_pin));
        }
    }
}
