/*
 * Checks where launch leads: with empty preferences the splash starts the welcome screen and
 * finishes, and with step 1 done and a PIN lock on it starts the PIN lock screen. Each test runs
 * the splash through create, start and resume, then reads the first intent it started.
 */
package com.brabelix.tagvault.activity;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.brabelix.tagvault.activity.initialsetup.WelcomeScreenActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void freshInstallOpensWelcomeScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void setUpInstallWithPinLockOpensPinLock() {
        // Only step 1 and the PIN keys are written, and that is enough for the splash to go past
        // the welcome screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isStep1Completed", true).putBoolean("isPinLockEnabled", true)
                .putString("pinLock", "1234").apply();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HSLockPinActivity.class.getName(), next.getComponent().getClassName());
    }
}
