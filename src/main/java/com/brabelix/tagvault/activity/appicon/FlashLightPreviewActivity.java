/*
 * Shows the activity_flash_light_preview layout under a toolbar that carries FlashLight's up icon,
 * with no switch, camera or permission code. A long press on the toolbar only closes this screen,
 * whereas FlashLight moves on to another activity.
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

public class FlashLightPreviewActivity extends BaseActivity {

    private Toolbar toolbarAppIconFlashLight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light_preview);
        toolbarAppIconFlashLight = (Toolbar) findViewById(R.id.toolbarAppIconFlashLight);
        toolbarAppIconFlashLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finish();
                return false;
            }
        });
        setupActionbar();
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarAppIconFlashLight);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.mipmap.ic_launcher_flash_light));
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
