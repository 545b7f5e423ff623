package com.brabelix.tagvault.fragment.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.model.contacts.ContactModel;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.util.ContactUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to list the phone's contacts, one row per phone number, so that the user picks several
 * and hides them.
 * Activity used:- ContactsListActivity (layout fragment R.id.contact_list)
 */
public class ContactsListFragment extends ListFragment {

    private ArrayList<ContactModel> contactModels = new ArrayList<>();
    /**
     * The picked rows, keyed by the uri of their phone row.
     */
    private HashMap<String, ContactModel> selectedContacts = new HashMap<>();

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 0 carries the hide result as a Boolean in obj; on success the screen closes and the
            // secret contact list reloads on resume.
            if (msg.what == 0 && getActivity() != null) {
                if ((Boolean) msg.obj) {
                    MainUtility.showToast(getActivity(), getString(R.string.operation_successful));
                    getActivity().finish();
                } else {
                    MainUtility.showToast(getActivity(), getString(R.string.operation_failed));
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getContactsFromThePhone();
        setListAdapter(new ContactsListAdapter());
    }

    /**
     * method to read the phone's contacts, sorted by name
     */
    private void getContactsFromThePhone() {
        Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactModel contactModel = new ContactModel();
                contactModel.setUri(ContentUris.withAppendedId(Phone.CONTENT_URI, cursor.getLong(0)));
                contactModel.setContactId(cursor.getString(1));
                contactModel.setDisplayName(cursor.getString(2));
                contactModel.setContactNumber(cursor.getString(3));
                contactModels.add(contactModel);
            }
            cursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuContactsListHide) {
            if (selectedContacts.size() > 0) {
                ContactUtility.openHideContactDialog(getActivity(), selectedContacts, handler);
            } else {
                MainUtility.showToast(getActivity(), getString(R.string.no_contact_selected));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tap picks the row or drops it from the picked ones.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContactModel contactModel = contactModels.get(position);
        String key = contactModel.getUri().toString();
        if (selectedContacts.containsKey(key)) {
            selectedContacts.remove(key);
        } else {
            selectedContacts.put(key, contactModel);
        }
        ((ContactsListAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /**
     * Rows of inflate_contact_list with the checkbox showing whether the row is picked.
     */
    private class ContactsListAdapter extends ArrayAdapter<ContactModel> {

        ContactsListAdapter() {
            super(getActivity(), R.layout.inflate_contact_list, contactModels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getActivity().getLayoutInflater().inflate(R.layout.inflate_contact_list, parent, false);
            ContactModel contactModel = contactModels.get(position);
            String displayName = contactModel.getDisplayName() == null ? "" : contactModel.getDisplayName();
            ((TextView) view.findViewById(R.id.tvContactInitialLatter)).setText(displayName.isEmpty() ? "" : displayName.substring(0, 1));
            ((TextView) view.findViewById(R.id.tvContactDisplayName)).setText(displayName);
            ((TextView) view.findViewById(R.id.tvContactDisplayNumber)).setText(contactModel.getContactNumber());
            boolean isSelected = selectedContacts.containsKey(contactModel.getUri().toString());
            CheckBox chbContactSelect = (CheckBox) view.findViewById(R.id.chbContactSelect);
            // The whole row takes the tap, so the checkbox only shows the state.
            chbContactSelect.setVisibility(View.VISIBLE);
            chbContactSelect.setClickable(false);
            chbContactSelect.setFocusable(false);
            chbContactSelect.setChecked(isSelected);
            view.findViewById(R.id.llContactListInflaterSelected).setVisibility(isSelected ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
