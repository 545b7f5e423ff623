/*
 * Robolectric tests for hiding and unhiding whole media folders. An image folder is hidden from
 * its more icon, which moves only images into a vault folder of the same name and records both the
 * parent path and each file's original path. Unhiding returns files either to the recorded place
 * or to a folder picked in ImageMainActivity, clears the records and updates the media store.
 * Video and audio folders are hidden the same way. mediaScreen and unhideTrip drive the main
 * screen's vault list.
 */
package com.brabelix.tagvault.media;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.db.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FolderHideTest extends MediaTestBase {

    /**
     * Vault folder that images from a folder named "Trip" move into.
     */
    private static final String VAULT_TRIP = MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Trip";

    private MainActivity mediaScreen() throws Exception {
        // Section index 1 opens the image vault; the wait ensures its folder list is loaded before
        // use.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 1)).setup().get();
        waitFor(() -> list(main, R.id.recycleViewSecretImageDirectory).getAdapter() != null);
        return main;
    }

    /** Long-presses the vault folder "Trip" and picks Unhide. */
    private void unhideTrip(MainActivity main) {
        // The row is matched by the text of its title view.
        rowNamed(list(main, R.id.recycleViewSecretImageDirectory), R.id.tvImageDirectoryInflaterTitle, "Trip").performLongClick();
        clickPopupItem("Unhide");
    }

    @Test
    public void hidesAGalleryFolderAndUnhidesItToItsOriginalPath() throws Exception {
        File a = file("DCIM/Trip/a.jpg");
        File notes = file("DCIM/Trip/notes.txt");
        startMediaStore();
        ImageMainActivity activity = Robolectric.buildActivity(ImageMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", HIDDEN_IMAGES)).setup().get();
        RecyclerView folders = list(activity, R.id.recycleViewGalleryImageDirectory);
        waitFor(() -> folders.getAdapter() != null);

        // The more icon on the first gallery folder row must be visible for the hide menu to be
        // reachable.
        View more = row(folders, 0).findViewById(R.id.printViewImageDirectoryInflaterMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        clickPopupItem("Hide folder");
        answerDialog(activity, null, true);
        waitFor(activity::isFinishing);
        File hidden = new File(VAULT_TRIP, "a.jpg");
        assertTrue(hidden.exists());
        assertFalse(a.exists());
        assertTrue(notes.exists());   // only images are hidden
        // The folder name "Trip" maps to the directory holding it, here STORAGE + "/DCIM".
        assertEquals(a.getParentFile().getParent(), new DatabaseHandler(app).getFolderPathForName("Trip"));
        assertEquals(a.getAbsolutePath(), originalPath(hidden.getAbsolutePath()));

        MainActivity main = mediaScreen();
        unhideTrip(main);
        answerDialog(main, null, true);   // to the original path
        waitFor(a::exists);
        // After unhiding, the vault folder is gone and both records are cleared, read back as
        // empty strings.
        assertFalse(new File(VAULT_TRIP).exists());
        assertEquals("", new DatabaseHandler(app).getFolderPathForName("Trip"));
        assertEquals("", originalPath(hidden.getAbsolutePath()));
        // The restored file is counted in the media store once.
        waitFor(() -> mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a.getAbsolutePath()) == 1);
    }

    @Test
    public void unhidesAVaultFolderToAPickedFolder() throws Exception {
        // Places the file straight in the vault by cutting STORAGE off the vault path, then
        // records its original path by hand.
        File hidden = file(VAULT_TRIP.substring(STORAGE.length()) + "/a.jpg");
        new DatabaseHandler(app).insertIntoFilesTable("a.jpg", STORAGE + "/DCIM/Trip/a.jpg", hidden.getAbsolutePath());
        new File(STORAGE, "Pictures").mkdirs();
        startMediaStore();
        MainActivity main = mediaScreen();
        unhideTrip(main);
        answerDialog(main, null, false);   // choose a path
        // Choosing a path opens ImageMainActivity as a folder picker.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageMainActivity.class.getName(), picker.getComponent().getClassName());

        ImageMainActivity activity = Robolectric.buildActivity(ImageMainActivity.class, picker).setup().get();
        idle();
        rowNamed(list(activity, R.id.recycleViewFileManagerView), "Pictures").performClick();
        // Moving into Pictures keeps the folder name, so the file lands at Pictures/Trip/a.jpg.
        activity.findViewById(R.id.btnFileManagerMoveHere).performClick();
        waitFor(activity::isFinishing);
        File unhidden = new File(STORAGE, "Pictures/Trip/a.jpg");
        assertTrue(unhidden.exists());
        assertFalse(new File(VAULT_TRIP).exists());
        assertEquals("", originalPath(hidden.getAbsolutePath()));
        assertEquals(1, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, unhidden.getAbsolutePath()));
    }

    @Test
    public void hidesVideoAndAudioFoldersFromTheirMoreIcon() throws Exception {
        File clip = file("Movies/Party/clip.mp4");
        File song = file("Music/Band/song.mp3");
        startMediaStore();
        // Parallel arrays: index 0 is video, index 1 is audio.
        String[] vaults = {MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH, MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH};
        Class<?>[] screens = {VideoMainActivity.class, AudioMainActivity.class};
        int[] lists = {R.id.recycleViewGalleryVideoDirectory, R.id.recycleViewMainAudioDirectory};
        int[] moreIcons = {R.id.printViewVideoDirectoryInflaterMore, R.id.printViewAudioDirectoryInflaterMore};
        for (int i = 0; i < 2; i++) {
            // Each vault gets a "Default" folder that the screen opens as its selected directory.
            new File(vaults[i] + "Default").mkdirs();
            BaseActivity activity = (BaseActivity) Robolectric.buildActivity(screens[i].asSubclass(BaseActivity.class),
                    new Intent().putExtra("selectedDirectoryPath", vaults[i] + "Default")).setup().get();
            RecyclerView folders = list(activity, lists[i]);
            waitFor(() -> folders.getAdapter() != null);
            row(folders, 0).findViewById(moreIcons[i]).performClick();
            clickPopupItem("Hide folder");
            answerDialog(activity, null, true);
            waitFor(activity::isFinishing);
        }
        assertTrue(new File(vaults[0] + "Party/clip.mp4").exists());
        assertTrue(new File(vaults[1] + "Band/song.mp3").exists());
        assertFalse(clip.exists() || song.exists());
        // The audio folder "Band" is recorded with its parent, the Music directory.
        assertEquals(song.getParentFile().getParent(), new DatabaseHandler(app).getFolderPathForName("Band"));
    }
}
