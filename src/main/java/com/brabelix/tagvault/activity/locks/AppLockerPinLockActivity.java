/*
 * Sets a four-digit app-locker PIN through an on-screen keypad, with two entries that must match.
 * Each digit tap in onClick appends to pinNumber through setPasswordText, which fills the matching
 * indicator circle. At four digits it calls onPinLengthComplete and then setNewPin. The back key
 * removes the last digit through removePinCharacter, which empties its circle. In the first round
 * the PIN is kept in tempPin and the entry is cleared for confirmation. A matching second round
 * saves it in the default shared preferences as the enabled lock type and finishes with RESULT_OK.
 */
package com.brabelix.tagvault.activity.locks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;

public class AppLockerPinLockActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AppLockerPinLockActivity.class.getSimpleName();
    //Variable declaration
    private CustomTextViewRobotoLight btnFour;
    Button btnSetPin;
    private CustomTextViewRobotoLight btnTwo;
    private CustomTextViewRobotoLight btnOne;
    private CustomTextViewRobotoLight btnThree;
    private CustomTextViewRobotoLight btnFive;
    private CustomTextViewRobotoLight btnNine;
    private CustomTextViewRobotoLight btnZero;
    private CustomTextViewRobotoLight btnSix;
    private CustomTextViewRobotoLight btnSeven;
    private CustomTextViewRobotoLight btnEight;
    private CustomTextViewRobotoLight btnPinCodeRecoverPassword;
    private TextView tvMainTitle;
    private Button btnCancel;
    /**
     * False while the first PIN is being entered; setNewPin sets it to true once and never clears
     * it, so every later four-digit entry is treated as a confirmation.
     */
    private boolean isConfirmPin = false;
    /**
     * The first completed PIN, compared against the confirmation entry; it stays null until the
     * first round ends.
     */
    private String tempPin;
    private ImageView pvBack;
    /**
     * One indicator per digit: index i shows whether digit i+1 has been entered.
     */
    private ImageView[] ivCircle = new ImageView[4];
    /**
     * The digits entered so far. onClick, setPasswordText, removePinCharacter and setNewPin all
     * read or replace it.
     */
    private String pinNumber = "";
    private SharedPreferences appPrefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_lock_pin);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        getWidgetReferences();
        bindWidgetsWithEvents();
        // Widgets are looked up before binding and initial data, since both dereference the
        // fields.
        setInitialData();
    }

    /**
     * This method is used to get the View for per view of each widget.
     */
    private void getWidgetReferences() {
        ivCircle[0] = (ImageView) findViewById(R.id.ivCircle1);
        ivCircle[1] = (ImageView) findViewById(R.id.ivCircle2);
        ivCircle[2] = (ImageView) findViewById(R.id.ivCircle3);
        ivCircle[3] = (ImageView) findViewById(R.id.ivCircle4);
        tvMainTitle = (TextView) findViewById(R.id.tvMainTitle);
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
        btnZero = (CustomTextViewRobotoLight) findViewById(R.id.btnZero);
        pvBack = (ImageView) findViewById(R.id.pvBack);
        btnPinCodeRecoverPassword = (CustomTextViewRobotoLight) findViewById(R.id.btnPinCodeRecoverPassword);
        btnCancel = (Button) findViewById(R.id.btnCancel);
    }

    /**
     * This method is used to bind events for each widget or view.
     */
    private void bindWidgetsWithEvents() {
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
        btnPinCodeRecoverPassword.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * This method is used to initialize initial data.
     */
    private void setInitialData() {
        // The recover-password button stays hidden while a new PIN is being set.
        btnPinCodeRecoverPassword.setVisibility(View.GONE);
        tvMainTitle.setText(getString(R.string.set_pin));
    }

    /**
     * This method is used for set data for the confirmation step.
     */
    private void setDataForLogin(String title) {
        // Clears the buffer and every circle so the confirmation entry starts from zero digits.
        pinNumber = "";
        resetAllCircleImageDrawable();
        tvMainTitle.setText(title);
        btnPinCodeRecoverPassword.setVisibility(View.GONE);
    }

    /**
     * This method is used for set the entered pin and fill its circle.
     */
    private void setPasswordText(String pinNumber) {
        // The field is assigned first because setNewPin, reached below, reads pinNumber rather
        // than the argument.
        this.pinNumber = pinNumber;
        Drawable drawable;
        // On Lollipop and later the two-argument getDrawable, which takes a theme, is used; null
        // passes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.filled_circle_import_image, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.filled_circle_import_image);
        }
        // Only the newest digit's circle is filled, at index length minus one; for example, "12"
        // fills ivCircle[1].
        if (pinNumber.length() > 0)
            setCircleImageDrawable(pinNumber.length() - 1, drawable);
        // A four-digit entry such as "1234" triggers validation and the set-or-confirm step at
        // once, with no separate submit button.
        if (pinNumber.length() >= 4)
            onPinLengthComplete(pinNumber);
    }

    /**
     * This method is used for check the length of the pin.
     */
    private void onPinLengthComplete(String pinNumber) {
        // When reached from setPasswordText the length is at least four, so exactly four digits go
        // to setNewPin and a longer entry shows the must-be-four toast.
        if (pinNumber.length() == 0) {
            MainUtility.showToast(this, getString(R.string.enter_pin));
        } else if (pinNumber.length() != 4) {
            MainUtility.showToast(this, getString(R.string.must_4_characters));
        } else
            setNewPin();
    }

    /**
     * This method is used for set the Circle image.
     */
    private void setCircleImageDrawable(int position, Drawable circleDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivCircle[position].setImageDrawable(circleDrawable);
        } else {
            ivCircle[position].setImageDrawable(circleDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Each digit key appends its digit to the current buffer, and
        // cancel finishes without setting a result.
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnOne:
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
                // Back does nothing when the buffer is empty; otherwise it passes the buffer with
                // its last character dropped.
                if (pinNumber.length() > 0)
                    removePinCharacter(pinNumber.substring(0, pinNumber.length() - 1));
                break;
            default:
                break;
        }
    }

    /**
     * This method is used for remove the last pin character.
     */
    private void removePinCharacter(String pinNumber) {
        // The shortened buffer replaces the stored one; for example, "123" becomes "12".
        this.pinNumber = pinNumber;
        if (pinNumber.length() < 4) {
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(R.drawable.filled_circle, null);
            } else {
                drawable = getResources().getDrawable(R.drawable.filled_circle);
            }
            // The index equal to the new length is the slot just vacated; for "12" it is
            // ivCircle[2], which is reset to the empty drawable.
            setCircleImageDrawable(pinNumber.length(), drawable);
        }
    }

    /**
     * This method is used for reset all Circle images to empty.
     */
    private void resetAllCircleImageDrawable() {
        // Sets every indicator back to the drawable used for an unfilled slot.
        for (ImageView anIvCircle : ivCircle) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anIvCircle.setImageDrawable(getResources().getDrawable(R.drawable.filled_circle, null));
            } else {
                anIvCircle.setImageDrawable(getResources().getDrawable(R.drawable.filled_circle));
            }
        }
    }

    /**
     * This method is used for save the pin.
     */
    private void savePassword() {
        // Each value is written with its own edit and apply. The PIN is stored, its flag is
        // enabled, and the password and pattern flags are cleared, mirroring the password
        // activity.
        appPrefs.edit().putString("appLockerPinLock",
                pinNumber).apply();
        appPrefs.edit().putBoolean("isAppLockerPiLocknEnable",
                true).apply();
        appPrefs.edit().putBoolean("isAppLockerPasswordLockEnable",
                false).apply();
        appPrefs.edit().putBoolean("isAppLockerPatternLockEnable",
                false).apply();
        Log.d(TAG, "New Pin Saved");
        setResult(RESULT_OK);
        MainUtility.showToast(this, getString(R.string.pin_lock_set_successfully));
        finish();
    }

    /**
     * This method is used for set and confirm the new pin.
     */
    private void setNewPin() {
        if (isConfirmPin) {
            // The confirmation must equal the first entry exactly, character for character.
            if (tempPin.equals(pinNumber)) {
                savePassword();
            } else {
                // On a mismatch the buffer and circles are cleared, but confirmation mode and
                // tempPin are kept, so the user re-enters only the confirmation.
                pinNumber = "";
                resetAllCircleImageDrawable();
                MainUtility.showToast(this, getString(R.string.wrong_pin));
            }
        } else {
            // In the first round the PIN is stored and the screen switches to the confirm prompt
            // with an empty entry.
            isConfirmPin = true;
            tempPin = pinNumber;
            setDataForLogin(getString(R.string.confirm_pin));
        }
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
