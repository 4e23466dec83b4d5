/*
 * Three targets; fromInt turns an ordinal back into its constant, and any value of three or more
 * yields PREVIOUS_ACTIVITY.
 */
package com.zennenor.android.rasmobile.activity.command;

public enum ActivityTarget
{
	PREVIOUS_ACTIVITY,
	ANDROID_LAUNCHER,
	SITE_LIST_ACTIVITY;

	public static ActivityTarget fromInt(int value) {
		ActivityTarget[] values = values();
		if ( value < values.length)
			return values[value];

		return PREVIOUS_ACTIVITY;
	}
}
