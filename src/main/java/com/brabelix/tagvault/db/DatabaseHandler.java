/*
 * Keeps the vault's records in a local SQLite database, 'TAG_VAULT_DB', at schema version 1. The
 * tables hold messages, call logs, hidden contacts, notes, bank and card entries, email logins,
 * hidden files and folders, locked apps and an SMS counter. Most methods get a database from the
 * helper, run one query, insert, update or delete, close any cursor and then close the database,
 * so no connection is held between calls. The files and folders tables pair each item's original
 * path with its path inside the vault, and names are stored with apostrophes replaced by spaces
 * and trimmed.
 */
package com.brabelix.tagvault.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.brabelix.tagvault.model.contacts.CallLogsModel;
import com.brabelix.tagvault.model.contacts.ContactModel;

import java.util.ArrayList;

/**
 * Every public method is a self-contained database call; callers need no setup beyond building the
 * handler with a Context.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Log tag used by most of the Log.d calls below; a few methods pass the literal
     * "DatabaseHandler" instead.
     */
    String TAG = "DatabaseHandler";

    public DatabaseHandler(Context context) {
        // The helper calls onCreate only when the database file does not exist yet, and onUpgrade
        // only when the stored version is lower than the 1 passed here.
        super(context, "TAG_VAULT_DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Builds every table in one pass on first creation; each table has an autoincrement _id
        // except sms_counter, whose _id is a plain integer.
        db.execSQL("create table "
                + "sms"
                + "( _id integer primary key autoincrement,number text not null,body text not null,date text not null,type integer not null,smsstatus integer not null);");
        db.execSQL("create table "
                + "calllog"
                + "(_id integer primary key autoincrement,number text not null,contactName text not null,calltype integer not null,date text not null,duration text not null);");
        db.execSQL("create table "
                + "hidelist"
                + "(_id integer primary key autoincrement,name text,number text not null);");

        db.execSQL("create table "
                + "notes"
                + "(_id integer primary key autoincrement,title text not null,desc text not null);");

        db.execSQL("create table "
                + "bank"
                + "(_id integer primary key autoincrement,title text not null,bank text not null,account text not null,type text,pin text,balance text,number text,date text,icon integer not null);");

        db.execSQL("create table "
                + "creditcard"
                + "(_id integer primary key autoincrement,title text not null,bank text not null,cardnumber text,securitycode text,pin text,validfrom text,validto text,number text,website text,desc text,icon integer not null);");

        db.execSQL("create table "
                + "email"
                + "(_id integer primary key autoincrement,title text not null,username text,password text,website text,desc text,icon integer not null);");

        // mode defaults to 0 and hiddenFilePath to the empty string, so a files row can be
        // inserted without either column.
        db.execSQL("create table "
                + "files"
                + "(_id integer primary key autoincrement,name text not null,path text not null,mode integer default 0,hiddenFilePath text not null default '');");

        db.execSQL("create table " + "applocker"
                + "(_id integer primary key autoincrement,package text not null,appname text not null);");

        db.execSQL("create table " + "running"
                + "(_id integer primary key autoincrement,package_name text not null);");

        // sms_counter has no primary key; the row seeded below is its only content at creation
        // time.
        db.execSQL("create table " + "sms_counter"
                + "(_id integer,current_count text not null);");

        db.execSQL("create table " + "folders" +
                "(_id integer primary key autoincrement,name text not null,path text not null,hiddenFilePath text not null " +
                "default '');");


        // Seeds the counter row with _id 1 and current_count 0, stored as text because of the
        // column's declared type.
        ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        cv.put("current_count", 0);
        db.insert("sms_counter", null, cv);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase adds hiddenFilePath to files and creates folders; onCreate already
        // builds both of them for new installs.
        if (newVersion > oldVersion) {
            db.execSQL("ALTER TABLE " + "files" + " ADD COLUMN hiddenFilePath text not null default ''");
            db.execSQL(("create table " + "folders" +
                    "(_id integer primary key autoincrement,name text not null,path text not null,hiddenFilePath text not null " +
                    "default '');"));
        }
    }

    /**
     * Returns the trimmed name of every files row in table order, or an empty list when the table
     * has no rows.
     */
    public ArrayList<String> getFileNamesList() {
        String fileName;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> fileNameList = new ArrayList<String>();
        Cursor cursor = db.query("files",
                new String[]{"name"}, null, null, null,
                null, null);
        // moveToFirst followed by a do/while visits each row exactly once; the getCount check
        // keeps the loop from reading an empty cursor.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                fileName = cursor.getString(cursor
                        .getColumnIndex("name")).trim();
                fileNameList.add(fileName);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return fileNameList;
    }

    /**
     * Adds one files row that links an item's original location to its location inside the vault.
     * For example, "Tom's pic.jpg " is stored as "Tom s pic.jpg", and both paths are trimmed.
     */
    public void insertIntoFilesTable(String fileName, String originalFilePath, String hiddenFilePath) {
        SQLiteDatabase database = this.getWritableDatabase();
        Log.d(TAG, "insertFile: OriginalPath " + originalFilePath + " HiddenPath " + hiddenFilePath);
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", fileName.replaceAll("'", " ").trim());
        initialValues.put("path", originalFilePath.trim());
        initialValues.put("hiddenFilePath", hiddenFilePath.trim());
        database.insert("files", null, initialValues);
        database.close();
    }

    /**
     * Same shape as insertIntoFilesTable, but writes to folders; the folder's vault path goes into
     * the hiddenFilePath column.
     */
    public void insertIntoFoldersTable(String folderName, String originalFolderPath, String hiddenFolderPath) {
        SQLiteDatabase database = this.getWritableDatabase();
        Log.d(TAG, "insertFolder: OriginalPath " + originalFolderPath + " HiddenPath " + hiddenFolderPath);
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", folderName.replaceAll("'", " ").trim());
        initialValues.put("path", originalFolderPath.trim());
        initialValues.put("hiddenFilePath", hiddenFolderPath.trim());
        database.insert("folders", null, initialValues);
        database.close();
    }

    /**
     * Looks up a files row by its exact vault path and returns the trimmed original path of the
     * first match; it returns "" when nothing matches, never null.
     */
    public String getOriginalFilePathForHiddenFilePath(String hiddenFilePath) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("files", new String[]{
                        "name", "path"},
                "hiddenFilePath=?", new String[]{hiddenFilePath},
                null, null, null);
        // The empty-string default is what callers see for an unknown vault path.
        String originalFilePath = "";
        if (cursor != null && cursor.getCount() > 0) {
            Log.d(TAG, "total Row" + cursor.getCount());
            cursor.moveToFirst();
            originalFilePath = cursor.getString(cursor.getColumnIndex("path")).trim();
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return originalFilePath;
    }

    public String getOriginalFilePathForHiddenFilePathNew(String hiddenFilePath) {
        String originalFilePath = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("files", new String[]{
                        "name", "path"},
                "hiddenFilePath=?", new String[]{hiddenFilePath},
                null, null, null);

        if (cursor != null) {
            cursor.close();
        }
        return originalFilePath;
    }

    /**
     * Collects the trimmed vault path of every files row, including any "" defaults left by rows
     * added before the column existed.
     */
    public ArrayList<String> getHiddenFilePathList() {
        String hiddenPathValue;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> hiddenFilePathList = new ArrayList<String>();
        Cursor cursor = db.query("files",
                new String[]{"hiddenFilePath"}, null, null, null,
                null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                hiddenPathValue = cursor.getString(cursor
                        .getColumnIndex("hiddenFilePath")).trim();
                hiddenFilePathList.add(hiddenPathValue);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return hiddenFilePathList;

    }

    /**
     * The lookup key is normalised the same way as on insert, so a name such as "Tom's" finds the
     * row stored as "Tom s".
     */
    public String getFolderPathForName(String folderName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("folders", new String[]{
                        "name", "path"},
                "name=?", new String[]{folderName.replaceAll("'", " ").trim()},
                null, null, null);
        String folderPath = "";
        // Returns "" when no folder has this name in its stored form.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            cursor.moveToFirst();
            folderPath = cursor.getString(cursor.getColumnIndex("path")).trim();
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return folderPath;
    }

    public void renameFolder(String folderOldName, String folderNewName) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        // Both names take the stored form, apostrophes replaced and trimmed as on insert, and
        // every row with the old name is renamed.
        contentValues.put("name", folderNewName.replaceAll("'", " ").trim());
        // update returns the number of changed rows, but that count is discarded here.
        db.update("folders", contentValues, "name" + " = ? ", new String[]{folderOldName.replaceAll("'", " ").trim()});
        db.close();
    }

    /**
     * Points the files rows of a renamed vault folder at its new path.
     */
    public void renameHiddenFolderPath(String oldFolderPath, String newFolderPath) {
        SQLiteDatabase db = getWritableDatabase();
        // Rewrites only paths that start with the old folder path plus "/". For old "/v/a" (length
        // 4) and new "/v/b", it matches substr(path,1,5) = "/v/a/" and sets "/v/b/" ||
        // substr(path,6). So "/v/a/x.jpg" becomes "/v/b/x.jpg", while "/v/ab/y.jpg" does not
        // match.
        db.execSQL("update files set hiddenFilePath = ? || substr(hiddenFilePath, ?) where substr(hiddenFilePath, 1, ?) = ?",
                new Object[]{newFolderPath + "/", oldFolderPath.length() + 2, oldFolderPath.length() + 1, oldFolderPath + "/"});
        db.close();
    }

    public void deleteFromFilesTable(String hiddenFilePath) {
        Log.d("DatabaseHandler", "DeleteFile hiddenFilePath " + hiddenFilePath);
        SQLiteDatabase db = this.getWritableDatabase();
        // Only surrounding whitespace is trimmed from the argument; the rest must equal the stored
        // path exactly.
        int affectedRowsCount = db.delete("files", "hiddenFilePath" + " = ?", new String[]{hiddenFilePath.trim()});
        Log.d("DatabaseHandler", "DeleteRowCount " + affectedRowsCount);
        db.close();
    }


    public void deleteFromFoldersTable(String folderName) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Names are stored with apostrophes replaced by spaces, so match the same form
        db.delete("folders", "name=?", new String[]{folderName.replaceAll("'", " ")});

        db.close();
    }

    /**
     * Returns true when at least one folders row has exactly this name. The argument is passed as
     * given, without the apostrophe or trim normalisation used on insert.
     */
    public boolean isDirectoryOriginalPathAvailable(String directoryName) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean isDirectoryExist;
        String query = "Select " + "hiddenFilePath" + " from " + "folders" + " where " + "name" + "= ?";
        Cursor cursor = db.rawQuery(query, new String[]{directoryName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isDirectoryExist = true;
            } else {
                isDirectoryExist = false;
            }
            cursor.close();
        } else
            isDirectoryExist = false;
        db.close();
        return isDirectoryExist;
    }

    /**
     * Returns the trimmed package name of every applocker row, or an empty list when no app is
     * locked.
     */
    public ArrayList<String> getLockedAppList() {
        String tempPackage;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> lockedAppList = new ArrayList<String>();
        Cursor cursor = db.query("applocker",
                new String[]{"package"}, null, null, null,
                null, null);
        if (cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                do {
                    tempPackage = cursor.getString(cursor.getColumnIndex("package")).trim();
                    lockedAppList.add(tempPackage);
                } while (cursor.moveToNext());

            }
            cursor.close();
        }



        db.close();
        return lockedAppList;
    }

    /**
     * Adds one applocker row; nothing here checks for an existing row with the same package, so
     * repeated calls store duplicates.
     */
    public void insertIntoAppLockerTable(String appName, String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("appname", appName);
        initialValues.put("package", packageName);
        db.insert("applocker", null, initialValues);
        System.out.println("inside inserted....");
        db.close();
    }

    public void deleteFromAppLockerTable(String packageName) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every applocker row for the package, including duplicates.
        db.delete("applocker", "package=?", new String[]{packageName});
        System.out.println("inside deleted....");
        db.close();
    }

    /**
     * Adds a hidelist row; the insert result is the new row id, or -1 on failure, and is only
     * logged.
     */
    public void insertIntoContactTable(String contactNumber, String contactDisplayName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("number", contactNumber);
        initialValues.put("name", contactDisplayName);
        long count = db.insert("hidelist", null, initialValues);
        Log.d(TAG, "insertedContacts " + count);
        db.close();
    }

    public void editContactTable(String oldContactNumber, String oldContactName, String newContactNumber, String newContactName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("number", newContactNumber);
        contentValues.put("name", newContactName);
        // A row is updated only when both the old number and the old name match exactly, so a
        // changed display name elsewhere prevents the update.
        int count = db.update("hidelist", contentValues, "number" + "=?" + " AND " + "name" + "=?", new String[]{oldContactNumber, oldContactName});
        Log.d(TAG, "update Contacts " + count);
        db.close();
    }

    public void deleteFromContactsTable(String contactNumber, String contactDisplaName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // As in editContactTable, number and name must both match; the number of deleted rows is
        // only logged.
        int count = db.delete("hidelist", "number" + "=?" + " AND " + "name" + "=?", new String[]{contactNumber, contactDisplaName});
        Log.d(TAG, "deleteContacts " + count);
        db.close();
    }


    /**
     * Returns every hidden contact sorted by name; getString(0) and getString(1) follow the
     * projection order number, name.
     */
    public ArrayList<ContactModel> getSecretContacts() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<ContactModel> contactModels = new ArrayList<ContactModel>();
        Cursor cursor = db.query("hidelist", new String[]{"number", "name"}, null, null, null, null, "name" + " ASC");
        if (cursor != null) {
            // A fresh cursor sits before the first row, so moveToNext alone walks every row and
            // yields an empty list for an empty table.
            while (cursor.moveToNext()) {
                ContactModel contactModel = new ContactModel();
                contactModel.setContactNumber(cursor.getString(0));
                contactModel.setDisplayName(cursor.getString(1));
                contactModels.add(contactModel);
            }

            cursor.close();
        }

        db.close();
        return contactModels;
    }

    /**
     * Returns true when the calllog table holds a row whose number and date text both equal the
     * arguments exactly; it is meant for spotting a call that has already been stored.
     */
    public boolean isCallLogExist(String number, String timeStamp) {
        boolean callLogExists;
        SQLiteDatabase db = getReadableDatabase();
        Log.d(TAG, "TimeStamp " + timeStamp);
        String query = ("SELECT " + "number" + "," + "date" + " FROM " + "calllog" + " WHERE " + "number" + "=?" + " AND " + "date" + "=?");

        Cursor cursor = db.rawQuery(query, new String[]{number, "" + timeStamp});

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            if (cursor.moveToNext()) {
                Log.d(TAG, "Contact Number " + number + " DBContactNumber " + cursor.getString(0));
            }
            Log.d(TAG, "Call Log Count " + count);
            cursor.close();
        }

        // The open check guards the close call, unlike the other methods here, which close
        // unconditionally.
        if (db.isOpen())
            db.close();

        if (count > 0) {
            callLogExists = true;
        } else {
            callLogExists = false;
        }

        return callLogExists;
    }

    /**
     * Reads all stored call logs, newest first by the date column. That column is text, so the
     * ordering is lexical on its stored form.
     */
    public ArrayList<CallLogsModel> getAllCallLogs() {
        Log.d(TAG, "getAllCallLogs");
        ArrayList<CallLogsModel> callLogsModels = new ArrayList<CallLogsModel>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The column order fixes the indexes used below: 0 number, 1 contactName, 2 duration, 3
        // date, 4 calltype.
        String[] columns = {
                "number",
                "contactName",
                "duration",
                "date",
                "calltype"
        };

        Cursor cursor = db.query("calllog", columns, null, null, null, null, "date" + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CallLogsModel callLogsModel = new CallLogsModel();
                callLogsModel.setContactNumber(cursor.getString(0));
                callLogsModel.setContactName(cursor.getString(1));
                callLogsModel.setCallDuration(cursor.getString(2));
                callLogsModel.setDate(cursor.getString(3));
                // The same date string fills both the date and time fields of the model.
                callLogsModel.setTime(cursor.getString(3));
                // calltype is declared as an integer, but it is read back with getString and
                // handed to the model as text.
                callLogsModel.setCallType(cursor.getString(4));
                callLogsModels.add(callLogsModel);
                Log.d(TAG,callLogsModel.getContactNumber());
            }
            cursor.close();
        }

        db.close();
        return callLogsModels;
    }

    /**
     * Same mapping as getAllCallLogs, limited to rows whose number equals contactNumber exactly.
     * isAscending picks "date ASC" or "date DESC", for example false gives newest first.
     */
    public ArrayList<CallLogsModel> getCallLogs(String contactNumber, boolean isAscending) {
        Log.d(TAG,"getCallLogs For Number "+contactNumber);
        String sortOrder;
        ArrayList<CallLogsModel> callLogsModels = new ArrayList<CallLogsModel>();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {
                "number",
                "contactName",
                "duration",
                "date",
                "calltype"
        };

        if (isAscending) {
            sortOrder = " ASC";
        } else {
            sortOrder = " DESC";
        }

        Cursor cursor = db.query("calllog", columns, "number" + "=?", new String[]{contactNumber}, null, null, "date" + sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CallLogsModel callLogsModel = new CallLogsModel();
                callLogsModel.setContactNumber(cursor.getString(0));
                callLogsModel.setContactName(cursor.getString(1));
                callLogsModel.setCallDuration(cursor.getString(2));
                callLogsModel.setDate(cursor.getString(3));
                callLogsModel.setTime(cursor.getString(3));
                callLogsModel.setCallType(cursor.getString(4));
                callLogsModels.add(callLogsModel);
                Log.d(TAG,callLogsModel.getCallDuration());
            }
            cursor.close();
        }

        db.close();
        return callLogsModels;
    }

    /**
     * Generic insert into any table with caller-built values; the printed row id is -1 when SQLite
     * rejects the insert.
     */
    public void insertRecord(String tableName, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        long row_id = db.insert(tableName, null, values);
        db.close();
        System.out.println("Record inserted.... row id :: " + row_id);
    }

    /**
     * Scans every hidelist number in table order and returns the first one that
     * PhoneNumberUtils.compare treats as the same number as the argument, in its stored form. It
     * returns null when none match, and uses compare rather than SQL equality so that differently
     * formatted numbers can still match.
     */
    public String isItHiddenContact(String contactNumber) {
        String dbContactNumber = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("hidelist", new String[]{"number"}, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (PhoneNumberUtils.compare(contactNumber, cursor.getString(0))) {
                    dbContactNumber = cursor.getString(0);
                    break;
                }
            }

            cursor.close();
        }

        db.close();
        return dbContactNumber;
    }

    public String getContactNameFromContactNumber(String contactNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        String contactName = null;
        // Unlike isItHiddenContact, this matches the number text exactly, so a differently
        // formatted number returns null.
        Cursor cursor = db.query("hidelist", new String[]{"name"}, "number" + "=?", new String[]{contactNumber}, null, null, null);
        if (cursor != null) {
            // Only the first matching row is used when several hidelist entries share the number.
            if (cursor.moveToNext()) {
                contactName = cursor.getString(0);
            }

            cursor.close();
        }

        if (contactName == null)
            Log.d(TAG, "ContactName is null");
        else
            Log.d(TAG, "ContactName " + contactName);
        db.close();
        return contactName;
    }

    /**
     * Passing a null where clause deletes every calllog row; the count is only logged.
     */
    public void deleteAllCallLogs() {
        SQLiteDatabase db = this.getWritableDatabase();
        int count = db.delete("calllog", null, null);
        Log.d(TAG,"CallLogs Deleted Rows "+count);
        db.close();
    }

    public void deleteCallLogs(String contactNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes only rows whose stored number equals contactNumber exactly; differently
        // formatted copies of the same number are left in place.
        int count = db.delete("calllog", "number"+"=?", new String[]{contactNumber});
        Log.d(TAG,"CallLogs Deleted Rows "+count);
        db.close();
    }
}
