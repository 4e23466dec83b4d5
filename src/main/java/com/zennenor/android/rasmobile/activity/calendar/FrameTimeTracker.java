/*
 * Keeps, for each camera index, the timestamp of the latest frame passed to setData, then hands
 * the frame on to the page view. Queries return one camera's time, the last-updated camera's time,
 * or the largest time in any slot. Slots that were never set read as 0.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.grid.VideoPageView;
import com.zennenor.android.rasmobile.data.FrameInfo;

import java.util.Arrays;

public class FrameTimeTracker extends VideoPageView {
	private long[] frameTimes = null;
	private int lastCamera = 0;

	public FrameTimeTracker(int frameCount, Context context) {
		super(frameCount, context);
		// 64 slots, so data.index and position must be below 64.
		frameTimes = new long[64];
		Arrays.fill(frameTimes, 0);
	}

	public long getFrameTime(int position) {
		return frameTimes[position];
	}

	@Override
	public void setData(FrameInfo data) {
		lastCamera = data.index;
		frameTimes[lastCamera] = data.timeMillis;
		super.setData(data);
	}

	public long getLastFrameCamera() { return lastCamera; }

	public long getLastFrameTime() { return frameTimes[lastCamera]; }

	/**
	 * Scans every slot. It returns 0 if no frame has a positive time.
	 */
	public long getLastFrameTimeOfAllCamera() {
		long lastTs = 0;
		final int count = frameTimes.length;
		for (int i = 0; i < count; ++i) {
			if (frameTimes[i] > lastTs) {
				lastTs = frameTimes[i];
			}
		}
		return lastTs;
	}
}
