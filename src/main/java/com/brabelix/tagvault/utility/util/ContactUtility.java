/*
 * Moves contacts between the phone's contacts and call-log providers and the app's own contact and
 * calllog tables, and builds the dialogs that start those moves. Hiding and unhiding run on a
 * worker thread, handle the selected contacts one at a time, and update a ProgressDialog through
 * runOnUiThread using the shared static counter. When a run ends, the caller's Handler gets one
 * Message with the Boolean outcome in obj. The dialogs that change the app table send the same
 * Handler an empty message with what 2, and the add dialog sends 101 or 102.
 */
package com.brabelix.tagvault.utility.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.contacts.CallLogDetailsActivity;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.contacts.CallLogsModel;
import com.brabelix.tagvault.model.contacts.ContactModel;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has only static members, so callers use its helpers without an instance.
 */
public class ContactUtility {

    private static final String TAG = ContactUtility.class.getSimpleName();
    /**
     * Progress count for the current hide or unhide run. It is reset to 0 when each run starts and
     * read by the UI-thread runnables that build the progress text.
     */
    private static int counter = 0;

    /**
     * Shows a loading ProgressDialog on the calling thread, then unhides the contacts on a new
     * thread. Any exception that escapes unHideContacts counts as failure. The dialog is then
     * dismissed and one Message is sent to handler. Message.obtain returns a cleared message, so
     * msg.what is 0 on both paths and only msg.obj tells success from failure.
     */
    public static void unHideContactThread(final Activity activity, final ArrayList<ContactModel> selectedContacts, final Handler handler) {

        // ProgressDialog.show creates and shows a window, so this method has to be called on the
        // UI thread.
        final ProgressDialog pd = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
        new Thread(new Runnable() {

            boolean isSuccess = false;

            @Override
            public void run() {

                try {
                    isSuccess = unHideContacts(activity, selectedContacts, pd);
                } catch (Exception exception) {
                    isSuccess = false;
                    Log.e(TAG, exception.toString());
                }

                // Dismissing from the worker thread is allowed, because Dialog.dismiss posts
                // itself to the dialog's own thread when it is called from another thread.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Message msg = Message.obtain();
                if (isSuccess) {
                    msg.what = 0;
                }
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Runs on the worker thread and handles the list in order. It returns true only if every
     * contact completes. The first exception ends the loop and returns false: contacts already
     * handled stay unhidden and the rest stay hidden. The database handler is closed on both
     * paths, because close comes after the catch.
     */
    private static boolean unHideContacts(final Activity activity, final ArrayList<ContactModel> selectedContacts, final ProgressDialog progressDialog) {

        DatabaseHandler databaseHandler = new DatabaseHandler(activity);
        boolean result;
        try {
            // Reset so the progress text for this run starts counting from 1.
            counter = 0;
            for (ContactModel contactModel : selectedContacts) {

                // Per contact: re-create the phone contact, remove it from the app table, push its
                // saved call logs back to the phone log, then drop those saved logs. A phone
                // contact that cannot be created throws, so the contact stays hidden.
                addContact(activity, contactModel);
                databaseHandler.deleteFromContactsTable(contactModel.getContactNumber(), contactModel.getDisplayName());
                addCallLogsToPhone(activity, contactModel.getContactNumber());
                deleteCallLogsFromDatabase(activity, contactModel.getContactNumber());
                counter++;
                // ProgressDialog may only be changed on the UI thread. The runnable reads the
                // static counter when it executes, not when it is posted, so the text shows
                // whatever count has been reached by then.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(activity.getString(R.string.unhide_files) + " " + counter + "/" + selectedContacts.size());
                    }
                });
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        databaseHandler.close();
        return result;
    }

    /**
     * Inserts one raw contact, then a structured-name row whose given name is the display name,
     * then a phone row with the number, all in a single applyBatch. The back reference to result
     * index 0 fills RAW_CONTACT_ID in both data rows with the id that the first insert produced,
     * so the raw-contact insert must stay first in the list.
     */
    private static void addContact(Activity activity, ContactModel contactModel) throws android.os.RemoteException, android.content.OperationApplicationException {

        ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
        // Null account type and name make a raw contact that is not tied to any sync account.
        op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactModel.getDisplayName())
                .build());

        op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactModel.getContactNumber())
                .build());

