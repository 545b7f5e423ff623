/*
 * Robolectric tests for turning AppLockerService on and off from the settings screen and the
 * locker toolbar, and for the repeating alarm that restarts the service. Screens only ask the
 * application to start the service. hostStartsService takes that request, clears any others and
 * builds the service itself. It keeps the controller in the service field, which tearDown destroys
 * if an instance still exists. Tests then check the enabled pref, whether the service stopped
 * itself, its foreground state and the alarms set on AlarmManager.
 */
package com.brabelix.tagvault.applocker;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.settings.AppLockerSettingsActivity;
import com.brabelix.tagvault.service.AppLockerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import static android.os.Looper.getMainLooper;
import static com.brabelix.tagvault.applocker.LockerFixtures.app;
import static com.brabelix.tagvault.applocker.LockerFixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the locker on and off, from the settings screen and the locker screen's toolbar, and the
 * alarm that starts the service again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockerOnOffTest {

    private ServiceController<AppLockerService> service;

    @After
    public void tearDown() {
        // A non-null instance means the last test left the service running, so it is destroyed to
        // keep it from reaching the next test.
        if (AppLockerService.getInstance() != null) {
            service.destroy();
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Runs the service the screen asked the system for, as the system does (once, however often
     * it was asked).
     */
    private void hostStartsService() {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AppLockerService.class.getName(), started.getComponent().getClassName());
        // Clearing the rest means repeated start requests count as one, and the next
        // getNextStartedService call sees only new requests.
        shadowOf(app()).clearStartedServices();
        service = Robolectric.buildService(AppLockerService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void settingsTurnTheServiceAndItsAlarmOnAndOff() {
        AppLockerSettingsActivity activity = Robolectric.buildActivity(AppLockerSettingsActivity.class).setup().get();
        hostStartsService();
        // Opening the settings screen schedules a repeating alarm with a 2000 ms interval.
        assertEquals(2000, alarms().peekNextScheduledAlarm().interval);

        activity.findViewById(R.id.llAppLockerEnableDisable).performClick();
        assertFalse(prefs().getBoolean("isAppLockerEnabled", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // isStoppedBySelf only records the stop request, so the test destroys the service itself
        // before turning the locker on again.
        service.destroy();

        activity.findViewById(R.id.llAppLockerEnableDisable).performClick();
        assertTrue(prefs().getBoolean("isAppLockerEnabled", false));
        hostStartsService();
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void foregroundOptionRunsTheServiceInTheForeground() {
        AppLockerSettingsActivity activity = Robolectric.buildActivity(AppLockerSettingsActivity.class).setup().get();
        hostStartsService();

        activity.findViewById(R.id.llAppLockerForeGroundEnableDisable).performClick();
        assertTrue(prefs().getBoolean("isAppLockerForegroundEnabled", false));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        activity.findViewById(R.id.llAppLockerForeGroundEnableDisable).performClick();
        // The second click takes the service out of the foreground rather than stopping it.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void toolbarActionTurnsTheLockerOffAndOn() throws Exception {
        // Here the service is built directly, not through a screen, so the toolbar toggle finds it
        // already running.
        service = Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
        AppLockerActivity activity = LockerFixtures.openLocker();

        shadowOf(activity).clickMenuItem(R.id.actionAppLockerLockUnlock);
        assertFalse(prefs().getBoolean("isAppLockerEnabled", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        shadowOf(activity).clickMenuItem(R.id.actionAppLockerLockUnlock);
        assertTrue(prefs().getBoolean("isAppLockerEnabled", false));
        hostStartsService();
    }

    @Test
    public void alarmStartsTheServiceOnlyWhenEnabledAndNotRunning() throws Exception {
        Robolectric.buildActivity(AppLockerSettingsActivity.class).setup();
        hostStartsService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();

        // While the service runs, firing the alarm starts nothing.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        assertNull("running", shadowOf(app()).getNextStartedService());

        service.destroy();
        // Once the service is destroyed, the same alarm starts it again.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        hostStartsService();
        service.destroy();

        // With the locker disabled in prefs, the alarm starts nothing even though the service is
        // down.
        prefs().edit().putBoolean("isAppLockerEnabled", false).commit();
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        assertNull("disabled", shadowOf(app()).getNextStartedService());
    }
}
