package com.zennenor.android.rasmobile.util;

import android.text.format.Time;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A utility class to handle date related routines.
 * 
 */
public class DateUtils {
	/** Represents weekdays. */
	public enum Weekday {
		/**
		 * SUN..SAT are Calendar.DAY_OF_WEEK minus one. MAX is the count of weekdays.
		 */
		SUN(0), MON(1), TUE(2), WED(3), THU(4), FRI(5), SAT(6), MAX(7);

		private int _value = 0;

		Weekday(int value) {
			this._value = value;
		}

		public int value() {
			return _value;
		}

		public static Weekday fromInteger(int x) {
			// Values of 7 or more wrap, so 9 gives TUE. Negative values fall through to MAX.
			if (x >= MAX._value) {
				x = x % MAX._value;
			}
			switch (x) {
			case 0:
				return SUN;
			case 1:
				return MON;
			case 2:
				return TUE;
			case 3:
				return WED;
			case 4:
				return THU;
			case 5:
				return FRI;
			case 6:
				return SAT;
			default:
				return MAX;
			}
		}
	};

	/**
	 * Calendar numbers days from 1 for Sunday, so subtracting one gives Weekday numbering: a
	 * Monday-first locale gives 1. This is read once at class load; refreshFirstDayOfWeek rereads
	 * it.
	 */
	private static int firstDayOfWeek = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek() - 1;

	/** Gets abbreviated month name if {@code abbreviation} is {@code true}, otherwise full month name. */
	public static String getMonthName(int month, boolean abbreviation) {
		// month is 1-based here, and 13 wraps to index 0.
		int w = (month - 1) % 12;
		if (w < -1) {
			w = 0;
		}

		if (abbreviation) {
			return DateFormatSymbols.getInstance().getShortMonths()[w];
		} else {
			return DateFormatSymbols.getInstance().getMonths()[w];
		}
	}

	/** Gets abbreviated weekday name if {@code abbreviation} is {@code true}, otherwise full weekday name. */
	public static String getWeekdayName(Weekday dd, boolean abbreviation) {
		int w = dd.value() + 1; // add +1 because DateFormatSymbols return list from 1 to 7.
		if (abbreviation) {
			return DateFormatSymbols.getInstance().getShortWeekdays()[w];
		} else {
			return DateFormatSymbols.getInstance().getWeekdays()[w];
		}
	}

	/**
	 * Reloads the first-day-of-week setting from the current default locale.
	 */
	public static void refreshFirstDayOfWeek() {
		firstDayOfWeek = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek() - 1;
	}
	/** Whether a given date is today */
	public static boolean isToday(int dayOfMonth, int month, int year) {
		Time today = new Time();
		today.setToNow();
		// Time.month runs 0 to 11, so month here is 0-based, unlike getMonthName.
		return (today.monthDay == dayOfMonth && today.month == month && today.year == year);
	}
	
	/** Returns the day of week that it starts on */
	public static final int getFirstDayOfWeek() {
		return firstDayOfWeek;
	}
	
	/** Whether today comes before the given date. */
	public static boolean isBeforeToday(int day, int month, int year) {
		Time now = new Time();
		now.setToNow();

		// The day fits in 5 bits and the month in 4, so comparing the packed ints orders by year,
		// then month, then day. Year 5, month 2, day 15 gives 2560 | 64 | 15 = 2639.
		int current = (now.year << 9) | (now.month << 5) | now.monthDay;
		int compare = (year << 9) | (month << 5) | day;
		
		return current < compare;
	}
}
