/*
 * Walks the two import steps of the initial setup. The image step lists gallery images newest
 * first and hides the tapped one into Hidden Images. It then records isStep3Completed, finishes
 * and starts the video step. The video step, built from that intent, hides the tapped video into
 * Hidden Videos and records isStep4Completed.
 */
package com.brabelix.tagvault.media;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.initialsetup.ImportImageActivity;
import com.brabelix.tagvault.activity.initialsetup.ImportVideoActivity;
import com.brabelix.tagvault.constant.MediaConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImportStepsTest extends MediaTestBase {

    @Test
    public void importStepsHidePickedImagesAndVideosAndGoOn() throws Exception {
        File other = file("DCIM/Camera/a.jpg");
        File picked = file("DCIM/Camera/b.jpg");
        // b.jpg is made 10 seconds newer, so it is first in the newest-first list.
        picked.setLastModified(other.lastModified() + 10000);
        File video = file("DCIM/Camera/c.mp4");
        startMediaStore();

        ImportImageActivity images = Robolectric.buildActivity(ImportImageActivity.class).setup().get();
        row(list(images, R.id.recycleViewAllImages), 0).performClick();   // newest first: b.jpg
        images.findViewById(R.id.btnImportImagesHide).performClick();
        // The step finishes only after the hide is done, so the checks below wait for that.
        waitFor(() -> images.isFinishing());
        assertTrue(new File(HIDDEN_IMAGES, "b.jpg").exists());
        assertFalse(picked.exists());
        // The image that was not picked stays where it was.
        assertTrue(other.exists());
        assertEquals(0, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked.getAbsolutePath()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isStep3Completed", false));
        Intent next = shadowOf(images).getNextStartedActivity();
        assertEquals(ImportVideoActivity.class.getName(), next.getComponent().getClassName());

        // The video step is built from the intent that the image step started.
        ImportVideoActivity videos = Robolectric.buildActivity(ImportVideoActivity.class, next).setup().get();
        row(list(videos, R.id.recycleViewAllVideo), 0).performClick();
        videos.findViewById(R.id.btnImportVideoHide).performClick();
        waitFor(() -> videos.isFinishing());
        // Nothing in the test makes Hidden Videos, so the hide has to create it.
        assertTrue(new File(MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH + "Hidden Videos", "c.mp4").exists());
        assertFalse(video.exists());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isStep4Completed", false));
    }
}
