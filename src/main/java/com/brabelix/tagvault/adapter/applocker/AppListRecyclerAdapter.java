/*
 * Shows installed apps in a RecyclerView with header rows and lets the user lock or unlock each
 * app with a switch, storing the choice in the app-locker table through DatabaseHandler. The
 * constructor loads the locked package names once, and onBindViewHolder checks each switch against
 * that list. Both the row and the switch send a tap to manageCheckState with the state the user
 * asks for. manageCheckState first needs a lock type enabled in default SharedPreferences, and
 * without premium it caps new locks by lockedAppCount.
 */
package com.brabelix.tagvault.adapter.applocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Switch;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.applocker.AppLockerActivity;
import com.brabelix.tagvault.constant.Constants;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.applocker.AppEntryModel;
import com.brabelix.tagvault.utility.MainUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * This Adapter provide data to recycler view of AppLockerActivity.
 *
 * @see <pre>
 * This adapter provide data of model.
 * </pre>
 */
public class AppListRecyclerAdapter extends CustomRecycleViewAdapter {

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the header layout for
     * TYPE_SEPARATOR and the app row layout for any other value.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private Activity activity;
    private ArrayList<AppEntryModel> appEntryModelList;
    /**
     * Adapter positions that are header rows. The entry at such a position in appEntryModelList
     * supplies the header text through its app name, so both collections share one index space.
     */
    private TreeSet<Integer> separatorsSet;
    /**
     * Package names currently locked, read from the database in the constructor and changed in
     * place as rows are locked or unlocked. lockedAppCount starts at its size and is moved up and
     * down by manageCheckState.
     */
    private ArrayList<String> lockedAppList;
    private int lockedAppCount;

    public AppListRecyclerAdapter(Activity activity, ArrayList<AppEntryModel> appEntryModelList, TreeSet<Integer> separatorsSet) {
        this.activity = activity;
        this.appEntryModelList = appEntryModelList;
        this.separatorsSet = separatorsSet;
        DatabaseHandler db = new DatabaseHandler(activity);
        lockedAppList = db.getLockedAppList();
        lockedAppCount = lockedAppList.size();
        db.close();
    }

    /**
     * Refills the list object given to the constructor instead of replacing it, so a caller
     * holding that reference sees the same contents; null leaves the list empty.
     */
    public void setData(List<AppEntryModel> data) {
        appEntryModelList.clear();
        if (data != null) {
            appEntryModelList.addAll(data);
        }
    }

    /**
     * The new list is used by later binds and lock changes; lockedAppCount keeps its current
     * value.
     */
    public void setLockedAppList(ArrayList<String> lockedAppList) {
        this.lockedAppList = lockedAppList;
    }

