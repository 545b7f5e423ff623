/*
 * Shows one text-password screen that either creates a new password, checks the saved one to
 * unlock, or (when opened with the "isFromSettings" extra) turns the password lock off after
 * checking it or saves a new one. onCreate reads the intent extras and the default
 * SharedPreferences, and setInitialData then picks the title, the button text and which helper
 * views are shown. The button and the keyboard's send action both call onPasswordDone, which tests
 * the cases in a fixed order: settings, resume, manage-space, saved lock, and finally new-password
 * setup. Wrong entries are counted by onWrongPassword, and the third one calls onCancel. A
 * successful unlock asks MainUtility for the next lock screen and passes the same extra along to
 * it.
 */
package com.brabelix.tagvault.activity.locks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.ClearDataActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.initialsetup.GetRecoveryEmailActivity;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.constant.Constants;
import com.brabelix.tagvault.utility.MainUtility;

public class HSLockPasswordActivity extends AppCompatActivity {
    private static final String TAG = HSLockPasswordActivity.class.getSimpleName();

    /**
     * onPasswordDone enforces this minimum after the empty check. For example, "abc" has length 3,
     * which is below 4, so it gets the too-short toast.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 4;
    /**
     * onWrongPassword compares the counter with this value using >=, so the third wrong entry
     * cancels the screen.
     */
    private static final int MAX_WRONG_PASSWORD_COUNT = 3;

    private boolean isFromSettings;
    /**
     * Read once in onCreate. In the non-settings path it decides between unlocking and creating a
     * new password.
     */
    private boolean isPasswordLockSaved;
    /**
     * False during the first entry of a new password. setNewPassword sets it after the first
     * entry, and from then on each submit is checked against tempPassword.
     */
    private boolean isConfirmPassword;

    private SharedPreferences appPrefs;

    /**
     * Loaded from "passwordLock" only when a stored lock is expected. It stays null in the setup
     * paths and is compared against the typed text.
     */
    private String passwordLock = null;
    /**
     * Holds the first entry during setup until the user types the confirmation.
     */
    private String tempPassword;

    /**
     * Counts failures for the life of this activity instance only. Nothing resets it.
     */
    private int wrongPasswordCounter = 0;

