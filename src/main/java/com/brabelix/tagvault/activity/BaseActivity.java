package com.brabelix.tagvault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.billing.BillingStandIn;
import com.brabelix.tagvault.utility.MainUtility;

/**
 * Base of the vault screens. Loads the purchase state, forwards the lifecycle to
 * activityResult / onActivityStart / onActivityResume, and asks for the vault lock again when the
 * app comes back from the background.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Intent extra that tells a lock screen it was started on return from the background.
     */
    public static final String IS_FROM_RESUME = "isFromResume";

    public static boolean isPremiumVersion;
    public static boolean isAdRemoved;
    /**
     * Days until the subscription ends; 0 when there is none.
     */
    public static int daysLeft;

    /**
     * Set once any vault screen has started, so the first screen of a cold start is not locked a
     * second time.
     */
    private static boolean isAppStartedBefore;

    /**
     * Set while a screen is recreated for a configuration change (e.g. the device is turned), so
     * its new instance does not lock.
     */
    private static boolean isRecreating;

    public boolean isBackPressed;
    public boolean filesUnHideSuccessfully;

    public abstract void activityResult(int requestCode, int resultCode, Intent data);

    public abstract void onActivityResume();

    public abstract void onActivityStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPremiumVersion = BillingStandIn.isPremiumPurchased();
        isAdRemoved = BillingStandIn.isAdRemovalPurchased();
        daysLeft = BillingStandIn.subscriptionDaysLeft();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No other activity of the app is started: the app is coming back to the foreground.
        boolean isFromBackground = AppController.stateCounter == 0 && isAppStartedBefore && !isRecreating;
        isRecreating = false;
        AppController.stateCounter++;
        isAppStartedBefore = true;
        if (isFromBackground) {
            startLockActivity();
        }
        onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onActivityResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.stateCounter--;
        isRecreating = isChangingConfigurations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the first enabled vault lock, if any, over this screen.
     */
    private void startLockActivity() {
        String activityName = MainUtility.startNextLockActivity(this, 0);
        if (activityName != null) {
            try {
                startActivity(new Intent(this, Class.forName(activityName)).putExtra(IS_FROM_RESUME, true));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets title and subtitle of the support action bar.
     */
    public void setToolbarTitleAndSubTitle(String title, String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subTitle);
        }
    }
}
