/*
 * Lists installed apps, one row per ApplicationModel with its label, icon and a checkbox. The
 * adapter keeps the caller's own list objects, so row taps change the models' selected flags and
 * the reserved package list in place, and the caller sees those changes directly. Unchecking a row
 * adds its package to the reserved list and checking it removes the package again.
 */
package com.brabelix.tagvault.activity.appicon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelix.tagvault.R;

import java.util.ArrayList;

public class AppsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ApplicationModel> runningApps;
    private ArrayList<String> reservedPackage;

    public AppsAdapter(Context context, ArrayList<ApplicationModel> allAppList, ArrayList<String> resrvedPackage) {
        mContext = context;
        runningApps = allAppList;
        reservedPackage = resrvedPackage;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return runningApps.size();
    }

    @Override
    public Object getItem(int position) {
        return runningApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id only matches its app while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row gets
        // fresh widgets and its own click listener bound to this position.
        View v = inflater.inflate(R.layout.list_item, null);
        final ApplicationModel app = runningApps.get(position);
        TextView tvName = (TextView) v.findViewById(R.id.tvApplicationName);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.ivApplicationIcon);
        final CheckBox chkSelected = (CheckBox) v.findViewById(R.id.chkApplicationSelect);
        tvName.setText(app.getAppLabel());
        ivIcon.setImageDrawable(app.getAppIcon());
        // For a package already in the reserved list the checkbox keeps the state the layout gives
        // it, and the model's selected flag is ignored.
        if (!reservedPackage.contains(app.getPackageName())) {
            chkSelected.setChecked(app.isSelected());
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state, not the model flag, decides which way a tap toggles; the
                // model and the reserved list are then made to match the new state.
                if (chkSelected.isChecked()) {
                    chkSelected.setChecked(false);
                    runningApps.get(position).setSelected(false);
                    reservedPackage.add(app.getPackageName());
                } else {
                    chkSelected.setChecked(true);
                    runningApps.get(position).setSelected(true);
                    reservedPackage.remove(app.getPackageName());
                }
            }
        });
        return v;
    }
}
