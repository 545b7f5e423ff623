/*
 * Tests rules of MediaUtility directly, without a media screen. hideMediaFiles must give a new
 * name to a file whose name is already in the vault. getFilePathListFromDirectory must keep only
 * the requested file type, list oldest first and skip dot files.
 */
package com.brabelix.tagvault.media;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.utility.MediaUtility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MediaRulesTest extends MediaTestBase {

    @Test
    public void aNameAlreadyInTheVaultGetsRandomDigitsBeforeItsExtension() throws Exception {
        // Two files named a.jpg and two named README, which has no extension, come from different
        // folders.
        File first = file("DCIM/a.jpg");
        File second = file("Pictures/a.jpg");
        File plain = file("Docs/README");
        File plainToo = file("Notes/README");
        startMediaStore();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // All four are hidden into Hidden Images in one call, which must return true.
        assertTrue(MediaUtility.hideMediaFiles(activity, HIDDEN_IMAGES,
                new ArrayList<>(Arrays.asList(first.getPath(), second.getPath(), plain.getPath(), plainToo.getPath())),
                new ProgressDialog(activity)));

        // The names are checked in the order the paths were passed, so in each pair the first
        // keeps its name and the second is renamed.
        ArrayList<String> names = new DatabaseHandler(app).getFileNamesList();
        assertEquals("a.jpg", names.get(0));
        assertEquals("README", names.get(2));
        // The second a.jpg gets one to four digits before ".jpg".
        assertTrue(names.get(1), names.get(1).matches("a\\d{1,4}\\.jpg"));
        // The extensionless README gets a new name of the form README, digits, a dot and digits.
        assertTrue(names.get(3), names.get(3).matches("README\\d+\\.\\d+"));
        for (String name : names) {
            assertTrue(new File(HIDDEN_IMAGES, name).exists());
        }
        // The renamed file's files row still points back to the second source.
        assertEquals(second.getAbsolutePath(), originalPath(new File(HIDDEN_IMAGES, names.get(1)).getAbsolutePath()));
        assertFalse(first.exists() || second.exists() || plain.exists() || plainToo.exists());
    }

    @Test
    public void folderListingsKeepTheirTypeOldestFirstWithoutDotFiles() throws Exception {
        // IMG.JPG has an upper-case extension, and old.png is made 10 seconds older so it comes
        // first.
        File photo = file("Mixed/IMG.JPG");
        File older = file("Mixed/old.png");
        older.setLastModified(photo.lastModified() - 10000);
        file("Mixed/clip.MKV");
        file("Mixed/song.m4a");
        file("Mixed/.hidden.jpg");
        file("Mixed/notes.txt");
        String dir = new File(STORAGE, "Mixed").getPath();

        // Only the two images are listed, oldest first; .hidden.jpg is left out even though it has
        // an image extension.
        assertEquals(Arrays.asList(older.getAbsolutePath(), photo.getAbsolutePath()),
                MediaUtility.getFilePathListFromDirectory(dir, MediaUtility.imageFileFilter, true));
        // clip.MKV counts as a video despite its upper-case extension, and song.m4a counts as
        // audio.
        assertEquals(1, MediaUtility.getFilePathListFromDirectory(dir, MediaUtility.videoFileFilter, true).size());
        assertEquals(1, MediaUtility.getFilePathListFromDirectory(dir, MediaUtility.audioFileFilter, true).size());
        // With no filter, every file but the dot file is listed: 5 of the 6.
        assertEquals(5, MediaUtility.getFilePathListFromDirectory(dir, null, true).size());
    }
}
