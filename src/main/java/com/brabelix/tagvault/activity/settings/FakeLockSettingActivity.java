/*
 * Gives empty bodies to the three BaseActivity hooks, so this screen adds no result, resume or
 * start handling of its own.
 */
package com.brabelix.tagvault.activity.settings;

import android.content.Intent;

import com.brabelix.tagvault.activity.BaseActivity;

public class FakeLockSettingActivity extends BaseActivity {

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStart() {

    }
}
