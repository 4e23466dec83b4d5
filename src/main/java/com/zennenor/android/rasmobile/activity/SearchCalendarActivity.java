/*
 * Lets the user pick a search date on a calendar and then a time from a recording timeline,
 * returning that time to the caller as an activity result. The calendar's dates and the timeline's
 * recorded slots come from RSearcherWrapper's state. Picking a date broadcasts one subject, which
 * opens a wait dialog, and passes the date to RSearcherWrapper; the other subject refreshes the
 * timeline and closes the dialog 1.5 seconds later. On resume the activity closes itself unless
 * the searcher is paused or loading.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.activity.calendar.MintCalendarView;
import com.zennenor.android.rasmobile.activity.calendar.TimelineView;
import com.zennenor.android.rasmobile.activity.dialog.TimePickerDialog;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.Listeners;
import com.zennenor.android.rasmobile.activity.widget.TitleLabelLayout;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RDate;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchCalendarActivity extends MessageBaseActivity implements GestureDetector.OnGestureListener
{
	static final String TAG = "SearchCalendarActivity";

	LinearLayout rootLayout2;

	MintCalendarView calendarView;
	TimelineView recordedTimeView;
	private GestureDetector gestureDetector;
	Handler handler2 = null;

	/**
	 * Non-null while the wait dialog is showing; reset to null on dismissal so the next date pick
	 * can open a new one.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Replaced in onCreate and updated in place by the calendar listener; RSearcherWrapper
	 * receives this object when a date is picked.
	 */
	RDate selectedDate = new RDate();

	@Override
	public void handleMessage(int subject, Bundle info)
	{

		switch (subject) {
			case 2091772920:
				// A second date pick while the dialog is up does not stack another dialog.
				if (progressDialog == null){
					progressDialog = ProgressDialog.show(SearchCalendarActivity.this, "", getString(R.string.RS_PLEASE_WAIT_A_FEW_SECONDS), true);
				}	
				break;
	
			case 100160020:
	
				// The dialog stays 1.5 s after the update arrives; dismissal is posted to the UI
				// thread because the TimerTask runs on the Timer's own thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
						});
					}
				}, 1500);
	
				// The timeline is redrawn right away from the searcher's current slot array; only
				// the dialog waits.
				boolean[] recordedTimes = RSearcherWrapper.getInstance().getState().getTimeSlots();
	
				recordedTimeView.setRecordedTimes(recordedTimes);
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
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
		
		} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		}	
	}

	@Override
	protected ViewGroup createHeaderView() {
		String title = "";
		title = getString(R.string.RS_CALENDAR);

		TitleLabelLayout titleLayout = new TitleLabelLayout(this);
		titleLayout.setId(11210100);
		titleLayout.setText(title);

		return titleLayout;
	}
	
	@Override
	protected int getHeaderBackgroundRes() {
	
		// Standard-OEM builds use the add/edit title background, all others the screen title
		// background.
		if (OemHelper.OemFamilyChecks.isStandardOem()) {
			return R.drawable.common_title_addedit;
		}else {
			return R.drawable.common_title_screen;
		}
	}

	@Override
	public void initHeader() {
		// Both subjects are handled in handleMessage; unsubscribeAll removes the same pair.
		subscribe(100160020);
		subscribe(2091772920);
	}

	@Override
	protected void unsubscribeAll() {
		unsubscribe(100160020);
		unsubscribe(2091772920);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (!DeviceUtils.isLargeScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		handler2 = new Handler();
		// This activity is its own listener, and its gesture callbacks return false or do nothing,
		// so the detector handed to the calendar consumes no gestures here.
		gestureDetector = new GestureDetector(this, this);



		rootLayout2 = new LinearLayout(this);
		rootLayout2.setId(R.id.searchCalendarLayout);
		rootLayout2.setOrientation(LinearLayout.VERTICAL);
		rootLayout2.setBackgroundColor(ColorResolver.getColor(11214300));
	
		RDate[] dates = RSearcherWrapper.getInstance().getState().getDates();
		selectedDate = new RDate();

		// Without extras the date stays a fresh RDate(); with extras, any missing key reads as 0
		// from Bundle.getInt.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if(bundle != null) {
				selectedDate.setDate(bundle.getInt("SEARCH_DATE_YEAR"),
						bundle.getInt("SEARCH_DATE_MONTH"),
						bundle.getInt("SEARCH_DATE_DAY"));
			}
		}

		{
			calendarView = new MintCalendarView(this, dates);
			calendarView.selectDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
			calendarView.setGestureDetector(gestureDetector);
	
			calendarView.setOnMintCalendarListener(new MintCalendarView.OnDateSelectedListener() {
				@Override
				public void onDateSelected(int yearSelected, int monthSelected, int daySelected) {
					// The shared selectedDate is changed in place, the wait-dialog subject is
					// broadcast, and then the searcher gets the new date with the flag false.
					selectedDate.setDate(yearSelected, monthSelected, daySelected);
					MessageBaseActivity.broadcast(2091772920, null);
					RSearcherWrapper.getInstance().setSelectedDate(selectedDate, false);
				}
			});
	
			rootLayout2.addView(calendarView);
		}

		// MATCH_PARENT height lets this column take the space left under the calendar; with BOTTOM
		// gravity its label and timeline sit at the bottom of that space.
		LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout cairnLayout = new LinearLayout(SearchCalendarActivity.this);
		cairnLayout.setOrientation(LinearLayout.VERTICAL);
		cairnLayout.setGravity(Gravity.BOTTOM);
		cairnLayout.setBackgroundColor(0);

		rootLayout2.addView(cairnLayout, rowParam);
		
		{
			float displayDensity=0;

			DisplayMetrics tmpDisplayMatrics = getResources().getDisplayMetrics();
			displayDensity=tmpDisplayMatrics.density;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 8 dp converted to pixels, e.g. a density of 2.0 gives a 16 px left margin.
			lp.setMargins((int)(8*displayDensity), 0, 0, 0);
	
			TextView textView = new TextView(SearchCalendarActivity.this);
			textView.setId(R.id.timeLapseLabel);
			textView.setText(R.string.RS_TIME_LAPSE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0f);
			textView.setTypeface(FontUtil.getTypeface(0));

			textView.setPadding(ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(18), 0, 0);
			textView.setTextColor(ColorResolver.getColor(11214315));
			textView.setBackgroundColor(0);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.BOTTOM);
	
			cairnLayout.addView(textView);

			// Initial slots from the searcher state; handleMessage replaces them when the searcher
			// reports an update.
			boolean[] recordedTimes = RSearcherWrapper.getInstance().getState().getTimeSlots();
			
			recordedTimeView = new TimelineView(SearchCalendarActivity.this);
			recordedTimeView.setRecordedTimes(recordedTimes);
			recordedTimeView.setOnRecodedTimeSelect(createTimeSelectListener());

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			recordedTimeView.setLayoutParams(lp);
			cairnLayout.addView(recordedTimeView,lp);
		}

		// Wraps the vertical root in another LinearLayout that carries the same background color.
		LinearLayout totalLayout = new LinearLayout(SearchCalendarActivity.this);
		totalLayout.addView(rootLayout2);
		
	    totalLayout.setBackgroundColor(ColorResolver.getColor(11214300));
	    setContentView(totalLayout);
	}

	// opens a time picker for the tapped hour and returns the chosen time to the caller
	Listeners.ValueListener createTimeSelectListener()
	{
		return new Listeners.ValueListener() {

			@Override
			public void onValueChanged(int timeSelected)
			{
					// Opens at the tapped hour with minutes and seconds zero and gives the picker
					// the current time slots.
					TimePickerDialog dialog = new TimePickerDialog(SearchCalendarActivity.this, timeSelected, 0, 0, getString(R.string.RS_GOTO),
							new TimePickerDialog.OnTimeSetListener() {
		
								@Override
								public void onTimeSet(int hourSelected, int minuteSelected, int second) {
									Bundle timeInfo = new Bundle();
									timeInfo.putInt("SEARCH_TIME_HOUR", hourSelected);
									timeInfo.putInt("SEARCH_TIME_MINUTES", minuteSelected);
									timeInfo.putInt("SEARCH_TIME_SECONDS", second);
		
									Intent intent = new Intent();
									intent.putExtras(timeInfo);
									// Hour, minutes and seconds go back to the caller as RESULT_OK
									// extras; onBackPressed then closes this screen so the result
									// is delivered.
									setResult(Activity.RESULT_OK, intent);
									
									onBackPressed();
								}
							}, RSearcherWrapper.getInstance().getState().getTimeSlots());
		
					dialog.show();
			}
		};
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// If the searcher is neither paused nor loading, this screen closes as soon as it resumes.
		if (!RSearcherWrapper.getInstance().isPaused() && !RSearcherWrapper.getInstance().isLoading()) {
			finish();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
}
