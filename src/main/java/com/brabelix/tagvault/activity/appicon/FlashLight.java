/*
 * Uses the camera flash as a torch, controlled by a switch. Each tap goes through a camera
 * permission helper whose callback opens the camera if needed and then, by the switch's current
 * state, either sets torch mode and starts a preview on the held surface or stops and releases the
 * camera. The SurfaceHolder callbacks keep mHolder current and restart the preview when the
 * surface changes, and onDestroy releases the camera. cam and mHolder are shared by the switch
 * callback and the surface callbacks.
 */
package com.brabelix.tagvault.activity.appicon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rey.material.widget.Switch;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.PermissionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FlashLight extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Null whenever the camera is not held; each path that releases it sets it back to null, so
     * the next switch-on opens it again.
     */
    private Camera cam = null;
    private Switch switchFlashLight;
    private SurfaceHolder mHolder;
    private SurfaceView surfaceView;
    private Toolbar toolbarAppIconFlashLight;
    private LinearLayout llHintWindow, llHintWindowWithArrow,llFlashLightHeader;

    /**
     * Each switch tap adds its helper here so that onRequestPermissionsResult can pass results on
     * to it.
     */
    protected List<PermissionHelper> mPermissionHelpers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tourch);

        // Any default action bar is hidden first; the toolbar set in setupActionbar then serves as
        // the action bar.
        if (getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }
        getWidgetReferences();
        bindEventHandler();

        toolbarAppIconFlashLight = (Toolbar) findViewById(R.id.toolbarAppIconFlashLight);
        toolbarAppIconFlashLight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startNewActivity();
                return false;
            }
        });

        setupActionbar();

        // Get the surface holder

        mHolder = surfaceView.getHolder();

        // Register to intercept the changes

        mHolder.addCallback(this);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarAppIconFlashLight);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.mipmap.ic_launcher_flash_light));
            actionBar.setDisplayHomeAsUpEnabled(true);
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
     * The camera opens only from the switch, so a new surface has nothing to attach yet;
     * surfaceChanged handles a camera that is already open.
     */
    @Override

    public void surfaceCreated(SurfaceHolder holder) {



        // DO NOT DO ANY CAMERA ACTION WHEN CREATED

    }



    /**
     * The latest holder is kept so that turning the torch on later attaches the preview to the
     * current surface. A torch that is on starts its preview again on the new surface.
     */
    @Override

    public void surfaceChanged(SurfaceHolder holder, int format, int width,

                               int height) {



        // Set the hoder

        mHolder = holder;



        // IF CAMERA IS NOT NULL THEN SET PREVIEW

        if (cam != null) {



            // SET THE PREVIEW

            try {

                cam.setPreviewDisplay(mHolder);
                cam.startPreview();



            } catch (IOException e) {

                // If attaching fails, startPreview is skipped and the error is only logged.
                e.printStackTrace();

            }

        }

    }



    /**
     * Only the preview stops here. The camera stays open until the switch turns the torch off or
     * the screen is destroyed.
     */
    @Override

    public void surfaceDestroyed(SurfaceHolder holder) {



        // Camera preview was running so stop it

        if (cam != null) {



            // Stop Preview

            cam.stopPreview();



        }



        // Set holder to null

        mHolder = null;



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen puts the torch out and frees the camera for other apps.
        if (cam != null) {
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    private void getWidgetReferences() {
        switchFlashLight = (Switch) findViewById(R.id.switchFlashLight);
        surfaceView = (SurfaceView) findViewById(R.id.surfView);
        llHintWindow = (LinearLayout) findViewById(R.id.popMessage);
        llHintWindowWithArrow = (LinearLayout) findViewById(R.id.popMessageWithArrow);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same show-once logic as ContactBackup and the same isShowHint key, so the hint appears
        // only on whichever of the two screens resumes first.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isShowHint", true)) {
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
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isShowHint", false).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to every helper created so far, since helpers stay in the list once added.
        for (PermissionHelper permissionHelper : mPermissionHelpers) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void bindEventHandler() {
        switchFlashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tap has already flipped the switch. The permission callback reads
                    // isChecked to choose between on and off.
                    PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.CAMERA, FlashLight.this, new PermissionHelper.PermissionAffirmativeCallback() {
                        @Override
                        public void onPermissionConfirmed() {
                            // Without a flash unit the camera is never opened and the switch is
                            // set back off.
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                                if (cam == null) {
                                    // Opened once and kept across taps until a switch-off or
                                    // onDestroy releases it.
                                    cam = Camera.open();
                                }
                                if (switchFlashLight.isChecked()) {
                                    // Torch mode is put into the parameters, the preview is
                                    // attached to the current surface, and only then are the
                                    // parameters applied and the preview started. If the surface
                                    // is gone, mHolder is null and surfaceChanged attaches the
                                    // preview once a surface returns.
                                    Camera.Parameters p = cam.getParameters();
                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    try {
                                        cam.setPreviewDisplay(mHolder);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    cam.setParameters(p);
                                    cam.startPreview();
                                } else {
                                    // Switching off releases the whole camera, not just the flash
                                    // mode, so the next switch-on opens it anew.
                                    cam.stopPreview();
                                    cam.release();
                                    cam = null;
                                    System.gc();
                                }
                            } else {
                                Toast.makeText(FlashLight.this, "Your device don't have flash light...", Toast.LENGTH_LONG).show();
                                switchFlashLight.setChecked(false);
                            }
                        }
                    });
                    mPermissionHelpers.add(permissionHelper);
                } catch (Exception e) {

                }
            }
        });
    }
    private void startNewActivity() {
        try {
            // Starts the class MainUtility.getLockActivityToLaunch names, or the dashboard if it
            // can't be loaded; this screen then finishes, and its onDestroy releases any open
            // camera.
            startActivity(new Intent(this, Class.forName(MainUtility.getLockActivityToLaunch(this, 0))));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }

}
