/*
 * Runs a two-step flow that sets a text password for the app locker: the first valid entry is held
 * in memory, the screen switches to a confirmation prompt, and a matching second entry is saved.
 * Taps on the set button and the keyboard's send action both go through onPasswordDone, which
 * checks the length and then calls setNewPassword. The isConfirmPassword and tempPassword fields
 * carry state between the two submissions. On a match, savePassword writes the password to the
 * default shared preferences, marks the password lock as the enabled lock type, and finishes with
 * RESULT_OK.
 */
package com.brabelix.tagvault.activity.locks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.brabelix.tagvault.utility.MainUtility;

public class AppLockerPasswordLockActivity extends BaseActivity {
    private static final String TAG = AppLockerPasswordLockActivity.class.getSimpleName();
    private CheckBox chbShowPassword;
    private Button btnCancel;
    private EditText etPasswordInput;
    private Button btnSetPassword;
    private TextView tvPasswordLockTitle;
    /**
     * False during the first entry; setNewPassword sets it to true after the first valid submit
     * and nothing resets it, so every later submit is compared against tempPassword.
     */
    private boolean isConfirmPassword;
    /**
     * The first accepted entry; it stays null until the first step completes and is read only in
     * confirmation mode.
     */
    private String tempPassword;
    private TextView tvCharacterCount;
    /**
     * Checked in onPasswordDone, so a three-character entry such as "abc" is rejected with a
     * toast.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 4; // Static variable for the minimum password length
    /**
     * The default shared preferences, written only in savePassword.
     */
    private SharedPreferences appPrefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_lock_password);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The widget fields must be looked up before the listeners are bound and setInitialData
        // runs, because both dereference them.
        getWidgetReferences();
        bindWidgetsWithEvents();
        setInitialData();
    }

    /**
     * This method is used to get the View for per view of each widget.
     */
    private void getWidgetReferences() {
        tvPasswordLockTitle = (TextView) findViewById(R.id.tvPasswordLockTitle);
        etPasswordInput = (EditText) findViewById(R.id.etPasswordInput);
        chbShowPassword = (CheckBox) findViewById(R.id.chbShowPassword);
        btnSetPassword = (Button) findViewById(R.id.btnSetPassword);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        tvCharacterCount = (TextView) findViewById(R.id.tvCharacterCount);
    }

    /**
     * This method is used to initialize initial data.
     */
    private void setInitialData() {
        tvPasswordLockTitle.setText(getString(R.string.set_password));
        btnSetPassword.setText(getString(R.string.set_password));
        tvCharacterCount.setVisibility(View.VISIBLE);
        // Shows the current length over 15, so it reads "0/15" at start; it only displays the
        // count and does not limit the input.
        tvCharacterCount.setText(etPasswordInput.getText().length() + "/15");
    }

    /**
     * This method is used to bind events for each widget or view.
     */
    private void bindWidgetsWithEvents() {
        btnSetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordDone();
            }
        });

        etPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the field on every edit, including the setText("") calls on
                // confirmation and mismatch, so the counter drops back to 0/15 then.
                tvCharacterCount.setText(etPasswordInput.getText().length() + "/15");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the characters as plain text; unchecked adds the password
                // variation so they are masked again.
                if (isChecked)
                    etPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                else
                    etPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        etPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action submits; returning false for any other action leaves it to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onPasswordDone();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * This method is used for set the password.
     */
    private void onPasswordDone() {
        // Checks run in order: empty, then the minimum length, then the two-step set. For example,
        // "ab" shows the must-be-four toast and "abcd" goes on to setNewPassword.
        if (etPasswordInput.getText().length() == 0) {
            MainUtility.showToast(this, getString(R.string.enter_password));
        } else if (etPasswordInput.getText().length() < MINIMUM_PASSWORD_LENGTH) {
            MainUtility.showToast(this, getString(R.string.must_4_characters));
        } else {
            setNewPassword();
        }
    }

    /**
     * This method is used when the confirmed password does not match.
     */
    private void onWrongPassword() {
        MainUtility.showToast(this, getString(R.string.wrong_password));
        etPasswordInput.setText("");
    }

    /**
     * This method is used for set and confirm the password.
     */
    private void setNewPassword() {
        // The first pass stores the entry and asks for confirmation; the second pass compares it
        // with the stored one.
        if (isConfirmPassword) {
            if (tempPassword.equals(etPasswordInput.getText().toString())) {
                savePassword();
            } else {
                // On a mismatch the confirmation mode and tempPassword are kept, so the user
                // retries the confirmation rather than starting over.
                onWrongPassword();
            }
        } else {
            isConfirmPassword = true;
            tempPassword = etPasswordInput.getText().toString();
            setDataForLogin(getString(R.string.confirm_password));
        }
    }

    /**
     * This method is used for save the password.
     */
    private void savePassword() {
        // Each value is written with its own edit and apply. The password is stored, its flag is
        // enabled, and the pin and pattern flags are cleared, the same keys the pin activity
        // writes with the opposite values.
        appPrefs.edit().putString("appLockerPasswordLock",
                etPasswordInput.getText().toString()).apply();
        appPrefs.edit().putBoolean("isAppLockerPasswordLockEnable",
                true).apply();
        appPrefs.edit().putBoolean("isAppLockerPiLocknEnable",
                false).apply();
        appPrefs.edit().putBoolean("isAppLockerPatternLockEnable",
                false).apply();
        // The result is set before finish so the caller sees success; the cancel button finishes
        // without setting one.
        setResult(RESULT_OK);
        MainUtility.showToast(this, getString(R.string.password_lock_set_successfully));
        finish();
    }

    /**
     * This method is used for set data for the confirmation step.
     */
    private void setDataForLogin(String title) {
        // The field and its hint are cleared so the confirmation starts empty, and the title and
        // button switch to the confirmation wording.
        etPasswordInput.setText("");
        tvPasswordLockTitle.setText(title);
        etPasswordInput.setHint("");
        btnSetPassword.setText(getString(R.string.confirm));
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
