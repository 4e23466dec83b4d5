/*
 * Shows the event search results held by the searcher singleton as a filterable list, and returns
 * the tapped event's camera and index to the caller with RESULT_OK. When the searcher holds no
 * events, onCreate at once opens SearchEventQueryActivity under request code 11. onActivityResult
 * turns the returned SavedState into queryCondition and submits it through executeQuery. Results
 * arrive as message 100160030, whose handler rebuilds the list via refreshEventList and closes the
 * wait dialog. Typing in the search box re-filters the same results locally, and the Next button
 * requests the following page by ending a copy of queryCondition at pageEndTime.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.calendar.EventItemView;
import com.zennenor.android.rasmobile.activity.calendar.SavedState;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.FilterTitleBar;
import com.zennenor.android.rasmobile.activity.widget.SearchBox;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.EventDescriptions;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.rasmobile.util.TimeFormatter;
import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.util.TimeConverter;
import com.matrixnetwork.android.matrixvideo.R;

import java.text.DateFormat;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class SearchEventListActivity extends MessageBaseActivity implements OnClickListener {

	/**
	 * Holds the filtered events, stored oldest-first relative to the searcher's array because
	 * refreshEventList walks that array backwards.
	 */
	private EventAdapter adapter;
	private ListView eventList;
	/** @brief Search keyword box */
	private SearchBox searchBox;
	private Button nextButton;
	private FrameLayout footer;
	
	private LinearLayout rootLayout3;
	
	
	private ProgressDialog progressDialog = null;
	/**
	 * Set once a query has been submitted or stored results are found in onCreate;
	 * onPrepareOptionsMenu adds the refresh item only while it is true.
	 */
	private boolean hasResults = false;
	/** @brief Number of available network cameras */
	private int cameraCount = 0;
	/** @brief Last time of time range of calendar */
	private long endTime = 0; // last time
	/** @brief The end of current page in search result */
	private RDateTime pageEndTime = new RDateTime();
	/** @brief Use first date in the time range for search action */
	private boolean startFromFirst = true;
	/** @brief Use last date in the time range for search action */
	private boolean endFromLast = true; // for dateSelect layout
	/** @brief Query condition of search action */
	private REventQueryCondition queryCondition = null;
	
	final boolean pending = false;

	final String tag = SearchEventListActivity.class.getSimpleName();

	private boolean use24HourFormat = TimeFormatter.getInstance().isAvailable();
	private static boolean useTypeFilter = false;

	@SuppressWarnings("unused")
	private void executeQuery(REventQueryCondition query) {
		query.updateEvents();
		RSearcherWrapper.getInstance().setEventCondition(query);
		return;
	}

	@SuppressLint("DefaultLocale")
	private boolean matchesSearch(String query, REvent evt) {
		if (query.length() == 0) {
			return true;
		}
		DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(this);

		String eventName = EventDescriptions.getEventName(evt.getType());
		if (eventName.toLowerCase().indexOf(query) >= 0) {
			return true;
		}

		String eventTime;

		// Joins the device's date format and the time formatted per use24HourFormat with a space,
		// so a typed date or time fragment can match.
		eventTime = dateFormat
				.format(TimeConverter.toJavaDateTime(evt.getDateTime()))
				+ " "
				+ TimeFormatter.getInstance().formatTime(
						evt.getDateTime().getTime(), use24HourFormat);

		if (eventTime.toLowerCase().indexOf(query) >= 0) {
			return true;
		}

		String comment = evt.getLabel().toString();

		if (comment.toLowerCase().indexOf(query) >= 0) {
			return true;
		}

		return false;
	}

	/** @brief Start search action */
	private void startSearch() {
		if (queryCondition.isValid() && pageEndTime != null) {
			REventQueryCondition query = REventQueryCondition
					.copyOf(queryCondition);
			
			query.setEnd(pageEndTime);
			executeQuery(query);
		} else {
			dismissWaitDialog(); 
			Toast.makeText(this, "Query is not specified yet",
					Toast.LENGTH_SHORT).show();
		}
		return;
	}

	/** @brief Show progress dialog */
	private void showWaitDialog() {
		// Indeterminate and not cancelable, so it stays until dismissWaitDialog runs.
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.RS_PLEASE_WAIT_A_FEW_SECONDS), true, false,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		return;
	}

	/** @brief Dismiss progress dialog */
	private void dismissWaitDialog() {
		// Clearing the field makes a second call harmless, as happens when handleMessage runs
		// after the dialog was already dismissed.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		return;
	}

	/**
	 * Serves the filtered events; indices runs parallel to events and holds each row's position in
	 * the searcher's array. refreshEventList builds both lists together and assigns indices before
	 * setEvents, so they match in length whenever getView runs.
	 */
	private class EventAdapter extends BaseAdapter {
		ArrayList<REvent> events = new ArrayList<REvent>();
		ArrayList<Integer> indices = new ArrayList<Integer>();

		public void setEvents(ArrayList<REvent> events) {
			this.events = events;
			// notifyDataSetChanged makes the ListView ask again for the count and every visible
			// row.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Index of the row's event in the searcher's array (rows run in reverse order). This is
			// the value later returned as SEARCH_EVENT_RESULT_INDEX.
			int index = indices.get(position);
			// Recycled rows are only rebound; the click listener and sizing set when the row was
			// first built stay in place.
			if (convertView != null) {
				EventItemView view = (EventItemView) convertView;
				view.bind(events.get(position), index);
				return view;
			}
			Resources resources = getResources();
			EventItemView view = new EventItemView(SearchEventListActivity.this);
			view.setOnClickListener(SearchEventListActivity.this);
			view.bind(events.get(position), index);
			// A minimum of 40 dp in pixels: at density 2.0 this is 80 px, at 1.5 it is 60 px.
			view.setMinimumHeight((int) (40 * resources.getDisplayMetrics().density));
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			return view;
		}
	}

	@Override
	public void handleMessage(int tid, Bundle b) {

		switch (tid) {
		// Results message subscribed in initHeader; the list is rebuilt before the dialog is
		// closed.
		case 100160030:

			this.refreshEventList();

			this.dismissWaitDialog();

			break;
		default:
			break;
		}

	}

	@Override
	protected void onAppBackground() {
	}

	@Override
	protected void onAppForeground() {
	}

	@Override
	protected int getHeaderBackgroundRes() {
		return OemHelper.OemFamilyChecks.isStandardOem() ? R.drawable.common_title_addedit
				: R.drawable.common_title_screen;
	}

	@Override
	protected ViewGroup createHeaderView() {
		FilterTitleBar titleBar = new FilterTitleBar(this);
		titleBar.setId(R.id.header_title_text);
		titleBar.setText(getString(R.string.RS_EVENT));
		titleBar.setBackgroundColor(Color.TRANSPARENT);
		titleBar.setOnTitleEventListener(new FilterTitleBar.Listener() {

			@Override
			public void onFilterClick() {
				// Reopens the query screen prefilled with the current cameras, range, check flags
				// and event indices, under request code 11 so onActivityResult applies the answer.
				Intent intent = new Intent(SearchEventListActivity.this,
						SearchEventQueryActivity.class);
				Bundle bundle = new Bundle();
				SavedState state = new SavedState();
				state.count = cameraCount;
				state.selections = queryCondition.getCameras();
				state.leftEnabled = startFromFirst;
				state.startTime = queryCondition.getBegin();
				state.rightEnabled = endFromLast;
				state.endTime = queryCondition.getEnd();

				state.indices.clear();
				// The condition yields ints while SavedState keeps a list, so its default entries
				// are cleared and each index is boxed in.
				for (int i : queryCondition.getEvents()) {
					state.indices.add(i);
				}
				bundle.putParcelable(SavedState.STATE_KEY, state);
				intent.putExtras(bundle);
				startActivityForResult(intent, 11);
				return;
			}

			@Override
			public void onCancelClick() {
				onBackPressed();
			}

		});
		return titleBar;
	}

	@Override
	public void initHeader() {
		// Subscribes this screen to the results message handled in handleMessage.
		subscribe(100160030);
	}

	@Override
	protected void unsubscribeAll() {
		// Drops the subscription made in initHeader.
		unsubscribe(100160030);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 11 from the query screen is handled; any result other than RESULT_OK
		// leaves the current list and condition as they were.
		switch (requestCode) {
		case 11:
			if (resultCode == RESULT_OK) {
				this.hasResults = true;
				Bundle bundle = null;
				if (data != null) {
					bundle = data.getExtras();
				}
				if (bundle != null) {
					SavedState state = (SavedState) bundle
							.getParcelable(SavedState.STATE_KEY);
					// Unboxes the event index list into the int[] that REventQueryCondition.create
					// takes.
					int[] indices = new int[state.indices.size()];
					for (int i = 0; i < state.indices.size(); i++) {
						indices[i] = state.indices.get(i);
					}
					startFromFirst = state.leftEnabled; 
					endFromLast = state.rightEnabled; 
					queryCondition = REventQueryCondition.create(
							state.selections, // included
							state.startTime,
							state.endTime,
							indices);
					// A new query starts paging from its own end, discarding any page position
					// left from the previous query.
					pageEndTime = queryCondition.getEnd();
					endTime = TimeConverter.toMillis(queryCondition.getEnd());
					
				}
				// Runs even when no extras came back, in which case the previous queryCondition is
				// submitted again.
				showWaitDialog();
				executeQuery(queryCondition);
			}
		}
		return;
	}

	// 뒤로가기 눌렀을때 처리해주기 위해.
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard opened for the search box before the default back handling
		// finishes the activity.
		if (searchBox != null) {
			EditText v = searchBox.getEditText();
			if (v != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Only rows built by EventAdapter register this listener, so the view is an EventItemView;
		// the Next button has its own listener.
		EventItemView item = (EventItemView) view;
		Bundle bundle = new Bundle();
		if (item != null) {
			bundle.putInt("SEARCH_EVENT_RESULT_CAMERA", item.getCamera());
			// The index is the event's position in the searcher's array, not the row position,
			// since rows run in reverse and may be filtered.
			bundle.putInt("SEARCH_EVENT_RESULT_INDEX", item.getIndex());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			if (searchBox != null) {
				EditText v = searchBox.getEditText();
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			finish();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Small screens are locked to portrait; large screens keep the default orientation.
		if (!DeviceUtils.isLargeScreen()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			cameraCount = bundle.getInt("EVENT_SEARCH_CAMERA_COUNT");
			endTime = bundle.getLong("EVENT_SEARCH_END_TIME_ID");
			// Starts with every camera enabled; the time range is set further down.
			queryCondition = REventQueryCondition.createWithCameraCount(cameraCount);
			queryCondition.enableAllCameras(); 
		}		

		// false: already have a list / true: need to open query popup
		boolean flag = true;
		// A null array and an empty one both count as no stored results.
		REvent[] events = RSearcherWrapper.getInstance().getState().getEvents();
		if (events != null) {
			if(events.length != 0) flag = false;
		}		

		rootLayout3 = new LinearLayout(this);
		rootLayout3.setOrientation(LinearLayout.VERTICAL);
		rootLayout3.setBackgroundColor(Color.rgb(232, 232, 232));

		LinearLayout searchLayout = new LinearLayout(this);
		TextView searchText = new TextView(this);
		searchText.setText(getString(R.string.RS_SEARCH) + " : ");
		searchText.setTypeface(FontUtil.getTypeface(0));
		searchText.setTextColor(Color.rgb(108, 108, 108));
		searchText.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParam.gravity = Gravity.CENTER;
		textParam.setMargins(ScreenUtils.dpToPixels(10.0F), 0, 0, 0);
		searchText.setLayoutParams(textParam);
		
		searchLayout.addView(searchText);

		// editbox
		searchBox = new SearchBox(SearchEventListActivity.this);
		searchBox.getEditText().setSingleLine();
		searchBox.getEditText().setTypeface(FontUtil.getTypeface(0));
		searchBox.getEditText().setTextColor(ColorResolver.getColor(11212311));
		searchBox.getEditText().setBackgroundResource(R.drawable.mint_editbox_background);

		searchBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Each edit re-filters the full result set through refreshEventList and shows the clear
		// button only while text is present.
		searchBox.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if(editable.length() > 0){
					searchBox.showClearButton();
				}else {
					searchBox.hideClearButton();
				}
				SearchEventListActivity.this.refreshEventList();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		searchLayout.addView(searchBox);
		rootLayout3.addView(searchLayout);

		// bottom layout
		this.nextButton = new Button(this, null,
				android.R.attr.textAppearanceLarge);
		nextButton.setBackgroundResource(R.drawable.mint_default_btn);
		nextButton.setTextColor(getResources().getColorStateList(
				R.color.mint_default_btn_text));
		nextButton.setTypeface(FontUtil.getTypeface(1));
		nextButton.setGravity(Gravity.CENTER);
		nextButton.setText(R.string.RS_NEXT);
		nextButton.setClickable(true);
		nextButton.setFocusable(true);
		nextButton.setFocusableInTouchMode(false);
		nextButton.setSingleLine(); 
		// Stays hidden until refreshEventList finds at least 100 matching events.
		nextButton.setVisibility(View.GONE); 
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showWaitDialog();
				startSearch();
			}

		});
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		footer = new FrameLayout(this);
		footer.setBackgroundColor(ColorResolver.getColor(11214200));
		footer.addView(nextButton, layoutParams);

		adapter = new EventAdapter();
		eventList = new ListView(this);
		// The Next button lives in a list footer, so it appears after the last row and scrolls
		// with the list.
		eventList.addFooterView(footer);
		eventList.setFooterDividersEnabled(true);

		eventList.setDivider(getResources().getDrawable(
				R.drawable.mint_list_divider));
		eventList.setDividerHeight(2);
		eventList.setBackgroundColor(0);
		eventList.setAdapter(adapter);

		LinearLayout.LayoutParams eventlistParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout3.addView(eventList, eventlistParam);
		rootLayout3.setBackgroundColor(ColorResolver.getColor(11214200));
		setContentView(rootLayout3);
		
		// With no stored results, both ends of the range are set from the caller's end time, 0
		// meaning none, and the query screen opens under request code 11; unlike the filter
		// button, no event indices are copied, so the state carries whatever indices a new
		// SavedState holds.
		if (flag) {
			// import event data from previous activity and open search setting
			if(endTime != 0L)
				queryCondition.setEnd(TimeConverter.toDateTime(endTime));
			else
				queryCondition.resetEnd();
			
			if(endTime != 0L)
				queryCondition.setBegin(TimeConverter.toDateTime(endTime));
			else
				queryCondition.resetBegin();			
			
			Intent intent2 = new Intent(SearchEventListActivity.this, SearchEventQueryActivity.class);
			Bundle bundle2 = new Bundle();
			SavedState state = new SavedState();
			state.count = cameraCount;
			state.selections = queryCondition.getCameras();
			state.leftEnabled = startFromFirst;
			state.startTime = queryCondition.getBegin();
			state.rightEnabled = endFromLast;
			state.endTime = queryCondition.getEnd();			
			
			bundle2.putParcelable(SavedState.STATE_KEY, state);
			intent2.putExtras(bundle2);
			startActivityForResult(intent2, 11);
		} 
		else {
			// Stored results are shown at once, and the condition is restored from the searcher
			// or, failing that, rebuilt from the events' own times.
			this.refreshEventList();
			if (events != null && events.length > 0) {
				REventQueryCondition savedCondition = RSearcherWrapper.getInstance().getState().getEventCondition();
				
				// With no saved condition, events[0] supplies the end and the last element the
				// begin, which treats the first element as the newest.
				if (savedCondition == null) {
					queryCondition = REventQueryCondition.createWithCameraCount(cameraCount);
					queryCondition.setEnd(events[0].getDateTime());
					queryCondition.setBegin(events[events.length - 1].getDateTime());
				} 
				else {
					queryCondition = savedCondition;
				}
				
				hasResults = true;
			}
		}
		return;
	}

	@Override
	protected void onDestroy() {

		// If the query screen opened under request code 11 is on top of the task, it is finished
		// together with this activity.
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		@SuppressWarnings("static-access")
		ComponentName componentName = am.getRunningTasks(1).iterator().next().topActivity;
		String activityName = componentName.getClassName();
		if (activityName.equals(SearchEventQueryActivity.class.getName())) {
			this.finishActivity(11);
		}
		super.onDestroy();
		return;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Refresh item from onPrepareOptionsMenu: resubmits the whole condition from its own end,
		// not from pageEndTime.
		case 1000:
			// connecting animation
			showWaitDialog();
			executeQuery(queryCondition);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on each preparation so the refresh item follows
		// hasResults; refreshEventList calls refreshOptionsMenu to trigger this.
		menu.clear();
		if (hasResults) {
			menu.add(Menu.NONE, 1000, Menu.NONE, R.string.RS_REFRESH).setIcon(
					R.drawable.common_menu_refresh);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Leaves as soon as the searcher is neither paused nor loading.
		if (!RSearcherWrapper.getInstance().isPaused() && !RSearcherWrapper.getInstance().isLoading()) {
			this.finish();
		}
	}

	/**
	 * Rebuilds the adapter from the searcher's current events filtered by the lowercased search
	 * text. It walks the array from the last element to the first and records each kept event's
	 * array index, so with three events that all match, the rows hold indices 2, 1, 0. When the
	 * searcher holds no events, the adapter is emptied and the Next button's visibility is left as
	 * it was.
	 */
	public void refreshEventList() {
		ArrayList<REvent> filteredEvents = new ArrayList<REvent>();
		ArrayList<Integer> filteredIndices = new ArrayList<Integer>();
		String query = searchBox.getEditText().getText().toString().toLowerCase();
		REvent[] events = RSearcherWrapper.getInstance().getState().getEvents();
		if (events != null) {
			// 100 is treated as a full page. The last element's time becomes the end for the Next
			// request.
			if (events.length >= 100)
				pageEndTime = events[events.length - 1].getDateTime();
			for (int i = events.length-1; i >= 0 ; i--) {	
				REvent evt = events[i];
				
				// Debug substitution; useTypeFilter is never enabled here.
				if (useTypeFilter) {
					EventType[] selected = { EventType.MOTION,
							EventType.ALARM_IN, EventType.TEXT_IN,
							EventType.VIDEO_LOSS, EventType.OBJECT_TRACKER_ON,
							EventType.VIDEO_BLIND_ON, EventType.AUDIO_ON,
							EventType.TRIPZONE_ON, EventType.TAMPER_ON };
					evt = new REvent() {};
				}
				if (matchesSearch(query, evt)) {
					filteredEvents.add(evt);
					filteredIndices.add(i);
				}
			}
			// Tested on the filtered count, so text that narrows a full page below 100 rows hides
			// Next.
			if (filteredEvents.size() >= 100) {
				nextButton.setVisibility(View.VISIBLE);
			} 
			else {
				nextButton.setVisibility(View.GONE); 
			}
		}
		// indices is assigned before setEvents notifies the list, so getView never pairs old
		// indices with new events.
		adapter.indices = filteredIndices;
		adapter.setEvents(filteredEvents); 
		refreshOptionsMenu();
	}
}
