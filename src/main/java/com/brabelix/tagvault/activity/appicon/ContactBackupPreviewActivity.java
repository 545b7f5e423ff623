/*
 * Shows the activity_contact_backup_preview layout under a toolbar that carries ContactBackup's up
 * icon, with none of its backup, restore or hint code. A long press on the toolbar only closes
 * this screen, whereas ContactBackup moves on to another activity.
 */
package com.brabelix.tagvault.activity.appicon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;

public class ContactBackupPreviewActivity extends BaseActivity {

    private Toolbar toolbarAppIconContactBackup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup_preview);
        toolbarAppIconContactBackup = (Toolbar) findViewById(R.id.toolbarAppIconContactBackup);
        toolbarAppIconContactBackup.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finish();
                return false;
            }
        });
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

    /**
     * This screen does no work in BaseActivity's start, resume and result hooks.
     */
    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {

    }
}
