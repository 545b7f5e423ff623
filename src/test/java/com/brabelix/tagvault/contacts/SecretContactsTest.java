/*
 * Exercises the contacts section end to end under Robolectric. setUp registers ContactsProvider
 * and CallLogProvider for the Contacts and CallLog authorities, so the app's queries and the
 * tests' own inserts reach the same rows, and opens a DatabaseHandler to inspect the vault. Tests
 * seed the phone with phoneContact and call, and the vault with insertIntoContactTable and
 * storedCall. They then drive MainActivity, ContactsListActivity, CallLogDetailsActivity,
 * DashboardActivity and CallLogMonitorService through clicks, menu items and dialog buttons.
 * Finally they compare the vault tables with the phone's rows, read back as comma-joined strings.
 * Work the screens hand to background threads is awaited with waitFor, which polls while idling
 * the main looper.
 */
package com.brabelix.tagvault.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.contacts.CallLogDetailsActivity;
import com.brabelix.tagvault.activity.contacts.ContactsListActivity;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.host.CallLogProvider;
import com.brabelix.tagvault.host.ContactsProvider;
import com.brabelix.tagvault.model.contacts.CallLogsModel;
import com.brabelix.tagvault.receiver.CallLogReceiver;
import com.brabelix.tagvault.service.CallLogMonitorService;
import com.rey.material.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts section: secret contacts, hiding and unhiding phone contacts, the vault's call logs
 * and the call log monitor, driven from their screens against the Contacts and CallLog stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretContactsTest {

    /**
     * The six permissions grantAll gives up front; in the first test the screen asks for the same
     * six itself, as one request for four and then one for two.
     */
    private static final String[] CONTACT_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.PROCESS_OUTGOING_CALLS};
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;
    private ContentResolver cr;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        // Resolver calls to the Contacts authority reach this provider from here on, for both the
        // app and the helpers below.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        db = new DatabaseHandler(app);
    }

    @Test
    public void addSecretContactAfterFirstGrantRefusingAnInvalidNumberThenItsCallsMoveToTheVault() {
        MainActivity main = contactsScreen();
        // The floating button opens a dialog whose add-contact entry is tapped next.
        main.fabBtnMain.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAddContact).performClick();
        idle();
        // No permission was granted beforehand, so the screen first asks for four permissions and
        // then for two; allow asserts each count.
        allow(main, 4);
        allow(main, 2);
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        TextInputLayout number = (TextInputLayout) dialog.findViewById(R.id.textInputContactNumber);
        ((TextInputLayout) dialog.findViewById(R.id.textInputContactName)).getEditText().setText("Anna");
        // A number with '#' and '*' is refused with the invalid-number error, and nothing is
        // stored.
        number.getEditText().setText("55#01*00");
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.invalid_contact_number), number.getError());
        assertEquals(0, db.getSecretContacts().size());

        number.getEditText().setText("555-0100");
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        // The vault keeps the number exactly as typed.
        assertEquals("555-0100", db.getSecretContacts().get(0).getContactNumber());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycleViewSecretContactList)).getAdapter().getItemCount());

        // Saving a secret contact asked to start the monitor service.
        assertTrue(startedServices().contains(CallLogMonitorService.class.getName()));
        // Robolectric only records startService intents, so the monitor is built and started here
        // by hand.
        ServiceController<CallLogMonitorService> monitor = Robolectric.buildService(CallLogMonitorService.class).create().startCommand(0, 1);
        // The call is logged in another format than the saved number; the assertions below show it
        // is still matched, taken off the phone's log and stored under Anna.
        call("+1 555 0100", 1000L);
        idle();
        monitor.destroy();
        assertEquals("", phoneCalls());
        assertEquals("Anna", db.getAllCallLogs().get(0).getContactName());
    }

    @Test
    public void hidePickedPhoneContactWithItsCallLogs() throws Exception {
        grantAll();
        phoneContact("Anna", "555-0100");
        phoneContact("Bob", "555-0199");
        call("+1 555 0100", 1000L);
        call("555-0199", 2000L);
        MainActivity main = contactsScreen();
        shadowOf(main).clickMenuItem(R.id.menu_add_contact);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImportContact).performClick();
        idle();
        // The intent the import option started is passed on, so ContactsListActivity gets the same
        // extras it would get in the app.
        Intent next = shadowOf(main).getNextStartedActivity();
        final Activity list = Robolectric.buildActivity(ContactsListActivity.class, next).setup().get();
        ListView listView = (ListView) list.findViewById(android.R.id.list);
        // Picks the row at position 0, which the assertions show is Anna.
        listView.performItemClick(null, 0, 0);
        shadowOf(list).clickMenuItem(R.id.menuContactsListHide);
        idle();
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.chbDeleteFromContacts)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.chbDeleteExistingCallLogs)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.chbInsertCallLogsToHideSecrets)).setChecked(true);
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        // Hiding finishes the list screen only after its background work, so the test polls for
        // that.
        waitFor(() -> list.isFinishing());

        assertEquals("Anna", db.getSecretContacts().get(0).getDisplayName());
        ArrayList<CallLogsModel> logs = db.getAllCallLogs();
        // Only Anna's call moves to the vault; it carries the contact's number "555-0100", not the
        // "+1 555 0100" form it was logged with, and its date is stored as the string "1000".
        assertEquals(1, logs.size());
        assertEquals("555-0100", logs.get(0).getContactNumber());
        assertEquals("1000", logs.get(0).getDate());
        assertEquals("Bob", phoneRows());
        // Anna's name row is gone from the Data table as well as her phone row.
        assertEquals("Bob", join(cr.query(ContactsContract.Data.CONTENT_URI, new String[]{StructuredName.GIVEN_NAME},
                ContactsContract.Data.MIMETYPE + "=?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null)));
        assertEquals("555-0199", phoneCalls());
    }

    @Test
    public void hideWithNoChoiceLeavesThePhoneAsItWas() throws Exception {
        grantAll();
        phoneContact("Anna", "555-0100");
        call("555-0100", 1000L);
        // Opened without an intent from the main screen, which these steps do not need.
        final Activity list = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        shadowOf(list).clickMenuItem(R.id.menuContactsListHide);
        idle();
        // Confirms with every checkbox left unticked.
        ShadowDialog.getLatestDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> list.isFinishing());

        // The contact still enters the vault, but no logs move and the phone keeps both the
        // contact and the call.
        assertEquals(1, db.getSecretContacts().size());
        assertEquals(0, db.getAllCallLogs().size());
        assertEquals("Anna", phoneRows());
        assertEquals("555-0100", phoneCalls());
    }

    @Test
    public void secretContactOptionsCallShowLogsEditDelete() {
        grantAll();
        db.insertIntoContactTable("555-0100", "Anna");
        MainActivity main = contactsScreen();

        // contactOption taps the first secret contact and then the given option in its dialog.
        contactOption(main, R.id.llDialogCall);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses ACTION_CALL with a tel: URI built from the stored number.
        assertEquals("tel:555-0100", call.getDataString());

        contactOption(main, R.id.llDialogCallLogs);
        Intent logs = shadowOf(main).getNextStartedActivity();
        assertEquals(CallLogDetailsActivity.class.getName(), logs.getComponent().getClassName());
        // The log screen receives the number under the "contactNumber" extra.
        assertEquals("555-0100", logs.getStringExtra("contactNumber"));

        contactOption(main, R.id.llDialogEditContact);
        Dialog edit = (Dialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) edit.findViewById(R.id.textInputContactName)).getEditText().setText("Anne");
        edit.findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        assertEquals("Anne", db.getSecretContacts().get(0).getDisplayName());

        contactOption(main, R.id.llDialogDeleteContact);
        ShadowDialog.getLatestDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getSecretContacts().size());
    }

    @Test
    public void unhideSelectedContactRestoresContactAndCallLogs() throws Exception {
        grantAll();
        db.insertIntoContactTable("555-0100", "Anna");
        storedCall("555-0100", "Anna", 1000L);
        MainActivity main = contactsScreen();
        // A long click starts selection of the row, so the unhide menu item acts on that contact.
        row(main, R.id.recycleViewSecretContactList, 0).performLongClick();
        shadowOf(main).clickMenuItem(R.id.menuSecretItemUnhide);
        waitFor(() -> main.getString(R.string.operation_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db.getSecretContacts().size());
        assertEquals(0, db.getAllCallLogs().size());

        // Unhiding puts the contact and its call back on the phone and leaves the vault empty.
        assertEquals("Anna", phoneRows());
        assertEquals("555-0100", phoneCalls());
    }

    @Test
    public void editChecksTheNumberAgainstTheOtherContactsOnly() {
        grantAll();
        db.insertIntoContactTable("555-0100", "Anna");
        db.insertIntoContactTable("555-0199", "Bob");
        MainActivity main = contactsScreen();
        contactOption(main, R.id.llDialogEditContact);
        Dialog edit = (Dialog) ShadowDialog.getLatestDialog();
        TextInputLayout number = (TextInputLayout) edit.findViewById(R.id.textInputContactNumber);
        // Bob's number is refused as already existing.
        number.getEditText().setText("555-0199");
        edit.findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.contact_number_already_exist), number.getError());
        // Anna's own number, written without the dash, is accepted, so the duplicate check skips
        // the contact being edited.
        number.getEditText().setText("5550100");
        edit.findViewById(Dialog.ACTION_POSITIVE).performClick();
        idle();
        assertEquals("5550100", db.getSecretContacts().get(0).getContactNumber());
    }

    @Test
    public void unhideThatThePhoneRefusesKeepsTheContactAndItsLogsInTheVault() throws Exception {
        // Registering again under the Contacts authority replaces the provider for this test; its
        // insert always throws. No permissions are granted here.
        Robolectric.setupContentProvider(ReadOnlyContactsProvider.class, ContactsContract.AUTHORITY);
        db.insertIntoContactTable("555-0100", "Anna");
        storedCall("555-0100", "Anna", 1000L);
        MainActivity main = contactsScreen();
        row(main, R.id.recycleViewSecretContactList, 0).performLongClick();
        shadowOf(main).clickMenuItem(R.id.menuSecretItemUnhide);
        // Waits for whichever toast comes first, then checks that it is the failure message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        // On failure both the contact and its log remain in the vault.
        assertEquals(1, db.getSecretContacts().size());
        assertEquals(1, db.getAllCallLogs().size());
    }

    @Test
    public void fastScrollSectionsFollowTheContactsInitials() {
        db.insertIntoContactTable("555-0100", "Anna");
        db.insertIntoContactTable("555-0199", "Bob");
        MainActivity main = contactsScreen();
        SectionIndexer indexer = (SectionIndexer) ((RecyclerView) main.findViewById(R.id.recycleViewSecretContactList)).getAdapter();
        // The section index of "B" is looked up rather than assumed, since getSections may hold
        // other sections before it.
        int b = Arrays.asList(indexer.getSections()).indexOf("B");
        // Position 1 is Bob, who sorts after Anna, so it maps to section B, and section B maps
        // back to position 1.
        assertEquals(b, indexer.getSectionForPosition(1));
        assertEquals(1, indexer.getPositionForSection(b));
    }

    @Test
    public void secretCallLogsGroupedByDayAndDeleted() throws Exception {
        db.insertIntoContactTable("555-0100", "Anna");
        long noon = 1700049600000L;
        // Anna has two calls a minute apart and a third a day later; Bob has one call a day
        // earlier.
        storedCall("555-0100", "Anna", noon);
        storedCall("555-0100", "Anna", noon + 60000);
        storedCall("555-0100", "Anna", noon + DAY);
        storedCall("555-0199", "Bob", noon - DAY);
        MainActivity main = contactsScreen();
        ((ViewPager) main.findViewById(R.id.viewpagerMain)).setCurrentItem(1);
        idle();
        row(main, R.id.recyclerViewSecretCallLogs, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("555-0100", next.getStringExtra("contactNumber"));

        final CallLogDetailsActivity details = Robolectric.buildActivity(CallLogDetailsActivity.class, next).setup().get();
        Toolbar toolbar = (Toolbar) details.findViewById(R.id.toolbarCallLogDetails);
        assertEquals("Anna", toolbar.getTitle());
        assertEquals("555-0100", toolbar.getSubtitle());
        RecyclerView rows = (RecyclerView) details.findViewById(R.id.recyclerViewSecretCallLogDetails);
        // Anna's three calls on two days give five items: two day headers and three calls.
        assertEquals(5, rows.getAdapter().getItemCount());
        String kinds = "";
        for (int i = 0; i < 5; i++) {
            // Item 0 is taken as a header, so "H" marks items with the same view type and "C" the
            // rest.
            kinds += rows.getAdapter().getItemViewType(i) == rows.getAdapter().getItemViewType(0) ? "H" : "C";
        }
        // A header, one call, a header, then two calls: the day with the single later call comes
        // first.
        assertEquals("HCHCC", kinds);
        // Deleting on the details screen removes only Anna's logs and finishes the screen, leaving
        // Bob's log.
        shadowOf(details).clickMenuItem(R.id.menu_delete_call_logs);
        idle();
        ShadowDialog.getLatestDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> details.isFinishing());
        assertEquals("555-0199", db.getAllCallLogs().get(0).getContactNumber());
        assertEquals(1, db.getAllCallLogs().size());

        shadowOf(main).clickMenuItem(R.id.menu_delete_call_logs);
        idle();
        ShadowDialog.getLatestDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        // Waits for the second toast overall; the delete on the details screen showed the first.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, db.getAllCallLogs().size());
    }

    @Test
    public void monitorStartedFromDashboardMovesCallsOfHiddenNumbers() {
        grantAll();
        db.insertIntoContactTable("555-0100", "Anna");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertTrue(startedServices().contains(CallLogMonitorService.class.getName()));
        // Clears the recorded starts so that the check below sees only what the alarm causes.
        shadowOf(app).clearStartedServices();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose PendingIntent targets CallLogReceiver are fired.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(CallLogReceiver.class.getName())) {
                alarms.fireAlarm(alarm);
            }
        }
        idle();
        // Firing the receiver's alarm starts the monitor service and nothing else.
        assertEquals("[" + CallLogMonitorService.class.getName() + "]", startedServices().toString());

        // This call is logged before the monitor runs, so it stays on the phone.
        call("555-0100", 1000L);
        ServiceController<CallLogMonitorService> monitor = Robolectric.buildService(CallLogMonitorService.class).create().startCommand(0, 1);
        // Of the calls made while the monitor runs, only the one to Anna's number moves; Bob's
        // number is not secret and stays.
        call("+1 555 0100", 3000L);
        call("555-0199", 4000L);
        idle();
        monitor.destroy();
        // The phone keeps Bob's call and Anna's earlier call, in the order the provider returns
        // them without a sort.
        assertEquals("555-0199,555-0100", phoneCalls());
        assertEquals(1, db.getAllCallLogs().size());
        assertEquals("Anna", db.getAllCallLogs().get(0).getContactName());
        // The moved log is stored under the saved number, not the "+1 555 0100" form it was logged
        // with.
        assertEquals("555-0100", db.getAllCallLogs().get(0).getContactNumber());
    }

    private ArrayList<String> startedServices() {
        ArrayList<String> names = new ArrayList<>();
        // Robolectric records each startService intent; only the target class names are kept.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private MainActivity contactsScreen() {
        // Section index 0 opens the main screen on the contacts section these tests drive.
        Intent intent = new Intent(app, MainActivity.class).putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private void contactOption(MainActivity main, int option) {
        row(main, R.id.recycleViewSecretContactList, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(list);
        // Zero specs are UNSPECIFIED; the 480 × 800 layout then makes the layout manager create
        // views for the visible positions. findViewByPosition returns null for a position that was
        // not laid out.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Taps Allow on the last permission request, which asks for the given number of permissions.
     */
    private void allow(Activity activity, int count) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails the test when the last request did not ask for exactly count permissions.
        assertEquals(count, request.requestedPermissions.length);
        // The grant is recorded in the shadow first, so permission checks made inside the result
        // callback pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // new int[count] is all zeros, which is PackageManager.PERMISSION_GRANTED for every entry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[count]);
        idle();
    }

    private void grantAll() {
        // Grants without any request, so screens that check first find the permissions already
        // held.
        shadowOf(app).grantPermissions(CONTACT_PERMISSIONS);
    }

    /** The phone's contacts once the user has taken back the right to write them. */
    public static class ReadOnlyContactsProvider extends ContactsProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert fails the way a revoked write permission does, while queries and the
            // other operations come from ContactsProvider.
            throw new SecurityException("Permission Denial: writing contacts");
        }
    }

    /** Adds a contact with one phone number to the phone's contacts. */
    public static void phoneContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The three inserts go in one batch: a raw contact, then a name row and a phone row, whose
        // RAW_CONTACT_ID comes from the result of operation 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Phone.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private void call(String number, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 65);
        // A 65-second call of type 2, the value of CallLog.Calls.OUTGOING_TYPE.
        values.put(CallLog.Calls.TYPE, 2);
        cr.insert(CallLog.Calls.CONTENT_URI, values);
    }

    private void storedCall(String number, String name, long date) {
        ContentValues values = new ContentValues();
        // Writes straight into the vault's "calllog" table, with every value stored as a string,
        // as the screens read it back.
        values.put("number", number);
        values.put("contactName", name);
        values.put("date", "" + date);
        values.put("calltype", "1");
        values.put("duration", "65");
        db.insertRecord("calllog", values);
    }

    /**
     * The display names of the phone's phone rows, by name, joined with commas.
     */
    private String phoneRows() {
        // Sorted by display name, so the result does not depend on insertion order.
        return join(cr.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME}, null, null, Phone.DISPLAY_NAME));
    }

    private String phoneCalls() {
        // Uses the provider's own order, since no sort is given.
        return join(cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, null, null, null));
    }

    private static String join(Cursor cursor) {
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            // A comma goes before every value except the first; an empty cursor gives "".
            text.append(text.length() > 0 ? "," : "").append(cursor.getString(0));
        }
        cursor.close();
        return text.toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 400 × 25 ms, about 10 s, idling the main looper between checks; the final
        // assert fails the test if the condition never became true.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.call());
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
