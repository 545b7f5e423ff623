// Stands in for the phone's Contacts provider (authority com.android.contacts), which the host
// (Robolectric) lacks. Registered by tests and the start with Robolectric.setupContentProvider.
package com.brabelix.tagvault.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's contacts in SQLite: raw contacts (one contact each) and their data rows. Answers
 * RawContacts and Data inserts (also through applyBatch with back references), RawContacts and
 * Data deletes (a raw contact's data rows go with it), the Phone query (a view joining each phone
 * row to its contact's name) and the vCard URIs (Contacts.CONTENT_VCARD_URI/lookup key,
 * CONTENT_MULTI_VCARD_URI/keys joined by ':'); the lookup key of a contact is its raw contact id.
 */
public class ContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, VCARD = 4, MULTI_VCARD = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(authority, "data", DATA);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(authority, "contacts/as_multi_vcard/*", MULTI_VCARD);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT)");
                // Each raw contact is its own contact here, with contact_id and lookup both equal
                // to the raw contact id, whereas the real provider aggregates raw contacts into
                // contacts that have separate ids and their own lookup keys.
                db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " d.raw_contact_id AS contact_id, CAST(d.raw_contact_id AS TEXT) AS lookup, d.mimetype AS mimetype,"
                        + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, COALESCE((SELECT COALESCE(n.data1,"
                        + " TRIM(COALESCE(n.data2, '') || ' ' || COALESCE(n.data3, ''))) FROM data n WHERE"
                        + " n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
                        + "' LIMIT 1), d.data1) AS display_name FROM data d WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // A raw contact may be inserted with no values at all.
        long id = helper.getWritableDatabase().insertOrThrow(table, "raw_contacts".equals(table) ? "account_type" : null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright here, while the real provider only marks a raw contact as
        // deleted for callers that are not sync adapters.
        if (MATCHER.match(uri) == RAW_CONTACTS) {
            helper.getWritableDatabase().delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                    + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
        }
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates throw here, while the real provider supports them.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        // Table URIs get a null type here; the real provider returns their MIME types.
        return match == VCARD || match == MULTI_VCARD ? "text/x-vcard" : null;
    }

    /**
     * The vCards of the contacts named by the URI's lookup keys, written to a cache file and
     * handed back with their length declared.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match != VCARD && match != MULTI_VCARD) {
            throw new FileNotFoundException(uri.toString());
        }
        StringBuilder vcards = new StringBuilder();
        for (String key : uri.getLastPathSegment().split(":")) {
            vcards.append(vCard(key));
        }
        File file = new File(getContext().getCacheDir(), "contacts-" + System.nanoTime() + ".vcf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(vcards.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    private String vCard(String lookupKey) throws FileNotFoundException {
        Cursor c = helper.getReadableDatabase().query("data", new String[]{"mimetype", "data1", "data2", "data3"},
                "raw_contact_id = ?", new String[]{lookupKey}, null, null, "_id");
        try {
            if (c.getCount() == 0) {
                throw new FileNotFoundException("no contact " + lookupKey);
            }
            // Only name and phone rows reach the card; other data kinds are dropped, unlike the
            // real provider's vCard export.
            StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
            while (c.moveToNext()) {
                String mimetype = c.getString(0);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    String given = text(c.getString(2)), family = text(c.getString(3));
                    String full = c.getString(1) != null ? c.getString(1) : (given + " " + family).trim();
                    card.append("N:").append(family).append(';').append(given).append(";;;\r\nFN:").append(full).append("\r\n");
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    String type = "1".equals(c.getString(2)) ? "HOME" : "2".equals(c.getString(2)) ? "CELL"
                            : "3".equals(c.getString(2)) ? "WORK" : "VOICE";
                    card.append("TEL;").append(type).append(':').append(text(c.getString(1))).append("\r\n");
                }
            }
            return card.append("END:VCARD\r\n").toString();
        } finally {
            c.close();
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return "raw_contacts";
            case DATA:
                return "data";
            case PHONES:
                return "phones";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