    private Toolbar toolbarPasswordLock;
    private TextView tvPasswordLockTitle;
    private EditText etPasswordInput;
    private Button btnSetPassword;
    private CheckBox chbShowPassword;
    private TextView tvPasswordLockForgotPassword, tvCharacterCount;
    private Button btnCancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_lock_password);
        // These flags and appPrefs must be set before setInitialData runs, because it branches on
        // them.
        isFromSettings = getIntent().hasExtra("isFromSettings");
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isPasswordLockSaved = appPrefs.getBoolean("isPasswordLockSaved", false);
        // Views are looked up first, because both bindWidgetsWithEvents and setInitialData use
        // them.
        getWidgetReferences();
        bindWidgetsWithEvents();
        setInitialData();
        setupActionbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Incremented here and decremented in onStop, so AppController.stateCounter is one higher
        // while this screen is started.
        AppController.stateCounter++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.stateCounter--;
    }

    @Override
    public void onBackPressed() {
        // When the screen is shown on resume, back exits the app instead of returning to the
        // screen underneath.
        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME))
            MainUtility.exitFromApplication(this);
        else    super.onBackPressed();
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarPasswordLock);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.hs_logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getWidgetReferences() {
        toolbarPasswordLock = (Toolbar) findViewById(R.id.toolbarPasswordLock);
        tvPasswordLockTitle = (TextView) findViewById(R.id.tvPasswordLockTitle);
        etPasswordInput = (EditText) findViewById(R.id.etPasswordInput);
        chbShowPassword = (CheckBox) findViewById(R.id.chbShowPassword);
        btnSetPassword = (Button) findViewById(R.id.btnSetPassword);
        tvPasswordLockForgotPassword = (TextView) findViewById(R.id.tvPasswordLockForgotPassword);
        tvCharacterCount = (TextView) findViewById(R.id.tvCharacterCount);
        btnCancel = (Button) findViewById(R.id.btnCancel);
    }

    /**
     * Chooses one of four layouts: settings with the lock enabled (verify to disable), settings
     * with it not enabled (set), saved lock (login), or no saved lock (set).
     */
    private void setInitialData() {
        if (isFromSettings) {
            if (appPrefs.getBoolean("isPasswordLockEnabled", false)) {
                passwordLock = appPrefs.getString("passwordLock", null);
                tvPasswordLockTitle.setText(getString(R.string.enter_password));
                btnSetPassword.setText(getString(R.string.disable));
                tvCharacterCount.setVisibility(View.GONE);
                tvPasswordLockForgotPassword.setVisibility(View.VISIBLE);
            } else {
                tvPasswordLockTitle.setText(getString(R.string.minimum_4_characters));
                btnSetPassword.setText(getString(R.string.set_password));
                tvCharacterCount.setVisibility(View.VISIBLE);
                // Shows the typed length against 15. With an empty field this reads "0/15".
                tvCharacterCount.setText(etPasswordInput.getText().length() + "/" + 15);
            }
        } else {
            if (isPasswordLockSaved) {
                passwordLock = appPrefs.getString("passwordLock", null);
                // setDataForLogin also shows the forgot-password link here, because
                // isConfirmPassword is still false at this point.
                setDataForLogin(getString(R.string.enter_password));
                tvCharacterCount.setVisibility(View.GONE);
                if (!appPrefs.getBoolean("isStep1Completed", false)) {
                    tvPasswordLockForgotPassword.setVisibility(View.VISIBLE);
                }
            } else {
                tvPasswordLockTitle.setText(getString(R.string.minimum_4_characters));
                btnSetPassword.setText(getString(R.string.set_password));
                tvCharacterCount.setText(etPasswordInput.getText().length() + "/" + 15);
                tvCharacterCount.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindWidgetsWithEvents() {
        tvPasswordLockForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a recovery email stored, the dialog's message is the formatted text plus
                // the address, and confirming it sends message 0 to handler. Without one, the
                // dialog reports that no email is set and uses message 2.
                if (appPrefs.contains("recoveryEmail"))
                    MainUtility.openDialogWithOkButton(HSLockPasswordActivity.this, getString(R.string.recovery_email), String.format(getString(R.string.recovery_email_message), Constants.PASSWORD) + " " + appPrefs.getString("recoveryEmail", ""), handler, 0);
                else
                    MainUtility.openDialogWithOkButton(HSLockPasswordActivity.this, getString(R.string.recovery_email_failed), getString(R.string.recovery_email_not_set), handler, 2);
            }
        });

        etPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every edit. For example, seven typed characters display "7/15".
                tvCharacterCount.setText(etPasswordInput.getText().length() + "/" + 15);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPasswordDone();
            }
        });

        etPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action submits. Any other action returns false, so the editor's
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onPasswordDone();
                    handled = true;
                }
                return handled;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });

        chbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d(TAG, "isChecked " + isChecked);
                // TYPE_CLASS_TEXT alone shows the characters. Adding TYPE_TEXT_VARIATION_PASSWORD
                // masks them again.
                if (isChecked)
                    etPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                else
                    etPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        });
    }

    /**
     * Receives the forgot-password dialog's message. Code 0 asks APIHandler to send the password
     * for Constants.PASSWORD. Returning false leaves the message unconsumed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0)
                APIHandler.sendPassword(HSLockPasswordActivity.this, Constants.PASSWORD);
            else if (message.what == 2) {
            }
            return false;
        }
    });

    /**
     * The length checks run first, so every later branch sees at least 4 characters. The settings
     * extra is tested before the resume and manage-space extras, so it takes priority when several
     * are present.
     */
    private void onPasswordDone() {
        if (etPasswordInput.getText().length() == 0)
            MainUtility.showToast(HSLockPasswordActivity.this, getString(R.string.enter_password));
        else if (etPasswordInput.getText().length() < MINIMUM_PASSWORD_LENGTH)
            MainUtility.showToast(HSLockPasswordActivity.this, getString(R.string.password_4_or_more_characters));
        else if (isFromSettings) {
            if (appPrefs.getBoolean("isPasswordLockEnabled", false)) {
                if (passwordLock.equals(etPasswordInput.getText().toString())) {
                    // Clears the stored password and marks no lock as saved, then returns
                    // RESULT_OK to the caller.
                    appPrefs.edit().putString("passwordLock", null).apply();
                    appPrefs.edit().putBoolean("isPasswordLockSaved", false).apply();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    onWrongPassword();
                }
            } else {
                // From settings with no enabled lock, a single entry is saved without a confirm
                // step.
                savePassword();
                setResult(RESULT_OK);
                finish();
            }
        } else if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME)) {
            if (passwordLock.equals(etPasswordInput.getText().toString())) {
                // A null result means no further lock screen follows, so finishing uncovers the
                // resumed screen. Otherwise the named class is started with the resume extra, and
                // an unknown class name exits the app.
                String nextLockActivity = MainUtility.startNextLockActivity(this, 3);
                if (nextLockActivity == null) {
                    finish();
                } else {
                    try {
                        startActivity(new Intent(HSLockPasswordActivity.this, Class.forName(nextLockActivity)).putExtra(BaseActivity.IS_FROM_RESUME, true));
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        MainUtility.exitFromApplication(HSLockPasswordActivity.this);
                    }
                }
            } else {
                onWrongPassword();
            }
        } else if (getIntent().hasExtra("isFromManageSpace")) {
            if (passwordLock.equals(etPasswordInput.getText().toString())) {
                String nextLockActivity = MainUtility.startNextLockActivity(this, 3);
                if (nextLockActivity == null) {
                    // Once the lock chain ends, the manage-space flow goes on to
                    // ClearDataActivity.
                    startActivity(new Intent(HSLockPasswordActivity.this, ClearDataActivity.class).putExtra("isFromManageSpace", true));
                    finish();
                } else {
                    try {
                        startActivity(new Intent(HSLockPasswordActivity.this, Class.forName(nextLockActivity)).putExtra("isFromManageSpace", true));
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        MainUtility.exitFromApplication(HSLockPasswordActivity.this);
                    }
                }
            } else {
                onWrongPassword();
            }
        } else if (isPasswordLockSaved) {
            if (passwordLock.equals(etPasswordInput.getText().toString())) {
                onLoginSuccess();
            } else {
                onWrongPassword();
            }
        } else {
            // No saved lock and no special extra means first-time setup, which goes through the
            // two-step entry.
            setNewPassword();
        }
    }

    private void onCancel() {
        if (getIntent().hasExtra(BaseActivity.IS_FROM_RESUME))
            MainUtility.exitFromApplication(this);
        else    finish();
    }

    private void onWrongPassword() {
        // The field is cleared after each miss. For example, the counter goes 1, 2, 3, and at 3
        // onCancel runs.
        wrongPasswordCounter++;
        MainUtility.showToast(HSLockPasswordActivity.this, getString(R.string.wrong_password));
        etPasswordInput.setText("");
        if (wrongPasswordCounter >= MAX_WRONG_PASSWORD_COUNT)
            onCancel();
    }

    private void setNewPassword() {
        // On a mismatch, the screen stays in confirm mode and keeps the first entry, so the user
        // retries only the confirmation.
        if (isConfirmPassword) {
            if (tempPassword.equals(etPasswordInput.getText().toString())) {
                savePassword();
                setResult(RESULT_OK);
                finish();
            } else {
                MainUtility.showToast(HSLockPasswordActivity.this, getString(R.string.wrong_password));
            }
        } else {
            isConfirmPassword = true;
            tempPassword = etPasswordInput.getText().toString();
            // setDataForLogin clears the field for the second entry, and because isConfirmPassword
            // is now true it leaves the forgot-password link as it is.
            setDataForLogin(getString(R.string.confirm_password));
        }
    }

    /**
     * Sets "isPasswordLockEnabled" only while "isStep1Completed" is false. It then marks step 1
     * done, stores the typed text, and flags a lock as saved, each with its own apply().
     */
    private void savePassword() {
        if (!appPrefs.getBoolean("isStep1Completed", false))
            appPrefs.edit().putBoolean("isPasswordLockEnabled", true).apply();

        appPrefs.edit().putBoolean("isStep1Completed", true).apply();
        appPrefs.edit().putString("passwordLock", etPasswordInput.getText().toString()).apply();
        appPrefs.edit().putBoolean("isPasswordLockSaved", true).apply();
        Log.d(TAG, "New Password Saved");
    }

    private void onLoginSuccess() {
        try {
            // Starts whatever MainUtility names for this lock type, passing 3.
            startActivity(new Intent(HSLockPasswordActivity.this, Class.forName(MainUtility.getLockActivityToLaunch(HSLockPasswordActivity.this, 3))));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // If the class name cannot be resolved, the fallback is the dashboard once
            // "isStep2Completed" is set, and recovery-email setup otherwise.
            if (appPrefs.getBoolean("isStep2Completed", false))
                startActivity(new Intent(HSLockPasswordActivity.this, DashboardActivity.class));
            else
                startActivity(new Intent(HSLockPasswordActivity.this, GetRecoveryEmailActivity.class));
        }
        // The screen finishes whether or not the lookup failed.
        finish();
    }

    /**
     * Empties the input and hint and relabels the button as login. The forgot-password link is
     * shown only outside the confirm step.
     */
    private void setDataForLogin(String title) {
        etPasswordInput.setText("");
        tvPasswordLockTitle.setText(title);
        etPasswordInput.setHint("");
        btnSetPassword.setText(getString(R.string.login));
        if (!isConfirmPassword)
            tvPasswordLockForgotPassword.setVisibility(View.VISIBLE);
    }
}
