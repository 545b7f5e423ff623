/*
 * Lists the calls of a single contact grouped by day, mixing day headers and call rows in one
 * RecyclerView. The caller supplies the call list and a set of positions that are headers;
 * getItemViewType checks that set, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder binds either a header date or a call's time, type icon and duration. Header
 * positions also index into the call list, so the list must hold an entry at each header position,
 * and that entry's date gives the header's day.
 */
package com.brabelix.tagvault.adapter.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.model.contacts.CallLogsModel;
import com.brabelix.tagvault.utility.util.ContactUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TreeSet;

public class CollLogsDetailsAdapter extends CustomRecycleViewAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private Activity activity;
    private ArrayList<CallLogsModel> callLogsModels;
    /**
     * Positions treated as headers; any position not in the set is a call row.
     */
    private TreeSet<Integer> separatorsSet;

    public CollLogsDetailsAdapter(Activity activity, ArrayList<CallLogsModel> callLogsModels, TreeSet<Integer> separatorsSet) {
        this.activity = activity;
        this.callLogsModels = callLogsModels;
        this.separatorsSet = separatorsSet;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The holder class follows the view type, which lets onBindViewHolder cast by the same
        // test.
        return viewType == TYPE_SEPARATOR ? new HeaderHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_call_log_details_header, parent, false)) : new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.inflater_call_log_details, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return separatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {

        // Read for both row kinds: a header shows the day of the entry at its own position.
        CallLogsModel callLogsModel = callLogsModels.get(position);

        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(Long.parseLong(callLogsModel.getDate()));

        if (getItemViewType(position) == TYPE_SEPARATOR) {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM ''yy");
            String date = simpleDateFormat.format(gregorianCalendar.getTime());

            SimpleDateFormat checkDateFormat = new SimpleDateFormat("d MMMM ''yy");
            String checkDate = checkDateFormat.format(Calendar.getInstance().getTime());

            HeaderHolder myHolder = (HeaderHolder) holder;

            // Headers compare the formatted day with today's formatted day; equal text, which
            // needs the same day, month and two-digit year, shows "Today" instead.
            if (date.equals(checkDate)) {
                myHolder.tvCallLogDate.setText("Today");
            } else {
                myHolder.tvCallLogDate.setText(date);
            }
        } else {
            ItemHolder myHolder = (ItemHolder) holder;

            // A 12-hour clock with an AM/PM marker, so a call at 14:05 shows as 02:05 PM.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aaa");
            String time = simpleDateFormat.format(gregorianCalendar.getTime());

            myHolder.tvCallLogTime.setText(time);

            // Call type values: "1" incoming, "2" outgoing, "3" missed; any other type shows no icon
            switch (callLogsModel.getCallType()) {
                case "1":
                    myHolder.pvCallLogType.setIconText(activity.getString(R.string.icon_call_received));
                    myHolder.pvCallLogType.setIconColorRes(R.color.dark_gray);
                    break;

                case "2":
                    myHolder.pvCallLogType.setIconText(activity.getString(R.string.icon_call_forward));
                    myHolder.pvCallLogType.setIconColorRes(R.color.green);
                    break;

                case "3":
                    myHolder.pvCallLogType.setIconText(activity.getString(R.string.icon_call_missed));
                    myHolder.pvCallLogType.setIconColorRes(R.color.red);
                    break;

                default:
                    // Clears the icon so a recycled holder does not keep a previous call's icon.
                    myHolder.pvCallLogType.setIconText("");
                    break;
            }
            // The duration is a string of whole seconds converted by ContactUtility for display; a
            // non-numeric value makes parseInt throw.
            myHolder.tvCallLogDuration.setText(ContactUtility.getTimeInHMSFromSeconds(Integer.parseInt(callLogsModel.getCallDuration())));
        }
    }

    @Override
    public int getItemCount() {
        // Headers are counted here, since they occupy positions of the call list.
        return callLogsModels.size();
    }

    public class HeaderHolder extends CustomRecycleViewHolder {

        TextView tvCallLogDate;

        public HeaderHolder(View itemView) {
            super(itemView);

            tvCallLogDate = (TextView) itemView.findViewById(R.id.tvCallLogDate);
        }
    }

    private class ItemHolder extends CustomRecycleViewHolder {

        PrintView pvCallLogType;
        TextView tvCallLogTime, tvCallLogDuration;

        public ItemHolder(View itemView) {
            super(itemView);

            pvCallLogType = (PrintView) itemView.findViewById(R.id.pvCallLogType);
            tvCallLogTime = (TextView) itemView.findViewById(R.id.tvCallLogTime);
            tvCallLogDuration = (TextView) itemView.findViewById(R.id.tvCallLogDuration);
        }
    }
}
