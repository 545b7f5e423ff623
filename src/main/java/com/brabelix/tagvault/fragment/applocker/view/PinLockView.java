/*
 * Shows a four-digit PIN pad lock screen for the app named by the "newPackage" preference and
 * checks the entered digits against the string stored under "appLockerPinLock". Digit clicks build
 * pinNumber through setPasswordText, which marks one circle per digit and runs onPinLengthComplete
 * as soon as four digits exist. The back icon removes the last digit and restores its circle. The
 * OK button checks whatever has been typed so far through onPinCodeInput. Both checks share
 * tryCount, so three failures across either path end in onBack, which also opens the device home
 * screen, while a match calls Utility.hideLockOverlayView.
 */
package com.brabelix.tagvault.fragment.applocker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.Utility;

public class PinLockView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "PinLockView";

    private WindowManager windowManager;
    /**
     * Shared by onPinCodeInput and onPinLengthComplete and never reset in this class, so attempts
     * from both paths add up for the life of the view.
     */
    private int tryCount = 0;
    private String pinToCompare;

    private ImageView ivLockViewInflaterAppIcon;
    private TextView tvLockViewInflaterAppTitle;
    private TextView tvPinLockForgotPassword;

    /**
     * One indicator per PIN digit; four slots match the length at which onPinLengthComplete fires,
     * which keeps every index in 0..3.
     */
    private ImageView ivCircle[] = new ImageView[4];
    /**
     * Digits typed so far; it grows one char per digit click and is emptied when four are reached.
     */
    private String pinNumber = "";

    private View forgotPasswordView;

    private CustomTextViewRobotoLight btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnPinCodeRecoverPassword;
    private Button btnOk;
    private ImageView llBack;

    private Context context;

    public PinLockView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no widgets are looked up and no listeners are set, so the view stays
        // empty.
        if(inflater != null){
            inflater.inflate(R.layout.view_pin_lock, this, true);

            getWidgetReferences();

            bindEventHandler();

            initializeValues();
        }
    }

    private void onForgotPassword(){
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        // Full-screen system-alert window that passes outside touches through and supports a
        // translucent background.
        WindowManager.LayoutParams
                localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(forgotPasswordView, localLayoutParams);
    }

    private void getWidgetReferences() {
        ivCircle[0] = (ImageView) findViewById(R.id.ivCircle1);
        ivCircle[1] = (ImageView) findViewById(R.id.ivCircle2);
        ivCircle[2] = (ImageView) findViewById(R.id.ivCircle3);
        ivCircle[3] = (ImageView) findViewById(R.id.ivCircle4);

        tvLockViewInflaterAppTitle = (TextView) findViewById(R.id.tvLockViewInflaterAppTitle);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);

        btnOne = (CustomTextViewRobotoLight) findViewById(R.id.btnOne);
        btnTwo = (CustomTextViewRobotoLight) findViewById(R.id.btnTwo);
        btnThree = (CustomTextViewRobotoLight) findViewById(R.id.btnThree);
        btnFour = (CustomTextViewRobotoLight) findViewById(R.id.btnFour);
        btnFive = (CustomTextViewRobotoLight) findViewById(R.id.btnFive);
        btnSix = (CustomTextViewRobotoLight) findViewById(R.id.btnSix);
        btnSeven = (CustomTextViewRobotoLight) findViewById(R.id.btnSeven);
        btnEight = (CustomTextViewRobotoLight) findViewById(R.id.btnEight);
        btnNine = (CustomTextViewRobotoLight) findViewById(R.id.btnNine);
        // The OK button's id is btnSetPin, which onClick routes to onPinCodeInput.
        btnOk = (Button) findViewById(R.id.btnSetPin);
        btnZero = (CustomTextViewRobotoLight) findViewById(R.id.btnZero);
        llBack = (ImageView) findViewById(R.id.pvBack);
    }

    private void bindEventHandler() {
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        llBack.setOnClickListener(this);
    }


    private void initializeValues() {

        String currentPackage	= PreferenceManager.getDefaultSharedPreferences(context).getString("newPackage", "");


        tvLockViewInflaterAppTitle.setText(Utility.getAppNameFromPackageName(context, currentPackage));
        ivLockViewInflaterAppIcon.setImageDrawable(Utility.getAppIconFromPackageName(context, currentPackage));

        // Empty string if no PIN is stored; it is read after the app title and icon are set.
        pinToCompare = PreferenceManager.getDefaultSharedPreferences(context).getString("appLockerPinLock", "");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result = false;
        // Matches on key code alone, so both press and release of Back call onBack, and the event
        // is consumed.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            onBack();
            result = true;
        }else
            result = super.dispatchKeyEvent(event);

        return result;
    }

    private void onPinCodeInput(){

        tryCount ++;

        // Compares the partial PIN case-insensitively without clearing pinNumber or the circles,
        // so a wrong OK leaves the typed digits in place.
        if(pinNumber.equalsIgnoreCase(pinToCompare)){
            Utility.hideLockOverlayView();
        }else {
            if (tryCount >= 3) {
                onBack();
            } else {
                Toast.makeText(context, context.getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onBack(){

        Utility.hideLockOverlayView();
        Utility.launchHomeScreenOfDevice(context);
    }

    public void removeForgotPasswordView(){

        // Uses the windowManager set in onForgotPassword; errors from removeView are caught and
        // printed.
        if(forgotPasswordView != null){
            try {
                windowManager.removeView(forgotPasswordView);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void setCircleImageDrawable(int index, Drawable drawable){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ivCircle[index].setImageDrawable(drawable);
        else
            ivCircle[index].setImageDrawable(drawable);
    }

    private void resetAllCircleImageDrawable(){
        for (ImageView circleImageView : ivCircle){
            // The two-argument getDrawable takes a Theme and exists from Lollipop on, and older
            // versions use the single-argument form. filled_circle is the drawable each slot gets
            // back on reset and on delete.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.filled_circle, null));
            else
                circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.filled_circle));
        }
    }

    private void setPasswordText(String passwordText){
        // Logs only the length, never the digits.
        Log.d(TAG, "Pin length " + passwordText.length());

        pinNumber = passwordText;

        Drawable changedCircleDrawable;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            changedCircleDrawable = getResources().getDrawable(R.drawable.filled_circle_import_image, null);
        else
            changedCircleDrawable = getResources().getDrawable(R.drawable.filled_circle_import_image);

        // Marks the slot for the newest digit, so going from "12" to "123" sets circle index 2.
        if(pinNumber.length() > 0)
            setCircleImageDrawable(pinNumber.length() - 1, changedCircleDrawable);

        // At four digits the check runs at once and OK is not needed.
        if(pinNumber.length() >= 4)
            onPinLengthComplete(pinNumber);
    }

    private void onPinLengthComplete(String pin){

        // Clears pinNumber and resets all circles before comparing, so the next attempt starts
        // empty whatever the result; for example, "1234" against a stored "4321" counts one
        // failure and leaves an empty pad.
        tryCount ++;
        pinNumber = "";
        resetAllCircleImageDrawable();

        if(pin.equalsIgnoreCase(pinToCompare)){
            Utility.hideLockOverlayView();
        }else {
            if (tryCount >= 3) {
                // A third failure shows the toast and then leaves through onBack.
                Toast.makeText(context, context.getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
                onBack();
            } else {
                Toast.makeText(context, context.getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Digit buttons append one char to pinNumber and pass the new string to setPasswordText.
        switch (v.getId()){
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
            case R.id.btnSetPin:
                onPinCodeInput();
                break;
            case R.id.pvBack:
                // Ignores the back icon when nothing is typed, so substring never gets a negative
                // end index.
                if(pinNumber.length() > 0) {
                    removePinCharacter(pinNumber.substring(0, pinNumber.length() - 1));
                }
                break;
        }
    }

    private void removePinCharacter(String pinNumber){
        // Updates the field, because the parameter shadows it.
        this.pinNumber = pinNumber;

        Log.d(TAG, "Pin length " + pinNumber.length());

        if(pinNumber.length() < 4){
            Drawable changedCircleDrawable;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                changedCircleDrawable = getResources().getDrawable(R.drawable.filled_circle, null);
            else
                changedCircleDrawable = getResources().getDrawable(R.drawable.filled_circle);
            // The new length is the index of the removed digit, so "123" becomes "12" and circle
            // index 2 goes back to filled_circle.
            setCircleImageDrawable(pinNumber.length(), changedCircleDrawable);
        }
    }

}
