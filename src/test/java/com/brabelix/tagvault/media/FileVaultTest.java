/*
 * Robolectric tests for the file vault screen, built on helpers from MediaTestBase. The first test
 * opens an empty vault, browses storage, hides a picked file, checks it moved and its original
 * path was recorded, then opens it through a view intent. The second checks that a browser row
 * reused for a folder shows the folder icon.
 */
package com.brabelix.tagvault.media;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.media.FileMainActivity;
import com.brabelix.tagvault.adapter.media.FileManagerAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.github.johnkil.print.PrintView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileVaultTest extends MediaTestBase {

    /**
     * Vault folder for hidden files under the hidden-file parent directory.
     */
    private static final String VAULT = MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH + "Hidden Files";

    @Test
    public void hidesAFilePickedInTheFileBrowserAndOpensIt() throws Exception {
        File report = file("Documents/report.pdf");
        file("Documents/notes.txt");
        startMediaStore();
        // The vault exists but is empty, so the screen shows the storage browser.
        new File(VAULT).mkdirs();

        final FileMainActivity activity = Robolectric.buildActivity(FileMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", VAULT)).setup().get();
        idle();
        // The empty vault folder opens the file browser at the storage root.
        RecyclerView browser = list(activity, R.id.recycleViewFileManagerView);
        rowNamed(browser, "Documents").performClick();
        rowNamed(browser, "report.pdf").performClick();
        activity.findViewById(R.id.btnHide).performClick();
        // Waits until the hidden-file list exists and has an adapter, which happens after the move
        // finishes.
        waitFor(() -> list(activity, R.id.recycleViewSecretFile) != null && list(activity, R.id.recycleViewSecretFile).getAdapter() != null);

        File hidden = new File(VAULT, "report.pdf");
        assertTrue(hidden.exists());
        assertFalse(report.exists());
        // The database maps the hidden path back to the file's original location.
        assertEquals(report.getAbsolutePath(), originalPath(hidden.getAbsolutePath()));
        RecyclerView files = list(activity, R.id.recycleViewSecretFile);
        assertEquals(1, files.getAdapter().getItemCount());

        // Tapping the hidden file opens it in another app.
        row(files, 0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(hidden), view.getData());
        // The MIME type follows the ".pdf" extension.
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aRecycledRowShowingAFolderHasTheFolderIcon() throws Exception {
        File report = file("Documents/report.pdf");
        File old = new File(STORAGE, "Documents/Old");
        old.mkdirs();
        report.setLastModified(old.lastModified() - 10000);   // lists the file first
        new File(VAULT).mkdirs();
        FileMainActivity activity = Robolectric.buildActivity(FileMainActivity.class,
                new Intent().putExtra("selectedDirectoryPath", VAULT)).setup().get();
        idle();
        RecyclerView browser = list(activity, R.id.recycleViewFileManagerView);
        rowNamed(browser, "Documents").performClick();
        // Checks both the browser's own adapter and a fresh adapter over [report, old], in that
        // order.
        RecyclerView.Adapter[] adapters = {browser.getAdapter(),
                new FileManagerAdapter(activity, new ArrayList<>(Arrays.asList(report.getPath(), old.getPath())))};
        for (RecyclerView.Adapter adapter : adapters) {
            // Going by the test's name and arguments, the row bound for the file at 0 is rebound
            // to the folder at 1 and must then show the folder icon, not a stale file icon.
            PrintView icon = (PrintView) rebound(adapter, browser, 0, 1).findViewById(R.id.pvInflatorItemIcon);
            assertEquals(activity.getString(R.string.icon_folder), icon.getIconText().toString());
        }
    }
}
