/*
 * Shows one row per call-log entry in a RecyclerView, binding each CallLogsModel from the
 * constructor's list to a Holder built from the call-log item layout. Binding fills the name's
 * first character, the name and the number, a date that reads "Today" when it falls on the current
 * day, an hours:minutes time and an icon chosen by call type. The adapter keeps a reference to the
 * list it was given, so the row count and content follow that list.
 */
package com.brabelix.tagvault.adapter.contacts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.model.contacts.CallLogsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CallLogsAdapter extends CustomRecycleViewAdapter {

    /**
     * Used both to inflate rows and to resolve icon strings.
     */
    private Activity activity;
    private ArrayList<CallLogsModel> callLogsModels;

    public CallLogsAdapter(Activity activity, ArrayList<CallLogsModel> callLogsModels) {
        this.activity = activity;
        this.callLogsModels = callLogsModels;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.inflate_call_logs_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates Holder instances.
        Holder myHolder = (Holder) holder;
        CallLogsModel callLogsModel = callLogsModels.get(position);
        // Expects a non-empty contact name, since charAt(0) is taken as the initial.
        myHolder.tvContactInitialLatter.setText("" + callLogsModel.getContactName().charAt(0));
        myHolder.tvCallLogsContactDisplayName.setText(callLogsModel.getContactName());
        myHolder.tvCallLogsContactNumber.setText(callLogsModel.getContactNumber());

        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // The model's date is a string of epoch milliseconds; a non-numeric value makes parseLong
        // throw.
        gregorianCalendar.setTimeInMillis(Long.parseLong(callLogsModel.getDate()));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy");
        String date = simpleDateFormat.format(gregorianCalendar.getTime());

        SimpleDateFormat checkDateFormat = new SimpleDateFormat("dd-MMM-yy");
        String checkDate = checkDateFormat.format(Calendar.getInstance().getTime());

        // Both sides use the same day-month-year pattern, so equal strings mean the same calendar
        // day: a call made earlier today formats to the same text as the current time and shows
        // "Today", while an older call shows its formatted day-month-year text.
        if (date.equals(checkDate)) {
            myHolder.tvCallLogDate.setText("Today");
        } else {
            myHolder.tvCallLogDate.setText(date);
        }

        // Hours come from the 24-hour field and minutes are zero-padded, so 9 h 5 min shows as
        // 9:05 and 21 h 40 min as 21:40.
        myHolder.tvCallLogTime.setText(String.format("%d:%02d", gregorianCalendar.getTime().getHours(), gregorianCalendar.getTime().getMinutes()));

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
                // Clearing the icon text matters because holders are recycled and would otherwise
                // keep the previous row's icon.
                myHolder.pvCallLogType.setIconText("");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return callLogsModels.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding can reuse them.
     */
    private class Holder extends CustomRecycleViewHolder {

        TextView tvContactInitialLatter, tvCallLogsContactDisplayName, tvCallLogsContactNumber, tvCallLogTime, tvCallLogDate;
        PrintView pvCallLogType;

        public Holder(View itemView) {
            super(itemView);
            tvContactInitialLatter = (TextView) itemView.findViewById(R.id.tvContactInitialLatter);
            tvCallLogsContactDisplayName = (TextView) itemView.findViewById(R.id.tvCallLogsContactDisplayName);
            tvCallLogsContactNumber = (TextView) itemView.findViewById(R.id.tvCallLogsContactNumber);
            pvCallLogType = (PrintView) itemView.findViewById(R.id.pvCallLogType);
            tvCallLogTime = (TextView) itemView.findViewById(R.id.tvCallLogTime);
            tvCallLogDate = (TextView) itemView.findViewById(R.id.tvCallLogDate);
        }
    }
}
