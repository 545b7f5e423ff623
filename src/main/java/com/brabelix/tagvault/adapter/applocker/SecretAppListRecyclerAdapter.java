/*
 * Lists installed apps with header rows and a lock switch for each app. Every change is written
 * straight to the app-locker table through DatabaseHandler, with no lock-type check or count
 * limit. The constructor loads the locked package names once, and onBindViewHolder sets each
 * switch from that list. Both the row click and the switch click pass the app's state before the
 * tap to manageCheckState, which inserts or deletes the table rows and updates lockedAppList to
 * match.
 */
package com.brabelix.tagvault.adapter.applocker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Switch;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.applocker.AppEntryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * This Adapter provide data to recycler view of the app list.
 *
 * @see <pre>
 * This adapter provide data of model.
 * </pre>
 */
public class SecretAppListRecyclerAdapter extends CustomRecycleViewAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private Activity activity;
    private ArrayList<AppEntryModel> appEntryModelList;
    /**
     * Adapter positions that are header rows; the model at each such position gives the header its
     * text.
     */
    private TreeSet<Integer> separatorsSet;
    /**
     * Locked package names read from the database in the constructor; manageCheckState adds and
     * removes entries so that later binds match the table.
     */
    private ArrayList<String> lockedAppList;

    public SecretAppListRecyclerAdapter(Activity activity, ArrayList<AppEntryModel> appEntryModelList, TreeSet<Integer> separatorsSet) {
        this.activity = activity;
        this.appEntryModelList = appEntryModelList;
        this.separatorsSet = separatorsSet;
        DatabaseHandler db = new DatabaseHandler(activity);
        lockedAppList = db.getLockedAppList();
        db.close();
    }

    /**
     * Clears and refills the list given to the constructor rather than replacing it; null leaves
     * it empty.
     */
    public void setData(List<AppEntryModel> data) {
        appEntryModelList.clear();
        if (data != null) {
            appEntryModelList.addAll(data);
        }
    }

    public void setLockedAppList(ArrayList<String> lockedAppList) {
        this.lockedAppList = lockedAppList;
    }

    @Override
    public int getItemViewType(int position) {
        return separatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A failure reading the size, such as a null list, is printed and reported as zero rows.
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
        // TYPE_SEPARATOR gets the header layout and every other type the app row layout, both
        // inflated against parent without attaching to it.
        return viewType == TYPE_SEPARATOR ? new HeaderHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_app_list_header, parent, false)) : new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder customRecycleViewHolder, final int position) {
        // Header and app rows both take their text from this entry; a header shows only its app
        // name.
        final AppEntryModel currentModel = appEntryModelList.get(position);
        if (getItemViewType(position) == TYPE_SEPARATOR) {
            HeaderHolder myHolder = (HeaderHolder) customRecycleViewHolder;
            myHolder.tvAppListHeader.setText(currentModel.getAppName());
        } else {
            final ItemHolder myHolder = (ItemHolder) customRecycleViewHolder;
            // A null icon falls back to the launcher icon, so a recycled row doesn't keep another
            // app's image.
            if (currentModel.getIcon() == null) {
                myHolder.ivAppListInflaterAppIcon.setImageResource(R.mipmap.ic_launcher);
            } else {
                myHolder.ivAppListInflaterAppIcon.setImageDrawable(currentModel.getIcon());
            }
            myHolder.tvAppListInflaterAppName.setText(currentModel.getAppName());
            myHolder.tvAppListInflaterPackageName.setText(currentModel.getPackageName());
            // The switch is checked exactly when the package is in lockedAppList.
            myHolder.switchAppListInflaterLockUnlock.setChecked(lockedAppList.contains(currentModel.getPackageName()));
            myHolder.llAppListInflaterMain.setTag(position);
            myHolder.llAppListInflaterMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch switchAppListInflaterLockUnlock = (Switch) v.findViewById(R.id.switchAppListInflaterLockUnlock);
                    // A row click flips the switch first; like the switch's own click, it then
                    // passes the negation of the switch's new state.
                    switchAppListInflaterLockUnlock.setChecked(!switchAppListInflaterLockUnlock.isChecked());
                    // Example: an unlocked app's switch goes from off to on, so false is passed
                    // and manageCheckState locks the app. The model is read by getAdapterPosition,
                    // the holder's current position.
                    manageCheckState(appEntryModelList.get(myHolder.getAdapterPosition()), !switchAppListInflaterLockUnlock.isChecked());
                }
            });

            myHolder.switchAppListInflaterLockUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this runs, the tap has already toggled the switch, so negating
                    // its new state gives the state before the tap, the same value the row click
                    // passes.
                    manageCheckState(appEntryModelList.get(myHolder.getAdapterPosition()), !((Switch) v).isChecked());
                }
            });
        }
    }

    /**
     * false inserts the app into the locker table and adds it to lockedAppList, and true deletes
     * it from both (the Downloads UI package with com.android.documentsui). A database handle is
     * opened and closed on every call.
     */
    private void manageCheckState(AppEntryModel currentItem, boolean wasLocked) {
        DatabaseHandler db = new DatabaseHandler(activity);
        if (!wasLocked) {
            db.insertIntoAppLockerTable(currentItem.getAppName(), currentItem.getPackageName());
            if (currentItem.getPackageName().equalsIgnoreCase("com.android.providers.downloads.ui")) {
                db.insertIntoAppLockerTable(currentItem.getAppName(), "com.android.documentsui");
            }
            // lockedAppList holds only the tapped package; the paired com.android.documentsui
            // entry exists only in the table.
            lockedAppList.add(currentItem.getPackageName());

        } else {
            db.deleteFromAppLockerTable(currentItem.getPackageName());
            if (currentItem.getPackageName().equalsIgnoreCase("com.android.providers.downloads.ui")) {
                db.deleteFromAppLockerTable("com.android.documentsui");
            }
            lockedAppList.remove(currentItem.getPackageName());
        }
        db.close();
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
         * Row views looked up once per holder so every bind reuses them.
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
