/*
 * Shows the contacts stored as secret in the app database and lets the user hide more, unhide a
 * selection, or create or import contacts. initializeValues reads the secret contacts, resets the
 * selection and installs a new adapter; it runs on resume, when the page becomes visible after an
 * adapter exists, and when the handler gets a success or refresh message. A long press turns on
 * multi-select, after which taps toggle contacts in selectedContactList and the menu swaps
 * add-contact for unhide. ContactUtility work reports back through the handler, whose codes 101
 * and 102 pass a contact-then-call permission chain before creating or importing a contact.
 */
package com.brabelix.tagvault.fragment.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.MainActivity;
import com.brabelix.tagvault.activity.contacts.ContactsListActivity;
import com.brabelix.tagvault.adapter.contacts.ContactAdapter;
import com.brabelix.tagvault.db.DatabaseHandler;
import com.brabelix.tagvault.model.contacts.ContactModel;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.PermissionHelper;
import com.brabelix.tagvault.utility.util.ContactUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to show list of Contact that are secret.
 * Activity used:- MainActivity
 */
public class SecretContactFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static SecretContactFragment instance;

    private View view;
    private static final String TAG = SecretContactFragment.class.getSimpleName();
    /**
     * Contacts chosen in multi-select; initializeValues recreates it empty, so every refresh
     * discards the current selection.
     */
    public ArrayList<ContactModel> selectedContactList;
    private ArrayList<ContactModel> contactModels;
    /**
     * Helpers in this list receive the fragment's permission results in
     * onRequestPermissionsResult.
     */
    protected List<PermissionHelper> mPermissionHelpers = new ArrayList<>();
    private RecyclerView recycleViewSecretContactList;
    private TextView tvSecreteContactNoContact;
    private ContactAdapter contactAdapter;
    private MenuItem menuSecretContactUnHide;
    private MenuItem menuAddContact;
    private MenuItem menuSearch;
    /**
     * True while taps toggle selection instead of opening the options dialog; a long press sets it
     * and disableMultiSelect clears it.
     */
    public boolean isMultiSelectEnable;

    /**
     * Message codes: 0 carries a Boolean result and reloads only on success, 2 reloads the list,
     * and 101 and 102 go through the permission check before creating or importing a contact.
     * Messages are handled on the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Senders of code 0 must set obj to a Boolean.
                boolean isSuccess = (Boolean) msg.obj;
                if (isSuccess) {
                    MainUtility.showToast(MainActivity.getInstance(), getString(R.string.operation_successful));
                    initializeValues();
                } else {
                    MainUtility.showToast(MainActivity.getInstance(), getString(R.string.operation_failed));
                }
            } else if (msg.what == 2) {
                initializeValues();
            } else if (msg.what == 101) {
                checkForPermission(101);
            } else if (msg.what == 102) {
                checkForPermission(102);
            }
            return false;
        }
    });

    public static SecretContactFragment getInstance() {
        return instance;
    }

    public static SecretContactFragment newInstance() {
        instance = new SecretContactFragment();
        return instance;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes each result unchanged to every registered helper; no request-code filtering
        // happens here.
        for (PermissionHelper helper : mPermissionHelpers) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean isMultiSelectEnable() {
        return isMultiSelectEnable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_secret_contact, null);
        instance = this;
        getWidgetReferences();
        bindWidgetsWithEvents();
        initializeRecyclerView();
        // Data is not loaded here; onResume calls initializeValues, which first sets
        // contactAdapter and the lists.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MainActivity.getInstance().setToolbarTitleAndSubTitle(R.string.title_contact, "");
            // contactAdapter stays null until initializeValues has run, so a non-null adapter
            // shows the views are ready; before that only the title is set.
            if (contactAdapter != null) {
                initializeValues();
            }
        }
    }

    public void disableMultiSelect() {
        isMultiSelectEnable = false;
        Log.d(TAG, "DisableMultiSelect");
        // Requires selectedContactList, which initializeValues creates; the menu swap at the end
        // needs onCreateOptionsMenu to have run.
        selectedContactList.clear();
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
        hideMenuIcon();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Removes items left by other pages before inflating this page's menu.
        menu.clear();
        inflater.inflate(R.menu.secret_contact_menu, menu);
        menuSecretContactUnHide = menu.findItem(R.id.menuSecretItemUnhide);
        menuAddContact = menu.findItem(R.id.menu_add_contact);
        MenuItem menuHome = menu.findItem(R.id.menu_home);
        menuHome.setIcon(new PrintDrawable.Builder(MainActivity.getInstance())
                .iconTextRes(R.string.icon_home)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());
        menuAddContact.setIcon(new PrintDrawable.Builder(MainActivity.getInstance())
                .iconTextRes(R.string.icon_contact_add)
                .iconColorRes(R.color.white)
                .iconSizeRes(R.dimen.ab_icon_size)
                .build());

        // Hides unhide unless multi-select is on, so a menu rebuilt during multi-select keeps it;
        // add-contact keeps the visibility from the menu resource.
        if (!isMultiSelectEnable()) {
            menuSecretContactUnHide.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                MainActivity.getInstance().finish();
                break;

            case R.id.menuSecretItemUnhide:
                // With an empty selection this only shows a toast; otherwise ContactUtility
                // unhides the selected contacts and reports through the handler.
                if (selectedContactList.size() > 0) {
                    ContactUtility.unHideContactThread(MainActivity.getInstance(), selectedContactList, handler);
                } else {
                    MainUtility.showToast(MainActivity.getInstance(), getString(R.string.no_contact_selected));
                }
                break;

            case R.id.menu_add_contact:
                selectContactsToHide();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the two actions so that only unhide is offered while contacts are being selected;
     * hideMenuIcon reverses the swap.
     */
    private void displayMenuIcon() {
        menuSecretContactUnHide.setVisible(true);
        menuAddContact.setVisible(false);
    }

    private void hideMenuIcon() {
        menuSecretContactUnHide.setVisible(false);
        menuAddContact.setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeValues();
    }

    private void getWidgetReferences() {
        recycleViewSecretContactList = (RecyclerView) view.findViewById(R.id.recycleViewSecretContactList);
        tvSecreteContactNoContact = (TextView) view.findViewById(R.id.tvSecreteContactNoContact);
    }

    private void bindWidgetsWithEvents() {
        tvSecreteContactNoContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectContactsToHide();
            }
        });

    }

    /**
     * to initialize the values
     */
    private void initializeValues() {
        getContactsFromTheDatabase();
        // A new empty selection and a new adapter are made on every reload, so adapter positions
        // match the freshly read contactModels.
        selectedContactList = new ArrayList<>();
        contactAdapter = new ContactAdapter(MainActivity.getInstance(), contactModels);
        contactAdapter.setOnItemClickListener(this);
        contactAdapter.setOnItemLongClickListener(this);
        Log.d(TAG, "SecretContacts " + contactModels.size());
        // An empty result shows the no-contact text, whose click opens the add-contact dialog;
        // otherwise the list is shown.
        if (contactModels.size() > 0) {
            tvSecreteContactNoContact.setVisibility(View.GONE);
            recycleViewSecretContactList.setVisibility(View.VISIBLE);
        } else {
            tvSecreteContactNoContact.setVisibility(View.VISIBLE);
            recycleViewSecretContactList.setVisibility(View.GONE);
        }
        recycleViewSecretContactList.setAdapter(contactAdapter);
    }

    /**
     * method to get list of contact from the database
     */
    private void getContactsFromTheDatabase() {
        DatabaseHandler databaseHandler = new DatabaseHandler(MainActivity.getInstance());
        // Closes the handler right after the read; contactModels holds the result in memory.
        contactModels = databaseHandler.getSecretContacts();
        databaseHandler.close();
    }

    /**
     * to initialize recycle view adapter
     */
    private void initializeRecyclerView() {
        recycleViewSecretContactList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        recycleViewSecretContactList.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
        recycleViewSecretContactList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select, a tap toggles the contact and updates the row's checkbox and highlight
        // directly; otherwise it opens the contact's options dialog, which reports back through
        // the handler.
        if (isMultiSelectEnable) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.chbContactSelect);
            View itemSelect = view.findViewById(R.id.llContactListInflaterSelected);
            onContactTouch(checkBox, itemSelect, position);
        } else {
            ContactUtility.openContactOptionsDialog(MainActivity.getInstance(), contactModels.get(position), handler);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isMultiSelectEnable) {
            // The first long press switches mode and redraws all rows; later long presses only
            // reach the same toggle as a tap.
            isMultiSelectEnable = true;
            contactAdapter.notifyDataSetChanged();
            MainUtility.vibrateOnce(MainActivity.getInstance());
        }
        // Reuses the tap path, so the long-pressed contact is selected at once; returning true
        // marks the long press as handled.
        onItemClick(parent, view, position, id);
        return true;
    }


    /**
     * Contact list item touch event
     *
     * @param checkBox
     * @param itemSelected
     * @param position
     */
    public void onContactTouch(CheckBox checkBox, View itemSelected, int position) {
        // Toggles membership: a selected contact is removed and its row unchecked and
        // unhighlighted, otherwise it is added and marked. Membership is found through the list's
        // equality check on ContactModel.
        if (selectedContactList.contains(contactModels.get(position))) {
            checkBox.setChecked(false);
            itemSelected.setVisibility(View.GONE);
            selectedContactList.remove(contactModels.get(position));
        } else {
            selectedContactList.add(contactModels.get(position));
            checkBox.setChecked(true);
            itemSelected.setVisibility(View.VISIBLE);
        }
        // Runs after every toggle, even one that empties the selection; unhide then only shows the
        // no-contact toast.
        displayMenuIcon();
    }

    /**
     * opens the dialog to add contacts to hide
     */
    public void selectContactsToHide() {
        ContactUtility.openAddContactDialog(MainActivity.getInstance(), handler);
    }


    /**
     * check for permission
     *
     * @param action ;action determine what the user wants to do (add contact, import contact)
     */
    private void checkForPermission(final int action) {
        // The contact permission is requested first. Only when it is granted is the call
        // permission requested, and only when that is also granted does the action run. Each
        // helper goes into MainActivity's mPermissionHelpers, which receives the permission results.
        PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.CONTACT, MainActivity.getInstance(), new PermissionHelper.PermissionAffirmativeCallback() {
            @Override
            public void onPermissionConfirmed() {
                PermissionHelper permissionHelper = PermissionHelper.permissionHelper(PermissionHelper.PermissionType.CALL, MainActivity.getInstance(), new PermissionHelper.PermissionAffirmativeCallback() {
                    @Override
                    public void onPermissionConfirmed() {
                        // action is the handler message code: 101 creates a new contact and 102
                        // imports from the contact list.
                        if (action == 101) {
                            ContactUtility.createNewContact(MainActivity.getInstance(), handler);
                        } else if (action == 102) {
                            importContact();
                        }
                    }
                });
                MainActivity.getInstance().mPermissionHelpers.add(permissionHelper);
            }
        });
        MainActivity.getInstance().mPermissionHelpers.add(permissionHelper);
    }

    /**
     * disables multiselect and opens the contact list to import contacts
     */
    private void importContact() {
        // Goes through the static instance, which onCreateView sets to the inflated fragment, to
        // clear the selection before opening the import screen.
        getInstance().disableMultiSelect();
        Intent intent = new Intent(MainActivity.getInstance(), ContactsListActivity.class);
        startActivity(intent);
    }
}
