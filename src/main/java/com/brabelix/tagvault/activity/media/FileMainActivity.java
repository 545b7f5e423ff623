/*
 * Hosts the file screens in one container and picks the first fragment at creation: a file manager
 * when the launch intent carries "IsFolderHide", otherwise the secret file list for the given
 * directory path. Fragments reach the activity through its static instance to enter selection
 * mode, report selection counts and set titles. The toolbar's select-all row toggles selection in
 * the secret list or the directory browser. currentFragment, set eagerly by replaceFragment and
 * re-read after back stack changes, decides how back behaves: it clears a selection, moves up a
 * directory in either browser, or leaves. A banner ad is refreshed every ten seconds while the
 * activity is started.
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
import com.brabelix.tagvault.fragment.media.file.FileManagerFileDirectoryFragment;
import com.brabelix.tagvault.fragment.media.file.SecretFileFragment;

public class FileMainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

	private static final String TAG = "FileMainActivity";
	/**
	 * Assigned in onCreate; getInstance returns null until then.
	 */
	private static FileMainActivity instance;

	public static FileMainActivity getInstance() {
		return instance;
	}

	private Toolbar toolbarFile;
	private LinearLayout llFileToolbarSelectedCount;
	private TextView tvFileSelectedItemCount;
	private PrintView printViewFileSelectDeselectAll;
	private CoordinatorLayout clFileMainLayout;
	private FragmentManager fragmentManager;
	/**
	 * Can name a fragment whose commit is still pending, since replaceFragment sets it before the
	 * transaction runs.
	 */
	private Fragment currentFragment;
	private Handler adHandler = new Handler();
	/**
	 * Recorded by the ad task as it runs, so onStop removes the instance that is currently
	 * reposted.
	 */
	private Runnable runnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_main);
		instance = this;
		fragmentManager = getSupportFragmentManager();
		getWidgetReferences();
		bindEventHandler();
		setupActionbar();
		// Only whether the extra exists matters, not its value.
		if (getIntent().hasExtra("IsFolderHide")) {
			loadFileManagerFragment();
		} else {
			loadSecretFileFragment();
		}
		// Pushes the layout up by the banner height only when a banner can be shown; the pixel
		// size is truncated to an int.
		if (APIHandler.isOnline(this) && !isAdRemoved) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) clFileMainLayout.getLayoutParams();
			params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.appodeal_banner_margin));
			clFileMainLayout.setLayoutParams(params);
		}
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onActivityResume() {}

	@Override
	public void onActivityStart() {}

	/**
	 * Shows the banner at once, then the task reposts itself with a 10000 ms delay, giving
	 * refreshes at 0 s, 10 s, 20 s and so on until removed.
	 */
	public void showBannerAd() {
		adHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runnable = this;
				AppoDealManager.showBannerAd(FileMainActivity.this);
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
		// Stops the repeating ad task so no banner is requested while stopped.
		adHandler.removeCallbacks(runnable);
		super.onStop();
	}

	private void getWidgetReferences() {
		toolbarFile = (Toolbar) findViewById(R.id.toolbarFile);
		llFileToolbarSelectedCount = (LinearLayout) findViewById(R.id.llFileToolbarSelectedCount);
		tvFileSelectedItemCount = (TextView) findViewById(R.id.tvFileSelectedItemCount);
		printViewFileSelectDeselectAll = (PrintView) findViewById(R.id.printViewFileSelectDeselectAll);
		clFileMainLayout = (CoordinatorLayout) findViewById(R.id.clFileMainLayout);

	}

	private void bindEventHandler() {

		llFileToolbarSelectedCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is toggled between empty and checked square before the fragment flips
				// its selection. Any non-matching fragment type changes only the icon.
				if(TextUtils.equals(printViewFileSelectDeselectAll.getIconText(), getString(R.string.icon_square))){
					printViewFileSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
				}else{
					printViewFileSelectDeselectAll.setIconTextRes(R.string.icon_square);
				}
				if(currentFragment instanceof SecretFileFragment){
					SecretFileFragment.getInstance().selectDeselectAllFiles();
				}else if(currentFragment instanceof FileManagerFileDirectoryFragment){
					FileManagerFileDirectoryFragment.getInstance().selectDeselectAllFiles();
				}
			}
		});
		// Keeps currentFragment accurate after pops and pushes made outside replaceFragment.
		fragmentManager.addOnBackStackChangedListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;

		switch (item.getItemId()) {

			case android.R.id.home:
				// The up arrow reuses onBackPressed so selection and directory navigation behave
				// the same as the back key.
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
		// Asks local receivers to refresh their lists once this screen is destroyed, using the
		// static instance as context.
		LocalBroadcastManager.getInstance(getInstance()).sendBroadcast(new Intent("actionRefreshList"));
		super.onDestroy();
	}

	private void setupActionbar() {
		setSupportActionBar(toolbarFile);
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

		Log.d(TAG, "OnBackPressed");
		// Hidden first so titles set during the back handling are not blocked by the visibility
		// check.
		llFileToolbarSelectedCount.setVisibility(View.GONE);
		// The first back press in multi-select only ends the selection; a later press performs the
		// default back.
		if (currentFragment instanceof SecretFileFragment) {
			if (SecretFileFragment.getInstance().isMultiSelectEnable()) {
				SecretFileFragment.getInstance().disableMultiSelect();
			} else {
				super.onBackPressed();

			}

		}else if(currentFragment instanceof FileManagerFragment){
			// A file manager below its root goes up one level instead of leaving.
			if(FileManagerFragment.getInstance().isRootDirectory){
				super.onBackPressed();
			}else{
				FileManagerFragment.getInstance().onBackPressed();
			}
		}
		else if(currentFragment instanceof FileManagerFileDirectoryFragment){
			// The directory browser sets isBackPressed only when leaving from its root; below the
			// root, back moves up one level.
			if(FileManagerFileDirectoryFragment.getInstance().isRootDirectory){
				isBackPressed = true;
				super.onBackPressed();
			}else{
				FileManagerFileDirectoryFragment.getInstance().onBackPressed();
			}
		}

		else {
			// Unlike the audio screen, other fragments take the default back without setting
			// isBackPressed.
			super.onBackPressed();
		}
    }


	private void loadSecretFileFragment() {
		Bundle bundle = new Bundle(1);
		bundle.putString("selectedDirectoryPath", getIntent().getStringExtra("selectedDirectoryPath"));
		replaceFragment(new SecretFileFragment(), bundle, SecretFileFragment.class.getSimpleName(), false, true);
	}
	private void loadFileManagerFragment() {
		Bundle bundle = new Bundle(1);
		// A missing extra stores null as the folder argument.
		bundle.putString("FolderToUnhide",getIntent().getStringExtra("FolderToUnhide"));
		FileManagerFragment fileManagerFragment = new FileManagerFragment();
		// Hands the file manager a direct reference to this activity through its field.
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
		llFileToolbarSelectedCount.setVisibility(View.GONE);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (data != null) {
			fragment.setArguments(data);
		}

		fragment.setHasOptionsMenu(isMenuSupport);
		ft.replace(R.id.contentFile, fragment, Tag);
		// Both loaders pass false, so the first fragment is not added to the back stack.
		if (isBackStack)
			ft.addToBackStack(Tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Commits even after state is saved, at the risk of losing the change on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * The checked icon means all items are selected; for example, 4 of 4 gives a checked square
	 * and 2 of 4 an empty one. The select-all icon is hidden for the directory browser. A count of
	 * 0 in the secret list triggers onBackPressed to leave multi-select.
	 */
	public void displaySelectedItemCount(int totalItemCount, int selectedItemCount) {
		if(selectedItemCount == totalItemCount){
			printViewFileSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
		}else{
			printViewFileSelectDeselectAll.setIconTextRes(R.string.icon_square);
		}
		tvFileSelectedItemCount.setText(String.format(getString(R.string.selected_item_count_formatted_string), selectedItemCount + ""));

		if (currentFragment instanceof FileManagerFileDirectoryFragment){
			printViewFileSelectDeselectAll.setVisibility(View.GONE);
		}

		if (selectedItemCount == 0 && currentFragment instanceof  SecretFileFragment) {
			Log.d(TAG, "SecretFileFragment");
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
		// While the selection row is visible, title changes are dropped so the count stays the
		// only toolbar content.
		if (llFileToolbarSelectedCount.getVisibility() == View.GONE) {
			toolbarFile.setTitle(titleResId);
			toolbarFile.setSubtitle(subTitle);
		}
	}

	@Override
	public void setToolbarTitleAndSubTitle(String title, String subTitle) {
		if (llFileToolbarSelectedCount.getVisibility() == View.GONE) {
			toolbarFile.setTitle(title);
			toolbarFile.setSubtitle(subTitle);
		}

	}

	/**
	 * Hides the selection row without restoring a title; later setToolbarTitleAndSubTitle calls
	 * take effect again.
	 */
	public void hideFileSelectToolbar(){
		llFileToolbarSelectedCount.setVisibility(View.GONE);
	}

	/**
	 * Blanks the title and subtitle and reveals the count row; does nothing if the row is already
	 * visible.
	 */
	public void changeToolbarToShowSelection(){
		if (llFileToolbarSelectedCount.getVisibility() == View.GONE) {
			toolbarFile.setTitle("");
			toolbarFile.setSubtitle("");
			llFileToolbarSelectedCount.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onBackStackChanged() {
		// A push is reported before its fragment is added, so the top fragment is read once the
		// change has run.
		new Handler().post(() -> currentFragment = fragmentManager.findFragmentById(R.id.contentFile));
	}
}
