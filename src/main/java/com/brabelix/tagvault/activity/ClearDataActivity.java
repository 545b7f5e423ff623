package com.brabelix.tagvault.activity;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.utility.MainUtility;

/**
 * The app's "manage space" screen. Opened from the system settings it first sends the user through
 * the vault locks; the last lock comes back here with the extra isFromManageSpace, and then a
 * dialog offers to clear the app's data.
 */
public class ClearDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no lock set there is no lock chain to pass: the dialog shows at once.
        String lockActivity = MainUtility.startNextLockActivity(this, 0);
        if (!getIntent().hasExtra("isFromManageSpace") && lockActivity != null) {
            try {
                startActivity(new Intent(this, Class.forName(lockActivity)).putExtra("isFromManageSpace", true));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            finish();
        } else if (savedInstanceState == null) {
            showClearDataDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.stateCounter++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppController.stateCounter--;
    }

    /**
     * OK clears all data of the app (the system then stops it); Cancel or Back closes this screen.
     */
    private void showClearDataDialog() {
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.dialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                fragment.dismiss();
                finish();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                finish();
            }
        };
        builder.message(getString(R.string.clear_data_message))
                .title(getString(R.string.app_name))
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel));

        final DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }
}
