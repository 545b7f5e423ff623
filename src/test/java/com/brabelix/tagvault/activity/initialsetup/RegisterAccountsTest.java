/*
 * Checks how the recovery email step uses the device accounts and the network. Accounts added to
 * the shadow AccountManager feed the radio list; registration goes over HTTP to the local test
 * server that LockScreens.server starts, and the test then reads that server's users.txt and the
 * preferences the app wrote. Offline and unregistered, the screen only shows a dialog whose OK
 * closes it.
 */
package com.brabelix.tagvault.activity.initialsetup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.locks.LockScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.brabelix.tagvault.activity.locks.LockScreens.await;
import static com.brabelix.tagvault.activity.locks.LockScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the recovery email step lists the device's Gmail accounts and registers them with the
 * server stand-in. A sandbox of its own (the Config), so APIHandler loads after the server's
 * address is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brabelix.tagvault.api")
public class RegisterAccountsTest {

    /**
     * Data folder of the test server, the same folder for every test in the JVM.
     */
    private File serverData;

    @Before
    public void setUp() throws Exception {
        LockScreens.resetAppState();
        // Starts the server on the first call and afterwards only returns its folder, so users.txt
        // may already hold lines from earlier tests.
        serverData = LockScreens.server();
    }

    @Test
    public void gmailAccountIsListedAndRegistered() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Only the com.google account is listed, and its mixed-case name comes out lowercased.
        shadowOf(accounts).addAccount(new Account("Owner@Gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("someone@example.com", "com.example"));
        GetRecoveryEmailActivity email = Robolectric.buildActivity(GetRecoveryEmailActivity.class).setup().get();

        RadioGroup listed = (RadioGroup) email.findViewById(R.id.listViewEmails);
        assertEquals(1, listed.getChildCount());
        assertEquals("owner@gmail.com", ((RadioButton) listed.getChildAt(0)).getText().toString());
        // The first listed account is also filled in as the email to use.
        assertEquals("owner@gmail.com", ((EditText) email.findViewById(R.id.etGetRecoveryEmailEmailID)).getText().toString());

        // Registration finishes asynchronously; await checks the flag up to 200 times, 50 ms
        // apart, idling the main looper between checks.
        assertTrue(await(() -> prefs().getBoolean("isEmailRegistered", false)));
        assertEquals("owner@gmail.com", prefs().getString("registeredEmail", null));
        String users = new String(Files.readAllBytes(new File(serverData, "users.txt").toPath()), StandardCharsets.UTF_8);
        // users.txt holds tab-separated fields with the email first and the reference key second;
        // the "?" default keeps a missing key from matching, and the file text is the failure
        // message.
        assertTrue(users, users.contains("owner@gmail.com\t" + prefs().getString("referenceKey", "?") + "\t"));
    }

    @Test
    public void pickingAnotherAccountFillsInThatEmail() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("first@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("second@gmail.com", "com.google"));
        GetRecoveryEmailActivity email = Robolectric.buildActivity(GetRecoveryEmailActivity.class).setup().get();

        RadioGroup listed = (RadioGroup) email.findViewById(R.id.listViewEmails);
        // Picking the second and then the first shows that the field follows the latest pick.
        listed.getChildAt(1).performClick();
        listed.getChildAt(0).performClick();
        assertEquals("first@gmail.com", ((EditText) email.findViewById(R.id.etGetRecoveryEmailEmailID)).getText().toString());
    }

    @Test
    public void offlineAndUnregisteredShowsDialogWhoseOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        GetRecoveryEmailActivity email = Robolectric.buildActivity(GetRecoveryEmailActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK tap posted before the finishing check.
        ShadowLooper.idleMainLooper();
        assertTrue(email.isFinishing());
    }
}
