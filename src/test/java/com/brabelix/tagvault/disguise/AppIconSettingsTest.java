/*
 * Robolectric tests for the app icon settings screen. Choosing a disguise enables one launcher
 * entry component of the app's own package, disables the others and stores the entry's index under
 * "app_icon_pref". An unpaid user gets a purchase dialog instead, and preview rows open the
 * disguise screens. Hiding the icon needs an access code and the call permission, and dialling
 * that code opens the vault lock. setUp starts every test unpaid, and state and assertOnlyEnabled
 * read component states straight from the package manager.
 */
package com.brabelix.tagvault.disguise;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.PremiumFeatureActivity;
import com.brabelix.tagvault.activity.SplashScreenActivity;
import com.brabelix.tagvault.activity.appicon.ContactBackupPreviewActivity;
import com.brabelix.tagvault.activity.appicon.FlashLightPreviewActivity;
import com.brabelix.tagvault.activity.appicon.TaskKillerPreviewActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;
import com.brabelix.tagvault.activity.settings.AppIconSettingsActivity;
import com.rey.material.app.DialogFragment;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppIconSettingsTest {

    /**
     * Suffixes appended to the package name to form each launcher component; the order matches the
     * stored "app_icon_pref" values, 0 for the default entry through 3 for ContactBackup.
     */
    private static final String[] ENTRIES = {".SplashScreenActivity", ".FlashLight", ".TaskKiller", ".ContactBackup"};
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test starts unpaid, so a test that needs the paid path must call setPremium(true)
        // before opening the screen.
        setPremium(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the component as package name plus suffix, so ".FlashLight" becomes pkg +
     * ".FlashLight"; a component no code has touched reads COMPONENT_ENABLED_STATE_DEFAULT.
     */
    private int state(String entry) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(pkg, pkg + entry));
    }

    /** Only the entry at index enabled is on; the others are off. */
    private void assertOnlyEnabled(int enabled) {
        // An index of -1 matches no entry, so all four must be disabled; this is how the
        // hidden-icon state is asserted.
        for (int i = 0; i < ENTRIES.length; i++) {
            assertEquals(ENTRIES[i], i == enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ENTRIES[i]));
        }
    }

    private AppIconSettingsActivity open() {
        // setup drives the activity through create, start and resume, so its views and click
        // listeners exist before any click.
        return Robolectric.buildActivity(AppIconSettingsActivity.class).setup().get();
    }

    @Test
    public void disguiseEnablesOnlyTheChosenLauncherEntry() throws Exception {
        setPremium(true);
        AppIconSettingsActivity activity = open();

        activity.findViewById(R.id.llActivateFlashLight).performClick();
        assertOnlyEnabled(1);
        assertEquals(1, prefs.getInt("app_icon_pref", -1));

        // Going from ContactBackup to TaskKiller shows that a new choice disables the previous
        // disguise, not only the default entry.
        activity.findViewById(R.id.llActivateContactBackup).performClick();
        assertOnlyEnabled(3);
        activity.findViewById(R.id.llActivateTaskKiller).performClick();
        assertOnlyEnabled(2);
        assertEquals(2, prefs.getInt("app_icon_pref", -1));

        // Going back to the default icon re-enables index 0 and disables all three disguise
        // entries.
        activity.findViewById(R.id.llActivateDefaultIcon).performClick();
        assertOnlyEnabled(0);
        assertEquals(0, prefs.getInt("app_icon_pref", -1));
    }

    @Test
    public void unpaidActivateOpensThePurchaseDialogAndChangesNothing() {
        AppIconSettingsActivity activity = open();
        activity.findViewById(R.id.llActivateFlashLight).performClick();

        // The positive button of the purchase dialog is what starts PremiumFeatureActivity.
        clickPositive(dialogOf(activity));
        assertEquals(PremiumFeatureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // DEFAULT rather than DISABLED shows the click changed no component at all, and -1 is the
        // getInt fallback, so the key was never written.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(".FlashLight"));
        assertEquals(-1, prefs.getInt("app_icon_pref", -1));
    }

    @Test
    public void previewsOpenForFreeAndCloseOnToolbarLongPress() {
        AppIconSettingsActivity activity = open();
        // The three arrays are parallel: row i opens preview i, whose toolbar i is then
        // long-pressed.
        int[] rows = {R.id.llPreviewFlashLight, R.id.llPreviewTaskKiller, R.id.llPreviewContactBackup};
        Class<?>[] previews = {FlashLightPreviewActivity.class, TaskKillerPreviewActivity.class, ContactBackupPreviewActivity.class};
        int[] toolbars = {R.id.toolbarAppIconFlashLight, R.id.toolbarAppIconTaskKiller, R.id.toolbarAppIconContactBackup};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(previews[i].getName(), intent.getComponent().getClassName());
            // Building the preview from the captured intent gives it the same extras the settings
            // screen sent.
            Activity preview = Robolectric.buildActivity(previews[i].asSubclass(Activity.class), intent).setup().get();
            preview.findViewById(toolbars[i]).performLongClick();
            assertTrue(preview.isFinishing());
        }
    }

    /** Types code into the open access code dialog and presses OK. */
    private void enterCode(AppIconSettingsActivity activity, String code) {
        // A rejected code leaves this dialog open, so repeated calls type into the same dialog.
        DialogFragment dialog = dialogOf(activity);
        ((TextInputLayout) dialog.getDialog().findViewById(R.id.textInputAccessCode)).getEditText().setText(code);
        clickPositive(dialog);
    }

    @Test
    public void hideIconNeedsA4To6DigitCodeAndCallPermissionAndPressingAgainRestores() throws Exception {
        setPremium(true);
        AppIconSettingsActivity activity = open();
        activity.findViewById(R.id.llActivateNoIcon).performClick();

        // "123" has three digits and "1234567" has seven, both outside four to six, so no code is
        // stored.
        enterCode(activity, "123");
        assertFalse(prefs.contains("accessCode"));
        enterCode(activity, "1234567");
        assertFalse(prefs.contains("accessCode"));
        // After both rejections the default entry is still untouched.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(".SplashScreenActivity"));

        enterCode(activity, "2580");
        // The user taps Allow on the permission screen asked over the icon screen.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The grant array is all zeros and PERMISSION_GRANTED is 0, so every requested permission
        // reads as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);

        assertEquals("2580", prefs.getString("accessCode", null));
        assertTrue(prefs.getBoolean("isHideIconEnable", false));
        // -1 asserts that all four launcher entries are disabled once the icon is hidden.
        assertOnlyEnabled(-1);
        // A successful code closes the dialog.
        assertNull(dialogOf(activity));

        // The no-icon row stays visible while the icon is hidden, so it can be pressed again to
        // restore it.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.llActivateNoIcon).getVisibility());
        activity.findViewById(R.id.llActivateNoIcon).performClick();
        assertOnlyEnabled(0);
        // Checks the default entry again through the SplashScreenActivity class, confirming it is
        // the component behind ".SplashScreenActivity".
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, RuntimeEnvironment.getApplication()
                .getPackageManager().getComponentEnabledSetting(new ComponentName(activity, SplashScreenActivity.class)));
        assertFalse(prefs.getBoolean("isHideIconEnable", true));
    }

    @Test
    public void diallingTheAccessCodeOpensTheVaultInsteadOfCalling() {
        // Stores the code "2580" and marks setup step 1 done with a pin lock set, so a matching
        // dial leads to the pin lock screen.
        prefs.edit().putString("accessCode", "2580").putBoolean("isStep1Completed", true)
                .putBoolean("isPinLockEnabled", true).putString("pinLock", "1234").apply();

        // A number other than the code passes through unchanged and starts nothing.
        assertEquals("555123", dial("555123"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Null result data means the call was dropped; the vault's pin screen is started in its
        // place.
        assertNull(dial("2580"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HSLockPinActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Places an outgoing call as the phone app does; returns the number left to call. */
    private String dial(String number) {
        // A one-element array lets the anonymous receiver pass its value back to this method.
        final String[] result = new String[1];
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The receiver given here runs last in the ordered broadcast, so getResultData returns
        // whatever earlier receivers left, starting from number as the initial data.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(call, null, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // The broadcast is delivered on the main looper; idling runs it before result[0] is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return result[0];
    }
}
