package com.brabelix.tagvault.media;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.db.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ManageHiddenImagesTest extends MediaTestBase {

    private File a;
    private File b;

    /** Opens "Hidden Images" holding a.jpg and b.jpg, hidden from DCIM, with a selected. */
    private ImageMainActivity openWithFirstSelected() throws Exception {
        String folder = HIDDEN_IMAGES.substring(STORAGE.length());
        a = file(folder + "/a.jpg");
        b = file(folder + "/b.jpg");
        b.setLastModified(a.lastModified() + 10000);   // lists a first
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertIntoFilesTable("a.jpg", STORAGE + "/DCIM/a.jpg", a.getAbsolutePath());
        db.insertIntoFilesTable("b.jpg", STORAGE + "/DCIM/b.jpg", b.getAbsolutePath());
        new File(STORAGE, "Pictures").mkdirs();
        startMediaStore();
        ImageMainActivity activity = Robolectric.buildActivity(ImageMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", HIDDEN_IMAGES)).setup().get();
        idle();
        RecyclerView images = list(activity, R.id.recycleViewSecretImage);
        assertEquals(2, images.getAdapter().getItemCount());
        row(images, 0).performLongClick();
        return activity;
    }

    @Test
    public void unhidesSelectedImagesToAPickedFolder() throws Exception {
        ImageMainActivity activity = openWithFirstSelected();
        activity.findViewById(R.id.btnUnHide).performClick();
        idle();
        // Cancel leaves the folder picker even below the storage root.
        rowNamed(list(activity, R.id.recycleViewFileManagerView), "Pictures").performClick();
        activity.findViewById(R.id.btnFileManagerCancel).performClick();
        idle();
        assertNull(activity.findViewById(R.id.btnFileManagerMoveHere));
        assertTrue(a.exists());

        activity.findViewById(R.id.btnUnHide).performClick();
        idle();
        rowNamed(list(activity, R.id.recycleViewFileManagerView), "Pictures").performClick();
        activity.findViewById(R.id.btnFileManagerMoveHere).performClick();
        waitFor(() -> activity.findViewById(R.id.btnFileManagerMoveHere) == null);

        File unhidden = new File(STORAGE, "Pictures/a.jpg");
        assertTrue(unhidden.exists());
        assertFalse(a.exists());
        assertEquals("", originalPath(a.getAbsolutePath()));
        assertEquals(b.getAbsolutePath(), new DatabaseHandler(app).getHiddenFilePathList().get(0));
        assertEquals(1, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, unhidden.getAbsolutePath()));
        assertEquals(1, list(activity, R.id.recycleViewSecretImage).getAdapter().getItemCount());
    }

    @Test
    public void deletesSelectedImagesForGood() throws Exception {
        ImageMainActivity activity = openWithFirstSelected();
        activity.findViewById(R.id.btnDelete).performClick();
        answerDialog(activity, null, true);
        waitFor(() -> !a.exists() && list(activity, R.id.recycleViewSecretImage).getAdapter().getItemCount() == 1);
        assertTrue(b.exists());
        assertEquals("", originalPath(a.getAbsolutePath()));
        assertEquals(1, new DatabaseHandler(app).getHiddenFilePathList().size());
    }
}
