/*
 * Builds a month grid of six week rows with seven DayView cells each, and handles single-day
 * selection within it. The constructor creates every cell once, inert and unclickable; updateDays
 * must then be called to rebind the same cells to a month and enable, underline and attach the
 * click listener to in-month days from the enabled set. Cells are found again by a computed ID
 * built from row and weekday, and selectedView holds the one chosen cell shared by the click
 * handler, updateDays and getSelectedDay. Row heights follow screen height and are recomputed on
 * orientation change.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.zennenor.android.rasmobile.util.DateUtils;
import com.zennenor.android.rasmobile.util.ScreenUtils;

@SuppressLint("ViewConstructor")
public class MintCalendarView2 extends LinearLayout {
	private DateSelectedListener dayListener = null;
	/**
	 * year and month are set by the constructor and replaced on each updateDays call, so clicks
	 * report the month last bound.
	 */
	private int year = 0;
	/**
	 * month is 1-based: it is reduced by one before going to MonthDisplayHelper and
	 * DateUtils.isToday.
	 */
	private int month = 0;
	
	/**
	 * The single cell currently selected, or null; only one cell is kept selected at a time.
	 */
	private View selectedView = null;
	
	private OnClickListener dayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (selectedView != null) {
				// Tapping the already selected day changes nothing and sends no callback.
				if (selectedView == v) {
					// 같은 날짜 클릭
					return;
				} else {
					// 기존 선택 날짜 제거
					selectedView.setSelected(false);
					selectedView = null;	
				}
			}
			
			// 선택 변경
			v.setSelected(v.isSelected() ? false : true);
			selectedView = v;
			
			if (dayListener != null) {
				// The cast holds because updateDays attaches this listener only to DayView cells.
				dayListener.onDateSelected(year, month, ((DayView)v).getDay());
			}
		}
	};
	


	public MintCalendarView2(Context context, int year, int month) {
		super(context);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0x0);
		
		this.year = year;
		this.month = month;
		
		buildCalendar(context);
	}
	
	private void buildCalendar(Context context) {

		float weekHeight = getWeekHeight();
				
		int firstDayOfWeek = DateUtils.getFirstDayOfWeek();
		// MonthDisplayHelper takes a 0-based month and a Calendar-style weekday starting at 1,
		// hence month-1 and firstDayOfWeek + 1.
		MonthDisplayHelper helper = new MonthDisplayHelper(year, month-1, firstDayOfWeek + 1);
		for (int j = 0; j < 6; j++) {
			int[] digits = helper.getDigitsForRow(j);
			LinearLayout batchDay = new LinearLayout(context);
			for (int i = 0; i < 7; i++) {
				// Maps a column to a 0-based weekday: with firstDayOfWeek 1, column 6 gives (1 +
				// 6) % 7 = 0.
				int weekday = (firstDayOfWeek + i) % 7;
				boolean isCurrentMonth = helper.isWithinCurrentMonth(j, i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.weight = 1.0f;
				DayView dv = new DayView(context);
				// The ID is keyed by row and weekday, so updateDays and updateWeekHeights can find
				// the cell without holding references.
				dv.setId(getDayViewId(j, weekday));
				dv.bind(digits[i], DateUtils.Weekday.fromInteger(weekday), isCurrentMonth, DateUtils.isToday(digits[i], month-1, year));
				// Cells stay inert here; updateDays decides which days become clickable.
				dv.setClickable(false);
				dv.setFocusable(false);
				dv.setFocusableInTouchMode(false);
				dv.setSelected(false);
				dv.setUnderLined(false);
				batchDay.addView(dv, params);
			}

			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)weekHeight);
			p.weight = 1.0f;
			this.addView(batchDay, p);
		}
	}
	
	public static float getWeekHeight() {
		int screenHeight = ScreenUtils.getScreenHeight();
		// A 1920-pixel screen gives 1920 / 10.85 ≈ 176.96, which callers truncate to 176.
		float weekHeight = screenHeight / 10.85f;
		
		return weekHeight;
	}
	
	public int getDayViewId(int line, int weekday) {
		// Row in bits 8 and up, weekday in the low bits: row 2, weekday 3 gives 0x22000203; rows
		// 0-5 and weekdays 0-6 never collide.
		return (0x22000000 + ((byte)line << 8) + (byte)weekday);
	}
	
	public void updateWeekHeights() {
		
		float weekHeight = getWeekHeight();
		
		for (int i = 0; i < 6; i++) {
			// Each row holds all seven weekdays, so weekday 0 exists in every row and its parent
			// is that row's LinearLayout.
			ViewGroup weekView = (ViewGroup)findViewById(getDayViewId(i, 0)).getParent();
			ViewGroup.LayoutParams params = weekView.getLayoutParams();
			params.height = (int)weekHeight;
			weekView.setLayoutParams(params);
		}
	}
	
	public void updateDays(int year, int month, int selectedDay, CalendarInfo.EnabledDaysSource enabledDays) {
		int firstDayOfWeek = DateUtils.getFirstDayOfWeek();
		
		this.year = year;
		this.month = month;
		
		MonthDisplayHelper helper = new MonthDisplayHelper(this.year, this.month-1, firstDayOfWeek + 1);
		
		// Cleared before rebinding so a cell from the previous month is not reported; it is set
		// again only if the requested day is found enabled.
		selectedView = null;
		
		for (int line = 0; line < 6; line++) {
			int[] digits = helper.getDigitsForRow(line);
			for (int rowIndex = 0; rowIndex < 7; rowIndex++) {
				int weekday = (firstDayOfWeek + rowIndex) % 7;
				boolean isCurrentMonth = helper.isWithinCurrentMonth(line, rowIndex);
				
				DayView dv = (DayView)findViewById(getDayViewId(line, weekday));
				if (dv == null) {
					continue;
				}
				
				// With no source, no day is enabled, so the grid becomes display-only.
				boolean isEnabled = enabledDays == null ? false : enabledDays.getEnabledDays().contains(digits[rowIndex]);
				boolean isSelected = (selectedDay == digits[rowIndex]);
									
				dv.bind(digits[rowIndex], DateUtils.Weekday.fromInteger(weekday), isCurrentMonth, DateUtils.isToday(digits[rowIndex], this.month-1, this.year));
				dv.setEnabled(isCurrentMonth && isEnabled);
				dv.setClickable(isCurrentMonth && isEnabled);
				dv.setFocusable(isCurrentMonth && isEnabled);
				dv.setSelected(isCurrentMonth && isEnabled && isSelected);
				dv.setUnderLined(isCurrentMonth && isEnabled);
				
				// Removing the listener from other cells keeps taps on disabled or out-of-month
				// days from changing the selection.
				dv.setOnClickListener(isCurrentMonth && isEnabled ? dayClickListener : null);
				
				if (isCurrentMonth && isEnabled && isSelected) {
					selectedView = dv;
				}
			}
		}
	}
	
	public int getSelectedDay() {
		// -1 means no day is selected.
		int day = -1;
		
		if (selectedView != null) {
			day = ((DayView)selectedView).getDay();
		}
		
		return day;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
		case Configuration.ORIENTATION_LANDSCAPE:
			updateWeekHeights();
			break;
		}
	}
	
	
	public void setOnMintCalendarMonthListener(DateSelectedListener listener) {
		this.dayListener = listener;
	}
	
	public interface DateSelectedListener {
		
		void onDateSelected(int year, int mon, int day);
	}
	
}
