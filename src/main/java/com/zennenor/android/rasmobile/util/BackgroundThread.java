package com.zennenor.android.rasmobile.util;

import android.os.HandlerThread;

/**
 * One worker thread with a Looper that runs posted jobs one at a time, in the order they were
 * posted. Jobs posted before the thread's Looper is ready wait for it.
 */
public class BackgroundThread extends HandlerThread {
	public BackgroundThread() {
		super("BackgroundThread");
	}

	public void post(Runnable r) {
		getThreadHandler().post(r);
	}
}
