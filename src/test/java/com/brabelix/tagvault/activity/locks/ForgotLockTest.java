/*
 * Covers Forgot on the PIN and pattern lock screens. Each test starts from a set-up vault with a
 * PIN and the pattern lock, taps Forgot, checks the dialog text and taps OK; the local test server
 * writes each sent mail as a file in its outbox folder, which the test reads and searches for To,
 * Type and Secret lines.
 */
package com.brabelix.tagvault.activity.locks;

import com.brabelix.tagvault.R;

import haibison.android.lockpattern.widget.LockPatternUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.brabelix.tagvault.activity.locks.LockScreens.PATTERN;
import static com.brabelix.tagvault.activity.locks.LockScreens.await;
import static com.brabelix.tagvault.activity.locks.LockScreens.dialogShows;
import static com.brabelix.tagvault.activity.locks.LockScreens.prefs;
import static com.brabelix.tagvault.activity.locks.LockScreens.server;
import static com.brabelix.tagvault.activity.locks.LockScreens.setUpVault;
import static com.brabelix.tagvault.activity.locks.LockScreens.tapDialogOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 5: "Forgot" on a lock screen has the server stand-in mail the stored secret. A sandbox of
 * its own (the Config), so APIHandler loads after the server's address is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brabelix.tagvault.api")
public class ForgotLockTest {

    /**
     * Outbox folder inside the server's data folder, one file per mail.
     */
    private File outbox;

    @Before
    public void setUp() throws Exception {
        LockScreens.resetAppState();
        outbox = new File(server(), "outbox");
        // The server folder lives for the whole JVM, so mails from earlier tests are deleted;
        // awaitMail reads only the first file.
        for (File mail : outbox.listFiles())
            mail.delete();
        // No recovery email is written here; each test sets its own.
        setUpVault("1234", null, true);
    }

    private String awaitMail() throws Exception {
        // Waits for a file that is also non-empty, so an empty file is not read.
        assertTrue("no mail in the outbox", await(() -> outbox.list().length > 0 && outbox.listFiles()[0].length() > 0));
        return new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void forgotPinMailsPinToRecoveryEmail() throws Exception {
        prefs().edit().putString("recoveryEmail", "owner@example.com").apply();
        HSLockPinActivity pin = Robolectric.buildActivity(HSLockPinActivity.class).setup().get();
        pin.findViewById(R.id.btnPinCodeRecoverPassword).performClick();
        // dialogShows needs a view whose whole text equals this string.
        assertTrue(dialogShows("Your PIN will be sent to owner@example.com"));
        tapDialogOk();

        String mail = awaitMail();
        assertTrue(mail, mail.contains("To: owner@example.com\n") && mail.contains("Type: PIN\n"));
        assertTrue(mail, mail.contains("Secret: 1234\n"));
    }

    /** The pattern is mailed as stored under "patternLock". */
    @Test
    public void forgotPatternMailsStoredPattern() throws Exception {
        prefs().edit().putString("recoveryEmail", "owner@example.com").apply();
        HSLockPatternActivity pattern = Robolectric.buildActivity(HSLockPatternActivity.class).setup().get();
        pattern.findViewById(R.id.tvPatternLockForgotPassword).performClick();
        tapDialogOk();

        String mail = awaitMail();
        // The secret is the SHA-1 form written by setUpVault, ending its own line.
        assertTrue(mail, mail.contains("Type: Pattern\nSecret: " + LockPatternUtils.patternToSha1(PATTERN) + "\n"));
    }

    @Test
    public void forgotWithoutRecoveryEmailSendsNothing() throws Exception {
        HSLockPinActivity pin = Robolectric.buildActivity(HSLockPinActivity.class).setup().get();
        pin.findViewById(R.id.btnPinCodeRecoverPassword).performClick();
        assertTrue(dialogShows("Recovery email is not set"));
        tapDialogOk();
        // There is no event to wait for, so a fixed half second gives any mail time to appear
        // before the outbox is checked empty.
        Thread.sleep(500);
        assertEquals(0, outbox.list().length);
    }
}
