package com.brabelix.tagvault.media;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brabelix.tagvault.R;
import com.rey.material.app.DialogFragment;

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
import java.util.List;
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

    /** Binds one new row for position first and binds it again for then, as a recycled row is. */
    @SuppressWarnings("unchecked")
    protected static View rebound(RecyclerView.Adapter adapter, ViewGroup parent, int first, int then) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    /** The row whose name view (tvInflatorItemName) shows this name. */
    protected static View rowNamed(RecyclerView list, String name) {
        return rowNamed(list, R.id.tvInflatorItemName, name);
    }

    protected static View rowNamed(RecyclerView list, int nameId, String name) {
        row(list, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((android.widget.TextView) row.findViewById(nameId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The rey dialog shown last in the activity. */
    protected static com.rey.material.app.Dialog dialog(FragmentActivity activity) {
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment && fragments.get(i).isAdded()) {
                return (com.rey.material.app.Dialog) ((DialogFragment) fragments.get(i)).getDialog();
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Types into the dialog's text field, if any, and taps its positive (true) or negative button. */
    protected static void answerDialog(FragmentActivity activity, String text, boolean positive) {
        com.rey.material.app.Dialog dialog = dialog(activity);
        if (text != null) {
            ((TextInputLayout) dialog.findViewById(R.id.textInputCreateFolderName)).getEditText().setText(text);
        }
        dialog.findViewById(positive ? com.rey.material.app.Dialog.ACTION_POSITIVE : com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        idle();
    }

    /** Taps the item with this title in the popup menu shown last. */
    protected void clickPopupItem(String title) {
        idle();
        ListView menu = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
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
