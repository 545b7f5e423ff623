/*
 * Robolectric test that backs up contacts from a registered contacts provider into a vCard file
 * under external storage. It then restores by walking the file chooser to that file and checks the
 * view intent handed to the contacts app. pick finds a chooser row by its text and clicks it, and
 * fails if no row matches.
 */
package com.brabelix.tagvault.disguise;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.appicon.ContactBackup;
import com.brabelix.tagvault.filechooser.FileChooserDialog;
import com.brabelix.tagvault.host.ContactsProvider;
import com.brabelix.tagvault.utility.MainUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.brabelix.tagvault.contacts.SecretContactsTest.phoneContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupTest {

    /** Taps the row of the chooser's list whose text is name. */
    private static void pick(FileChooserDialog chooser, String name) {
        // The chooser's list is the first child of its root layout.
        ListView list = (ListView) chooser.getRootLayout().getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched with equals against name, so a folder must be given exactly as
            // listed, for example "Contact/" with its slash.
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void backupWritesTheContactsAsVCardsAndRestoreHandsAPickedFileToTheContactsApp() throws Exception {
        // The provider is registered before seeding so the inserts below reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        phoneContact("Anna", "555-0100");
        phoneContact("Ben", "555-0199");
        // An extra phone row on raw contact id 1; the split check below needs "FN:Anna" exactly
        // once, so extra number rows must not produce a second card.
        ContentValues second = new ContentValues();
        second.put(Phone.RAW_CONTACT_ID, 1);
        second.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        second.put(Phone.NUMBER, "555-0111");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, second);
        ContactBackup activity = Robolectric.buildActivity(ContactBackup.class).setup().get();

        activity.findViewById(R.id.llBackup).performClick();
        File folder = new File(MainUtility.getExternalStoragePath() + "/ContactSmsBackup/Contact");
        File[] backups = null;
        // Polls at most 100 times at 50 ms, about five seconds, until a backup file exists and the
        // latest dialog has closed; each pass idles the main looper so posted callbacks run.
        for (int i = 0; i < 100 && (backups == null || backups.length == 0 || ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            backups = folder.listFiles();
        }
        assertEquals(1, backups.length);
        // File names are "Contacts_" plus digits, for example "Contacts_123.vcf".
        assertTrue(backups[0].getName().matches("Contacts_\\d+\\.vcf"));
        String vcf = new String(Files.readAllBytes(backups[0].toPath()), "UTF-8");
        assertTrue(vcf, vcf.contains("FN:Anna") && vcf.contains("TEL;VOICE:555-0100") && vcf.contains("FN:Ben"));
        // Splitting on a string that occurs once yields two parts, so 2 means Anna's card appears
        // once.
        assertEquals(vcf, 2, vcf.split("FN:Anna").length);

        activity.findViewById(R.id.llRestore).performClick();
        FileChooserDialog chooser = (FileChooserDialog) ShadowDialog.getLatestDialog();
        // ".." climbs from the chooser's start folder, then "Contact/" enters the backup folder.
        pick(chooser, "..");
        pick(chooser, "Contact/");
        pick(chooser, backups[0].getName());
        // Picking a file closes the chooser.
        assertTrue(!chooser.isShowing());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        // The view intent carries the picked file's absolute path.
        assertEquals(backups[0].getAbsolutePath(), view.getData().getPath());
    }
}
