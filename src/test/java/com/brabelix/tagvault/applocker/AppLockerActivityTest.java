/*
 * Robolectric tests for the app locker list, its permission prompts and the two locker pages
 * inside MainActivity. setUp installs five packages through LockerFixtures, grants usage access
 * and stores an enabled PIN lock of 1234, so opening the locker finds a lock type already chosen.
 * Tests click rows, switches and dialog buttons. They read the locked packages straight from
 * DatabaseHandler, and they answer settings screens by handing results back through receiveResult.
 * A test that sets premium by reflection relies on tearDown to clear it.
 */
package com.brabelix.tagvault.applocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.PremiumFeatureActivity;
import com.brabelix.tagvault.activity.settings.AppLockerLockSettingsActivity;
import com.brabelix.tagvault.billing.BillingStandIn;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.fragment.applocker.AppListFragment;
import com.brabelix.tagvault.fragment.applocker.SecretAppFragment;
import com.rey.material.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.brabelix.tagvault.applocker.LockerFixtures.app;
import static com.brabelix.tagvault.applocker.LockerFixtures.clickDialog;
import static com.brabelix.tagvault.applocker.LockerFixtures.clickRow;
import static com.brabelix.tagvault.applocker.LockerFixtures.dialogs;
import static com.brabelix.tagvault.applocker.LockerFixtures.openLocker;
import static com.brabelix.tagvault.applocker.LockerFixtures.prefs;
import static com.brabelix.tagvault.applocker.LockerFixtures.rows;
import static com.brabelix.tagvault.applocker.LockerFixtures.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, choosing the apps to lock, and job 5, the usage access prompt, on the locker screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockerActivityTest {

    @Before
    public void setUp() {
        LockerFixtures.installApp("com.example.zeta", "Zeta", false);
        LockerFixtures.installApp("com.android.settings", "Settings", false);
        LockerFixtures.installApp("com.example.alpha", "Alpha", false);
        LockerFixtures.installApp("com.android.vending", "Play Store", false);
        // Home is the only package installed with true; the list test shows that it never appears
        // among the rows.
        LockerFixtures.installApp("com.example.home", "Home", true);
        LockerFixtures.setUsageAccess(true);
        // isAppLockerPiLocknEnable is the exact key the screen reads. The no-lock-type test sets
        // it false to make the locker ask for a lock type first.
        prefs().edit().putBoolean("isAppLockerPiLocknEnable", true).putString("appLockerPinLock", "1234").commit();
    }

    @After
    public void tearDown() throws Exception {
        // The premium flag is static, so it is reset here after the cap test turns it on.
        setPremium(false);
    }

    private static void setPremium(boolean paid) throws Exception {
        Field field = BillingStandIn.class.getDeclaredField("premiumPurchased");
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.setBoolean(null, paid);
    }

    private static List<String> lockedApps() {
        // A new handler is opened and closed for each read, so the result shows whatever rows the
        // screen under test has written by then.
        DatabaseHandler db = new DatabaseHandler(app());
        List<String> locked = db.getLockedAppList();
        db.close();
        return locked;
    }

    @Test
    public void listShowsLauncherAppsAndASwitchLocksAndUnlocks() throws Exception {
        AppLockerActivity activity = openLocker();
        // Expected order: the install/uninstall row, then Play Store and Settings, then a
        // bracketed General header, then Alpha and Zeta. Each group is in label order.
        assertEquals(Arrays.asList(app().getString(R.string.install_uninstall_application), "Play Store", "Settings",
                "[" + app().getString(R.string.general) + "]", "Alpha", "Zeta"), rows(activity));

        // Index 4 is Alpha: 0 is the install/uninstall row, 1 Play Store, 2 Settings and 3 the
        // header.
        View lockSwitch = ((RecyclerView) activity.findViewById(R.id.recycleViewAppList)).getChildAt(4)
                .findViewById(R.id.switchAppListInflaterLockUnlock);
        // A real down/up touch pair drives the Switch widget, and idling one second lets any
        // delayed work from the touch finish before the database is read.
        lockSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        lockSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("com.example.alpha"), lockedApps());
        assertTrue(((Checkable) lockSwitch).isChecked());
        // Tapping the row of an app that is already locked unlocks it.
        clickRow(activity, "Alpha");
        assertTrue(lockedApps().isEmpty());
    }

    @Test
    public void installedAppIsAddedToTheList() throws Exception {
        AppLockerActivity activity = openLocker();
        LockerFixtures.installApp("com.example.beta", "Beta", false);
        ((RecyclerView) activity.findViewById(R.id.recycleViewAppList)).setAdapter(null);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.beta")));

        assertTrue(rows(activity).contains("Beta"));
    }

    @Test
    public void withoutALockTypeTheDialogSendsToLockSettings() throws Exception {
        prefs().edit().putBoolean("isAppLockerPiLocknEnable", false).commit();
        LockerFixtures.setUsageAccess(false);
        AppLockerActivity activity = openLocker();

        clickRow(activity, "Alpha");
        // With no lock type on, the tap locks nothing and opens a dialog instead.
        assertTrue(lockedApps().isEmpty());
        clickDialog(dialogs(activity).get(0), com.rey.material.app.Dialog.ACTION_POSITIVE);
        ShadowActivity shadow = shadowOf(activity);
        // peek leaves the request queued, so its intent can be replayed into receiveResult below.
        Intent settings = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(AppLockerLockSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("isFromAppLocker", false));

        // Coming back from the lock settings does not run the usage access check.
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        // Usage access is still off, so an empty dialog list shows that the usage check did not
        // run again on return.
        assertTrue(dialogs(activity).isEmpty());
    }

    @Test
    public void freeUserLocksUpToTheCapThenSeesThePurchaseDialog() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app());
        // Five locked rows fill the free user's cap, so tapping Alpha adds nothing and the count
        // stays at 5.
        for (int i = 0; i < 5; i++) {
            db.insertIntoAppLockerTable("App " + i, "com.example.app" + i);
        }
        db.close();
        AppLockerActivity activity = openLocker();

        clickRow(activity, "Alpha");
        assertEquals(5, lockedApps().size());
        clickDialog(dialogs(activity).get(0), com.rey.material.app.Dialog.ACTION_POSITIVE);
        assertEquals(PremiumFeatureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A newly opened locker screen under premium accepts a sixth app.
        setPremium(true);
        activity = openLocker();
        clickRow(activity, "Alpha");
        assertTrue(lockedApps().contains("com.example.alpha"));
    }

    @Test
    public void withoutUsageAccessTheDialogLeadsToTheSetting() throws Exception {
        LockerFixtures.setUsageAccess(false);
        AppLockerActivity activity = openLocker();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, setting.intent.getAction());

        // Declined: the "will not work" dialog; its OK asks again.
        shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        DialogFragment willNotWork = dialogs(activity).get(0);
        assertTrue(LockerFixtures.text(willNotWork.getDialog().getWindow().getDecorView())
                .contains(app().getString(R.string.app_locker_will_not_work)));
        Dialog usageDialog = ShadowDialog.getLatestDialog();
        clickDialog(willNotWork, com.rey.material.app.Dialog.ACTION_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog() != usageDialog);
    }

    /** The permission dialogs on screen, the newest last. */
    private static List<AlertDialog> shownDialogs() {
        // Keeps only AlertDialogs still showing, in the order ShadowDialog reports them; dismissed
        // ones are skipped.
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                shown.add((AlertDialog) dialog);
            }
        }
        return shown;
    }

    /** With usage access granted, the overlay permission is asked next; refused, the screen says so. */
    @Test
    public void withoutOverlayPermissionTheDialogLeadsToTheSetting() throws Exception {
        AppLockerActivity activity = openLocker();

        // Usage access is granted in setUp, so the single dialog showing is the overlay permission
        // prompt.
        assertEquals(1, shownDialogs().size());
        shownDialogs().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.intent.getAction());
        shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        assertTrue(LockerFixtures.text(dialogs(activity).get(0).getDialog().getWindow().getDecorView())
                .contains(app().getString(R.string.app_locker_will_not_work)));
    }

    /** Unlocking Downloads also unlocks the documents app that locking it locked. */
    @Test
    public void unlockingDownloadsUnlocksTheDocumentsAppToo() throws Exception {
        LockerFixtures.installApp("com.android.providers.downloads.ui", "Downloads", false);
        AppLockerActivity activity = openLocker();
        clickRow(activity, "Downloads");
        // Locking Downloads stores two packages; the second tap on the same row clears both.
        assertEquals(2, lockedApps().size());
        clickRow(activity, "Downloads");
        assertTrue(lockedApps().isEmpty());
    }

    /** The app list page in the main screen asks once for the overlay permission. */
    @Test
    public void appListPageAsksOnceForTheOverlayPermission() throws Exception {
        MainActivity main = LockerFixtures.showPage(AppListFragment.newInstance());
        // The page fills its list in the background, so the test waits for the list before
        // counting dialogs.
        waitForList(main, R.id.recycleViewAppList);

        assertEquals(1, shownDialogs().size());
        shownDialogs().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    /** The locked apps page lists the locked apps; tapping a row unlocks its app. */
    @Test
    public void lockedAppsPageListsThemAndARowTapUnlocks() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app());
        db.insertIntoAppLockerTable("Alpha", "com.example.alpha");
        db.close();
        MainActivity main = LockerFixtures.showPage(SecretAppFragment.newInstance());
        RecyclerView list = waitForList(main, R.id.recycleViewSecretAppList);

        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.tvAppListInflaterAppName)).getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(lockedApps().isEmpty());
        // The row stays on screen with its switch turned off after the tap.
        assertFalse(((Checkable) list.getChildAt(0).findViewById(R.id.switchAppListInflaterLockUnlock)).isChecked());
    }
}
