/*
 * Covers the first-run setup and the lock creation screens it uses. The full-run test walks
 * welcome, lock choice, recovery email and both import steps by tapping views and opening each
 * started intent; the others build one screen directly and check when it refuses input, when it
 * finishes and which preference keys it writes. Results of screens started for a result are not
 * delivered on their own, so the tests pass them back with receiveResult.
 */
package com.brabelix.tagvault.activity.initialsetup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.lockpattern.LockPatternActivity;
import com.brabelix.tagvault.activity.locks.HSLockPasswordActivity;
import com.brabelix.tagvault.activity.locks.HSLockPinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView.Cell;

import static com.brabelix.tagvault.activity.locks.LockScreens.PATTERN;
import static com.brabelix.tagvault.activity.locks.LockScreens.drawPattern;
import static com.brabelix.tagvault.activity.locks.LockScreens.next;
import static com.brabelix.tagvault.activity.locks.LockScreens.nextName;
import static com.brabelix.tagvault.activity.locks.LockScreens.open;
import static com.brabelix.tagvault.activity.locks.LockScreens.prefs;
import static com.brabelix.tagvault.activity.locks.LockScreens.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitialSetupTest {

    @Before
    public void setUp() {
        // Resets static app state and makes AsyncTasks run inline, so no test sees screens counted
        // by another.
        com.brabelix.tagvault.activity.locks.LockScreens.resetAppState();
    }

    /** Job 1: Welcome, PIN (entered twice), recovery email, both import steps skipped, Dashboard. */
    @Test
    public void firstRunWithPinEndsOnDashboard() {
        // Storage permissions are granted here only, as this is the one test that opens the import
        // screens.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        welcome.findViewById(R.id.btnWelcomeScreenStart).performClick();
        SelectLockTypeActivity select = open(next(welcome));
        select.findViewById(R.id.cvSelectLockTypePinLock).performClick();
        // The lock type screen starts the PIN screen for a result; the request is kept so its
        // result can be handed back below.
        ShadowActivity.IntentForResult pinRequest = shadowOf(select).getNextStartedActivityForResult();
        HSLockPinActivity pin = open(pinRequest.intent);
        // The first entry sets the PIN and the second, equal one confirms it, which finishes the
        // screen.
        typePin(pin, "4711");
        typePin(pin, "4711");
        assertTrue(pin.isFinishing());
        // Hands the PIN screen's result code and data to the lock type screen as Android would;
        // only then does it start the recovery email step read next.
        shadowOf(select).receiveResult(pinRequest.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        GetRecoveryEmailActivity email = open(next(select));
        ((EditText) email.findViewById(R.id.etGetRecoveryEmailEmailID)).setText("owner@example.com");
        email.findViewById(R.id.btnGetRecoveryEmailSave).performClick();
        ImportImageActivity images = open(next(email));
        images.findViewById(R.id.btnImportImagesSkip).performClick();
        ImportVideoActivity videos = open(next(images));
        videos.findViewById(R.id.btnImportVideoSkip).performClick();
        // The dashboard intent is only inspected, never opened.
        Intent dashboard = next(videos);

        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(dashboard.getBooleanExtra("isFromInitialSetup", false));
        SharedPreferences p = prefs();
        assertEquals("4711", p.getString("pinLock", null));
        assertTrue(p.getBoolean("isPinLockEnabled", false));
        assertEquals("owner@example.com", p.getString("recoveryEmail", null));
        // Every flag from isStep1Completed to isStep4Completed must be set by the time the
        // dashboard is reached; the message names the step that failed.
        for (int step = 1; step <= 4; step++)
            assertTrue("step " + step, p.getBoolean("isStep" + step + "Completed", false));
    }

    /** Job 1 with a pattern: the creator's result is stored and setup goes on to the email step. */
    @Test
    public void patternDrawnTwiceIsStoredAsPatternLock() {
        SelectLockTypeActivity select = Robolectric.buildActivity(SelectLockTypeActivity.class).setup().get();
        select.findViewById(R.id.cvSelectLockTypePatternLock).performClick();
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        LockPatternActivity creator = open(request.intent);
        // The creator needs the same pattern twice, a first drawing and a confirmation, before it
        // returns a result.
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN);
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN);
        shadowOf(select).receiveResult(request.intent, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());

        // The stored value is the SHA-1 form from LockPatternUtils, not the cells themselves.
        assertEquals(LockPatternUtils.patternToSha1(PATTERN), prefs().getString("patternLock", null));
        assertTrue(prefs().getBoolean("isPatternLockEnabled", false));
        assertEquals(GetRecoveryEmailActivity.class.getName(), nextName(select));
    }

    /** A pattern of fewer than 4 dots, or a confirmation that differs, is not accepted. */
    @Test
    public void patternCreatorRefusesShortAndMismatchedPatterns() {
        LockPatternActivity creator = open(LockPatternActivity.IntentBuilder.newPatternCreator(
                org.robolectric.RuntimeEnvironment.getApplication()).getIntent());
        // Three dots are refused; PATTERN is then taken as a first drawing and the four-dot
        // pattern after it differs, so that confirmation fails.
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN.subList(0, 3));
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN);
        drawPattern(creator, R.id.lockPatternViewCreator, java.util.Arrays.asList(Cell.of(0, 0), Cell.of(1, 1),
                Cell.of(2, 2), Cell.of(2, 1)));
        assertFalse(creator.isFinishing());
        // After a mismatch the user starts over with a new first drawing.
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN);
        assertFalse(creator.isFinishing());
        drawPattern(creator, R.id.lockPatternViewCreator, PATTERN);
        // Only the matching confirmation finishes the creator.
        assertTrue(creator.isFinishing());
    }

    /** A confirmation that differs from the first password is refused; the matching one is saved. */
    @Test
    public void passwordConfirmMismatchIsRefused() {
        HSLockPasswordActivity password = Robolectric.buildActivity(HSLockPasswordActivity.class).setup().get();
        EditText input = (EditText) password.findViewById(R.id.etPasswordInput);
        // secret1 becomes the first entry and secret2 a differing confirmation.
        for (String entry : new String[]{"secret1", "secret2"}) {
            input.setText(entry);
            password.findViewById(R.id.btnSetPassword).performClick();
        }
        assertFalse(password.isFinishing());
        assertNull(prefs().getString("passwordLock", null));

        // Unlike the pattern creator, the password screen keeps its first entry after a mismatch,
        // so one matching entry now completes it.
        input.setText("secret1");
        password.findViewById(R.id.btnSetPassword).performClick();
        assertTrue(password.isFinishing());
        assertEquals("secret1", prefs().getString("passwordLock", null));
        assertTrue(prefs().getBoolean("isPasswordLockEnabled", false));
        // The password screen sets the step 1 flag itself.
        assertTrue(prefs().getBoolean("isStep1Completed", false));
    }

    /** A mismatched PIN confirmation is refused; three of them close the screen without a PIN. */
    @Test
    public void pinConfirmMismatchIsRefused() {
        HSLockPinActivity pin = Robolectric.buildActivity(HSLockPinActivity.class).setup().get();
        // 1111 is the first entry; 2222 and 3333 are the first two mismatches against it and leave
        // the screen open.
        typePin(pin, "1111");
        typePin(pin, "2222");
        typePin(pin, "3333");
        assertFalse(pin.isFinishing());
        // The third mismatch closes the screen.
        typePin(pin, "4444");
        assertTrue(pin.isFinishing());
        // contains checks that the key was never written at all.
        assertFalse(prefs().contains("pinLock"));
    }

    /** An invalid address is refused and nothing is stored; Skip sets only the step flag. */
    @Test
    public void invalidRecoveryEmailIsRefusedAndSkipMovesOn() {
        GetRecoveryEmailActivity email = Robolectric.buildActivity(GetRecoveryEmailActivity.class).setup().get();
        ((EditText) email.findViewById(R.id.etGetRecoveryEmailEmailID)).setText("not-an-email");
        email.findViewById(R.id.btnGetRecoveryEmailSave).performClick();
        // null means the save tap started no screen.
        assertNull(next(email));
        assertFalse(prefs().contains("recoveryEmail"));

        // isStep2Completed is the flag of the email step.
        email.findViewById(R.id.btnGetRecoveryEmailSkip).performClick();
        assertEquals(ImportImageActivity.class.getName(), nextName(email));
        assertTrue(prefs().getBoolean("isStep2Completed", false));
        assertFalse(prefs().contains("recoveryEmail"));
    }

    /** An interrupted setup resumes at the first unfinished step once the lock is passed. */
    @Test
    public void interruptedSetupResumesAtFirstUnfinishedStep() {
        // A setup stopped after step 2 with a saved PIN; with isPinLockSaved set the PIN screen
        // checks one entry instead of asking for a new PIN.
        prefs().edit().putBoolean("isStep1Completed", true).putBoolean("isPinLockEnabled", true)
                .putBoolean("isPinLockSaved", true).putString("pinLock", "1234")
                .putBoolean("isStep2Completed", true).apply();
        HSLockPinActivity pin = Robolectric.buildActivity(HSLockPinActivity.class).setup().get();
        typePin(pin, "1234");
        // Step 3 is the first one not done, so passing the lock opens the image import.
        assertEquals(ImportImageActivity.class.getName(), nextName(pin));

        // Marking step 3 done moves the resume point to the video import; a new PIN screen is
        // built because the first has already moved on.
        prefs().edit().putBoolean("isStep3Completed", true).apply();
        pin = Robolectric.buildActivity(HSLockPinActivity.class).setup().get();
        typePin(pin, "1234");
        assertEquals(ImportVideoActivity.class.getName(), nextName(pin));
    }
}
