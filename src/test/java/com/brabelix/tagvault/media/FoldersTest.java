/*
 * Robolectric tests of the vault folder screens. The dashboard recreates the default vault folders
 * and opens MainActivity, whose image folder list shows each folder's item count. The tests also
 * create a folder from the FAB dialog and rename or delete one through the long-press popup. The
 * list keeps working after the screen is recreated, and a tab gets its scan result even when it is
 * shown before its view exists. Folder adapters must clear the blank-folder icon when a tile is
 * rebound. Every test starts from the emptied storage root that MediaTestBase.setUpStorage leaves,
 * in which only the empty Hidden Images folder exists.
 */
package com.brabelix.tagvault.media;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.adapter.media.image.GalleryImageDirectoryAdapter;
import com.brabelix.tagvault.adapter.media.image.SecretImageDirectoryAdapter;
import com.brabelix.tagvault.adapter.media.video.GalleryVideoDirectoryAdapter;
import com.brabelix.tagvault.adapter.media.video.SecreteVideoDirectoryAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.fragment.media.audio.SecretAudioDirectoryFragment;
import com.brabelix.tagvault.fragment.media.file.SecretFileDirectoryFragment;
import com.brabelix.tagvault.fragment.media.image.SecretImageDirectoryFragment;
import com.brabelix.tagvault.fragment.media.video.SecretVideoDirectoryFragment;
import com.brabelix.tagvault.model.media.ImageDirectoryModel;
import com.brabelix.tagvault.model.media.VideoDirectoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FoldersTest extends MediaTestBase {

    /**
     * Builds MainActivity from the given intent and waits until the secret image folder list has
     * an adapter, since the list gets it only after setup returns. waitFor idles the main looper
     * and polls up to 500 times, 10 ms apart, before it fails.
     */
    private MainActivity openMedia(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> list(main, R.id.recycleViewSecretImageDirectory).getAdapter() != null);
        return main;
    }

    /**
     * Lays the list out through row() and reads the text of the view with this id in the tile at
     * this position, so the caller must pass the id of a TextView.
     */
    private static String tileText(RecyclerView folders, int position, int id) {
        return ((TextView) row(folders, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsDefaultFoldersWithCountsAndCreatesAFolder() throws Exception {
        // Removes the empty Hidden Images folder made by setUpStorage, so the check below proves
        // that starting the dashboard creates it again.
        new File(HIDDEN_IMAGES).delete();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(new File(HIDDEN_IMAGES).isDirectory());
        assertTrue(new File(MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH + "Hidden Videos").isDirectory());
        assertTrue(new File(MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH + "Hidden Audios").isDirectory());
        assertTrue(new File(MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH + "Hidden Files").isDirectory());
        // Drops anything the dashboard started during setup, so the next started activity is the
        // one launched by the click below.
        shadowOf(dashboard).clearNextStartedActivities();
        dashboard.findViewById(R.id.llDashboardMediaAndFiles).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // file() takes a path relative to STORAGE, so the storage prefix is cut off; the two files
        // give Hidden Images a count of 2.
        file(HIDDEN_IMAGES.substring(STORAGE.length()) + "/a.jpg");
        file(HIDDEN_IMAGES.substring(STORAGE.length()) + "/b.jpg");

        MainActivity main = openMedia(next);
        // Only Hidden Images exists yet, so the list has one tile.
        assertEquals(1, list(main, R.id.recycleViewSecretImageDirectory).getAdapter().getItemCount());
        // The FAB opens the create-folder dialog, and answerDialog types the name into it and taps
        // the positive button.
        main.fabBtnMain.performClick();
        answerDialog(main, "Trips", true);
        RecyclerView folders = list(main, R.id.recycleViewSecretImageDirectory);
        waitFor(() -> folders.getAdapter().getItemCount() == 2);
        assertTrue(new File(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Trips").isDirectory());
        // The order of the two tiles is not fixed by the test, so each subtitle is checked against
        // its own title: 0 for the new Trips folder and 2 for Hidden Images.
        for (int i = 0; i < 2; i++) {
            String name = tileText(folders, i, R.id.tvImageDirectoryInflaterTitle);
            assertEquals(name.equals("Trips") ? "0" : "2", tileText(folders, i, R.id.tvImageDirectoryInflaterSubtitle));
        }
        // The started intent must carry the folder's absolute path under "selectedDirectoryPath",
        // the same extra that the other tests use to open ImageMainActivity.
        rowNamed(folders, R.id.tvImageDirectoryInflaterTitle, "Trips").performClick();
        Intent folder = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageMainActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Trips").getAbsolutePath(), folder.getStringExtra("selectedDirectoryPath"));
    }

    @Test
    public void renamesAndDeletesAFolderWithItsRows() throws Exception {
        // Builds a Trips vault folder holding a.jpg, with a files row that maps the file to
        // DCIM/a.jpg and a folders row for Trips.
        String trips = MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Trips";
        File hidden = file(trips.substring(STORAGE.length()) + "/a.jpg");
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertIntoFilesTable("a.jpg", STORAGE + "/DCIM/a.jpg", hidden.getAbsolutePath());
        db.insertIntoFoldersTable("Trips", STORAGE + "/DCIM", MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH);
        // With the empty Hidden Images folder gone, Trips is the only folder, which is why the
        // count below is 1.
        new File(HIDDEN_IMAGES).delete();
        MainActivity main = openMedia(new Intent().putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 1));
        RecyclerView folders = list(main, R.id.recycleViewSecretImageDirectory);
        assertEquals(1, folders.getAdapter().getItemCount());

        // The long press opens the tile's popup menu, and Rename leads to a name dialog. The
        // checks that follow show that the file moved into Travel, that its files row now uses the
        // new hidden path and still points to DCIM, and that the folders row is now named Travel.
        row(folders, 0).performLongClick();
        clickPopupItem("Rename");
        answerDialog(main, "Travel", true);
        File travel = new File(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Travel");
        assertTrue(new File(travel, "a.jpg").exists());
        assertEquals(STORAGE + "/DCIM/a.jpg", originalPath(new File(travel, "a.jpg").getAbsolutePath()));
        assertTrue(db.isDirectoryOriginalPathAvailable("Travel"));
        waitFor(() -> "Travel".equals(tileText(folders, 0, R.id.tvImageDirectoryInflaterTitle)));

        // The delete confirmation has no text field, so no text is typed. Deleting removes the
        // folder on disk, its folders row and every files row, so the hidden path list becomes
        // empty.
        row(folders, 0).performLongClick();
        clickPopupItem("Delete");
        answerDialog(main, null, true);
        assertFalse(travel.exists());
        assertFalse(db.isDirectoryOriginalPathAvailable("Travel"));
        assertEquals(0, db.getHiddenFilePathList().size());
        // When no folder is left, the list ends with no adapter rather than an empty one.
        waitFor(() -> folders.getAdapter() == null);
    }

    @Test
    public void aFolderMadeAfterTheScreenIsRebuiltIsListed() throws Exception {
        // Opens MainActivity without the dashboard and waits for the first folder load before
        // recreating it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 1)).setup();
        waitFor(() -> list(screen.get(), R.id.recycleViewSecretImageDirectory).getAdapter() != null);
        // recreate() returns a new activity instance, so every view below is looked up on it and
        // not on the first one.
        MainActivity main = screen.recreate().get();   // e.g. on rotation
        RecyclerView folders = list(main, R.id.recycleViewSecretImageDirectory);
        // The count of 1 is Hidden Images from setUpStorage. The check is that the FAB of the
        // rebuilt screen adds its folder to the list that this screen shows.
        waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 1);
        main.fabBtnMain.performClick();
        answerDialog(main, "Trips", true);
        waitFor(() -> folders.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aTabShownBeforeItsViewIsMadeShowsItsFoldersOnceItIs() throws Exception {
        new File(HIDDEN_IMAGES).delete();   // every vault is empty
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(DashboardActivity.SELECTED_SECTION_INDEX, 1)).setup().get();
        // The fragments are made on their own, outside the pager, and each is paired by index with
        // its progress bar id.
        Fragment[] tabs = {new SecretImageDirectoryFragment(), new SecretVideoDirectoryFragment(),
                new SecretAudioDirectoryFragment(), new SecretFileDirectoryFragment()};
        int[] spinners = {R.id.progressbarSecretImageDirectory, R.id.progressbarSecretVideoDirectory,
                R.id.progressbarSecretAudioDirectory, R.id.progressbarSecretFileDirectory};
        for (int i = 0; i < tabs.length; i++) {
            idle();
            tabs[i].setUserVisibleHint(true);   // as the pager may before it makes the page's view
            // Polls, via reflection, up to 500 times 10 ms for the field
            // hiddenMediaDirectoryModelArrayList to become non-null, which shows that the scan
            // started by the visibility hint has stored its result.
            for (int wait = 0; wait < 500 && ReflectionHelpers.getField(tabs[i], "hiddenMediaDirectoryModelArrayList") == null; wait++) {
                Thread.sleep(10);
            }
            idle();   // the folder scan's result
            // Only now is the fragment added and its view made, synchronously through commitNow,
            // so the view comes into being after the result already exists.
            main.getSupportFragmentManager().beginTransaction().add(tabs[i], null).commitNow();
            idle();
            // A hidden spinner means the new view applied the result it got before it existed; the
            // fragment class name in the message tells which tab failed.
            assertEquals(tabs[i].getClass().getSimpleName(), View.GONE, tabs[i].getView().findViewById(spinners[i]).getVisibility());
        }
    }

    @Test
    public void aRecycledTileOfAFolderWithMediaHidesTheBlankFolderIcon() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // blank has no first image path, while photos has one. The video folder empty points at
        // Hidden Images, which holds no files after setUpStorage, and clips points at a folder
        // holding clip.mp4.
        ImageDirectoryModel blank = new ImageDirectoryModel();
        ImageDirectoryModel photos = new ImageDirectoryModel();
        photos.setFirstImagePath(file("DCIM/a.jpg").getPath());
        VideoDirectoryModel empty = new VideoDirectoryModel();
        VideoDirectoryModel clips = new VideoDirectoryModel();
        empty.setDirectoryPath(HIDDEN_IMAGES);
        clips.setDirectoryPath(file("Movies/clip.mp4").getParent());
        ArrayList<ImageDirectoryModel> images = new ArrayList<>(Arrays.asList(blank, photos));
        ArrayList<VideoDirectoryModel> videos = new ArrayList<>(Arrays.asList(empty, clips));
        // Both image adapters share one list and both video adapters share the other, so position
        // 0 is always the folder without media and position 1 the folder with media.
        RecyclerView.Adapter[] adapters = {new GalleryImageDirectoryAdapter(activity, images), new SecretImageDirectoryAdapter(activity, images),
                new GalleryVideoDirectoryAdapter(activity, videos), new SecreteVideoDirectoryAdapter(activity, videos)};
        for (int i = 0; i < adapters.length; i++) {
            // rebound binds position 0 and then position 1 on the same holder, like a recycled
            // row. The icon made visible for the blank folder must be hidden again by the second
            // bind.
            View tile = rebound(adapters[i], new FrameLayout(activity), 0, 1);
            // The first two adapters show image tiles and the last two show video tiles, so i < 2
            // picks the image icon id.
            View icon = tile.findViewById(i < 2 ? R.id.pvImageDirectoryInflaterBlankFolder : R.id.pvVideoDirectoryInflaterBlankFolder);
            assertEquals(adapters[i].getClass().getSimpleName(), View.GONE, icon.getVisibility());
        }
    }
}
