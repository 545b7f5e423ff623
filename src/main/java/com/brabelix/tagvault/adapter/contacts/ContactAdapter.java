/*
 * Shows the contact list in a RecyclerView with fast-scroll sections and multi-select. Each row
 * binds a ContactModel's initial, name and number, and reads the selection mode and the selected
 * contacts from the shared SecretContactFragment instance; ticking a row's checkbox hands the
 * row's views and position back to that fragment. Section lookups go through an AlphabetIndexer
 * built once over the display names, so the list's order and content at construction define the
 * sections.
 */
package com.brabelix.tagvault.adapter.contacts;

import android.app.Activity;
import android.database.MatrixCursor;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.adapter.CustomRecycleViewAdapter;
import com.brabelix.tagvault.fragment.contacts.SecretContactFragment;
import com.brabelix.tagvault.model.contacts.ContactModel;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;

import java.util.ArrayList;

public class ContactAdapter extends CustomRecycleViewAdapter implements SectionIndexer {

    private Activity activity;
    private ArrayList<ContactModel> contactModels;
    private AlphabetIndexer mAlphabetIndexer;
    private TextAppearanceSpan highlightTextSpan;

    public ContactAdapter(Activity activity, ArrayList<ContactModel> contactModels) {
        this.activity = activity;
        this.contactModels = contactModels;

        String alphabet = activity.getString(R.string.alphabet);
        // Built over a cursor of the display names, which come sorted by name, in column 0. The
        // sections are the letters of R.string.alphabet.
        MatrixCursor displayNames = new MatrixCursor(new String[]{"name"});
        for (ContactModel contactModel : contactModels) {
            displayNames.addRow(new Object[]{contactModel.getDisplayName()});
        }
        // Rows are added to the cursor only in the loop above, so names added to the list later
        // are not seen by the indexer.
        mAlphabetIndexer = new AlphabetIndexer(displayNames, 0, alphabet);

        highlightTextSpan = new TextAppearanceSpan(activity, R.style.searchTextHiglight);
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.inflate_contact_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, final int position) {
        final Holder myHolder = (Holder) holder;
        // The display name must be non-empty for its first character to serve as the initial.
        myHolder.tvContactInitialLatter.setText("" + contactModels.get(position).getDisplayName().charAt(0));
        myHolder.tvContactDisplayName.setText(contactModels.get(position).getDisplayName());
        myHolder.tvContactDisplayNumber.setText(contactModels.get(position).getContactNumber());


        // The checkbox is shown only while the fragment is in multi-select mode; both branches set
        // visibility because holders are recycled.
        if (!SecretContactFragment.getInstance().isMultiSelectEnable()) {
            myHolder.chbContactSelect.setVisibility(View.GONE);
        } else {
            myHolder.chbContactSelect.setVisibility(View.VISIBLE);
        }

        // Membership in the fragment's selected list drives both the highlight overlay and the
        // check mark, keeping them in step for each bound row.
        if (SecretContactFragment.getInstance().selectedContactList.contains(contactModels.get(position))) {
            myHolder.llContactListInflaterSelected.setVisibility(View.VISIBLE);
            myHolder.chbContactSelect.setChecked(true);
        } else {
            myHolder.llContactListInflaterSelected.setVisibility(View.GONE);
            myHolder.chbContactSelect.setChecked(false);
        }

        myHolder.chbContactSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed on, along with this row's checkbox
                // and overlay, so the fragment can update them directly.
                SecretContactFragment.getInstance().onContactTouch(myHolder.chbContactSelect, myHolder.llContactListInflaterSelected, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactModels.size();
    }

    @Override
    public Object[] getSections() {
        return mAlphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Any exception from the indexer is printed and position 0 is returned, so a failed lookup
        // scrolls to the top.
        int position = 0;
        try {
            position = mAlphabetIndexer.getPositionForSection(sectionIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Unlike getPositionForSection, exceptions from the indexer pass through to the caller.
        return mAlphabetIndexer.getSectionForPosition(position);
    }

    private class Holder extends CustomRecycleViewHolder {

        CustomTextViewRobotoLight tvContactDisplayName, tvContactInitialLatter, tvContactDisplayNumber;
        TextView tvContactSearchName;
        CheckBox chbContactSelect;
        LinearLayout llContactListInflaterSelected;

        public Holder(View itemView) {
            super(itemView);
            tvContactDisplayName = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvContactDisplayName);
            tvContactSearchName = (TextView) itemView.findViewById(R.id.tvContactSearchName);
            tvContactInitialLatter = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvContactInitialLatter);
            tvContactDisplayNumber = (CustomTextViewRobotoLight) itemView.findViewById(R.id.tvContactDisplayNumber);
            chbContactSelect = (CheckBox) itemView.findViewById(R.id.chbContactSelect);
            llContactListInflaterSelected = (LinearLayout) itemView.findViewById(R.id.llContactListInflaterSelected);
        }
    }
}
