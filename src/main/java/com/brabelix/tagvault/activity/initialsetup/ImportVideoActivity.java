/*
 * Lets the user pick gallery videos in a three-column grid and move the chosen ones into a
 * hidden-videos directory during initial setup, or skip that step. onCreate finds the views, wires
 * the buttons, creates empty lists, configures the grid and then loads video paths from
 * MediaUtility; an empty result shows a no-video label instead of the grid. Selection lives in
 * selectedVideoPathList as path strings taken from videoPathList, and every toggle refreshes the
 * toolbar count and the select-all icon. Hiding runs through MediaUtility with the handler; a
 * message with what 0 and a true obj ends the step the same way Skip does, by marking step 4
 * complete and opening the dashboard.
 */
package com.brabelix.tagvault.activity.initialsetup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.brabelix.tagvault.R;
import com.brabelix.tagvault.activity.BaseActivity;
import com.brabelix.tagvault.activity.DashboardActivity;
import com.brabelix.tagvault.adapter.media.video.InitialSetupImportVideoAdapter;
import com.brabelix.tagvault.constant.MediaConstants;
import com.brabelix.tagvault.recycleview.SpaceItemDecoration;
import com.brabelix.tagvault.ui.CustomTextViewRobotoLight;
import com.brabelix.tagvault.utility.MainUtility;
import com.brabelix.tagvault.utility.MediaUtility;

import java.util.ArrayList;

