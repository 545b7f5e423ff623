/*
 * Robolectric tests for the vault's lock settings and its recovery email. Each lock test seeds
 * state through the LockScreens helpers and opens SettingActivity. It clicks into
 * LockSettingsActivity and taps a row. It then drives the lock screen that row starts for a result
 * and passes that screen's result code and data back through receiveResult. After that it reads
 * the shared preferences. The premium flag is a static field written by reflection, so both setUp
 * and tearDown force it to false; otherwise one test's purchase could carry into the next.
 */
package com.brabelix.tagvault.activity.settings;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.lockpattern.LockPatternActivity;
import com.brabelix.tagvault.activity.locks.HSLockPasswordActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;
import com.brabelix.tagvault.activity.locks.LockScreens;
import com.brabelix.tagvault.billing.BillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.app.Activity.RESULT_CANCELED;
import static com.brabelix.tagvault.activity.locks.LockScreens.PATTERN;
import static com.brabelix.tagvault.activity.locks.LockScreens.drawPattern;
import static com.brabelix.tagvault.activity.locks.LockScreens.open;
import static com.brabelix.tagvault.activity.locks.LockScreens.prefs;
import static com.brabelix.tagvault.activity.locks.LockScreens.setUpVault;
import static com.brabelix.tagvault.activity.locks.LockScreens.tapDialogOk;
import static com.brabelix.tagvault.activity.locks.LockScreens.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VaultSettingsTest {

    @Before
    public void setUp() {
        LockScreens.resetAppState();
        // premiumPurchased is static, so its value can outlive a single test; every test starts as
        // a free user unless it calls setPremium(true) itself.
        setPremium(false);
    }

    @After
    public void tearDown() {
        setPremium(false);
    }

    private static void setPremium(boolean premium) {
        // The private static field is written by name, so renaming it in BillingStandIn fails only
        // at run time, not at compile time.
        ReflectionHelpers.setStaticField(BillingStandIn.class, "premiumPurchased", premium);
    }

    /** Settings → vault lock settings, tap a row, run the lock screen it opens, hand its result back. */
    private static LockSettingsActivity openLockSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.llPasswordSettings).performClick();
        // The password settings row queues a for-result request, which is taken off the queue and
        // dropped. The next started intent is then opened through the open helper, and its type is
        // inferred as LockSettingsActivity.
        shadowOf(settings).getNextStartedActivityForResult();
        return open(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Returns null when the click started no activity for a result; the free-user test relies on
     * this to show that a row did nothing.
     */
    private static ShadowActivity.IntentForResult tapRow(LockSettingsActivity lockSettings, int rowId) {
        lockSettings.findViewById(rowId).performClick();
        return shadowOf(lockSettings).getNextStartedActivityForResult();
    }

    private static void returnResult(LockSettingsActivity lockSettings, ShadowActivity.IntentForResult request,
                                     android.app.Activity lockScreen) {
        // Replays the lock screen's own result code and data into the settings screen as the
        // system would; the request intent is what ties the reply to the original call.
        shadowOf(lockSettings).receiveResult(request.intent, shadowOf(lockScreen).getResultCode(),
                shadowOf(lockScreen).getResultIntent());
    }

    /** Job 7, free user: setting a password replaces the PIN; the only lock cannot be turned off. */
    @Test
    public void freeUserHasOneLockAtATime() {
        // The PIN 1234 is the lock seeded here; the premium test later turns the PIN off by typing
        // exactly that value.
        setUpVault("1234", null, false);
        LockSettingsActivity lockSettings = openLockSettings();
        // With the PIN as the only lock, tapping its row must start nothing, and the PIN stays
        // enabled.
        assertNull(tapRow(lockSettings, R.id.llLockSettingsPinLock));
        assertTrue(prefs().getBoolean("isPinLockEnabled", false));

        ShadowActivity.IntentForResult request = tapRow(lockSettings, R.id.llLockSettingsPasswordLock);
        HSLockPasswordActivity password = open(request.intent);
        ((EditText) password.findViewById(R.id.etPasswordInput)).setText("new secret");
        password.findViewById(R.id.btnSetPassword).performClick();
        returnResult(lockSettings, request, password);

        assertTrue(prefs().getBoolean("isPasswordLockEnabled", false));
        assertEquals("new secret", prefs().getString("passwordLock", null));
        // The default is true, so a missing key also fails; on a free account the new password
        // replaces the PIN rather than joining it.
        assertFalse(prefs().getBoolean("isPinLockEnabled", true));
    }

    /** Job 7, premium: a second lock is added; the PIN goes off only with the right PIN. */
    @Test
    public void premiumUserAddsPatternAndTurnsPinOff() {
        setPremium(true);
        setUpVault("1234", null, false);
        LockSettingsActivity lockSettings = openLockSettings();
        ShadowActivity.IntentForResult request = tapRow(lockSettings, R.id.llLockSettingsPatternLock);
        LockPatternActivity creator = open(request.intent);
        // The same PATTERN is drawn twice on the creator view before its result is handed back.
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN);
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN);
        returnResult(lockSettings, request, creator);
        assertTrue(prefs().getBoolean("isPatternLockEnabled", false));
        // Unlike the free case, the PIN stays on beside the new pattern.
        assertTrue(prefs().getBoolean("isPinLockEnabled", false));

        request = tapRow(lockSettings, R.id.llLockSettingsPinLock);
        HSLockPinActivity pin = open(request.intent);
        // A wrong PIN, 9999, must leave the PIN screen open, so isFinishing stays false until 1234
        // is typed.
        typePin(pin, "9999");
        assertFalse(pin.isFinishing());
        typePin(pin, "1234");
        returnResult(lockSettings, request, pin);
        // Turning the PIN off also removes the stored PIN, while the pattern lock remains.
        assertFalse(prefs().getBoolean("isPinLockEnabled", true));
        assertNull(prefs().getString("pinLock", null));
        assertTrue(prefs().getBoolean("isPatternLockEnabled", false));
    }

    /** A lock screen left without a result changes nothing and the switch goes back. */
    @Test
    public void cancelledLockScreenChangesNothing() {
        setUpVault("1234", null, false);
        LockSettingsActivity lockSettings = openLockSettings();
        ShadowActivity.IntentForResult request = tapRow(lockSettings, R.id.llLockSettingsPasswordLock);
        // No lock screen is built here; RESULT_CANCELED with null data stands in place of a screen
        // left without a result.
        shadowOf(lockSettings).receiveResult(request.intent, RESULT_CANCELED, null);
        // The password switch must flip back to unchecked, and the PIN must stay the active lock.
        assertFalse(((com.rey.material.widget.Switch) lockSettings.findViewById(R.id.switchPasswordSettingsPasswordLock)).isChecked());
        assertFalse(prefs().getBoolean("isPasswordLockEnabled", false));
        assertTrue(prefs().getBoolean("isPinLockEnabled", false));
    }

    /** Job 8: the recovery email dialog refuses an invalid address and stores a valid one. */
    @Test
    public void recoveryEmailSettingStoresValidAddressOnly() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.llSettingsPasswordRecovery).performClick();
        // Runs pending main-thread work so the dialog opened by the click exists before
        // getLatestDialog is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        EditText input = ((TextInputLayout) ShadowDialog.getLatestDialog()
                .findViewById(R.id.textInputPasswordRecoveryEmail)).getEditText();
        // An address with no @ is refused: nothing is stored, and the dialog stays on screen.
        input.setText("owner.example.com");
        tapDialogOk();
        assertFalse(prefs().contains("recoveryEmail"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        input.setText(" owner@example.com ");
        tapDialogOk();
        assertEquals("owner@example.com", prefs().getString("recoveryEmail", null));
    }
}
