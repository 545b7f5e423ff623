package com.brabelix.tagvault.media;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.host.MediaStoreProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the media tests: external storage is the folder the vault roots of
 * MediaConstants were computed from (fixed once per JVM), emptied before each test, with the
 * default vault folders and storage permissions in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MediaTestBase {

    protected static final String STORAGE = MediaConstants.HIDDEN_PARENT_DIRECTORY.replace("/Android/SystemData/", "");
    protected static final String HIDDEN_IMAGES = MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Hidden Images";
    protected Application app;

    @Before
    public void setUpStorage() {
        app = RuntimeEnvironment.getApplication();
        AppController.stateCounter = 0;
        deleteAll(new File(STORAGE));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(HIDDEN_IMAGES).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the MediaStore stand-in, which indexes what is on storage now. */
    protected void startMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    protected static File file(String path) throws IOException {
        File file = new File(STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        return file;
    }

    protected int mediaRows(Uri uri, String path) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{"_id"}, "_data=?", new String[]{path}, null)) {
            return cursor.getCount();
        }
    }

    /** Original path recorded in the files table for a hidden path, "" when there is no row. */
    protected String originalPath(String hiddenPath) {
        return new DatabaseHandler(app).getOriginalFilePathForHiddenFilePath(hiddenPath);
    }

    /** Runs the main looper until the condition holds, giving worker threads time to finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static RecyclerView list(android.app.Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Lays the list out and returns the row view at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