public class ImportVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate; getInstance() returns it and most methods use it as their Context, so it is
	 * null before onCreate runs.
	 */
	private static ImportVideoActivity instance;

	private LinearLayout llImportVideoInner;

	private Toolbar toolbarVideo;
	private LinearLayout llVideoToolbarSelectedCount;
	private PrintView printViewVideoSelectDeselectAll;
	private TextView tvVideoSelectedItemCount;
	private CustomTextViewRobotoLight tvImportVideoNoVideo;

	private RecyclerView recycleViewAllVideo;
	private ArrayList<String> videoPathList;
	/**
	 * Holds the chosen paths, matched by String equality against videoPathList entries, so
	 * contains and remove act on the first equal path.
	 */
	public ArrayList<String> selectedVideoPathList;
	private InitialSetupImportVideoAdapter adapter;

	private TextView btnImportVideoHide;
	private TextView btnImportVideoSkip;

	private ProgressDialog pd;

	public static ImportVideoActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still refers to this object, so a newer instance that has already
		// replaced it stays reachable.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_video);
		MainUtility.resizeActivityToFullScreen(this);
		// Assigned before the helper calls below because they pass getInstance() as their Context.
		instance = this;

		// Order matters: views must be found before listeners are bound, and the lists must exist
		// before setRecycleViewData fills them.
		getWidgetReferences();
		bindWidgetsWithEvents();

		initializeValues();
		initializeRecycleView();
		setRecycleViewData();
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onActivityStart() {

	}

	@Override
	public void onActivityResume() {

	}

	private void getWidgetReferences() {
		llImportVideoInner = (LinearLayout) findViewById(R.id.llImportVideoInner);

		toolbarVideo = (Toolbar) findViewById(R.id.toolbarVideo);
		llVideoToolbarSelectedCount = (LinearLayout) findViewById(R.id.llVideoToolbarSelectedCount);
		printViewVideoSelectDeselectAll = (PrintView) findViewById(R.id.printViewVideoSelectDeselectAll);
		tvVideoSelectedItemCount = (TextView) findViewById(R.id.tvVideoSelectedItemCount);
		tvImportVideoNoVideo = (CustomTextViewRobotoLight) findViewById(R.id.tvImportVideoNoVideo);

		recycleViewAllVideo = (RecyclerView) findViewById(R.id.recycleViewAllVideo);

		btnImportVideoHide = (TextView) findViewById(R.id.btnImportVideoHide);
		btnImportVideoSkip = (TextView) findViewById(R.id.btnImportVideoSkip);

		// The icon is looked up only to set its font, and the null check lets layouts without it
		// load.
		PrintView pvVideoIcon = (PrintView) findViewById(R.id.pvVideoIcon);
		if (pvVideoIcon != null) {
			pvVideoIcon.setIconFont("fonts/material-design-iconic-font.ttf");
		}
	}

	private void bindWidgetsWithEvents() {

		printViewVideoSelectDeselectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any icon set here is then replaced by displaySelectedItemCount at the end of
				// selectDeselectAllVideos, which picks the icon from the real counts.
				if (printViewVideoSelectDeselectAll.getIconText() == getString(R.string.icon_square)) {
					printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
				} else {
					printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_square);
				}
				selectDeselectAllVideos();
			}
		});

		btnImportVideoHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideVideos();
			}
		});

		btnImportVideoSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStepCompleteOrSkip();
			}
		});
	}

	private void onStepCompleteOrSkip() {
		// Step 4 is recorded as done before the dashboard opens with isFromInitialSetup; finish()
		// removes this screen from the back stack.
		PreferenceManager.getDefaultSharedPreferences(getInstance()).edit().putBoolean("isStep4Completed", true).apply();
		Intent intent = new Intent(getInstance(), DashboardActivity.class);
		intent.putExtra("isFromInitialSetup", true);
		startActivity(intent);
		finish();
	}

	private void initializeValues() {

		videoPathList = new ArrayList<>();
		selectedVideoPathList = new ArrayList<>();
	}

	private void initializeRecycleView() {

		recycleViewAllVideo.setHasFixedSize(true);
		// Three columns scrolling vertically, with spacing between cells taken from the
		// image_grid_spacing dimension.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getInstance(), 3, GridLayoutManager.VERTICAL, false);
		recycleViewAllVideo.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.image_grid_spacing)));
		recycleViewAllVideo.setLayoutManager(layoutManager);
	}

	private void setRecycleViewData() {
		videoPathList = MediaUtility.getAllGalleryVideoPathList(getInstance());
		// The adapter receives the inner layout's left margin, so that layout's params must be
		// MarginLayoutParams or the cast throws a ClassCastException.
		if (videoPathList.size() > 0) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llImportVideoInner.getLayoutParams();
			adapter = new InitialSetupImportVideoAdapter(getInstance(), videoPathList, layoutParams.leftMargin);
			adapter.setOnItemClickListener(this);
			recycleViewAllVideo.setAdapter(adapter);
			tvImportVideoNoVideo.setVisibility(View.GONE);
			recycleViewAllVideo.setVisibility(View.VISIBLE);
		} else {
			// With no videos the adapter stays null, which is why selectDeselectAllVideos checks
			// it before notifying.
			showNoFilesView();
		}
	}

	private void showNoFilesView() {

		Log.d("GallerVideoFragment", "NoVideoAvailable");
		tvImportVideoNoVideo.setVisibility(View.VISIBLE);
		recycleViewAllVideo.setVisibility(View.GONE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped cell's checkbox and selected overlay are found inside the clicked view and
		// passed on, so the toggle can update them directly without rebinding.
		onVideoTouch(position, (CheckBox) view.findViewById(R.id.chbVideoSelect), view.findViewById(R.id.llVideoListInflaterSelected));
	}

	public void selectDeselectAllVideos() {
		// Equal sizes mean everything is selected, so the list is cleared; otherwise it becomes a
		// copy of all paths. Example: 2 of 5 selected becomes 5 of 5 with the icon checked, and
		// tapping again gives 0 of 5. With no videos both sizes are 0, so the clear branch runs.
		if (selectedVideoPathList.size() == videoPathList.size()) {
			selectedVideoPathList.clear();
		} else {
			selectedVideoPathList.clear();
			selectedVideoPathList = new ArrayList<>(videoPathList);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getInstance().displaySelectedItemCount(videoPathList.size(), selectedVideoPathList.size());
	}

	public void displaySelectedItemCount(int totalItemCount, int selectedItemCount) {
		// The icon is checked only when the counts match, so 0 of 0 also shows a checked box; the
		// count text comes from a formatted string resource.
		if (selectedItemCount == totalItemCount) {
			printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_check_square);
		} else {
			printViewVideoSelectDeselectAll.setIconTextRes(R.string.icon_square);
		}
		tvVideoSelectedItemCount.setText(String.format(getString(R.string.selected_item_count_formatted_string), selectedItemCount + ""));
	}

	public void onVideoTouch(int position, CheckBox chbVideoSelect, View llVideoListInflaterSelected) {

		// Toggles by path at this position, which must be a valid index into videoPathList;
		// removing hides the overlay and unchecks the box, adding does the reverse.
		if (selectedVideoPathList.contains(videoPathList.get(position))) {
			selectedVideoPathList.remove(videoPathList.get(position));
			llVideoListInflaterSelected.setVisibility(View.GONE);
			chbVideoSelect.setChecked(false);
		} else {
			selectedVideoPathList.add(videoPathList.get(position));
			llVideoListInflaterSelected.setVisibility(View.VISIBLE);
			chbVideoSelect.setChecked(true);
		}
		// The toolbar switches to count mode first, and then the count and the select-all icon are
		// updated.
		getInstance().changeToolbarToShowSelection();
		getInstance().displaySelectedItemCount(videoPathList.size(), selectedVideoPathList.size());
	}

	public void changeToolbarToShowSelection() {
		// Runs its body only the first time: title and subtitle are blanked and the count row is
		// shown, and nothing shown here hides it again.
		if (llVideoToolbarSelectedCount.getVisibility() == View.GONE) {
			toolbarVideo.setTitle("");
			toolbarVideo.setSubtitle("");
			llVideoToolbarSelectedCount.setVisibility(View.VISIBLE);
		}
	}

	private void hideVideos() {
		// The job starts only with at least one selection; the target is the hidden-video parent
		// path plus "Hidden Videos", and the result arrives through handler.
		if (selectedVideoPathList.size() > 0) {
			MediaUtility.hideMediaFilesThread(getInstance(), MediaConstants.HIDDEN_VIDEO_PARENT_DIRECTORY_PATH + "Hidden Videos", selectedVideoPathList, handler);
		} else {
			MainUtility.showToast(getInstance(), getString(R.string.please_select_atleast_one_file_to_hide));
		}
	}

	/**
	 * Built as a field initializer, so it binds to the looper of the thread that constructs the
	 * activity and its callback runs there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Any progress dialog that is showing is dismissed before the result is handled.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// A what of 0 carries a Boolean success in obj: true completes the step, false shows a
			// failure toast. Returning false lets the Handler's own handleMessage run as well.
			if (msg.what == 0) {
				if ((Boolean) msg.obj) {
					onStepCompleteOrSkip();
				} else {
					MainUtility.showToast(getInstance(), getString(R.string.operation_failed));
				}
			} else if (msg.what == 1) {
			}

			return false;
		}
	});
}