        // A failed batch is logged and rethrown, so unHideContacts stops before it removes the
        // contact from the app table or deletes its call logs.
        try {
            ContentProviderResult[] results = activity.getContentResolver().
                    applyBatch(ContactsContract.AUTHORITY, op_list);
            Log.d(TAG, results.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Uses the same threading and Message reporting as unHideContactThread, but for hiding. The
     * three flags are passed unchanged to hideContacts; openHideContactDialog fills them from its
     * checkboxes.
     */
    public static void hideContactsThread(final Activity activity, final HashMap<String, ContactModel> selectedContacts, final Handler handler,
                                          final boolean deleteContacts, final boolean deleteCallLogs, final boolean insertExistingCallLogs) {
        final ProgressDialog pd = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
        new Thread(new Runnable() {

            boolean isSuccess = false;

            @Override
            public void run() {

                try {
                    isSuccess = hideContacts(selectedContacts, activity, pd, deleteContacts, deleteCallLogs, insertExistingCallLogs);
                } catch (Exception exception) {
                    isSuccess = false;
                    Log.e(TAG, exception.toString());
                }

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Message msg = Message.obtain();
                if (isSuccess) {
                    msg.what = 0;
                }
                msg.obj = isSuccess;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Visits the map's keys in HashMap order, which is not fixed. For each contact it may delete
     * the phone contact, handles its phone call logs as the two flags direct, and then records it
     * in the app contact table. It returns true whenever the loop finishes. A thrown exception
     * reaches hideContactsThread, which reports failure, and contacts already handled stay hidden.
     */
    private static boolean hideContacts(final HashMap<String, ContactModel> selectedContacts, final Activity activity, final ProgressDialog progressDialog,
                                        final boolean deleteContacts, final boolean deleteCallLogs, final boolean insertExistingCallLogs) {

        DatabaseHandler databaseHandler = new DatabaseHandler(activity);
        counter = 0;
        // Checked before any insert below, so the call log service is started only when no contact
        // was hidden before this run.
        if (databaseHandler.getSecretContacts().size() <= 0) {
            MainUtility.startCallLogService(activity);
        }
        for (String key : selectedContacts.keySet()) {
            ContactModel contactModel = selectedContacts.get(key);
            // Removes only the phone data row that matches this number, plus its raw contact when
            // that contact had no other number.
            if (deleteContacts) {
                deleteContact(activity.getContentResolver(), contactModel.getContactNumber());
            }
            // Each copied log row is stored with the display name from the selection, not the name
            // the phone cached for the call.
            storeCallLogsToDatabase(activity, contactModel.getContactNumber(), contactModel.getDisplayName(), deleteCallLogs, insertExistingCallLogs);
            // Inserted last, so a contact whose earlier steps throw is not recorded as hidden,
            // even though its phone contact or call logs may already be gone.
            databaseHandler.insertIntoContactTable(contactModel.getContactNumber(), contactModel.getDisplayName());
            Log.d(TAG, "AddedToDatabse");
            counter++;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(activity.getString(R.string.hide_files) + " " + counter + "/" + selectedContacts.size());
                }
            });
        }
        databaseHandler.close();
        return true;
    }

    /**
     * Scans the phone data rows and picks the first one whose number PhoneNumberUtils.compare
     * counts as equal, so formatting such as spaces or dashes does not stop a match. It returns
     * early when the provider has no phone rows. A failure in applyBatch is printed and swallowed,
     * so the method returns normally either way.
     */
    public static void deleteContact(ContentResolver cr, String number) {
        String[] CONTACTS_SUMMARY_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
        };
        Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // The query has no selection, so matching happens in Java over every phone row, which lets
        // the loose number comparison apply rather than an exact SQL match.
        Cursor c = cr.query(baseUri, CONTACTS_SUMMARY_PROJECTION, null, null, null);
        int rawContactId = 0;
        String phoneId = "";

        // Find the phone data row whose number matches, then delete that row
        try {
            if (c != null) {
                // This early return still runs the finally block, so the cursor is closed.
                if (c.getCount() <= 0) return;

                if (c.moveToFirst()) {
                    do {
                        String phoneIdFromDb = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        String numberFromDb = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int rawContactIdFromDb = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                        if (PhoneNumberUtils.compare(number, numberFromDb)) {
                            rawContactId = rawContactIdFromDb;
                            phoneId = phoneIdFromDb;
                            break;
                        }
                    } while (c.moveToNext());
                }
            }
        } finally {
            assert c != null;
            c.close();
        }

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // The MIME type term keeps the id match limited to a phone-kind data row.
        String selectPhone = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Phone._ID + " = ?";

        String[] phoneArgs = new String[]{Integer.toString(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneId};

        // This deletes the single phone data row, matched by raw contact id, phone MIME type and
        // row id. When that was the raw contact's only number, the raw contact goes too, with its
        // name; a contact with other numbers keeps them.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(selectPhone, phoneArgs)
                .build());
        // Counts the raw contact's phone rows before the batch runs, so the row about to be
        // deleted is included. A count of 1 means it is the only number; with two numbers the
        // count is 2 and the raw contact is kept.
        Cursor numbers = cr.query(baseUri, new String[]{ContactsContract.CommonDataKinds.Phone._ID},
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?", new String[]{Integer.toString(rawContactId)}, null);
        if (numbers != null && numbers.getCount() <= 1) {
            ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts._ID + " = ?", new String[]{Integer.toString(rawContactId)})
                    .build());
        }
        if (numbers != null) {
            numbers.close();
        }

        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the contact layout filled with the current name and number. On the positive action it
     * validates the input and changes the entry in the app table only; phone contacts are not
     * touched. Unlike createNewContact, the number is checked only for being blank and for
     * clashing with another hidden contact, not against Patterns.PHONE. The dialog stays open when
     * validation fails, because dismiss is called only after a successful edit.
     */
    private static void editContact(final Activity activity, final ContactModel contactModel, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final TextInputLayout textInputContactName = (TextInputLayout) dialog.findViewById(R.id.textInputContactName);
                EditText etContactName = textInputContactName.getEditText();
                final TextInputLayout textInputContactNumber = (TextInputLayout) dialog.findViewById(R.id.textInputContactNumber);
                EditText etContactNumber = textInputContactNumber.getEditText();
                if (etContactName != null) {
                    etContactName.setText(contactModel.getDisplayName());
                }
                if (etContactNumber != null) {
                    etContactNumber.setText(contactModel.getContactNumber());
                }
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                final TextInputLayout textInputContactName = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputContactName);
                EditText etContactName = textInputContactName.getEditText();
                final TextInputLayout textInputContactNumber = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputContactNumber);
                EditText etContactNumber = textInputContactNumber.getEditText();
                // Returns with no feedback when the layout has no EditTexts, and the dialog stays
                // open.
                if (etContactName == null || etContactNumber == null) return;
                boolean isValidContact = true;
                String contactName = etContactName.getText().toString().trim();
                // Both fields are checked before anything else happens, so blank-name and
                // blank-number errors can show together. setErrorEnabled(false) clears an error
                // left over from an earlier press.
                if (contactName.isEmpty()) {
                    textInputContactName.setError(activity.getString(R.string.contact_name_cannot_be_blank));
                    textInputContactName.setErrorEnabled(true);
                    isValidContact = false;
                } else {
                    textInputContactName.setErrorEnabled(false);
                }
                String contactNumber = etContactNumber.getText().toString().trim();
                if (contactNumber.isEmpty()) {
                    textInputContactNumber.setError(activity.getString(R.string.contact_number_cannot_be_blank));
                    textInputContactNumber.setErrorEnabled(true);
                    isValidContact = false;
                } else {
                    textInputContactNumber.setErrorEnabled(false);
                }
                // Uniqueness is checked only after both fields are non-blank, so blank errors take
                // precedence.
                if (isValidContact) {
                    DatabaseHandler databaseHandler = new DatabaseHandler(activity);
                    ArrayList<ContactModel> contactModels = databaseHandler.getSecretContacts();
                    for (ContactModel storedContactModel : contactModels) {
                        // The contact being edited is skipped, so its own number may stay or be
                        // reformatted. Any other stored number that loosely matches is reported
                        // as already existing.
                        boolean isEditedContact = storedContactModel.getContactNumber().equals(contactModel.getContactNumber())
                                && storedContactModel.getDisplayName().equals(contactModel.getDisplayName());
                        if (!isEditedContact && PhoneNumberUtils.compare(storedContactModel.getContactNumber(), contactNumber)) {
                            textInputContactNumber.setError(activity.getString(R.string.contact_number_already_exist));
                            textInputContactNumber.setErrorEnabled(true);
                            isValidContact = false;
                            break;
                        }
                    }
                    if (isValidContact) {
                        Log.d(TAG, "ContactName " + contactName + " contactNumber " + contactNumber);
                        // The old number and name find the row to change, and the new number and
                        // name replace them.
                        databaseHandler.editContactTable(contactModel.getContactNumber(), contactModel.getDisplayName(), contactNumber, contactName);
                        MainUtility.showToast(activity, activity.getString(R.string.contact_edited_successfully));
                        // Sends what 2, the same code that create and delete send after they
                        // change the app table.
                        handler.sendEmptyMessage(2);
                        fragment.dismiss();
                    }
                    // Closed whether or not the edit went through.
                    databaseHandler.close();
                }
            }
        };

        builder.title(activity.getString(R.string.edit_contact))
                .positiveAction(activity.getString(R.string.edit))
                .negativeAction(activity.getString(R.string.cancel))
                .contentView(R.layout.dialog_create_new_contact);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * matches() requires the whole trimmed string to fit Patterns.PHONE, not just part of it, so
     * any stray letter makes it fail.
     */
    private static boolean isValidContactNumber(String contactNumber) {
        return Patterns.PHONE.matcher(contactNumber).matches();
    }

    /**
     * Adds a contact straight to the app table without creating it on the phone. The number must
     * be non-blank, fit Patterns.PHONE, and not loosely match any stored hidden number. On success
     * it starts the call log service, shows a toast and sends what 2.
     */
    public static void createNewContact(final Activity activity, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                final TextInputLayout textInputContactName = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputContactName);
                EditText etContactName = textInputContactName.getEditText();
                final TextInputLayout textInputContactNumber = (TextInputLayout) fragment.getDialog().findViewById(R.id.textInputContactNumber);
                EditText etContactNumber = textInputContactNumber.getEditText();
                if (etContactName == null || etContactNumber == null) return;
                boolean isValidContact = true;
                String contactName = etContactName.getText().toString().trim();
                if (contactName.isEmpty()) {
                    textInputContactName.setError(activity.getString(R.string.contact_name_cannot_be_blank));
                    textInputContactName.setErrorEnabled(true);
                    isValidContact = false;
                } else {
                    textInputContactName.setErrorEnabled(false);
                }
                String contactNumber = etContactNumber.getText().toString().trim();
                if (contactNumber.isEmpty()) {
                    textInputContactNumber.setError(activity.getString(R.string.contact_number_cannot_be_blank));
                    textInputContactNumber.setErrorEnabled(true);
                    isValidContact = false;
                } else if (!isValidContactNumber(contactNumber)) {
                    textInputContactNumber.setError(activity.getString(R.string.invalid_contact_number));
                    textInputContactNumber.setErrorEnabled(true);
                    isValidContact = false;
                } else {
                    textInputContactNumber.setErrorEnabled(false);
                }
                if (isValidContact) {
                    DatabaseHandler databaseHandler = new DatabaseHandler(activity);
                    ArrayList<ContactModel> contactModels = databaseHandler.getSecretContacts();
                    for (ContactModel contactModel : contactModels) {
                        // Loose comparison, so 555-0100 and 5550100 count as the same number and
                        // the second one is rejected.
                        if (PhoneNumberUtils.compare(contactModel.getContactNumber(), contactNumber)) {
                            textInputContactNumber.setError(activity.getString(R.string.contact_number_already_exist));
                            textInputContactNumber.setErrorEnabled(true);
                            isValidContact = false;
                            break;
                        }
                    }
                    if (isValidContact) {
                        Log.d(TAG, "ContactName " + contactName + " contactNumber " + contactNumber);
                        databaseHandler.insertIntoContactTable(contactNumber, contactName);
                        // Started on every successful create, whereas hideContacts starts it only
                        // when the app table was empty.
                        MainUtility.startCallLogService(activity);
                        MainUtility.showToast(activity, activity.getString(R.string.contact_created_successfully));
                        handler.sendEmptyMessage(2);
                        fragment.dismiss();
                    }
                    databaseHandler.close();
                }
            }
        };

        builder.title(activity.getString(R.string.create_new_contact))
                .positiveAction(activity.getString(R.string.add))
                .negativeAction(activity.getString(R.string.cancel))
                .contentView(R.layout.dialog_create_new_contact);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * Shows a menu for one contact, titled with its name. The row click handlers are attached in
     * handleEventsForDialogOptions once the dialog is built. The dialog has no positive or
     * negative action, so it closes through a row click or by being cancelled.
     */
    public static void openContactOptionsDialog(final Activity activity, final ContactModel contactModel, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView textView = (TextView) dialog.findViewById(R.id.tvDialogContactName);
                textView.setText(contactModel.getDisplayName());
                handleEventsForDialogOptions(activity, dialog, contactModel, handler);
            }
        };

        builder.contentView(R.layout.dialog_contact_options);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
        fragment.setCancelable(true);
    }

    /**
     * Offers two choices and passes them to the caller as what 101 for adding a contact and 102
     * for importing; this class does nothing else with either choice.
     */
    public static void openAddContactDialog(final Activity activity, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tvAddContact = (TextView) dialog.findViewById(R.id.tvAddContact);
                TextView tvImportContact = (TextView) dialog.findViewById(R.id.tvImportContact);

                tvAddContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(101);
                        dialog.dismiss();
                    }
                });
                tvImportContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(102);
                        dialog.dismiss();
                    }
                });
            }
        };

        builder.contentView(R.layout.dialog_add_contact_options);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
        fragment.setCancelable(true);
    }

    /**
     * Each row dismisses the options dialog and starts one action. Unhide wraps the single contact
     * in a list so it goes through the batch path and its progress dialog. Delete opens a
     * confirmation that removes the contact from the app table.
     */
    private static void handleEventsForDialogOptions(final Activity activity, final Dialog dialog, final ContactModel contactModel, final Handler handler) {
        LinearLayout llDialogCall = (LinearLayout) dialog.findViewById(R.id.llDialogCall);
        LinearLayout llDialogCallLogs = (LinearLayout) dialog.findViewById(R.id.llDialogCallLogs);
        LinearLayout llDialogEditContact = (LinearLayout) dialog.findViewById(R.id.llDialogEditContact);
        LinearLayout llDialogUnHide = (LinearLayout) dialog.findViewById(R.id.llDialogUnhide);
        LinearLayout llDialogDeleteContact = (LinearLayout) dialog.findViewById(R.id.llDialogDeleteContact);

        llDialogCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callToContactNumber(activity, contactModel.getContactNumber());
            }
        });
        llDialogCallLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallLogDetails(activity, contactModel.getDisplayName(), contactModel.getContactNumber());
                dialog.dismiss();
            }
        });
        llDialogEditContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editContact(activity, contactModel, handler);
                dialog.dismiss();
            }
        });
        llDialogUnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ContactModel> contactModels = new ArrayList<>();
                contactModels.add(contactModel);
                unHideContactThread(activity, contactModels, handler);
                dialog.dismiss();
            }
        });
        llDialogDeleteContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteContact(activity, contactModel, handler);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the intent with MainActivity's static instance as its context but starts it from the
     * given activity. The name and number go in the extras under the keys contactName and
     * contactNumber.
     */
    private static void onCallLogDetails(final Activity activity, final String contactName, final String contactNumber) {
        Intent intent = new Intent(MainActivity.getInstance(), CallLogDetailsActivity.class);
        intent.putExtra("contactName", contactName);
        intent.putExtra("contactNumber", contactNumber);
        activity.startActivity(intent);
    }

    /**
     * Despite sharing a name with the ContentResolver version, this one, after confirmation,
     * deletes only the app-table entry for this number and name. It does not call the contacts
     * provider or deleteCallLogsFromDatabase.
     */
    public static void deleteContact(final Activity activity, final ContactModel contactModel, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                DatabaseHandler databaseHandler = new DatabaseHandler(activity);
                databaseHandler.deleteFromContactsTable(contactModel.getContactNumber(), contactModel.getDisplayName());
                databaseHandler.close();
                MainUtility.showToast(activity, activity.getString(R.string.deleted_successfully));
                handler.sendEmptyMessage(2);
                fragment.dismiss();
            }
        };

        builder.title(activity.getString(R.string.delete) + " " + contactModel.getDisplayName() + " ?")
                .positiveAction(activity.getString(R.string.delete))
                .negativeAction(activity.getString(R.string.cancel));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission. A missing
     * permission or a missing handler throws; the exception is caught and printed, so nothing
     * visible happens.
     */
    public static void callToContactNumber(Activity activity, String contactNumber) {
        final Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactNumber));
        try {
            activity.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms hiding the selected contacts. When Hide is pressed it reads the three checkboxes
     * from dialog_hide_contact, and their checked states become deleteContacts, deleteCallLogs and
     * insertExistingCallLogs in that order.
     */
    public static void openHideContactDialog(final Activity activity, final HashMap<String, ContactModel> selectedContactModels, final Handler handler) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {

            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.actionTextColor(R.color.colorPrimary);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                final CheckBox chbDeleteContacts = (CheckBox) fragment.getDialog().findViewById(R.id.chbDeleteFromContacts);
                final CheckBox chbDeleteCallLogs = (CheckBox) fragment.getDialog().findViewById(R.id.chbDeleteExistingCallLogs);
                final CheckBox chbInsertInto = (CheckBox) fragment.getDialog().findViewById(R.id.chbInsertCallLogsToHideSecrets);

                // The checkboxes are read when the button is pressed, so the states the user set
                // are the ones passed on.
                hideContactsThread(activity, selectedContactModels, handler, chbDeleteContacts.isChecked(), chbDeleteCallLogs.isChecked(), chbInsertInto.isChecked());
                fragment.dismiss();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                fragment.dismiss();
            }
        };

        builder.title(activity.getString(R.string.contact_options))
                .positiveAction(activity.getString(R.string.hide))
                .negativeAction(activity.getString(R.string.cancel))
                .contentView(R.layout.dialog_hide_contact);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), null);
        fragment.setCancelable(true);
    }

    /**
     * Reads the whole phone call log through CallLogHelper and lets storeCallLogs filter it. The
     * cursor is closed here, after filtering has finished.
     */
    private static void storeCallLogsToDatabase(Activity activity, String contactNumber, String contactName, boolean deleteCallLogs, boolean insertExistingCallLogs) {
        Cursor curLog = CallLogHelper.getAllCallLogs(activity.getContentResolver());
        storeCallLogs(activity, curLog, contactNumber, contactName, deleteCallLogs, insertExistingCallLogs);
        curLog.close();
    }

    /**
     * Removes the app's saved call logs for the number. unHideContacts calls it only after
     * addCallLogsToPhone has copied those logs back to the phone.
     */
    public static void deleteCallLogsFromDatabase(final Activity activity, final String contactNumber) {
        DatabaseHandler databaseHandler = new DatabaseHandler(activity);
        databaseHandler.deleteCallLogs(contactNumber);
        databaseHandler.close();
    }

    /**
     * Deletes every phone call-log row whose number equals contactNumber exactly in SQL, unlike
     * the loose comparison used to find the row. Without WRITE_CALL_LOG the delete is skipped
     * silently, and any exception from the provider is printed and swallowed.
     */
    public static void deleteFromCallLogs(Context context, ContentResolver contentResolver, String contactNumber) {
        String queryString = Calls.NUMBER + "=?";
        try {
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED)) {
                contentResolver.delete(Calls.CONTENT_URI, queryString, new String[]{contactNumber});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the stored logs into the phone's call log one at a time. If an insert throws, the
     * rows inserted before it stay in the phone log. The exception then reaches unHideContacts,
     * and the stored copies are kept because the delete step never runs.
     */
    private static void addCallLogsToPhone(Activity activity, String contactNumber) {
        DatabaseHandler databaseHandler = new DatabaseHandler(activity);
        ArrayList<CallLogsModel> callLogsModels = databaseHandler.getCallLogs(contactNumber, true);
        for (CallLogsModel callLogsModel : callLogsModels) {
            CallLogHelper.insertCallLog(activity.getContentResolver(), callLogsModel);
        }
        databaseHandler.close();
    }

    /**
     * For each call-log row whose number loosely matches contactNumber, it can copy the row's
     * date, type and duration into the app's calllog table, and it can delete the row from the
     * phone. Copied rows are stored under contactNumber and contactName, not the row's own number,
     * so forms written differently end up under the same number.
     */
    private static void storeCallLogs(Activity activity, Cursor curLog, String contactNumber, String contactName, boolean deleteCallLogs, boolean insertIExistingCallLogs) {
        while (curLog.moveToNext()) {
            String callNumber = curLog.getString(curLog.getColumnIndex(Calls.NUMBER));
            if (PhoneNumberUtils.compare(callNumber, contactNumber)) {
                if (insertIExistingCallLogs) {
                    ContentValues cv = new ContentValues();
                    cv.put("number", contactNumber);
                    cv.put("contactName", contactName);

                    String callDate = curLog.getString(curLog.getColumnIndex(Calls.DATE));
                    cv.put("date", callDate);

                    String callType = curLog.getString(curLog.getColumnIndex(Calls.TYPE));
                    cv.put("calltype", callType);

                    String duration = curLog.getString(curLog.getColumnIndex(Calls.DURATION));
                    cv.put("duration", duration);

                    // A database handler is opened and closed for each copied row.
                    DatabaseHandler databaseHandler = new DatabaseHandler(activity);
                    databaseHandler.insertRecord("calllog", cv);
                    databaseHandler.close();
                }
                if (deleteCallLogs) {
                    // Passes the row's own stored number rather than contactNumber, because
                    // deleteFromCallLogs matches exactly. One call removes every row written with
                    // that same text.
                    deleteFromCallLogs(activity, activity.getContentResolver(), callNumber);
                }
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to at least two digits. Hours
     * have no upper limit: 3725 gives 01:02:05 and 360000 gives 100:00:00.
     */
    public static String getTimeInHMSFromSeconds(int secs) {
        int hours = secs / 3600;
        int remainder = secs - hours * 3600;
        int minutes = remainder / 60;
        // For non-negative input this equals remainder % 60, because hours * 3600 is a multiple of
        // 60.
        int seconds = secs % 60;

        String HMS = (hours < 10 ? "0" + hours : hours)
                + ":" + (minutes < 10 ? "0" + minutes : minutes)
                + ":" + (seconds < 10 ? "0" + seconds : seconds);
        return HMS;
    }

}
