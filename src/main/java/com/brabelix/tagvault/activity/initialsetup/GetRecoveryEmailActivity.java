/*
 * Collects a recovery email during initial setup. It reads the device's accounts and shows each
 * unique Gmail-style address as a radio button; choosing one fills an editable field. On save it
 * validates that field and stores it in default shared preferences. Saving and skipping both set
 * "isStep2Completed" and replace this screen with ImportImageActivity, but only saving writes
 * "recoveryEmail". onCreate loads accounts and binds widgets before splitGoogleIDs and
 * initializeEmailRadioButtons run, because those read accounts and the RadioGroup.
 */
package com.brabelix.tagvault.activity.initialsetup;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;

public class GetRecoveryEmailActivity extends BaseActivity implements View.OnClickListener {

    private EditText etGetRecoveryEmailEmailID;
    private TextView btnGetRecoveryEmailSkip;
    private TextView btnGetRecoveryEmailSave;

    private String selectedEmail = "";
    private RadioGroup listViewEmails;
    private ArrayList<String> googleIDs;
    private Account[] accounts;

    SharedPreferences appPrefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_recovery_email);

        MainUtility.resizeActivityToFullScreen(this);


        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The blocking dialog appears only when the device is offline and no email has been
        // registered before; onCreate keeps building the screen behind it.
        if (!APIHandler.isOnline(this) && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isEmailRegistered", false)) {
            promptInternetConnectionDialog();
        }

        APIHandler.addUserEmailID(getApplicationContext());

        accounts = MainUtility.getAccounts(this);

        getWidgetReferences();
        bindWidgetsWithEvents();

        splitGoogleIDs();
        initializeEmailRadioButtons();
    }

    private void splitGoogleIDs() {
        googleIDs = new ArrayList<>();

        for (Account account : accounts) {
            String emailID = account.name.toLowerCase().trim();
            if ((emailID.contains("@gmail.com") || emailID.contains("@googlemail.com")) && !googleIDs.contains(emailID)) {
                googleIDs.add(emailID);
            }
        }
    }

    private void getWidgetReferences() {
        etGetRecoveryEmailEmailID = (EditText) findViewById(R.id.etGetRecoveryEmailEmailID);
        btnGetRecoveryEmailSkip = (TextView) findViewById(R.id.btnGetRecoveryEmailSkip);
        btnGetRecoveryEmailSave = (TextView) findViewById(R.id.btnGetRecoveryEmailSave);

        listViewEmails = (RadioGroup) findViewById(R.id.listViewEmails);
    }

    private void bindWidgetsWithEvents() {
        btnGetRecoveryEmailSkip.setOnClickListener(this);
        btnGetRecoveryEmailSave.setOnClickListener(this);

        // Only the IME send action triggers a save; returning false for other actions leaves them
        // to the editor's default handling.
        etGetRecoveryEmailEmailID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onEmailSave();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initializeEmailRadioButtons() {

        // Each button's id is its index in googleIDs, so ids run from 0 to size minus one and the
        // RadioGroup can tell them apart to keep one checked.
        for (int i = 0; i < googleIDs.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(i);
            radioButton.setText(googleIDs.get(i));

            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Checking a button copies its text into the edit field; unchecking is
                        // ignored because the newly checked button fires its own event.
                        setSelectedEmail(radioButton.getText().toString());
                    }
                }
            });
            listViewEmails.addView(radioButton);
        }

        // The first address prefills the field without checking any radio button; with no Gmail
        // accounts the field keeps its layout text.
        if (googleIDs.size() > 0) {
            setSelectedEmail(googleIDs.get(0));
        }
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityStart() {

    }

    /**
     * The dialog is not cancelable, so OK is its only exit, and OK closes this activity.
     */
    private void promptInternetConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.internet_connection));
        builder.setMessage(getString(R.string.first_time_internet_connection_msg));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    public void setSelectedEmail(String emailID) {
        etGetRecoveryEmailEmailID.setText(emailID);
    }

    private void onEmailSave() {
        // The blank check uses the raw text, validation uses the matches() of what isValidEmail
        // returns, and the stored value is trimmed.
        if (!etGetRecoveryEmailEmailID.getText().toString().equals("")) {
            if (MainUtility.isValidEmail(etGetRecoveryEmailEmailID.getText().toString()).matches()) {

                // The two edits are applied separately, with recoveryEmail written before the step
                // flag; finish() removes this screen from the back stack.
                appPrefs.edit().putString("recoveryEmail", etGetRecoveryEmailEmailID.getText().toString().trim()).apply();
                appPrefs.edit().putBoolean("isStep2Completed", true).apply();

                startActivity(new Intent(this, ImportImageActivity.class));
                finish();
            } else {
                MainUtility.showToast(this, getString(R.string.invalid_email_id));
            }
        } else {
            MainUtility.showToast(this, getString(R.string.email_cannot_be_blank));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetRecoveryEmailSkip:
                // Skipping sets the step flag without writing recoveryEmail, so any value stored
                // earlier stays.
                appPrefs.edit().putBoolean("isStep2Completed", true).apply();
                startActivity(new Intent(this, ImportImageActivity.class));
                finish();
                break;
            case R.id.btnGetRecoveryEmailSave:
                onEmailSave();
                break;
        }
    }
}
