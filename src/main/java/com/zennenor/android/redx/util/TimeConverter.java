/*
 * Converts between millisecond timestamps, java.util.Date, and the RDate, RTime and RDateTime
 * types. It uses the deprecated Date constructor and field getters, which read fields in the
 * device's default time zone. The conversions shift Date's 1900-based year and zero-based month to
 * and from the calendar values RDate holds. When local is true, the zone offset is subtracted
 * before the fields are read.
 */
package com.zennenor.android.redx.util;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RTime;

import java.util.Date;
import java.util.TimeZone;

public class TimeConverter {
	private static final String logTag = "a";
	
	public static RDateTime toDateTime(long tickTime) {
		return toDateTime(tickTime, false);
	}

	public static RDateTime toDateTime(long tickTime, boolean local) {
		Date date = null;
		date = new Date(tickTime);
		
		if (local) {
			TimeZone timeZone = TimeZone.getDefault();
			
			// The offset is taken at the original instant and subtracted. Example: in a UTC+9
			// zone, tick 0 becomes -32400000 ms, and its local fields read 00:00:00 on the first
			// day of 1970, which is the UTC wall clock.
			date = new Date(date.getTime() - timeZone.getOffset(date.getTime()));
		}
		
		RDateTime dt = new RDateTime(); {
			dt.setDate(toRDate(date));
			dt.setTime(toRTime(date));
		}
		
		return dt;
	}
	
	private static RTime toRTime(Date date) {
		// The hour, minute and second are read in the default zone, and milliseconds are dropped.
		RTime t = new RTime(date.getHours(), date.getMinutes(), date.getSeconds());
		
		return t;
	}
	
	public static Date toJavaDate(RDate date) {
		// The year is reduced by 1900 and the month by 1, so RDate month 1 becomes Date month 0.
		// The time is set to local midnight.
		Date val = new Date(date.getYear() - 1900, date.getMonth() - 1, date.getDay(), 0, 0, 0);
		
		return val;
	}
	
	public static Date toJavaDateTime(RDateTime dateTime) {
		Date val = new Date(dateTime.getDate().getYear() - 1900, dateTime.getDate().getMonth() - 1, dateTime.getDate().getDay(), dateTime.getTime().getHour(), dateTime.getTime().getMinute(), dateTime.getTime().getSecond());
		
		return val;
	}
	
	public static long toMillis(RDateTime dateTime) {
		Date val = toJavaDateTime(dateTime);
		// The fields are read back in the default zone with zero milliseconds, so
		// toMillis(toDateTime(t)) gives t truncated to whole seconds. It does not undo a
		// local=true conversion.
		return val.getTime();
	}

	private static RDate toRDate(Date date) {
		// This reverses the shifts in toJavaDate(). Date month 0 becomes month 1, and getDate()
		// gives the day of the month.
		RDate d = new RDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());

		return d;
	}
	
	public static RTime toRTime(long tickTime) {
		return toRTime(tickTime, false);
	}

	public static RTime toRTime(long tickTime, boolean local) {
		Date date = new Date(tickTime);

		if (local) {
			TimeZone timeZone = TimeZone.getDefault();

			date = new Date(date.getTime() - timeZone.getOffset(date.getTime()));
		}

		return toRTime(date);
	}
	
	public static RDate toRDate(long tickTime) {
		return toRDate(tickTime, false);
	}

	public static RDate toRDate(long tickTime, boolean local) {
		Date date = new Date(tickTime);

		if (local) {
			TimeZone timeZone = TimeZone.getDefault();

			date = new Date(date.getTime() - timeZone.getOffset(date.getTime()));
		}

		return toRDate(date);
	}

}
