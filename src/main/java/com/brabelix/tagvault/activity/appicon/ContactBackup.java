/*
 * Backs up every contact that has a phone number into one vCard file under a
 * ContactSmsBackup/Contact folder, and restores by letting the user pick a file there and opening
 * it with an app that views text/x-vcard. A backup tap runs on a worker thread: it posts the
 * progress dialog to the UI thread, exports contact by contact while posting progress, then sets
 * 100 and dismisses the dialog. The progDialog field and the counter i are shared between that
 * worker and the UI runnables. A hint is shown on the first resume only, and a toolbar long press
 * moves on to another activity.
 */
package com.brabelix.tagvault.activity.appicon;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.filechooser.FileChooserDialog;
import com.brabelix.tagvault.utility.MainUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;

public class ContactBackup extends AppCompatActivity implements View.OnClickListener {
    boolean isActive;
    /**
     * i is a field rather than a loop local so the progress runnables in exportContact can read
     * it; they read it when they run, which may be after the loop has moved on.
     */
    int i, mLastProgress;
    private Toolbar toolbarAppIconContactBackup;
    private LinearLayout llBackup, llHintWindow, llHintWindowWithArrow,llRestore;
    /**
     * Replaced by each prepareProgressDialog call; the worker's final runnable dismisses whichever
     * dialog the field holds at that moment.
     */
    private ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_backup);
        getWidgetReferences();
        bindEventHandler();
        setupActionbar();
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarAppIconContactBackup);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.mipmap.ic_launcher_contact_backup));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void getWidgetReferences() {
        toolbarAppIconContactBackup = (Toolbar) findViewById(R.id.toolbarAppIconContactBackup);
        llBackup = (LinearLayout) findViewById(R.id.llBackup);
        llRestore = (LinearLayout) findViewById(R.id.llRestore);
        llHintWindow = (LinearLayout) findViewById(R.id.popMessage);
        llHintWindowWithArrow = (LinearLayout) findViewById(R.id.popMessageWithArrow);
    }

    private void bindEventHandler() {
        llBackup.setOnClickListener(this);
        llRestore.setOnClickListener(this);
        toolbarAppIconContactBackup.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startNewActivity();
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        // Set state variable to false
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set state variable to true
        isActive = true;

        // Show the hint windows once, after a short delay
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isShowHint", true)) {
            // The delay runs on its own thread so onResume is not blocked. The flag is written
            // false at once, before the hint appears, and FlashLight reads the same isShowHint
            // key, so only the first of the two screens to resume shows its hint.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llHintWindow.setVisibility(View.VISIBLE);
                            llHintWindowWithArrow.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
            // SET false for further.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isShowHint", false).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Raised here and lowered in onStop, so stateCounter stays above zero while any screen
        // that does this is between onStart and onStop.
        AppController.stateCounter++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.stateCounter--;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llBackup) {
            // The folder is made before the worker starts so the export's FileOutputStream can
            // create its file inside it.
            File f = new File(MainUtility.getExternalStoragePath() + "/ContactSmsBackup/Contact");
            if (!f.exists()) {
                f.mkdirs();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread queues runnables in order, so the dialog exists before any
                    // progress update that exportContact posts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareProgressDialog("Backup");
                            progDialog.setProgress(0);
                        }
                    });
                    exportContact(MainUtility.getExternalStoragePath() + "/ContactSmsBackup/Contact");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progDialog.setProgress(100);
                                if (progDialog != null && progDialog.isShowing()) {
                                    progDialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        } else if(v.getId() == R.id.llRestore){
            File f = new File(MainUtility.getExternalStoragePath() + "/ContactSmsBackup/Contact");
            if (!f.exists()) {
                f.mkdirs();
            }
            // The chosen file goes to onFileSelectedListener; no contact is written back from this
            // class.
            FileChooserDialog dialog = new FileChooserDialog(this);
            dialog.addListener(this.onFileSelectedListener);
            dialog.loadFolder(Environment.getExternalStorageDirectory()+"/ContactSmsBackup/Contact");
            dialog.show();
        }
    }

    /**
     * Each call builds and shows a new horizontal dialog that can't be cancelled; progress values
     * are percents on the dialog's default 0 to 100 scale.
     */
    public void prepareProgressDialog(String Label) {
        progDialog = new ProgressDialog(this);
        progDialog.setTitle(Label);
        progDialog.setMessage("please wait...");
        progDialog.setIndeterminate(false);
        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progDialog.setCancelable(false);
        progDialog.show();
    }

    @SuppressWarnings({"deprecation", "resource"})
    public void exportContact(String path) {
        // The current time in milliseconds gives each backup run its own file, and every contact
        // of that run is appended to it.
        String vfile = path + "/Contacts_" + System.currentTimeMillis() + ".vcf";
        // Phone rows are queried, so the loop runs once per phone number, not once per contact;
        // a contact's vCard is written only for the first of its numbers.
        final Cursor c1 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        // Lookup keys already written, so a contact with several phone numbers appears in the file
        // once.
        final HashSet<String> exportedLookupKeys = new HashSet<>();
        String lookup_key = "";
        // With a null cursor or no rows, nothing is written and no file is created.
        if (c1 != null && c1.getCount() > 0) {
            c1.moveToFirst();
            final int count = c1.getCount();
            for (i = 0; i < c1.getCount(); i++) {
                lookup_key = c1.getString(c1.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookup_key);
                try {
                    AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                    FileInputStream fis = fd.createInputStream();
                    // The buffer is sized from the declared length and filled by a single read
                    // call.
                    byte[] buf = new byte[(int) fd.getDeclaredLength()];
                    fis.read(buf);
                    fis.close();
                    String vCardbuf = new String(buf);
                    // add returns false for a key seen before, so a repeated row is read but not
                    // written. Example: a contact with two numbers yields two rows, and only the
                    // first appends its vCard.
                    if (exportedLookupKeys.add(lookup_key)) {
                        // Append mode puts each contact's vCard after those written before it.
                        FileOutputStream mFileOutputStream = new FileOutputStream(vfile, true);
                        mFileOutputStream.write(vCardbuf.getBytes());
                        mFileOutputStream.close();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Integer percent of rows done. Example: count 4 and i read as 1 gives
                            // 100 / 4 = 25; since i is read when this runs, a later row's value
                            // may be shown.
                            int progress = (i * 100) / count;
                            progDialog.setProgress(progress);
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Log.d("TAG", "Contact " + (i) + "VcF String is");
                c1.moveToNext();
            }
        } else {
            Log.d("TAG", "No Contacts in Your Phone");
        }
        if (c1 != null) {
            c1.close();
        }
    }

    private void startNewActivity() {
        try {
            // Starts the class that MainUtility.getLockActivityToLaunch names, or the dashboard if
            // that class can't be loaded; either way this screen then finishes.
            startActivity(new Intent(this, Class.forName(MainUtility.getLockActivityToLaunch(this, 0))));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }

    /**
     * The single-file overload opens the file through an ACTION_VIEW intent typed text/x-vcard;
     * the folder-and-name overload only reports the name in a toast.
     */
    private FileChooserDialog.OnFileSelectedListener onFileSelectedListener = new FileChooserDialog.OnFileSelectedListener() {
        @Override
        public void onFileSelected(Dialog source, File file) {
            source.dismiss();
            Toast toast = Toast.makeText(ContactBackup.this, "File selected: " + file.getAbsolutePath(), Toast.LENGTH_LONG);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "text/x-vcard");
            startActivity(intent);
            toast.show();
        }

        @Override
        public void onFileSelected(Dialog source, File folder, String name) {
            source.dismiss();
            Toast toast = Toast.makeText(ContactBackup.this, "File created: " + folder.getName() + "/" + name, Toast.LENGTH_LONG);
            toast.show();
        }
    };
}
