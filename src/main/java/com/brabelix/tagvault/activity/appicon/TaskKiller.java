/*
 * Lists the running app processes, minus a fixed set of reserved package names, and lets the user
 * kill the selected ones with one button. onCreate builds the reserved list, grabs the
 * ActivityManager and fills the shared list field through loadTasks, then hands that same list
 * object to the AppsAdapter. Each click kills the chosen entries, reports a count in a toast, then
 * clears and refills the list and notifies the adapter. A long press on the toolbar leaves for
 * another screen, and the first resume ever shows a one-time hint overlay.
 */
package com.brabelix.tagvault.activity.appicon;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.app.AppController;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;
import java.util.List;

public class TaskKiller extends AppCompatActivity implements OnClickListener {

	private Button btnKillApplication;
	private ListView lvList;
	private ActivityManager am;
	/**
	 * Package names never shown by loadTasks and skipped again by onClick; built by reservedTask,
	 * which must run before loadTasks reads it.
	 */
	private ArrayList<String> reservedPackages;
	/**
	 * Shared with the adapter: onClick clears and refills this exact object rather than replacing
	 * it, so the adapter keeps seeing the current data.
	 */
	private ArrayList<ApplicationModel> list;
	private AppsAdapter runninAppsAdapter;
	private Context myContext;
	private LinearLayout llHintWindow, llHintWindowWithArrow;
	private Toolbar toolbarAppIconTaskKiller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_killer);
		
		if(getSupportActionBar() != null){
			getSupportActionBar().hide();
		}
		btnKillApplication = (Button) findViewById(R.id.btnKillApps);		
		llHintWindow = (LinearLayout) findViewById(R.id.popMessage);
		llHintWindowWithArrow = (LinearLayout) findViewById(R.id.popMessageWithArrow);
		lvList = (ListView) findViewById(android.R.id.list);

		btnKillApplication.setOnClickListener(this);
		// Order matters here: reservedPackages, am and list must all exist before loadTasks runs,
		// or it hits null fields.
		reservedTask();
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		list = new ArrayList<ApplicationModel>();
		myContext = this;
		
		loadTasks();

		runninAppsAdapter = new AppsAdapter(myContext, list, reservedPackages);
		lvList.setAdapter(runninAppsAdapter);
		toolbarAppIconTaskKiller = (Toolbar) findViewById(R.id.toolbarAppIconTaskKiller);
		// Returning false leaves the long click unconsumed, but startNewActivity has already
		// finished this screen.
		toolbarAppIconTaskKiller.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startNewActivity();
				return false;
			}
		});		
		setupActionbar();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the decrement in onStop, so the shared AppController counter rises and falls
		// once per start/stop cycle of this screen.
		AppController.stateCounter++;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppController.stateCounter--;
	}
	
	private void setupActionbar() {
		setSupportActionBar(toolbarAppIconTaskKiller);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {	
			actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.mipmap.ic_launcher_task_killer));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	// filtering reserved process
	public void reservedTask() {
		reservedPackages = new ArrayList<String>(); 
		reservedPackages.add("system"); 
		reservedPackages.add("com.android.launcher2"); 
		reservedPackages.add("com.android.launcher");
		reservedPackages.add("com.android.nfc");
		reservedPackages.add("com.android.systemui");
		reservedPackages.add("com.android.defcontainer");
		reservedPackages.add("com.google.android.inputmethod.latin");
		reservedPackages.add("com.google.android.partnersetup");
		reservedPackages.add("com.android.voicedialer"); 
		reservedPackages.add("com.android.inputmethod.latin"); 
		reservedPackages.add("com.android.phone"); 
		reservedPackages.add("com.android.wallpaper"); 
		reservedPackages.add("com.android.keychain"); 
		reservedPackages.add("com.google.android.gsf.login"); 
		reservedPackages.add("com.google.process.gapps"); 
		reservedPackages.add("android.process.acore"); 
		reservedPackages.add("android.process.media");
		reservedPackages.add("com.google.android.gms");
	}
	// loading task
	private void loadTasks() { 
		try {
			// A SecurityException from the query lands in the outer catch and leaves the list
			// empty; a single bad process only skips that entry.
			List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses(); 
			int numOfTasks = tasks.size(); 			
			for (int i = 0; i < numOfTasks; i++) { 
			    RunningAppProcessInfo task = tasks.get(i); 		    
			    PackageInfo myPInfo;
				try {
					// The process name is used as a package name, so processes named differently,
					// such as ones with a ':' suffix, throw NameNotFoundException and are left
					// out.
					myPInfo = getPackageManager().getPackageInfo(task.processName, 0);
					String lable = myPInfo.applicationInfo.loadLabel(getPackageManager()).toString();
					String packageName = myPInfo.packageName;
					Drawable icon = myPInfo.applicationInfo.loadIcon((getPackageManager()));		
					if(!reservedPackages.contains(packageName)){						
						list.add(new ApplicationModel(packageName, lable, true, icon, task));						
						System.out.println("Package name:::"+packageName);
					}  
				    
				} catch (NameNotFoundException ne) {
					ne.printStackTrace();
				}
			}
		} catch (SecurityException se) {
			se.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {		
		int processCount = 0;
		int i;
		for (i = 0; i < list.size(); i++) {
			// First pass kills selected entries other than this app itself. The reserved check
			// repeats the filter from loadTasks, and processCount counts only kills actually
			// issued.
			if (!list.get(i).getPackageName().equalsIgnoreCase(getPackageName())) {
				if (!reservedPackages.contains(list.get(i).getPackageName())) {
					if (list.get(i).isSelected()) {
						MainUtility.killApplicationAndShowHome(am, list.get(i).getProcess());
						processCount++;
					}
				}
			}
		}
		Toast.makeText(getBaseContext(),
				"Total " + processCount + " process killed and free " + MainUtility.getAvaliableMemory(am) + " Mbs.",
				Toast.LENGTH_LONG).show();
		
		// Second pass: if this app's own entry was selected, the screen closes, after the other
		// processes have been killed and the toast has been queued.
		for (i = 0; i < list.size(); i++) {
			if (list.get(i).getPackageName().equalsIgnoreCase(getPackageName())) {
				if (!reservedPackages.contains(list.get(i).getPackageName())) {
					if (list.get(i).isSelected()) {							
						finish();
					}
				}
			}
		}		
		// Rebuilds from a fresh process query, so killed processes that are gone drop out of the
		// view.
		list.clear();
		loadTasks();
		runninAppsAdapter.notifyDataSetChanged();	
	}

	private void startNewActivity(){
		try {
			// The class name comes from MainUtility; if no such class exists, the Dashboard opens
			// instead. Either way this screen finishes afterwards.
			startActivity(new Intent(this, Class.forName(MainUtility.getLockActivityToLaunch(this, 0))));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			startActivity(new Intent(TaskKiller.this, DashboardActivity.class));
		}
		finish();
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// Defaults to true, so the hint shows on the first resume; the flag is written false right
		// away, so later resumes skip it.
		boolean isHint = PreferenceManager.getDefaultSharedPreferences(TaskKiller.this).getBoolean("isShowHint", true);
		if(isHint){
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					try {
						// The one-second delay runs off the UI thread; the visibility change must
						// be posted back with runOnUiThread because views can only be touched on
						// the main thread.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					TaskKiller.this.runOnUiThread(new Runnable() {
						public void run() {
							llHintWindow.setVisibility(View.VISIBLE);
							llHintWindowWithArrow.setVisibility(View.VISIBLE);
						}
					});
				};
			});
			thread.start();
		
			PreferenceManager.getDefaultSharedPreferences(TaskKiller.this).edit().putBoolean("isShowHint", false).commit();
		}
	}
}
