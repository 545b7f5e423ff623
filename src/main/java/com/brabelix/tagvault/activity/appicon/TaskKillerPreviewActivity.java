/*
 * Shows a static preview of the task killer screen, with the same toolbar and launcher icon as the
 * up indicator. A long press on the toolbar closes it. The BaseActivity hooks are left empty.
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

public class TaskKillerPreviewActivity extends BaseActivity {
	private Toolbar toolbarAppIconTaskKiller;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_killer_preview);
		toolbarAppIconTaskKiller = (Toolbar) findViewById(R.id.toolbarAppIconTaskKiller);
		toolbarAppIconTaskKiller.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				finish();
				// finish() has already run, so returning false only means the long click is not
				// marked as consumed.
				return false;
			}
		});		
		setupActionbar();
	}

	private void setupActionbar() {
		setSupportActionBar(toolbarAppIconTaskKiller);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {	
			actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.mipmap.ic_launcher_task_killer));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	/**
	 * Required by BaseActivity; nothing extra happens on start, resume or activity result here.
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