    @Override
    public int getItemViewType(int position) {
        return separatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // If reading the size throws, for instance on a null list, the error is printed and the
        // count stays 0, so no rows are shown.
        int size = 0;
        try {
            size = appEntryModelList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_SEPARATOR ? new HeaderHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_app_list_header, parent, false)) : new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder customRecycleViewHolder, final int position) {
        final AppEntryModel currentModel = appEntryModelList.get(position);
        if (getItemViewType(position) == TYPE_SEPARATOR) {
            HeaderHolder myHolder = (HeaderHolder) customRecycleViewHolder;
            myHolder.tvAppListHeader.setText(currentModel.getAppName());
        } else {
            final ItemHolder myHolder = (ItemHolder) customRecycleViewHolder;
            // An entry without an icon falls back to the launcher icon, so a recycled row never
            // keeps the previous app's image.
            if (currentModel.getIcon() == null) {
                myHolder.ivAppListInflaterAppIcon.setImageResource(R.mipmap.ic_launcher);
            } else {
                myHolder.ivAppListInflaterAppIcon.setImageDrawable(currentModel.getIcon());
            }
            myHolder.tvAppListInflaterAppName.setText(currentModel.getAppName());
            myHolder.tvAppListInflaterPackageName.setText(currentModel.getPackageName());
            // The switch shows only whether the package name is in lockedAppList, so any rebind
            // shows the state that list holds.
            myHolder.switchAppListInflaterLockUnlock.setChecked(lockedAppList.contains(currentModel.getPackageName()));
            myHolder.llAppListInflaterMain.setTag(position);

            // The row click leaves the switch alone and asks for the opposite of its current
            // state: a checked row requests an unlock, an unchecked one a lock. The model is found
            // by getAdapterPosition, the holder's current position.
            myHolder.llAppListInflaterMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch switchAppListInflaterLockUnlock = (Switch) v.findViewById(R.id.switchAppListInflaterLockUnlock);
                    manageCheckState(appEntryModelList.get(myHolder.getAdapterPosition()), !switchAppListInflaterLockUnlock.isChecked(), position, switchAppListInflaterLockUnlock);

                }
            });

            myHolder.switchAppListInflaterLockUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here v is the switch itself, and findViewById returns a view whose own id
                    // matches, so this is the same Switch.
                    Switch switchAppListInflaterLockUnlock = (Switch) v.findViewById(R.id.switchAppListInflaterLockUnlock);
                    // A tap has already toggled the switch: put it back, manageCheckState sets it.
                    switchAppListInflaterLockUnlock.setCheckedImmediately(!switchAppListInflaterLockUnlock.isChecked());
                    // After the restore, negating the switch's state gives the state the user
                    // tapped toward, the same request the row click makes.
                    manageCheckState(appEntryModelList.get(myHolder.getAdapterPosition()), !((Switch) v).isChecked(), position, switchAppListInflaterLockUnlock);

                }
            });
        }
    }

    /**
     * A lock type counts as set up when any of these three default SharedPreferences flags is
     * true; flags that are missing read as false.
     */
    private boolean isAnyAppLockerLockActivated() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return appPrefs.getBoolean("isAppLockerPatternLockEnable", false) || appPrefs.getBoolean("isAppLockerPasswordLockEnable", false) || appPrefs.getBoolean("isAppLockerPiLocknEnable", false);
    }

    /**
     * isChecked is the requested state. With no lock type set up nothing changes and the lock
     * chooser is opened instead. A lock is granted under premium, or else while lockedAppCount is
     * below Constants.MAX_APP_LOCK_COUNT. With a limit of 3 and a count of 2, the lock goes
     * through and the count becomes 3, so the next request shows the upgrade dialog with the limit
     * in its message. A refused lock leaves the switch unchecked.
     */
    private void manageCheckState(AppEntryModel currentItem, boolean isChecked, int position, Switch switchAppListInflaterLockUnlock) {
        if (isAnyAppLockerLockActivated()) {
            DatabaseHandler db = new DatabaseHandler(activity);
            if (isChecked) {
                if (BaseActivity.isPremiumVersion) {
                    switchAppListInflaterLockUnlock.setChecked(true);
                    lockCheckedApp(db, currentItem);
                } else if (lockedAppCount < Constants.MAX_APP_LOCK_COUNT) {
                    switchAppListInflaterLockUnlock.setChecked(true);
                    lockCheckedApp(db, currentItem);
                    lockedAppCount++;
                } else {
                    MainUtility.showInAppPurchaseAlertDialog(activity, String.format(activity.getString(R.string.upgrade_app_message), "" + Constants.MAX_APP_LOCK_COUNT));
                }
            } else {
                // Unlocking needs no premium or limit check. It clears the switch and deletes the
                // package row, and for the Downloads UI package it also deletes the
                // com.android.documentsui row that lockCheckedApp adds with it.
                lockedAppCount--;
                switchAppListInflaterLockUnlock.setChecked(false);
                db.deleteFromAppLockerTable(currentItem.getPackageName());
                if (currentItem.getPackageName().equalsIgnoreCase("com.android.providers.downloads.ui")) {
                    db.deleteFromAppLockerTable("com.android.documentsui");
                }
                lockedAppList.remove(currentItem.getPackageName());
                Log.d("AppListRecyclerAdapter", "Removed");
            }
            db.close();
        } else {
            ((AppLockerActivity) activity).openDialogForSelectLock();
        }
    }

    /**
     * Locking the Downloads UI package also locks com.android.documentsui under the same app name,
     * and unlocking it unlocks both. Only the first package goes into lockedAppList.
     */
    private void lockCheckedApp(DatabaseHandler db, AppEntryModel currentItem) {
        db.insertIntoAppLockerTable(currentItem.getAppName(), currentItem.getPackageName());
        if (currentItem.getPackageName().equalsIgnoreCase("com.android.providers.downloads.ui")) {
            db.insertIntoAppLockerTable(currentItem.getAppName(), "com.android.documentsui");
        }
        lockedAppList.add(currentItem.getPackageName());
        Log.d("AppListRecyclerAdapter", "Added");
    }

    /**
     * This inner class for app item.
     *
     * @see <pre>
     * This Class provide the holder of an app row.
     * </pre>
     */
    public class ItemHolder extends CustomRecycleViewAdapter.CustomRecycleViewHolder {

        /**
         * Views of one app row, looked up once when the holder is created so every bind reuses
         * them.
         */
        private LinearLayout llAppListInflaterMain;
        private ImageView ivAppListInflaterAppIcon;
        private TextView tvAppListInflaterAppName;
        private TextView tvAppListInflaterPackageName;
        private Switch switchAppListInflaterLockUnlock;

        public ItemHolder(View view) {
            super(view);
            llAppListInflaterMain = (LinearLayout) view.findViewById(R.id.llAppListInflaterMain);
            ivAppListInflaterAppIcon = (ImageView) view.findViewById(R.id.ivAppListInflaterAppIcon);
            tvAppListInflaterAppName = (TextView) view.findViewById(R.id.tvAppListInflaterAppName);
            tvAppListInflaterPackageName = (TextView) view.findViewById(R.id.tvAppListInflaterPackageName);
            switchAppListInflaterLockUnlock = (Switch) view.findViewById(R.id.switchAppListInflaterLockUnlock);
        }
    }

    /**
     * This inner class for app list header.
     *
     * @see <pre>
     * This inner class for participate in Header View Holder.
     * </pre>
     */
    public class HeaderHolder extends CustomRecycleViewAdapter.CustomRecycleViewHolder {

        private TextView tvAppListHeader;

        public HeaderHolder(View view) {
            super(view);
            tvAppListHeader = (TextView) view.findViewById(R.id.tvAppListHeader);
        }
    }
}
