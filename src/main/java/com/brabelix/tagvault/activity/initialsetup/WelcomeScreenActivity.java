/*
 * Shows the welcome screen, whose start button opens the lock type selection and closes this
 * screen.
 */
package com.brabelix.tagvault.activity.initialsetup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.utility.MainUtility;

public class WelcomeScreenActivity extends BaseActivity {

    private Button btnWelcomeScreenStart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        MainUtility.resizeActivityToFullScreen(this);

        btnWelcomeScreenStart = (Button) findViewById(R.id.btnWelcomeScreenStart);
        btnWelcomeScreenStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeScreenActivity.this, SelectLockTypeActivity.class));
                // Finishing keeps the welcome screen out of the back stack, so Back from lock
                // selection does not return here.
                finish();
            }
        });
    }

    /**
     * Empty lifecycle hooks that BaseActivity requires; this screen needs no result or resume
     * handling.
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
}
