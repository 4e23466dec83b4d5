package com.zennenor.android.rasmobile.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One worker thread with a Looper that runs posted jobs one at a time, in the order they were
 * posted. Jobs posted before the thread's Looper is ready wait for it.
 */
public class BackgroundThread extends HandlerThread {
	private Handler mHandler;

	public BackgroundThread() {
		super("BackgroundThread");
	}

	public void post(Runnable r) {
		getHandler().post(r);
	}

	/**
	 * Synchronized so two threads posting first at once still share one Handler. getLooper() waits
	 * until the started thread has prepared its Looper.
	 */
	private synchronized Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(getLooper());
		}
		return mHandler;
	}
}
