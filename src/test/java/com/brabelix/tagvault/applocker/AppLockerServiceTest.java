/*
 * Checks that AppLockerService puts a lock view over a locked app once that app comes to the
 * foreground. setUp installs one app, records it in the locker table, turns on the PIN lock with a
 * saved PIN and starts the service. Each test adds foreground usage events through comesToFront
 * and lets the main looper run so the service's posted work sees them. It then reads the window
 * manager's views to find the overlay, taps its buttons, and checks whether the overlay is gone
 * and whether a home intent was started. tearDown clears any overlay a test left and stops the
 * service.
 */
package com.brabelix.tagvault.applocker;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.fragment.applocker.view.PasswordLockView;
import com.brabelix.tagvault.fragment.applocker.view.PatternLockView;
import com.brabelix.tagvault.fragment.applocker.view.PinLockView;
import com.brabelix.tagvault.service.AppLockerService;
import com.brabelix.tagvault.utility.Utility;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.brabelix.tagvault.applocker.LockerFixtures.app;
import static com.brabelix.tagvault.applocker.LockerFixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: a locked app coming to the foreground is shown behind the lock view of the app locker.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockerServiceTest {

    /**
     * The only package placed in the locker table; "com.example.other" is never stored there, so
     * the tests use it as an unlocked app.
     */
    private static final String MAIL = "com.example.mail";
    /**
     * Kept so that tearDown and stoppedServiceWatchesNoMore stop the same service instance that
     * setUp started.
     */
    private ServiceController<AppLockerService> service;

    @Before
    public void setUp() {
        LockerFixtures.installApp(MAIL, "Mail", false);
        DatabaseHandler db = new DatabaseHandler(app());
        db.insertIntoAppLockerTable("Mail", MAIL);
        db.close();
        // commit writes synchronously, so the PIN flag and PIN are stored before the service is
        // created on the next line.
        prefs().edit().putBoolean("isAppLockerPiLocknEnable", true).putString("appLockerPinLock", "1234").commit();
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        service = Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // Runs before destroy so an overlay still shown by a test does not carry over into the
        // next test's overlays() list.
        Utility.hideLockOverlayView();
        service.destroy();
    }

    /**
     * The event carries the wall clock; the pause puts the service's next look-up after it.
     */
    private void comesToFront(String packageName) throws InterruptedException {
        UsageStatsManager usageStatsManager = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStatsManager).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Two milliseconds is enough for currentTimeMillis to move past the event's timestamp
        // before the service asks for events.
        Thread.sleep(2);
        // idleFor advances the looper clock by one second and runs the delayed tasks that fall due
        // in that span, which is where the service reacts to the event.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<View> overlays() {
        // The Robolectric window manager shadow lists every view added through addView, which is
        // where the lock overlay appears.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private void tap(int... ids) {
        for (int id : ids) {
            // The first overlay is read again on every tap; if a tap removes it while ids remain,
            // get(0) throws IndexOutOfBoundsException.
            overlays().get(0).findViewById(id).performClick();
        }
    }

    private boolean wentHome() {
        // getNextStartedActivity consumes the intent it returns, so each call in the password test
        // sees only the activities started since the previous call.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent != null && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    @Test
    public void lockedAppShowsPinLockAndTheRightPinRemovesIt() throws InterruptedException {
        comesToFront(MAIL);

        assertEquals(1, overlays().size());
        assertTrue(overlays().get(0) instanceof PinLockView);
        // The service records the package it locked under "newPackage".
        assertEquals(MAIL, prefs().getString("newPackage", ""));
        // Enters 1, 2, 3, 4, matching the "1234" saved in setUp.
        tap(R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour);
        assertTrue(overlays().isEmpty());
        assertTrue(!wentHome());
    }

    @Test
    public void threeWrongEntriesRemoveTheLockAndGoHome() throws InterruptedException {
        comesToFront(MAIL);

        tap(R.id.btnNine, R.id.btnNine, R.id.btnNine, R.id.btnNine);
        // Up to this point the wrong entries leave the overlay in place; the next wrong entry both
        // removes it and starts the home screen.
        tap(R.id.btnSetPin);
        assertEquals(1, overlays().size());
        tap(R.id.btnOne, R.id.btnSetPin);
        assertTrue(overlays().isEmpty());
        assertTrue(wentHome());
    }

    @Test
    public void passwordLockChecksTheEntryAndCancelOrBackGoHome() throws InterruptedException {
        prefs().edit().putBoolean("isAppLockerPiLocknEnable", false).putBoolean("isAppLockerPasswordLockEnable", true)
                .putString("appLockerPasswordLock", "Secret").commit();
        comesToFront(MAIL);
        assertTrue(overlays().get(0) instanceof PasswordLockView);
        ((EditText) overlays().get(0).findViewById(R.id.etPasswordLock)).setText("secret");
        tap(R.id.btnPasswordLockOk);
        assertTrue(overlays().isEmpty());
        assertTrue(!wentHome());

        // Another app comes forward between two arrivals of MAIL so the lock is shown again;
        // onlyALockedAppComingToTheFrontIsLocked shows that MAIL coming forward again by itself
        // stays unlocked.
        comesToFront("com.example.other");
        comesToFront(MAIL);
        tap(R.id.btnPasswordLockCancel);
        assertTrue(overlays().isEmpty());
        assertTrue(wentHome());

        comesToFront("com.example.other");
        comesToFront(MAIL);
        overlays().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(overlays().isEmpty());
        assertTrue(wentHome());
    }

    @Test
    public void patternLockRemovedByTheSavedPattern() throws InterruptedException {
        // The stored value is the SHA-1 form from LockPatternUtils of the whole top row, cells
        // (0,0), (0,1) and (0,2).
        prefs().edit().putBoolean("isAppLockerPiLocknEnable", false).putBoolean("isAppLockerPatternLockEnable", true)
                .putString("appLockerPatternLock", LockPatternUtils.patternToSha1(
                        Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2))))
                .commit();
        comesToFront(MAIL);
        assertTrue(overlays().get(0) instanceof PatternLockView);

        View grid = overlays().get(0).findViewById(R.id.lockPatternView);
        // The grid needs a size before touches map to cells: with three columns across 300 px each
        // column is 100 px wide, so x = 50 and x = 250 at y = 50 fall in the first and last cells
        // of the top row, and the drag between them crosses the middle cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 50, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 50, 0));
        // Waits up to 250 × 20 ms, about 5 s, idling the main looper each round so the result of
        // the pattern check is handled; it stops as soon as the overlay is gone.
        for (int i = 0; i < 250 && !overlays().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(overlays().isEmpty());
        // No stored preference value may contain the drawn middle cell written as "(0,1)"; the
        // saved pattern above is only the SHA-1 form.
        assertFalse("drawn pattern kept in plain text", prefs().getAll().toString().contains("(0,1)"));
    }

    @Test
    public void onlyALockedAppComingToTheFrontIsLocked() throws InterruptedException {
        comesToFront("com.example.other");
        assertTrue(overlays().isEmpty());

        comesToFront(MAIL);
        tap(R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour);
        // MAIL coming forward again with no other app in between counts as another screen of the
        // app it just unlocked.
        comesToFront(MAIL);
        assertTrue("another screen of the unlocked app", overlays().isEmpty());

        comesToFront("com.example.other");
        // After another app has been in front, MAIL is locked again.
        comesToFront(MAIL);
        assertEquals(1, overlays().size());
    }

    @Test
    public void stoppedServiceWatchesNoMore() throws InterruptedException {
        service.destroy();
        // Once destroyed, the service no longer returns an instance.
        assertNull(AppLockerService.getInstance());

        comesToFront(MAIL);
        assertTrue(overlays().isEmpty());
        // The looper has no pending tasks, so the stopped service left nothing scheduled to watch
        // for events.
        assertTrue(shadowOf(getMainLooper()).isIdle());
    }
}
