/*
 * Shows the call logs stored in the app's own database for one contact, whose name and number
 * arrive as intent extras, grouped under one header row per day. Deleting goes through a
 * confirmation dialog that posts what code 2 to the handler. The handler then shows a progress
 * dialog and starts a background thread that deletes by number and posts code 0. Code 0 dismisses
 * the progress, shows a toast and closes the screen.
 */
package com.brabelix.tagvault.activity.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.adapter.contacts.CollLogsDetailsAdapter;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.contacts.CallLogsModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TreeSet;

public class CallLogDetailsActivity  extends BaseActivity{

	private Toolbar toolbarCallLogDetails;
	private RecyclerView recyclerViewSecretCallLogDetails;
	private String contactName;
	private String contactNumber;
	ProgressDialog progressDialog;
	private ArrayList<CallLogsModel> callLogsModels;
	private CollLogsDetailsAdapter callLogsDetailsAdapter;

	/**
	 * Created during field initialisation on the main thread, so both the dialog's code 2 and the
	 * worker thread's code 0 are handled on the UI thread, where dialogs and finish() are allowed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				MainUtility.showToast(MainActivity.getInstance(), getString(R.string.call_logs_deleted_successfully));
				finish();
			} else if (msg.what == 2) {
				progressDialog = ProgressDialog.show(MainActivity.getInstance(), "", getString(R.string.deleting_call_logs));
				deleteAllCallLogsFromDatabase();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_log_details);
		getWidgetReferences();
		// The contact number is the key for both loading and deleting logs, so every database call
		// here depends on this extra.
		contactName = getIntent().getStringExtra("contactName");
		contactNumber = getIntent().getStringExtra("contactNumber");
		setToolbarTitleSubtitle();
		setupActionbar();
		initializeRecyclerView();
		setCallLogDetailsAdapter();
	}

	private void setToolbarTitleSubtitle() {
		toolbarCallLogDetails.setTitle(contactName);
		toolbarCallLogDetails.setSubtitle(contactNumber);
	}

	private void getWidgetReferences() {
		toolbarCallLogDetails = (Toolbar) findViewById(R.id.toolbarCallLogDetails);
		recyclerViewSecretCallLogDetails = (RecyclerView) findViewById(R.id.recyclerViewSecretCallLogDetails);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.secret_call_logs_menu, menu);
		MenuItem menuDeleteCalllogs = menu.findItem(R.id.menu_delete_call_logs);
		menuDeleteCalllogs.setTitle(getString(R.string.delete_call_logs));
		MenuItem menuHome = menu.findItem(R.id.menu_home);
		menuHome.setIcon(new PrintDrawable.Builder(MainActivity.getInstance()).iconTextRes(R.string.icon_home).iconColorRes(R.color.white).iconSizeRes(R.dimen.ab_icon_size).build());
		return super.onCreateOptionsMenu(menu);
	}

	private void  deleteAllCallLogsFromDatabase(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread so the delete does not block the UI; the handler message
				// is sent only after the handler is closed again.
				DatabaseHandler databaseHandler = new DatabaseHandler(MainActivity.getInstance());
				databaseHandler.deleteCallLogs(contactNumber);
				databaseHandler.close();
				handler.sendEmptyMessage(0);
			}
		}).start();
		
	}

	private void setCallLogDetailsAdapter() {        
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
    	// Logged size counts only real log entries; getSeparatorSet then swaps the field for a
    	// longer list that includes header rows.
    	callLogsModels = databaseHandler.getCallLogs(contactNumber,  false); 
    	Log.d("CallLogDetailsActivity", "Size "+callLogsModels.size());
    	TreeSet<Integer> separatorSet = getSeparatorSet(callLogsModels);
    	// Reads the field after getSeparatorSet reassigned it, so the adapter receives the list
    	// with headers and the separator indices match its positions.
    	this.callLogsDetailsAdapter = new CollLogsDetailsAdapter(this, callLogsModels, separatorSet);        
        this.recyclerViewSecretCallLogDetails.setAdapter(this.callLogsDetailsAdapter);
        databaseHandler.close();
        
	}

	/**
	 * Walks the logs in their given order and inserts a header model, holding only the date,
	 * wherever the formatted day changes. Days are compared as text, so a day that appears in two
	 * separate runs gets two headers. Example: dates A, A, B produce [header A, A1, A2, header B,
	 * B1], and the returned set is {0, 3}. An empty input gives an empty list and set. Each date
	 * must parse as epoch milliseconds, or Long.parseLong throws.
	 */
	private TreeSet<Integer> getSeparatorSet(ArrayList<CallLogsModel> callLogsModels) {
		TreeSet<Integer> separatorSet = new TreeSet<Integer>();
		ArrayList<CallLogsModel> tempCallLogModels = new ArrayList<CallLogsModel>();
		CallLogsModel callLogsModel;
		CallLogsModel tempCallLogModel;
		String tempDate = null;
		for (int i = 0; i < callLogsModels.size(); i++) {
			callLogsModel = callLogsModels.get(i);
			GregorianCalendar gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTimeInMillis(Long.parseLong(callLogsModel.getDate()));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM ''yy");
			String date = simpleDateFormat.format(gregorianCalendar.getTime());
			if (tempDate == null || !tempDate.equals(date)) {
				tempDate = date;
				tempCallLogModel = new CallLogsModel();
				tempCallLogModel.setDate(callLogsModel.getDate());
				tempCallLogModels.add(tempCallLogModel);
				// The header's own index in the new list, taken right after it is added.
				separatorSet.add(tempCallLogModels.size() - 1);
			}
			tempCallLogModels.add(callLogsModel);
		}
		this.callLogsModels = tempCallLogModels;
		return separatorSet;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_home:
            MainUtility.goToHome(this);
			break;
		case R.id.menu_delete_call_logs:
			// The dialog helper receives the handler and code 2, so confirming starts the delete
			// sequence in handleMessage.
			MainUtility.showAlertDialog(this, getString(R.string.clear_call_history), getString(R.string.delete_call_log_message), handler, 2);
			break;
		default:
			break;
		}
		// super runs for every item, including ones already handled above.
		return super.onOptionsItemSelected(item);
	}
	
	private void initializeRecyclerView() {
		recyclerViewSecretCallLogDetails.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
		recyclerViewSecretCallLogDetails.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
		recyclerViewSecretCallLogDetails.setLayoutManager(mLayoutManager);
	}

	private void setupActionbar() {
		setSupportActionBar(toolbarCallLogDetails);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {	
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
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
