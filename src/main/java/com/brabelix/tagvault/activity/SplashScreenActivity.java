package com.brabelix.tagvault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.brabelix.tagvault.activity.initialsetup.WelcomeScreenActivity;
import com.brabelix.tagvault.utility.MainUtility;

/**
 * Launcher. Opens the welcome screen on a fresh install, otherwise the first enabled vault lock
 * (or the next setup step or the dashboard when no lock is set), and finishes.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isStep1Completed", false)) {
            startActivity(new Intent(this, WelcomeScreenActivity.class));
        } else {
            startNewActivity();
        }
        finish();
    }

    /**
     * Launches the lock activity named by getLockActivityToLaunch, or DashboardActivity if that
     * class is missing.
     */
    private void startNewActivity() {
        try {
            startActivity(new Intent(this, Class.forName(MainUtility.getLockActivityToLaunch(this, 0))));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(this, DashboardActivity.class));
        }
    }
}
