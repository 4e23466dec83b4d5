/*
 * Builds a year, month and day picker on WheelView with rows 1990 to 2037, 1 to 12 and 1 to 31. It
 * registers its own position listener with the base class. That listener parses the chosen row's
 * text into the selected fields. After a year or month change it also hides day rows past the
 * month's end and pulls back a day that no longer exists. A caller's listener is kept separately
 * and called afterwards.
 */
package com.zennenor.android.rasmobile.activity.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.View;

public class DatePickerView extends WheelView {
	private String[] years = null;
	private String[] months = null;
	private String[] days = null;


	private int minYear = 0;
	private int maxYear = 0;
	private int yearCount = 0;


	/**
	 * These hold parsed row values, not row indexes, and stay 0 until the listener below fires for
	 * that column.
	 */
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private int selectedDay = 0;
	
	private OnPositionChangedListener listener2 = null;

	public DatePickerView(Context context) {
		this(context, null);
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initColumns();
	}
	
	public void initColumns()
	{
		minYear = 1990;
		maxYear = 2000 + 37;		
		// With minYear 1990 and maxYear 2037 this gives 48 rows, indexes 0 to 47.
		yearCount = (maxYear - minYear) + 1;
		
		int i = 0;
		
		years = new String[yearCount];
		for (i = 0; i < yearCount; ++i) {
			years[i] = "" + (minYear + i);
		}
		months = new String[12];
		for (i = 0; i < 12; ++i) {
			months[i] = "" + (i + 1);
		}
		days = new String[31];
		for (i = 0; i < 31; ++i) {
			days[i] = "" + (i + 1);
		}
		
		addColumn(years, 160, 225);
		addColumn(months, 80, 225);
		addColumn(days, 80, 225);

		// These values are converted to row indexes the same way setYear, setMonth and setDay
		// convert theirs.
		setColumnPosition(0, 2013 - minYear);
		setColumnPosition(1, 12 - 1);
		setColumnPosition(2, 31 - 1);
	
		super.setOnPostionChangedListener(new OnPositionChangedListener() {
			@Override
			public void onPositionChanged(int index, int position) {		
				switch (index) {
				case 0:
					selectedYear = Integer.parseInt(years[position]);									
					// day
					MonthDisplayHelper dc = new MonthDisplayHelper(selectedYear, selectedMonth-1);
					int dayCount = dc.getNumberOfDaysInMonth();
					// If day 31 is selected and the month becomes a 30-day one, the day column
					// moves to row 29, which is day 30.
					if(selectedDay > dayCount)
					{
						setColumnPosition(2, dayCount - 1);
					}
					// Row ids 28 to 30 hold days 29 to 31, and each shows only if its id is below
					// dayCount; for a 30-day month ids 28 and 29 show and id 30 is hidden.
					for(int i=28;i<31;i++)
					{
						setItemShown(2, i, (i<dayCount));
					}
					break;
				case 1:
					selectedMonth = Integer.parseInt(months[position]);					
					
					// day
					dc = new MonthDisplayHelper(selectedYear, selectedMonth-1);
					dayCount = dc.getNumberOfDaysInMonth();
					if(selectedDay > dayCount)
					{
						setColumnPosition(2, dayCount - 1);
					}
					for(int i=28;i<31;i++)
					{
						setItemShown(2, i, (i<dayCount));
					}
					break;
				case 2:
					selectedDay = Integer.parseInt(days[position]);
					break;
				}

				
				// Called only after the selected fields are updated, so a caller's listener can
				// read them.
				if (listener2 != null) {
					listener2.onPositionChanged(index, position);
				}
			}
		});
	}
	public int getDay() {
		return selectedDay;
	}

	public int getMonth() {
		return selectedMonth;
	}

	public int getYear() {
		return selectedYear;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (DensityUtil.getScreenDensity(getContext()) * 225);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightMeasureSpec));

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDay(int day) {
		// Only 1 to 31 is checked here, not the current month's length.
		if (day < 1 || day > 31) {
			return;
		}

		setColumnPosition(2, day - 1);
	}

	public void setMonth(int month) {
		if (month < 1 || month > 12) {
			return;
		}

		setColumnPosition(1, month - 1);
	}

	@Override
	public void setOnPostionChangedListener(OnPositionChangedListener listener) {
		this.listener2 = listener;
	}

	public void setYear(int year) {
		if (year < minYear || year > maxYear) {
			return;
		}

		setColumnPosition(0, year - minYear);
	}
}
