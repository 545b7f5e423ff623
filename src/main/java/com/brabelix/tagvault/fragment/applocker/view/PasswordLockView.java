/*
 * Shows a text-password lock screen for the package name stored under "newPackage", with that
 * app's title and icon, and checks what is typed against a password read from default shared
 * preferences. The constructor inflates the layout, loads the stored password, looks up widgets,
 * fills them and binds the two buttons, in that order because each later step uses fields set by
 * an earlier one. OK compares the text, and a match calls Utility.hideLockOverlayView. Cancel, the
 * Back key or a third failed try call onBack, which also launches the device home screen.
 */
package com.brabelix.tagvault.fragment.applocker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.utility.Utility;

public class PasswordLockView extends LinearLayout implements View.OnClickListener{
    private WindowManager windowManager;
    private Button btnPasswordLockCancel;
    private Button btnPasswordLockOk;
    private EditText etPasswordLock;
    private ImageView ivLockViewInflaterAppIcon;
    private TextView tvLockViewInflaterAppTitle;

    private TextView tvPasswordLockMessage;
    private View forgotPasswordView;

    /**
     * Counts OK presses for this view instance and is incremented before the check, so the first
     * two failures clear the field and show a toast, and the third ends in onBack.
     */
    private int tryCount = 0;

    private Context context;

    public PasswordLockView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater service is returned, the view stays empty and no widgets or listeners are
        // set.
        if(inflater != null){
            inflater.inflate(R.layout.view_password_lock, this, true);

            // Read once at construction, so a password changed later is seen only by a newly built
            // view; a fixed default is used when the preference is missing.
            passwordToCompare = PreferenceManager.getDefaultSharedPreferences(context).getString("appLockerPasswordLock", "9999");

            getWidgetReferences();

            setInitialData();

            bindEventHandler();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result = false;
        // Matches on key code only, so both the press and the release of Back reach onBack, and
        // the event is consumed rather than passed to the parent.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            onBack();
            result = true;
        }else
            result = super.dispatchKeyEvent(event);

        return result;
    }

    private void getWidgetReferences() {
        etPasswordLock = (EditText) findViewById(R.id.etPasswordLock);
        btnPasswordLockCancel = (Button) findViewById(R.id.btnPasswordLockCancel);
        btnPasswordLockOk = (Button) findViewById(R.id.btnPasswordLockOk);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);
        tvLockViewInflaterAppTitle = (TextView) findViewById(R.id.tvLockViewInflaterAppTitle);
        ivLockViewInflaterAppIcon = (ImageView) findViewById(R.id.ivLockViewInflaterAppIcon);
    }

    private void bindEventHandler() {
        btnPasswordLockCancel.setOnClickListener(this);
        btnPasswordLockOk.setOnClickListener(this);
    }

    private String passwordToCompare;

    private void setInitialData() {

        String currentPackage = PreferenceManager.getDefaultSharedPreferences(context).getString("newPackage", "");
        tvLockViewInflaterAppTitle.setText(Utility.getAppNameFromPackageName(context, currentPackage));
        ivLockViewInflaterAppIcon.setImageDrawable(Utility.getAppIconFromPackageName(context, currentPackage));

        etPasswordLock.setFocusable(true);
        // Focus goes to the field so typing starts there without a tap.
        etPasswordLock.requestFocus();
    }

    private void onForgotPassword(){
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        // Full-screen system-alert window that lets touches outside it pass through
        // (FLAG_NOT_TOUCH_MODAL) and supports a translucent background.
        WindowManager.LayoutParams
                localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(forgotPasswordView, localLayoutParams);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btnPasswordLockCancel:
                onBack();
                break;
            case R.id.btnPasswordLockOk:

                tryCount ++;

                if(isValidPassword()){
                    Utility.hideLockOverlayView();
                }else {
                    if (tryCount >= 3) {
                        onBack();
                    } else {
                        etPasswordLock.setText("");
                        Toast.makeText(context, context.getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private boolean isValidPassword(){

        // equalsIgnoreCase makes the match case-insensitive, so typing "Abc" unlocks when the
        // stored password is "aBC".
        return etPasswordLock.getText().toString().equalsIgnoreCase(passwordToCompare);
    }

    private void onBack(){
        Utility.hideLockOverlayView();
        Utility.launchHomeScreenOfDevice(context);
    }

    private void checkForShowForceCloseDialog() {
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void removeForgotPasswordView(){

        // Relies on windowManager having been set by onForgotPassword; failures from removeView,
        // such as the view not being attached, are caught and printed so callers never see them.
        if(forgotPasswordView != null) {
            try{
                windowManager.removeView(forgotPasswordView);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
