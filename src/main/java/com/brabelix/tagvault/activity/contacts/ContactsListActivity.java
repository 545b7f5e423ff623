/*
 * Hosts the contacts list fragment with a toolbar and an up button. When started by a search
 * intent, it titles itself with the query and marks itself as a results view. It then refuses
 * further search requests, so searches do not stack on top of a results screen.
 */
package com.brabelix.tagvault.activity.contacts;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.fragment.contacts.ContactsListFragment;

/**
 * An activity representing a list of Contacts.
 */
public class ContactsListActivity extends BaseActivity 
{

	private static final String TAG = "ContactsListActivity";
	private boolean isTwoPaneLayout;
	private boolean isSearchResultView = false;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_contact_list);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setupActionbar();

		// Read from resources, so the value depends on the device configuration.
		isTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);

		if(Intent.ACTION_SEARCH.equals(getIntent().getAction()))
		{
			Log.d(TAG, "getAction");
			String searchQuery = getIntent().getStringExtra(SearchManager.QUERY);

			ContactsListFragment fragment =
					(ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.contact_list);
			// Set before any search request can arrive, so onSearchRequested sees it for the whole
			// life of this results screen.
			isSearchResultView = true;

			// The query is formatted into the title string resource, for example a search for
			// "ann" yields that title with "ann" filled in.
			String title = getString(R.string.contacts_list_search_results_title, searchQuery);
			setTitle(title);

		}
				Log.d(TAG, "getAction After");


		if (isTwoPaneLayout)
		{
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isHandled;
		int id = item.getItemId();

		switch (id)
		{
			case android.R.id.home:
				finish();
				// Reports the up press as handled; every other item defers to the base class
				// result.
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isHandled;
	}

	private void setupActionbar()
	{
		setSupportActionBar(toolbar);
		// Get a support ActionBar corresponding to this toolbar
		ActionBar ab = getSupportActionBar();

		// Enable the Up button
		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onSearchRequested()
	{
		Log.d(TAG, "onSearchREquested");

		// Short-circuits: on a results screen it returns false without calling super, so no new
		// search UI opens.
		return !isSearchResultView && super.onSearchRequested();
	}

	/**
	 * BaseActivity hooks with nothing to do for this screen.
	 */
	@Override
	public void onActivityStart() {
		
	}

	@Override
	public void onActivityResume() {
		
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
