/*
 * Tests the actions on hidden images in ImageMainActivity. They cover unhiding to a folder picked
 * in the file-manager view, cancelling that picker, unhiding beside a file of the same name and
 * going back in the picker. They also cover deleting for good, the full-screen viewer with rotate
 * and slideshow, and stopping the slideshow when the viewer closes. open() builds the shared
 * fixture and sets the fields a and b, which the tests then check.
 */
package com.brabelix.tagvault.media;

import android.content.Intent;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.FullScreenImageViewActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.db.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageHiddenImagesTest extends MediaTestBase {

    /**
     * Set by open(), so they are null until a test calls it.
     */
    private File a;
    private File b;

    /** Opens "Hidden Images" holding a.jpg and b.jpg, hidden from DCIM. */
    private ImageMainActivity open() throws Exception {
        // file() takes paths relative to STORAGE.
        String folder = HIDDEN_IMAGES.substring(STORAGE.length());
        a = file(folder + "/a.jpg");
        b = file(folder + "/b.jpg");
        b.setLastModified(a.lastModified() + 10000);   // lists a first
        DatabaseHandler db = new DatabaseHandler(app);
        // The files rows give each hidden file an original path under DCIM, a folder the test
        // never creates.
        db.insertIntoFilesTable("a.jpg", STORAGE + "/DCIM/a.jpg", a.getAbsolutePath());
        db.insertIntoFilesTable("b.jpg", STORAGE + "/DCIM/b.jpg", b.getAbsolutePath());
        // An empty Pictures folder gives the folder picker a target.
        new File(STORAGE, "Pictures").mkdirs();
        startMediaStore();
        ImageMainActivity activity = Robolectric.buildActivity(ImageMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", HIDDEN_IMAGES)).setup().get();
        // Lets the screen load its list of hidden images before the count is checked.
        idle();
        RecyclerView images = list(activity, R.id.recycleViewSecretImage);
        assertEquals(2, images.getAdapter().getItemCount());
        return activity;
    }

    @Test
    public void unhidesSelectedImagesToAPickedFolder() throws Exception {
        ImageMainActivity activity = open();
        // A long press selects a.jpg, the first row, and puts the list into selection mode, which
        // the unhide button acts on.
        row(list(activity, R.id.recycleViewSecretImage), 0).performLongClick();
        activity.findViewById(R.id.btnUnHide).performClick();
        idle();
        // Cancel leaves the folder picker even below the storage root.
        rowNamed(list(activity, R.id.recycleViewFileManagerView), "Pictures").performClick();
        activity.findViewById(R.id.btnFileManagerCancel).performClick();
        idle();
        // The missing Move Here button shows that the picker closed, and a.jpg shows that nothing
        // moved.
        assertNull(activity.findViewById(R.id.btnFileManagerMoveHere));
        assertTrue(a.exists());

        unhideSelectedToPictures(activity);

        File unhidden = new File(STORAGE, "Pictures/a.jpg");
        assertTrue(unhidden.exists());
        assertFalse(a.exists());
        // Unhiding removes the files row, so originalPath returns "".
        assertEquals("", originalPath(a.getAbsolutePath()));
        // b.jpg's row is now the only one left.
        assertEquals(b.getAbsolutePath(), new DatabaseHandler(app).getHiddenFilePathList().get(0));
        // The unhidden file is added to MediaStore at its new path.
        assertEquals(1, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, unhidden.getAbsolutePath()));
        assertEquals(1, list(activity, R.id.recycleViewSecretImage).getAdapter().getItemCount());
    }

    /**
     * Opens the picker, enters Pictures, taps Move Here and waits until the picker closes. An
     * image must already be selected.
     */
    private static void unhideSelectedToPictures(ImageMainActivity activity) throws Exception {
        activity.findViewById(R.id.btnUnHide).performClick();
        idle();
        rowNamed(list(activity, R.id.recycleViewFileManagerView), "Pictures").performClick();
        activity.findViewById(R.id.btnFileManagerMoveHere).performClick();
        waitFor(() -> activity.findViewById(R.id.btnFileManagerMoveHere) == null);
    }

    @Test
    public void unhidingBesideAFileOfTheSameNameKeepsBoth() throws Exception {
        // file() writes the relative path as the file's content, so kept holds "Pictures/a.jpg".
        File kept = file("Pictures/a.jpg");
        ImageMainActivity activity = open();
        row(list(activity, R.id.recycleViewSecretImage), 0).performLongClick();
        unhideSelectedToPictures(activity);
        assertFalse(a.exists());
        // Unchanged content shows the existing file was not overwritten, and two entries in
        // Pictures show the unhidden copy went in beside it.
        assertEquals("Pictures/a.jpg", new String(Files.readAllBytes(kept.toPath())));
        assertEquals(2, kept.getParentFile().list().length);
    }

    @Test
    public void backInTheFolderPickerShowsTheParentFolderInTheToolbar() throws Exception {
        // Trips lets the picker go two levels down, so Back has a parent to return to.
        new File(STORAGE, "Pictures/Trips").mkdirs();
        ImageMainActivity activity = open();
        row(list(activity, R.id.recycleViewSecretImage), 0).performLongClick();
        activity.findViewById(R.id.btnUnHide).performClick();
        idle();
        rowNamed(list(activity, R.id.recycleViewFileManagerView), "Pictures").performClick();
        rowNamed(list(activity, R.id.recycleViewFileManagerView), "Trips").performClick();
        activity.onBackPressed();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbarImage);
        // After Back, the title shows the parent folder's name and the subtitle its full path.
        assertEquals("Pictures", toolbar.getTitle().toString());
        assertEquals(new File(STORAGE, "Pictures").getPath(), toolbar.getSubtitle().toString());
    }

    @Test
    public void deletesSelectedImagesForGood() throws Exception {
        ImageMainActivity activity = open();
        row(list(activity, R.id.recycleViewSecretImage), 0).performLongClick();
        activity.findViewById(R.id.btnDelete).performClick();
        // The delete confirmation has no text field.
        answerDialog(activity, null, true);
        waitFor(() -> !a.exists() && list(activity, R.id.recycleViewSecretImage).getAdapter().getItemCount() == 1);
        assertTrue(b.exists());
        // Deleting also removes a.jpg's files row, and b.jpg's row stays.
        assertEquals("", originalPath(a.getAbsolutePath()));
        assertEquals(1, new DatabaseHandler(app).getHiddenFilePathList().size());
    }

    @Test
    public void viewsHiddenImagesFullScreenWithSlideshowAndRotate() throws Exception {
        ImageMainActivity activity = open();
        // A plain tap, unlike a long press, opens the full-screen viewer at the tapped image.
        row(list(activity, R.id.recycleViewSecretImage), 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageViewActivity.class.getName(), intent.getComponent().getClassName());

        FullScreenImageViewActivity viewer = Robolectric.buildActivity(FullScreenImageViewActivity.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPagerFullImageView);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        viewer.findViewById(R.id.pvRotateImage).performClick();
        viewer.findViewById(R.id.pvPlaySlideShow).performClick();
        // Advances the main looper clock by 5 seconds, in which the slideshow must move from the
        // first image to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void slideshowStopsWhenTheViewerCloses() throws Exception {
        ImageMainActivity activity = open();
        row(list(activity, R.id.recycleViewSecretImage), 0).performClick();
        ActivityController<FullScreenImageViewActivity> viewer = Robolectric.buildActivity(FullScreenImageViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.viewPagerFullImageView);
        viewer.get().findViewById(R.id.pvPlaySlideShow).performClick();
        // The viewer goes through pause, stop and destroy before the clock moves, so the pager
        // staying at 0 shows that no slideshow step runs after the viewer closes.
        viewer.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, pager.getCurrentItem());
    }
}
