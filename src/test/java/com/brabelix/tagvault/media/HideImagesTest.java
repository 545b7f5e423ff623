package com.brabelix.tagvault.media;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.ImageMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HideImagesTest extends MediaTestBase {

    @Test
    public void hidesPickedGalleryImagesIntoTheOpenFolder() throws Exception {
        File a = file("DCIM/Camera/a.jpg");
        File b = file("DCIM/Camera/b.png");
        file("Pictures/other.jpg");
        startMediaStore();

        final ImageMainActivity activity = Robolectric.buildActivity(ImageMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", HIDDEN_IMAGES)).setup().get();
        // The empty vault folder opens the gallery folders at once.
        final RecyclerView folders = list(activity, R.id.recycleViewGalleryImageDirectory);
        waitFor(() -> folders.getAdapter() != null);
        assertEquals(2, folders.getAdapter().getItemCount());
        row(folders, 0).performClick();   // "Camera" sorts before "Pictures"
        idle();

        RecyclerView images = list(activity, R.id.recycleViewGalleryImage);
        assertEquals(2, images.getAdapter().getItemCount());
        activity.findViewById(R.id.llImageToolbarSelectedCount).performClick();   // select all
        activity.findViewById(R.id.btnHide).performClick();
        waitFor(() -> list(activity, R.id.recycleViewSecretImage) != null);

        for (File source : new File[]{a, b}) {
            File hidden = new File(HIDDEN_IMAGES, source.getName());
            assertTrue(hidden.exists());
            assertFalse(source.exists());
            assertEquals(source.getAbsolutePath(), originalPath(hidden.getAbsolutePath()));
            assertEquals(0, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, source.getAbsolutePath()));
        }
        RecyclerView hiddenList = list(activity, R.id.recycleViewSecretImage);
        assertEquals(2, hiddenList.getAdapter().getItemCount());
    }
}
