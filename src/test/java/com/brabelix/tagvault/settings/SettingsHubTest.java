/*
 * Robolectric tests of the settings hub and the fake-password screen, which read results through
 * the app's default SharedPreferences and the intents Robolectric records. Rows are clicked as a
 * user would click them, dialogs are found and confirmed through UserActions, and premium features
 * are tried first while unpaid, then again on a freshly built screen after setPremium(true). The
 * device-admin case plays the system screen by marking the admin active on the shadow
 * DevicePolicyManager before delivering RESULT_OK.
 */
package com.brabelix.tagvault.settings;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.PremiumFeatureActivity;
import com.brabelix.tagvault.activity.settings.AppIconSettingsActivity;
import com.brabelix.tagvault.activity.settings.AppLockerSettingsActivity;
import com.brabelix.tagvault.activity.settings.FakePasswordSettingActivity;
import com.brabelix.tagvault.activity.settings.LockSettingsActivity;
import com.brabelix.tagvault.activity.settings.SettingActivity;
import com.brabelix.tagvault.receiver.DeviceAdminReceiver;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.brabelix.tagvault.settings.UserActions.clickPositive;
import static com.brabelix.tagvault.settings.UserActions.dialogOf;
import static com.brabelix.tagvault.settings.UserActions.setPremium;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    /**
     * The app's default preferences are the same store the screens read and write, so tests seed
     * keys there before opening a screen and read results there afterwards.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        setPremium(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Pops the next recorded start, so each call consumes one intent and successive calls see the
     * starts in click order; if nothing was started it fails with a NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensAndRemoveAdsLeadsToPremium() {
        SettingActivity activity = open();
        // rows[i] must open screens[i], so the two arrays keep the same length and order.
        int[] rows = {R.id.llPasswordSettings, R.id.llAppLockerSettings, R.id.llSettingsAppIconSettings,
                R.id.llSettingsFakePassword, R.id.llSettingRemoveAds};
        Class<?>[] screens = {LockSettingsActivity.class, AppLockerSettingsActivity.class, AppIconSettingsActivity.class,
                FakePasswordSettingActivity.class, PremiumFeatureActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(activity));
        }
    }

    @Test
    public void passwordRecoveryStoresTheEmailAndReferenceKeyMailsSupport() {
        // The key is stored before the screen is built, so the reference-key dialog has a value to
        // show.
        prefs.edit().putString("referenceKey", "K-42").apply();
        SettingActivity activity = open();

        activity.findViewById(R.id.llSettingsPasswordRecovery).performClick();
        // dialogOf idles the main looper first, so a dialog posted by the click is showing before
        // it is looked up.
        DialogFragment dialog = dialogOf(activity);
        ((TextInputLayout) dialog.getDialog().findViewById(R.id.textInputPasswordRecoveryEmail)).getEditText()
                .setText("me@example.org");
        // clickPositive also idles the looper, so work posted by the button has run before the
        // preference is read.
        clickPositive(dialog);
        assertEquals("me@example.org", prefs.getString("recoveryEmail", null));

        activity.findViewById(R.id.llSettingsReferenceKey).performClick();
        dialog = dialogOf(activity);
        assertEquals("K-42", ((android.widget.TextView) dialog.getDialog().findViewById(com.rey.material.app.Dialog.TITLE)).getText().toString());
        clickPositive(dialog);
        // The started intent is a chooser; the mail intent it wraps sits in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@tagvault.example", mail.getData().getSchemeSpecificPart());
        // The subject is "Query_" followed by the reference key, here K-42.
        assertEquals("Query_K-42", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void secureHideSecretsIsPremiumAndTurnsDeviceAdminOnThroughTheSystemScreenAndOff() throws Exception {
        SettingActivity activity = open();
        activity.findViewById(R.id.llSettingLockSecureHideSecrets).performClick();
        // While unpaid, confirming the dialog goes to the premium page instead of the device-admin
        // request.
        clickPositive(dialogOf(activity));
        assertEquals(PremiumFeatureActivity.class.getName(), next(activity));

        setPremium(true);
        // The screen is rebuilt so that it is created under the paid state.
        activity = open();
        ComponentName admin = new ComponentName(activity, DeviceAdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        activity.findViewById(R.id.llSettingLockSecureHideSecrets).performClick();
        // The admin request is started for a result, so it is read with
        // getNextStartedActivityForResult and not getNextStartedActivity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The user activates the admin on the system screen.
        shadowOf(dpm).setActiveAdmin(admin);
        // The admin is already active when the result arrives, so a screen that checks
        // isAdminActive on RESULT_OK sees it on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("isDeviceAdminEnable", false));

        // Clicked again while the admin is on, the row removes the admin and stores false.
        activity.findViewById(R.id.llSettingLockSecureHideSecrets).performClick();
        assertFalse(dpm.isAdminActive(admin));
        // The default is true here, so the test passes only if false was written, not if the key
        // was just removed.
        assertFalse(prefs.getBoolean("isDeviceAdminEnable", true));
    }

    @Test
    public void fakePasswordTogglesArePremiumOnly() throws Exception {
        // The PIN lock is marked enabled before the screen is built.
        prefs.edit().putBoolean("isPinLockEnabled", true).apply();
        FakePasswordSettingActivity activity = Robolectric.buildActivity(FakePasswordSettingActivity.class).setup().get();
        Switch pin = (Switch) activity.findViewById(R.id.switchFakePasswordSettingsPinLock);
        activity.findViewById(R.id.llFakePasswordSettingsPinLock).performClick();
        // While unpaid, the click leaves the switch checked; once paid, the same click on a new
        // screen unchecks it.
        assertTrue(pin.isChecked());

        setPremium(true);
        activity = Robolectric.buildActivity(FakePasswordSettingActivity.class).setup().get();
        pin = (Switch) activity.findViewById(R.id.switchFakePasswordSettingsPinLock);
        activity.findViewById(R.id.llFakePasswordSettingsPinLock).performClick();
        assertFalse(pin.isChecked());
    }
}
