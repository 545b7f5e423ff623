/*
 * Lists the call logs stored in the app database, shows a placeholder text when there are none,
 * and lets the user clear them all or open one entry's details. initializeValues reloads the list
 * and rebuilds the adapter on view creation, on resume, when the page becomes visible and after
 * deletion. Clearing starts from the menu: a confirmation dialog is given the handler and code 2,
 * and the handler's case 2 shows a progress dialog and starts deletion on a worker thread. That
 * thread posts code 0, so the handler closes the dialog, shows a toast and reloads the list. The
 * static instance is reset both by newInstance and in onCreateView.
 */
package com.brabelix.tagvault.fragment.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.contacts.CallLogDetailsActivity;
import com.brabelix.tagvault.adapter.contacts.CallLogsAdapter;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.contacts.CallLogsModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;

/**
 * Class to show secret call logs.
 * Activity used:- MainActivity
 */
public class SecretCallLogsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    /**
     * Static reference returned by getInstance; both newInstance and onCreateView overwrite it, so
     * it tracks the most recently created or inflated fragment.
     */
    private static SecretCallLogsFragment instance;
    private RecyclerView recyclerViewSecretCallLogs;
    private TextView tvCallLogsNoCallLogs;
    private MenuItem deleteCallLogMenuItem;
    ProgressDialog progressDialog;
    /**
     * Rows shown by the current adapter; onItemClick indexes into it, so it is replaced together
     * with the adapter to keep positions aligned.
     */
    private ArrayList<CallLogsModel> callLogsModels;

    public static SecretCallLogsFragment getInstance() {
        return instance;
    }

    public static SecretCallLogsFragment newInstance() {
        instance = new SecretCallLogsFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_secret_call_logs, null);
        instance = this;
        getWidgetReferences();
        setHasOptionsMenu(true);
        initializeRecyclerView();
        // Loads the list here, and onResume loads it again, so the database is read twice when the
        // fragment first appears.
        initializeValues();
        return view;
    }

    private void initializeValues() {
        // Opens a database handler for each reload and closes it at the end, after the list has
        // been read into memory.
        DatabaseHandler db = new DatabaseHandler(MainActivity.getInstance());
        callLogsModels = db.getAllCallLogs();
        CallLogsAdapter callLogsAdapter = new CallLogsAdapter(MainActivity.getInstance(), callLogsModels);
        callLogsAdapter.setOnItemClickListener(this);
        recyclerViewSecretCallLogs.setAdapter(callLogsAdapter);
        // An empty result hides the list and shows the no-call-logs text; any non-empty result
        // does the reverse.
        if (callLogsModels.size() > 0) {
            recyclerViewSecretCallLogs.setVisibility(View.VISIBLE);
            tvCallLogsNoCallLogs.setVisibility(View.GONE);
        } else {
            recyclerViewSecretCallLogs.setVisibility(View.GONE);
            tvCallLogsNoCallLogs.setVisibility(View.VISIBLE);
        }
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeValues();
    }

    /**
     * to initialize the widget
     */
    private void getWidgetReferences() {
        recyclerViewSecretCallLogs = (RecyclerView) view.findViewById(R.id.recyclerViewSecretCallLogs);
        tvCallLogsNoCallLogs = (TextView) view.findViewById(R.id.tvCallLogsNoCallLogs);
    }

    /**
     * To initialize recycle view adapter
     */
    private void initializeRecyclerView() {
        // Fixed size lets the RecyclerView skip re-measuring itself when items change; the spacing
        // decoration is added only here, once per inflated view, because every addItemDecoration
        // call adds another gap.
        recyclerViewSecretCallLogs.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        recyclerViewSecretCallLogs.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recyclerViewSecretCallLogs.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by other pages before inflating this page's menu, so only this
        // fragment's actions remain.
        menu.clear();
        inflater.inflate(R.menu.secret_call_logs_menu, menu);
        MenuItem menuHome = menu.findItem(R.id.menu_home);
        deleteCallLogMenuItem = menu.findItem(R.id.menu_delete_call_logs);
        menuHome.setIcon(new PrintDrawable.Builder(MainActivity.getInstance())
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                MainActivity.getInstance().finish();
                break;
            case R.id.menu_delete_call_logs:
                // Only asks for confirmation here; the handler and code 2 go to the dialog, and
                // the handler's case 2 starts the deletion.
                MainUtility.showAlertDialog(MainActivity.getInstance(), getString(R.string.clear_call_history), getString(R.string.delete_call_log_message), handler, 2);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * method to delete all call logs from the database
     */
    private void deleteAllCallLogsFromDatabase() {
        // Deletion runs off the calling thread; the result is posted back as code 0 so the list
        // reload happens on the handler's looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHandler databaseHandler = new DatabaseHandler(MainActivity.getInstance());
                databaseHandler.deleteAllCallLogs();
                databaseHandler.close();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * handler to start the deletion after confirmation and to refresh once it is done
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    MainUtility.showToast(MainActivity.getInstance(), getString(R.string.call_logs_deleted_successfully));
                    initializeValues();
                    break;
                case 2:
                    // Shows the progress dialog before the worker thread starts, so it is already
                    // up when that thread's code 0 message dismisses it.
                    progressDialog = ProgressDialog.show(MainActivity.getInstance(), "", getString(R.string.deleting_call_logs));
                    deleteAllCallLogsFromDatabase();
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and the base Handler does
            // nothing with these messages.
            return false;
        }
    });

    /**
     * to update title accordingly
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Title and data are refreshed only when this page becomes visible. The pager may mark it
        // visible before its view exists; then only the title is set, and onCreateView fills it.
        if (isVisibleToUser) {
            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_call_logs, "");
            if (recyclerViewSecretCallLogs != null) {
                initializeValues();
            }
        }
    }

    /**
     * to handle call logs item click event
     *
     * @param position
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tells the details screen which contact to show, by name and number taken from the row at
        // the clicked position.
        Intent intent = new Intent(MainActivity.getInstance(), CallLogDetailsActivity.class);
        intent.putExtra("contactName", callLogsModels.get(position).getContactName());
        intent.putExtra("contactNumber", callLogsModels.get(position).getContactNumber());
        startActivity(intent);
    }
}
