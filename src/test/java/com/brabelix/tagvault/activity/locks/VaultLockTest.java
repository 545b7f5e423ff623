/*
 * Exercises the vault's lock screens: the launch order of enabled locks, the wrong-entry limit,
 * the MainUtility rules for picking the next lock, locking again after a return from the
 * background, and the manage-space path that passes every lock before clearing the data. Lock
 * preferences come from setUpVault; screens run through Robolectric controllers or
 * LockScreens.open, and each check reads the intent a screen started.
 */
package com.brabelix.tagvault.activity.locks;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.ClearDataActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.SplashScreenActivity;
import com.brabelix.tagvault.activity.settings.SettingActivity;
import com.brabelix.tagvault.utility.MainUtility;

import haibison.android.lockpattern.widget.LockPatternView.Cell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.brabelix.tagvault.activity.locks.LockScreens.PATTERN;
import static com.brabelix.tagvault.activity.locks.LockScreens.drawPattern;
import static com.brabelix.tagvault.activity.locks.LockScreens.next;
import static com.brabelix.tagvault.activity.locks.LockScreens.nextName;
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
public class VaultLockTest {

    @Before
    public void setUp() {
        LockScreens.resetAppState();
    }

    /**
     * Fills the field and taps the same button the screen uses for setting and for checking a
     * password.
     */
    private static void enterPassword(HSLockPasswordActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.etPasswordInput)).setText(password);
        screen.findViewById(R.id.btnSetPassword).performClick();
    }

    /** Job 3: at launch the enabled locks come in the order PIN, pattern, password, then Dashboard. */
    @Test
    public void launchAsksEnabledLocksInOrderThenOpensDashboard() {
        setUpVault("1234", "open sesame", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Each passed lock starts the next enabled one, and the last starts the dashboard.
        HSLockPinActivity pin = open(next(splash));
        typePin(pin, "1234");
        HSLockPatternActivity pattern = open(next(pin));
        drawPattern(pattern, R.id.lockPatternView, PATTERN);
        HSLockPasswordActivity password = open(next(pattern));
        enterPassword(password, "open sesame");
        assertEquals(DashboardActivity.class.getName(), nextName(password));
    }

    /** A wrong entry is refused; the third wrong entry closes the lock screen. */
    @Test
    public void threeWrongEntriesCloseEachLockScreen() {
        setUpVault("1234", "open sesame", true);
        HSLockPinActivity pin = Robolectric.buildActivity(HSLockPinActivity.class).setup().get();
        HSLockPasswordActivity password = Robolectric.buildActivity(HSLockPasswordActivity.class).setup().get();
        HSLockPatternActivity pattern = Robolectric.buildActivity(HSLockPatternActivity.class).setup().get();
        // Each round gives every screen one wrong entry; the check at the top of a round shows two
        // wrong entries still leave all three open.
        for (int wrong = 1; wrong <= 3; wrong++) {
            assertFalse(pin.isFinishing() || password.isFinishing() || pattern.isFinishing());
            typePin(pin, "4321");
            enterPassword(password, "guess" + wrong);
            drawPattern(pattern, R.id.lockPatternView, Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1)));
        }
        assertTrue(pin.isFinishing() && password.isFinishing() && pattern.isFinishing());
        // A screen closed for wrong entries starts nothing after it.
        assertNull(next(pin));
        assertNull(next(password));
        assertNull(next(pattern));
    }

    /** The lock order rules: the first enabled lock at or after the index; none left = null / next step. */
    @Test
    public void lockOrderRules() {
        // Built but not created; it serves only as the argument the MainUtility calls take.
        DashboardActivity any = Robolectric.buildActivity(DashboardActivity.class).get();
        setUpVault(null, "pw12", false);
        assertEquals(HSLockPasswordActivity.class.getName(), MainUtility.getLockActivityToLaunch(any, 0));
        // The index is where the search starts: from 1 it skips the disabled pattern and finds the
        // password, and from 3 nothing is left, so startNextLockActivity gives null while
        // getLockActivityToLaunch gives the dashboard.
        assertEquals(HSLockPasswordActivity.class.getName(), MainUtility.startNextLockActivity(any, 1));
        assertNull(MainUtility.startNextLockActivity(any, 3));
        assertEquals(DashboardActivity.class.getName(), MainUtility.getLockActivityToLaunch(any, 3));
        // setUpVault only adds keys, so the password lock from above stays on and the search from
        // 1 now stops at the pattern.
        setUpVault("1234", null, true);
        assertEquals(HSLockPatternActivity.class.getName(), MainUtility.startNextLockActivity(any, 1));
        prefs().edit().putBoolean("isPasswordLockEnabled", false).putBoolean("isPatternLockEnabled", false).apply();
        // The PIN lies before index 1, so with pattern and password off nothing is found.
        assertNull(MainUtility.startNextLockActivity(any, 1));
    }

    /** Job 4: back from the background the lock shows over the screen left; passing it returns there. */
    @Test
    public void returnFromBackgroundLocksAgainAndReturnsToScreenLeft() {
        setUpVault("1234", null, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Opening another own screen and coming back does not lock.
        dashboard.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        dashboard.stop();
        settings.pause();
        dashboard.restart().resume();
        settings.stop().destroy();
        // Nor does turning the device.
        android.content.res.Configuration turned = new android.content.res.Configuration(
                dashboard.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        dashboard.configurationChange(turned);
        assertNull(next(dashboard.get()));

        // Pausing and stopping with no other screen of the app resumed is a move to the
        // background, so the restart below locks.
        dashboard.pause().stop();
        dashboard.restart().resume();
        Intent lockIntent = next(dashboard.get());
        assertEquals(HSLockPinActivity.class.getName(), lockIntent.getComponent().getClassName());
        // IS_FROM_RESUME marks a lock shown over a screen that came back.
        assertTrue(lockIntent.hasExtra(BaseActivity.IS_FROM_RESUME));

        dashboard.pause();
        ActivityController<HSLockPinActivity> pin = Robolectric.buildActivity(HSLockPinActivity.class, lockIntent).setup();
        dashboard.stop();
        typePin(pin.get(), "1234");
        assertTrue(pin.get().isFinishing());
        // Passing a lock shown on resume only finishes it; no dashboard is started, and the screen
        // left behind resumes.
        assertNull(next(pin.get()));
        pin.pause();
        dashboard.restart().resume();
        pin.stop().destroy();
        assertNull(next(dashboard.get()));
    }

    /** Job 6: manage space asks every lock with isFromManageSpace, then clears the app's data. */
    @Test
    public void manageSpacePassesLocksThenClearsData() {
        setUpVault("1234", "open sesame", false);
        // Opened as the manage-space entry, this screen first sends the user to the PIN lock.
        ClearDataActivity outside = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        HSLockPinActivity pin = open(next(outside));
        assertTrue(pin.getIntent().hasExtra("isFromManageSpace"));
        typePin(pin, "1234");
        HSLockPasswordActivity password = open(next(pin));
        enterPassword(password, "open sesame");
        Intent behindLocks = next(password);
        // The isFromManageSpace extra is carried through each lock to the screen started after the
        // last one.
        assertTrue(behindLocks.hasExtra("isFromManageSpace"));
        open(behindLocks);
        // That screen shows a dialog whose OK clears the data, a call the shadow ActivityManager
        // records.
        tapDialogOk();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    /** With no lock set there is nothing to pass: the clear-data dialog shows at once. */
    @Test
    public void manageSpaceWithoutLockShowsDialogAtOnce() {
        // No setUpVault here, so no lock is enabled.
        ClearDataActivity outside = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        assertNull(next(outside));
        assertTrue(LockScreens.dialogShows(outside.getString(R.string.clear_data_message)));
    }
}
