/*
 * Shows the entries that SecretAppListLoader returns in a RecyclerView. onCreateView binds the
 * list, reads the locked app list from DatabaseHandler, and starts loader 1 on MainActivity's
 * shared LoaderManager. onLoadFinished then builds a new adapter from the results. Becoming
 * visible only changes the toolbar title. As in AppListFragment, a static instance is kept and
 * MainActivity.getInstance() must already be set.
 */
package com.brabelix.tagvault.fragment.applocker;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.adapter.applocker.SecretAppListRecyclerAdapter;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.loader.SecretAppListLoader;
import com.brabelix.tagvault.model.applocker.AppEntryModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class SecretAppFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AppEntryModel>> {
    private RecyclerView recycleViewSecretAppList;
    private View view;
    private static SecretAppFragment instance;
    private SecretAppListRecyclerAdapter secretAppListRecyclerAdapter;
    private ProgressDialog pd;
    /**
     * Loader id. It differs from the 0 that AppListFragment uses on the same activity
     * LoaderManager, so the two fragments get separate loaders.
     */
    private int SECRET_APP = 1;
    /**
     * Strings from DatabaseHandler.getLockedAppList, reread each time the view is created.
     */
    private ArrayList<String> lockedAppList;

    public SecretAppFragment() {
    }

    public static SecretAppFragment getInstance() {
        return instance;
    }

    public static SecretAppFragment newInstance() {
        instance = new SecretAppFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_secret_app, null);
        if (instance == null) {
            instance = this;
        }

        getWidgetReferences();
        initializeRecyclerView();
        // The handler is opened and closed right after the single read, so no database connection
        // outlives onCreateView.
        DatabaseHandler db = new DatabaseHandler(MainActivity.getInstance());
        lockedAppList = db.getLockedAppList();
        db.close();
        // Loads the locked apps once the list exists; a loader that already has them hands them
        // to the new view at once.
        MainActivity.getInstance().getSupportLoaderManager().initLoader(SECRET_APP, null, this);

        return view;
    }

    private void getWidgetReferences() {
        recycleViewSecretAppList = (RecyclerView) view.findViewById(R.id.recycleViewSecretAppList);
    }

    private void initializeRecyclerView() {
        recycleViewSecretAppList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance());
        recycleViewSecretAppList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewSecretAppList.setLayoutManager(layoutManager);
    }

    /**
     * Only the toolbar title is updated here; onCreateView starts the loader. No progress dialog
     * is started.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_app_list, "");
        }
    }

    @Override
    public Loader<List<AppEntryModel>> onCreateLoader(int id, Bundle args) {
        return new SecretAppListLoader(MainActivity.getInstance());
    }

    @Override
    public void onLoadFinished(Loader<List<AppEntryModel>> loader, List<AppEntryModel> data) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        setAppListData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<AppEntryModel>> loader) {
        // Clears the current adapter's data when the loader's results are dropped.
        secretAppListRecyclerAdapter.setData(null);
    }

    /**
     * Copies the loaded entries into a fresh list for a new adapter, which replaces the previous
     * one on each load. Unlike AppListFragment, it passes an empty separator set and adds no
     * header rows.
     */
    private void setAppListData(List<AppEntryModel> data) {
        ArrayList<AppEntryModel> appEntryModelList = new ArrayList<>();
        TreeSet<Integer> separatorsSet = new TreeSet<>();

        appEntryModelList.addAll(data);

        secretAppListRecyclerAdapter = new SecretAppListRecyclerAdapter(MainActivity.getInstance(), appEntryModelList, separatorsSet);
        recycleViewSecretAppList.setAdapter(secretAppListRecyclerAdapter);
    }

    /**
     * Builds a row from the name and package with no icon, printing both to standard output.
     */
    private AppEntryModel getAppEntryModel(String appName, String packageName) {
        AppEntryModel entryModel = new AppEntryModel();
        entryModel.setAppName(appName);
        entryModel.setPackageName(packageName);
        entryModel.setIcon(null);
        System.out.println("appName :: " + appName);
        System.out.println("packageName :: " + packageName);
        return entryModel;
    }
}
