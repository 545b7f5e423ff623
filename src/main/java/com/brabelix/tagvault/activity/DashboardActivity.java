/*
 * Landing screen that routes to the contacts, media-and-files and app-locker sections, and
 * prepares the app's storage layout. onCreate registers a storage PermissionHelper whose callback
 * creates the hidden directory tree. It then wires the three section tiles, may show a one-day
 * subscription reminder and starts background services. Each helper is kept in mPermissionHelpers,
 * and onRequestPermissionsResult forwards every system permission result to all of them, so a
 * helper must be added to that list for its callback to be reached. The media tile goes through a
 * fresh storage helper before opening MainActivity; the other tiles open their screen directly.
 */
package com.brabelix.tagvault.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabelix.tagvault.Appodeal.AppoDealManager;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.applocker.AppLockerActivity;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DashboardActivity.class.getSimpleName();

    private Button btnMainShowAD;

    private LinearLayout llDashboardContact;
    private LinearLayout llDashboardMediaAndFiles;
    private LinearLayout llDashboardAppLocker;

    /**
     * Intent extra that MainActivity reads to pick its section: 0 opens contacts and 1 opens media
     * and files. When the extra is absent, MainActivity falls back to contacts.
     */
    public static final String SELECTED_SECTION_INDEX = "selectedSectionIndex";

    private RelativeLayout rlDashboardMain;
    /**
     * Holds every helper this activity creates, including one per media-tile tap. Entries are only
     * ever added here, so each stored helper also receives all later results.
     */
    protected List<PermissionHelper> mPermissionHelpers = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each stored helper receives the result unchanged; super is not called here.
        for (PermissionHelper helper : mPermissionHelpers) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The callback runs the three folder steps in order: the marker file and hidden parent
        // subdirectories, then the four media root directories, then the one-time default folders.
        PermissionHelper permissionHelper =
                PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, this, new PermissionHelper.PermissionAffirmativeCallback() {
                    @Override
                    public void onPermissionConfirmed() {

                        Log.d(TAG, "Creating default folders");
                        createHiddenParentDirectory();
                        createHiddenDirectory();
                        createHiddenFolder();
                    }
                });

        // Adding the helper to the list is what lets onRequestPermissionsResult reach it.
        mPermissionHelpers.add(permissionHelper);

        getWidgetReferences();
        bindEventHandler();

        // The reminder depends only on preferences and daysLeft from BaseActivity, so it can run
        // once the views are bound.
        showSubscriptionOverAlert();
        initialSetup();
    }

    @Override
    protected void onStart() {
        // The full-screen ad is requested on every start, including returns from MainActivity or
        // AppLockerActivity, not only on first launch.
        AppoDealManager.showFullScreenAd(this);
        super.onStart();
    }

    private void initialSetup() {
        MainUtility.startAppLockerService(this);

        // The call log service is only needed once contacts have been hidden
        DatabaseHandler dbHandler = new DatabaseHandler(this);
        // Example: with zero hidden contacts the call log service is not started; once one contact
        // is hidden, it starts the next time the dashboard is created.
        if (dbHandler.getSecretContacts().size() > 0) {
            MainUtility.startCallLogService(this);
        }
        // Closes the handler right after the single count query, so the database is not left open.
        dbHandler.close();
    }

    private void createHiddenParentDirectory() {
        // The parent directories are made first because createNewFile throws IOException when its
        // directory is missing. If the file already exists, createNewFile just returns false.
        File newfile = new File(MainUtility.getExternalStoragePath() + "/Android/SystemData/", ".nomedia");
        try {
            newfile.getParentFile().mkdirs();
            newfile.createNewFile();
        } catch (IOException e) {
            // A failure is only printed, and the subdirectory creation below still runs.
            e.printStackTrace();
        }

        // Twelve subdirectories go under HIDDEN_PARENT_DIRECTORY, and createNewDirectory does not
        // care whether each one already exists.
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".en");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".hi");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ko");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ru");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ja");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".nl");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".ms");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".it");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".es");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".zh");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".pt");
        createNewDirectory(MediaConstants.HIDDEN_PARENT_DIRECTORY + ".id");
    }

    private void createHiddenDirectory() {
        // Root directories for the four media kinds; the default folders in createHiddenFolder are
        // created inside these paths.
        createNewDirectory(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH);
        createNewDirectory(MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH);
        createNewDirectory(MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH);
        createNewDirectory(MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH);
    }

    private void createHiddenFolder() {

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Default folders are created only on the first run
        if (appPrefs.getBoolean("isToCreateDefaultFolder", true)) {
            // Each name is appended straight onto the parent path constant, so that constant must
            // end with a separator for the folder to land inside it.
            createNewDirectory(MediaConstants.HIDDEN_IMAGE_PARENT_DIRECTORY_PATH + "Hidden Images");
            createNewDirectory(MediaConstants.HIDDEN_AUDIO_PARENT_DIRECTORY_PATH + "Hidden Audios");
            createNewDirectory(MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH + "Hidden Videos");
            createNewDirectory(MediaConstants.HIDDEN_FILE_PARENT_DIRECTORY_PATH + "Hidden Files");


            // The flag is cleared whatever mkdirs returned, so later starts skip this block. A
            // missing key reads as true, so a fresh install or cleared preferences creates the
            // folders again.
            appPrefs.edit().putBoolean("isToCreateDefaultFolder", false).apply();
        }
    }

    private void createNewDirectory(String filePath) {

        File file = new File(filePath);
        // mkdirs also creates missing parents, and it returns false without an exception when the
        // directory already exists; the result is not checked.
        file.mkdirs();
    }

    private void getWidgetReferences() {
        // These lookups only work after setContentView, which onCreate calls before this method.
        rlDashboardMain = (RelativeLayout) findViewById(R.id.rlDashboardMain);

        llDashboardContact = (LinearLayout) findViewById(R.id.llDashboardContact);
        llDashboardMediaAndFiles = (LinearLayout) findViewById(R.id.llDashboardMediaAndFiles);
        llDashboardAppLocker = (LinearLayout) findViewById(R.id.llDashboardAppLocker);
    }

    /**
     * All three tiles share this activity's onClick, which branches on the view id.
     */
    private void bindEventHandler() {
        llDashboardContact.setOnClickListener(this);
        llDashboardMediaAndFiles.setOnClickListener(this);
        llDashboardAppLocker.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The media section needs storage permission before it can be opened
        if (v.getId() == R.id.llDashboardMediaAndFiles) {
            // A new helper is created and stored on every tap, and MainActivity is opened with
            // index 1 only from its callback.
            PermissionHelper permissionHelper =
                    PermissionHelper.permissionHelper(PermissionHelper.PermissionType.STORAGE, this, new PermissionHelper.PermissionAffirmativeCallback() {
                        @Override
                        public void onPermissionConfirmed() {
                            Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
                            intent.putExtra(SELECTED_SECTION_INDEX, 1);
                            startActivity(intent);
                        }
                    });
            mPermissionHelpers.add(permissionHelper);
            // Returning here stops the generic intent below from also opening MainActivity without
            // the permission.
            return;
        }
        // Starts as MainActivity with no extra, which MainActivity reads as the contacts section.
        Intent intent = new Intent(this, MainActivity.class);
        switch (v.getId()) {
            case R.id.llDashboardContact:
                intent.putExtra(SELECTED_SECTION_INDEX, 0);
                break;
            case R.id.llDashboardMediaAndFiles:
                intent.putExtra(SELECTED_SECTION_INDEX, 1);
                break;
            case R.id.llDashboardAppLocker:
                // Replaces the MainActivity intent entirely, so no section index is passed.
                intent = new Intent(this, AppLockerActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * BaseActivity hooks; the dashboard does nothing in its result, start or resume callbacks.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {

    }

    /**
     * Shows the dialog only when the reminder preference is true (a missing key counts as true)
     * and daysLeft from BaseActivity equals 1.
     */
    public void showSubscriptionOverAlert() {

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (appPrefs.getBoolean("IsToShowReminder", true)
                && daysLeft == 1) {

            final Dialog d = new Dialog(this);
            d.setContentView(R.layout.remindar_alert);
            ((TextView) d.findViewById(R.id.tvAlertMsg)).setText(R.string.your_subscription_will_be_ended_tomorrow);

            final CheckBox chkIsShow = (CheckBox) d.findViewById(R.id.chkIsShow);
            Button btnOk = (Button) d.findViewById(R.id.btnOk);

            // Back or an outside tap cannot close the dialog, so the OK button is the path that
            // writes the preference.
            d.setCancelable(false);
            d.setTitle("Alert");

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the inverse of the checkbox. Ticked writes false and stops future
                    // reminders; unticked writes true, so the dialog shows again the next time
                    // daysLeft is 1.
                    PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this).edit().putBoolean("IsToShowReminder", !chkIsShow.isChecked()).apply();
                    d.dismiss();
                }
            });

            d.show();
        }

    }
}
