/*
 * Stand-in for the phone's MediaStore provider (authority "media") and its media scanner, which
 * the host lacks. It keeps the Images, Video and Audio external content tables in SQLite, filled
 * by a scan of external storage when the provider starts (dot folders and folders holding a
 * .nomedia file are skipped, as the phone's scanner does) and by the paths handed to
 * MediaScannerConnection.scanFile since then. Projections, selections and sort orders are pasted
 * into the SQL as the phone's provider does, so "DISTINCT" columns and "LIMIT" in the order work.
 */
package com.brabelix.tagvault.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /**
     * Table names as they appear in content://media/external/TABLE/media.
     */
    private static final List<String> TABLES = Arrays.asList("images", "video", "audio");
    private static final List<List<String>> EXTENSIONS = Arrays.asList(
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"),
            Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "mpg", "mpeg", "wmv", "flv", "m4v"),
            Arrays.asList("mp3", "aac", "amr", "ogg", "wav", "m4a", "wma", "mp2"));

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, title TEXT, _size INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                    + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER)");
        }
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scanRequestedPaths();
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + table(uri)
                + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        scanRequestedPaths();
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(1);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * Indexes the files that MediaScannerConnection.scanFile was asked to scan and that are there.
     */
    private void scanRequestedPaths() {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            scan(new File(path));
        }
    }

    private void scan(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || new File(file, ".nomedia").exists()) {
                return;
            }
            for (File child : children) {
                if (!child.getName().startsWith(".")) {
                    scan(child);
                }
            }
        } else if (file.isFile()) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            for (int i = 0; i < TABLES.size(); i++) {
                if (EXTENSIONS.get(i).contains(extension)) {
                    index(TABLES.get(i), file);
                }
            }
        }
    }

    private void index(String table, File file) {
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put("_size", file.length());
        values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
        values.put("bucket_display_name", parent.getName());
        values.put("datetaken", file.lastModified());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
