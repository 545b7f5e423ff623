/*
 * Robolectric tests for picking the app locker's lock type, where switching to a new type turns
 * the others off. Each test builds AppLockerLockSettingsActivity and starts a lock screen from a
 * card or a switch. It drives that screen, or supplies its result directly, and passes the result
 * back through receiveResult. It then checks both the stored prefs and the switch states. The
 * first test begins from the locker screen, so the chosen type must also appear there after a
 * pause and resume.
 */
package com.brabelix.tagvault.applocker;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.lockpattern.LockPatternActivity;
import com.brabelix.tagvault.activity.locks.AppLockerPasswordLockActivity;
import com.brabelix.tagvault.activity.locks.AppLockerPinLockActivity;
import com.brabelix.tagvault.activity.settings.AppLockerLockSettingsActivity;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.brabelix.tagvault.applocker.LockerFixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: choosing the app locker's lock; exactly one lock type is on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockerLockTypeTest {

    private static boolean isOn(Activity settings, int switchId) {
        // Reads the checked state of a rey Switch, not the platform widget.
        return ((Switch) settings.findViewById(switchId)).isChecked();
    }

    @Test
    public void pinChosenFromTheLockerScreenIsShownThere() throws Exception {
        ActivityController<AppLockerActivity> locker = Robolectric.buildActivity(AppLockerActivity.class).setup();
        LockerFixtures.waitForList(locker.get());
        locker.get().findViewById(R.id.llAppLockerLockType).performClick();
        Intent intent = shadowOf(locker.get()).getNextStartedActivity();
        // The settings screen is built from the intent the locker started, so whatever that intent
        // carries reaches the screen.
        AppLockerLockSettingsActivity settings =
                Robolectric.buildActivity(AppLockerLockSettingsActivity.class, intent).setup().get();

        settings.findViewById(R.id.cvAppLockerLockSettingsPinLock).performClick();
        Intent pinIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        AppLockerPinLockActivity pin = Robolectric.buildActivity(AppLockerPinLockActivity.class, pinIntent).setup().get();
        // Eight taps key 1234 in twice; the PIN screen ends with RESULT_OK only after both
        // entries.
        for (int id : new int[]{R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
                R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour}) {
            pin.findViewById(id).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals("1234", prefs().getString("appLockerPinLock", ""));
        assertTrue(prefs().getBoolean("isAppLockerPiLocknEnable", false));

        shadowOf(settings).receiveResult(pinIntent, Activity.RESULT_OK, null);
        // Opened from the locker's intent, the screen finishes on an OK result. The second test
        // builds it without that intent, and it stays open.
        assertTrue(settings.isFinishing());
        // Pausing and resuming makes the locker re-read the prefs, so its label shows "Pin Lock".
        locker.pause().resume();
        assertEquals("Pin Lock", ((TextView) locker.get().findViewById(R.id.tvSelectedLockType)).getText().toString());
    }

    @Test
    public void eachNewLockTypeTurnsTheOthersOff() {
        prefs().edit().putBoolean("isAppLockerPiLocknEnable", true).putString("appLockerPinLock", "1234").commit();
        AppLockerLockSettingsActivity settings = Robolectric.buildActivity(AppLockerLockSettingsActivity.class).setup().get();
        assertTrue(isOn(settings, R.id.switchAppLockerPinLock));
        settings.findViewById(R.id.cvAppLockerLockSettingsPinLock).performClick();
        // Tapping the card of the only lock that is on starts nothing.
        assertNull("the lock that is on cannot be turned off", shadowOf(settings).getNextStartedActivity());

        View passwordSwitch = settings.findViewById(R.id.switchAppLockerPasswordLock);
        // A real down/up touch pair toggles the Switch, and idling one second lets the click's
        // delayed work start the password screen.
        passwordSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        passwordSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent passwordIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        AppLockerPasswordLockActivity password =
                Robolectric.buildActivity(AppLockerPasswordLockActivity.class, passwordIntent).setup().get();
        // The same password, abcd, is entered and submitted twice before the screen returns
        // RESULT_OK.
        for (int i = 0; i < 2; i++) {
            ((EditText) password.findViewById(R.id.etPasswordInput)).setText("abcd");
            password.findViewById(R.id.btnSetPassword).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        shadowOf(settings).receiveResult(passwordIntent, Activity.RESULT_OK, null);
        assertEquals("abcd", prefs().getString("appLockerPasswordLock", ""));
        assertTrue(prefs().getBoolean("isAppLockerPasswordLockEnable", false));
        // The default is true, so a leftover PIN flag or a missing key both fail.
        assertFalse(prefs().getBoolean("isAppLockerPiLocknEnable", true));
        assertTrue(isOn(settings, R.id.switchAppLockerPasswordLock) && !isOn(settings, R.id.switchAppLockerPinLock));
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.cvAppLockerLockSettingsPatternLock).performClick();
        Intent patternIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LockPatternActivity.class.getName(), patternIntent.getComponent().getClassName());
        // No pattern screen is run here; the char array is handed back as the EXTRA_PATTERN result
        // and is stored as the same string.
        shadowOf(settings).receiveResult(patternIntent, Activity.RESULT_OK,
                new Intent().putExtra(LockPatternActivity.EXTRA_PATTERN, "5ba93c9d".toCharArray()));
        assertEquals("5ba93c9d", prefs().getString("appLockerPatternLock", ""));
        assertTrue(prefs().getBoolean("isAppLockerPatternLockEnable", false));
        assertFalse(prefs().getBoolean("isAppLockerPasswordLockEnable", true));
        assertTrue(isOn(settings, R.id.switchAppLockerPatternLock) && !isOn(settings, R.id.switchAppLockerPasswordLock));
    }
}
