package com.brabelix.tagvault.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.initialsetup.GetRecoveryEmailActivity;

import java.util.ArrayList;

/**
 * @see <pre>
 * This adapter provide recovery Email data.
 * </pre>
 */

public class RecoveryEmailAdapter extends BaseAdapter {

    private ArrayList<String> emails;
    private LayoutInflater layoutInflater;
    private Activity activity;

    /**
     * activity must be a GetRecoveryEmailActivity, because the checked-change listener casts it to
     * hand back the chosen address.
     */
    public RecoveryEmailAdapter(Activity activity, ArrayList<String> list) {
        this.activity = activity;
        this.emails = list;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return this.emails.size();
    }

    @Override
    public Object getItem(int position) {
        return this.emails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        EmailHolder emailHolder;
        // Rows are recycled through the EmailHolder tag, so findViewById runs only once per
        // inflated view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.inflate_email_id, null);
            emailHolder = new EmailHolder(convertView);
            convertView.setTag(emailHolder);
        } else {
            emailHolder = (EmailHolder) convertView.getTag();
        }
        // Each call builds a new RadioButton whose id is the row position and whose text is the
        // email at that position; it replaces the one a recycled row held.
        emailHolder.radioGroupEmails.removeAllViews();
        final RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(position);
        radioButton.setText(emails.get(position));
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        radioButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Only a check reports the button's own text as the selected email.
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            ((GetRecoveryEmailActivity) activity).setSelectedEmail((String) radioButton.getText());
                        }
                    }
                });
        emailHolder.radioGroupEmails.addView(radioButton);

        return convertView;
    }

    /**
     * @see <pre>
     * This inner class for Email.
     * </pre>
     */
    public class EmailHolder {
        private RadioGroup radioGroupEmails;

        EmailHolder(View view) {
            radioGroupEmails = (RadioGroup) view.findViewById(R.id.radioGroupEmails);

        }
    }
}
