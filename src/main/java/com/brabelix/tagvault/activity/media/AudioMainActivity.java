/*
 * Hosts the audio screens in one container and picks the first fragment at creation: a file
 * manager when the launch intent carries "IsFolderHide", otherwise the secret audio list for the
 * passed directory path. Fragments call back through the static instance to switch the toolbar
 * into selection mode, report selection counts and set titles. The toolbar's select-all row
 * forwards taps to whichever audio fragment is current. currentFragment is shared state:
 * replaceFragment sets it eagerly, onBackStackChanged re-reads it from the container, and
 * onBackPressed uses it to decide whether back clears a selection, climbs a directory or leaves.
 * Between onStart and onStop a banner ad is shown and refreshed every ten seconds.
 */
package com.brabelix.tagvault.activity.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintDrawable;
import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.Appodeal.AppoDealManager;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.api.APIHandler;
import com.brabelix.tagvault.fragment.media.FileManagerFragment;
import com.brabelix.tagvault.fragment.media.audio.MainAudioFragment;
import com.brabelix.tagvault.fragment.media.audio.SecreteAudioFragment;

public class AudioMainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

	/**
	 * Set in onCreate so fragments can reach this activity through getInstance; it is null before
	 * the first onCreate.
	 */
	private static AudioMainActivity instance;
	public static AudioMainActivity getInstance() {return instance;}

	private Toolbar toolbarAudio;
	private LinearLayout llAudioToolbarSelectedCount;
	private TextView tvAudioSelectedItemCount;
	private PrintView printViewAudioSelectDeselectAll;
	private CoordinatorLayout clAudioMainLayout;
	private FragmentManager fragmentManager;
	/**
	 * May point at a fragment whose transaction has not run yet, because replaceFragment assigns
	 * it before the asynchronous commit executes.
	 */
	private Fragment currentFragment;
	/**
	 * Created with the activity, so it posts to the main thread's looper, where the ad calls must
	 * run.
	 */
	private Handler adHandler = new Handler();
	/**
	 * Filled in by the ad task itself on each run, so onStop can remove the copy that task has
	 * reposted.
	 */
	private Runnable runnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_main);
		instance = this;
		fragmentManager = getSupportFragmentManager();
		getWidgetReferences();
		bindEventHandler();
		setupActionbar();
		// Only the presence of the extra is tested; its value is ignored.
		if (getIntent().hasExtra("IsFolderHide")) {
			loadFileManagerFragment();
		} else {
			loadSecreteAudioFragment();
		}
		// The bottom margin reserves room for the banner only when one can actually appear; the
		// dimension is converted to pixels and truncated by the int cast.
		if (APIHandler.isOnline(this) && !isAdRemoved) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) clAudioMainLayout.getLayoutParams();
			params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.appodeal_banner_margin));
			clAudioMainLayout.setLayoutParams(params);
		}
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onActivityResume() {}

	@Override
	public void onActivityStart() {}

	/**
	 * The task shows the banner immediately (delay 0) and then reposts itself every 10000 ms, so
	 * the banner is refreshed at 0 s, 10 s, 20 s and so on until onStop removes it.
	 */
	public void showBannerAd() {
		adHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runnable = this;
				AppoDealManager.showBannerAd(AudioMainActivity.this);
				adHandler.postDelayed(this, 10000L);
			}
		}, 0);

	}

	@Override
	protected void onStart() {
		showBannerAd();
		super.onStart();
	}

	@Override
	protected void onStop() {
		AppoDealManager.hideBannerAd(this);
		// Removing the stored runnable stops the self-reposting loop; otherwise it would keep
		// showing ads while the activity is stopped.
		adHandler.removeCallbacks(runnable);
		super.onStop();
	}

	private void getWidgetReferences() {

		toolbarAudio = (Toolbar) findViewById(R.id.toolbarAudio);
		llAudioToolbarSelectedCount = (LinearLayout) findViewById(R.id.llAudioToolbarSelectedCount);
		tvAudioSelectedItemCount = (TextView) findViewById(R.id.tvAudioSelectedItemCount);
		printViewAudioSelectDeselectAll = (PrintView) findViewById(R.id.printViewAudioSelectDeselectAll);
		clAudioMainLayout = (CoordinatorLayout) findViewById(R.id.clAudioMainLayout);
	}

	private void bindEventHandler() {

		llAudioToolbarSelectedCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is flipped first: an empty square becomes a checked square and any
				// other glyph becomes an empty square. The current fragment then toggles its own
				// selection. For other fragment types, only the icon changes.
				if(TextUtils.equals(printViewAudioSelectDeselectAll.getIconText(), getString(R.string.icon_square))){
					printViewAudioSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
				}else{
					printViewAudioSelectDeselectAll.setIconTextRes(R.string.icon_square);
				}
				if(currentFragment instanceof SecreteAudioFragment){
					SecreteAudioFragment.getInstance().selectDeselectAllAudios();
				}else if(currentFragment instanceof MainAudioFragment){
					MainAudioFragment.getInstance().selectDeselectAllAudios();
				}
			}
		});

		// Keeps currentFragment in step when the back stack pops or pushes a fragment that did not
		// go through replaceFragment.
		fragmentManager.addOnBackStackChangedListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {

			// The up arrow is routed through onBackPressed, so it gets the same selection and
			// directory handling as the hardware back key.
			case android.R.id.home:
				onBackPressed();
				isHandled = true;
				break;

			default:
				isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	@Override
	protected void onDestroy() {
		// Tells local receivers to reload their lists once this screen is gone; the static
		// instance is used as the context.
		LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent("actionRefreshList"));
		super.onDestroy();
	}

	private void setupActionbar() {
		setSupportActionBar(toolbarAudio);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			PrintDrawable printDrawable = new PrintDrawable.Builder(this)
					.iconTextRes(R.string.icon_back_arrow)
					.iconColorRes(R.color.white)
					.iconSizeRes(R.dimen.ab_icon_size)
					.build();

			actionBar.setHomeAsUpIndicator(printDrawable);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {

		Log.d("AudioMainActivity" , "OnBackPressed");
		// The selection row is hidden before dispatching, so later title updates pass the
		// visibility check in setToolbarTitleAndSubTitle.
		llAudioToolbarSelectedCount.setVisibility(View.GONE);
		// With multi-select active, back only leaves multi-select; a second press performs the
		// default back.
		if (currentFragment instanceof SecreteAudioFragment) {
			if (SecreteAudioFragment.getInstance().isMultiSelectEnable()) {
				SecreteAudioFragment.getInstance().disableMultiSelect();
			} else {
				super.onBackPressed();
			}
		}else if(currentFragment instanceof FileManagerFragment){
			// Inside a subdirectory, back moves the file manager up one level; only at its root
			// does it leave the screen.
			if(FileManagerFragment.getInstance().isRootDirectory){
				super.onBackPressed();
			}else{
				FileManagerFragment.getInstance().onBackPressed();
			}

		}else {
			// Any other fragment marks isBackPressed on the base activity before the default back
			// runs.
			isBackPressed = true;
			super.onBackPressed();
			Log.d("AudioMainActivity" , "isBackPressed " + isBackPressed);
		}
	}


	private void loadSecreteAudioFragment() {
		Bundle bundle = new Bundle(1);
		// If the intent lacks the extra, the argument is stored as null.
		bundle.putString("selectedDirectoryPath", getIntent().getStringExtra("selectedDirectoryPath"));
		replaceFragment(new SecreteAudioFragment(), bundle, SecreteAudioFragment.class.getSimpleName(), false, true);
	}
	private void loadFileManagerFragment() {
		Bundle bundle = new Bundle(1);
		bundle.putString("FolderToUnhide", getIntent().getStringExtra("FolderToUnhide"));
		FileManagerFragment fileManagerFragment = new FileManagerFragment();
		// The file manager is given this activity directly through its field rather than looking
		// it up.
		fileManagerFragment.baseActivity = this;
		replaceFragment(fileManagerFragment, bundle, FileManagerFragment.class.getSimpleName(), false, true);
	}

	/**
	 * Replace Fragment at specific container
	 *
	 * @param fragment      Fragment Instance
	 * @param data          Fragment arguments
	 * @param Tag           Fragment Tag
	 * @param isBackStack   isFragment add to back stack or not
	 * @param isMenuSupport is Fragment SupportMenu
	 */
	public void replaceFragment(Fragment fragment, Bundle data, String Tag, boolean isBackStack, boolean isMenuSupport) {
		currentFragment = fragment;
		llAudioToolbarSelectedCount.setVisibility(View.GONE);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (data != null) {
			fragment.setArguments(data);
		}
		fragment.setHasOptionsMenu(isMenuSupport);
		ft.replace(R.id.contentAudio, fragment, Tag);
		// Both loaders pass false, so the initial fragment is not pushed and the default back
		// handling has nothing to pop for it.
		if (isBackStack)
			ft.addToBackStack(Tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Allows the replacement even after state has been saved, accepting that it may be lost if
		// the activity is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * The icon shows a checked square only when every item is selected. With total 5: selected 5
	 * gives a checked square, selected 3 gives an empty square. Reaching 0 selected in the secret
	 * audio list calls onBackPressed, which hides the row and leaves multi-select.
	 */
	public void displaySelectedItemCount(int totalItemCount, int selectedItemCount) {
		if(selectedItemCount == totalItemCount){
			printViewAudioSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
		}else{
			printViewAudioSelectDeselectAll.setIconTextRes(R.string.icon_square);
		}
		tvAudioSelectedItemCount.setText(String.format(getString(R.string.selected_item_count_formatted_string), selectedItemCount + ""));
		if (selectedItemCount == 0 && currentFragment instanceof SecreteAudioFragment) {
			onBackPressed();
		}

	}

	/**
	 * Customize ToolbarTitle and SubTitle
	 *
	 * @param titleResId Toolbar Title
	 * @param subTitle
	 */
	public void setToolbarTitleAndSubTitle(int titleResId, String subTitle) {
		// Titles are ignored while the selection row is showing, so fragments cannot overwrite the
		// selection toolbar.
		if (llAudioToolbarSelectedCount.getVisibility() == View.GONE) {
			toolbarAudio.setTitle(titleResId);
			toolbarAudio.setSubtitle(subTitle);
		}
	}

	@Override
	public void setToolbarTitleAndSubTitle(String title, String subTitle) {
		if (llAudioToolbarSelectedCount.getVisibility() == View.GONE) {
			toolbarAudio.setTitle(title);
			toolbarAudio.setSubtitle(subTitle);
		}
	}

	/**
	 * Clears the title and subtitle so only the count row is visible; repeated calls do nothing
	 * while it is already shown.
	 */
	public void changeToolbarToShowSelection() {
			if (llAudioToolbarSelectedCount.getVisibility() == View.GONE) {
				toolbarAudio.setTitle("");
				toolbarAudio.setSubtitle("");
				llAudioToolbarSelectedCount.setVisibility(View.VISIBLE);
			}
	}

	@Override
	public void onBackStackChanged() {
		// A push is reported before its fragment is added, so the top fragment is read once the
		// change has run.
		new Handler().post(() -> currentFragment = fragmentManager.findFragmentById(R.id.contentAudio));
	}
}
