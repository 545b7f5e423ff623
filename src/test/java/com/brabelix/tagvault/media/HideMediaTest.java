/*
 * Tests hiding gallery media into a vault folder from the image, video and audio screens. Each
 * test writes the source files, starts the MediaStore provider so it indexes them, opens the
 * screen on a vault folder, picks a gallery folder, selects items and taps hide. The checks are
 * shared by all three tests. The file must appear in the vault under its own name, the source must
 * be gone, the files table must map the hidden path back to the source, and MediaStore must keep
 * no row for the source. Last, the secret list must show the hidden items.
 */
package com.brabelix.tagvault.media;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.AudioMainActivity;
import com.brabelix.tagvault.activity.media.ImageMainActivity;
import com.brabelix.tagvault.activity.media.VideoMainActivity;
import com.brabelix.tagvault.constant.MediaConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HideMediaTest extends MediaTestBase {

    @Test
    public void hidesPickedGalleryImagesIntoTheOpenFolder() throws Exception {
        // a.jpg and b.png sit in Camera, and other.jpg makes Pictures a second gallery folder.
        File a = file("DCIM/Camera/a.jpg");
        File b = file("DCIM/Camera/b.png");
        file("Pictures/other.jpg");
        // Started after the files are written, because the provider indexes only what is on
        // storage when it starts.
        startMediaStore();

        final ImageMainActivity activity = Robolectric.buildActivity(ImageMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", HIDDEN_IMAGES)).setup().get();
        // The empty vault folder opens the gallery folders at once.
        final RecyclerView folders = list(activity, R.id.recycleViewGalleryImageDirectory);
        waitFor(() -> folders.getAdapter() != null);
        // Two gallery folders exist: Camera and Pictures.
        assertEquals(2, folders.getAdapter().getItemCount());
        row(folders, 0).performClick();   // "Camera" sorts before "Pictures"
        idle();

        RecyclerView images = list(activity, R.id.recycleViewGalleryImage);
        // Only Camera's two files are listed; other.jpg stays in Pictures.
        assertEquals(2, images.getAdapter().getItemCount());
        activity.findViewById(R.id.llImageToolbarSelectedCount).performClick();   // select all
        activity.findViewById(R.id.btnHide).performClick();
        // The secret list appearing shows that the screen went back to the vault view after
        // hiding.
        waitFor(() -> list(activity, R.id.recycleViewSecretImage) != null);

        for (File source : new File[]{a, b}) {
            File hidden = new File(HIDDEN_IMAGES, source.getName());
            assertTrue(hidden.exists());
            assertFalse(source.exists());
            assertEquals(source.getAbsolutePath(), originalPath(hidden.getAbsolutePath()));
            // MediaStore must have no row left for the source path.
            assertEquals(0, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, source.getAbsolutePath()));
        }
        RecyclerView hiddenList = list(activity, R.id.recycleViewSecretImage);
        assertEquals(2, hiddenList.getAdapter().getItemCount());
    }

    /**
     * Runs the same checks as the loop above for each source. The hidden copy is expected under
     * the source's own name in vaultFolder, so the sources must not share a name with files
     * already in the vault.
     */
    private void assertHidden(String vaultFolder, android.net.Uri uri, File... sources) {
        for (File source : sources) {
            File hidden = new File(vaultFolder, source.getName());
            assertTrue(hidden.exists());
            assertFalse(source.exists());
            assertEquals(source.getAbsolutePath(), originalPath(hidden.getAbsolutePath()));
            assertEquals(0, mediaRows(uri, source.getAbsolutePath()));
        }
    }

    @Test
    public void hidesPickedVideosAfterBrowsingBackAndForth() throws Exception {
        // One gallery folder, Clips, holds two videos; the .3gp file has to count as a video.
        File a = file("Movies/Clips/a.mp4");
        File b = file("Movies/Clips/b.3gp");
        startMediaStore();
        String vault = MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH + "Hidden Videos";
        // setUpStorage makes only the image vault, so the video vault folder is made here.
        new File(vault).mkdirs();

        final VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", vault)).setup().get();
        final RecyclerView folders = list(activity, R.id.recycleViewGalleryVideoDirectory);
        waitFor(() -> folders.getAdapter() != null);
        assertEquals(1, folders.getAdapter().getItemCount());
        row(folders, 0).performClick();
        idle();
        activity.onBackPressed();   // back to the folders, then in again
        idle();
        // After going back, the same folders list is shown again, so the earlier reference to it
        // is still used.
        row(folders, 0).performClick();
        idle();

        RecyclerView videos = list(activity, R.id.recycleViewGalleryVideo);
        assertEquals(2, videos.getAdapter().getItemCount());
        // Each video is selected by tapping its row instead of using select all.
        row(videos, 0).performClick();
        row(videos, 1).performClick();
        activity.findViewById(R.id.btnHide).performClick();
        waitFor(() -> list(activity, R.id.recycleViewSecretVideo) != null && list(activity, R.id.recycleViewSecretVideo).getAdapter() != null);

        assertHidden(vault, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, a, b);
        assertEquals(2, list(activity, R.id.recycleViewSecretVideo).getAdapter().getItemCount());
        // The screen stays open after hiding.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hidesPickedAudio() throws Exception {
        // One gallery folder, Band, holds an mp3 and an ogg file, and both have to be listed as
        // audio.
        File a = file("Music/Band/a.mp3");
        File b = file("Music/Band/b.ogg");
        startMediaStore();
        // The audio vault folder is not made by setUpStorage, so it is made here.
        String vault = MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH + "Hidden Audios";
        new File(vault).mkdirs();

        final AudioMainActivity activity = Robolectric.buildActivity(AudioMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", vault)).setup().get();
        final RecyclerView folders = list(activity, R.id.recycleViewMainAudioDirectory);
        waitFor(() -> folders.getAdapter() != null);
        row(folders, 0).performClick();
        idle();

        assertEquals(2, list(activity, R.id.recycleViewMainAudio).getAdapter().getItemCount());
        activity.findViewById(R.id.llAudioToolbarSelectedCount).performClick();   // select all
        activity.findViewById(R.id.btnHide).performClick();
        waitFor(() -> list(activity, R.id.recycleViewSecretAudio) != null && list(activity, R.id.recycleViewSecretAudio).getAdapter() != null);

        assertHidden(vault, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, a, b);
        assertEquals(2, list(activity, R.id.recycleViewSecretAudio).getAdapter().getItemCount());
    }
}
