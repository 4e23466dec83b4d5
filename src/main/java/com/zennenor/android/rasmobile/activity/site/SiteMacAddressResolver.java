/*
 * Thread that acts as a device scanner listener: each scanned device is stored in the
 * DeviceInfoMap passed to the constructor, and the end of a scan is broadcast through
 * MessageBaseActivity with its reason code. Once started, the thread runs its own message loop.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennenor.android.rasmobile.activity.MessageBaseActivity;
import com.zennenor.android.rasmobile.activity.command.HandlerProvider;
import com.zennenor.android.rasmobile.data.DeviceInfoMap;
import com.zennenor.android.rasmobile.data.SessionTracker;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.scanner.RScannerListener;

import java.util.ArrayList;
import java.util.List;

public class SiteMacAddressResolver extends Thread implements HandlerProvider, RScannerListener {
	private static final String TAG=SiteMacAddressResolver.class.getName();

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that first loads this
	 * class; handleMessage only defers to the base class.
	 */
	public static Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public Handler getHandler() {
		// Hands out the activity's handler, not the static one above.
		return activity.getHandler();
	}

	private class ScanSession {
	}

	private static List<SessionTracker.SessionEntry> foundDevices;
	private static boolean resolving;

	private static ProgressDialog progressDialog;
	private MessageBaseActivity activity;
	private static ScanSession session;
	private static boolean scanning;
	private DeviceInfoMap siteInfoStore;

	public SiteMacAddressResolver(MessageBaseActivity activity, DeviceInfoMap siteInfoStore) {
		this.activity = activity;
		this.siteInfoStore = siteInfoStore;
	}

	@Override
	public void onDeviceAuthenticated(boolean passwordRequired,
			RDeviceInfo deviceInfo) {}

	@Override
	public void onDeviceScanned(int position, RDeviceInfo device) {
		// Each scanned device is added to the siteInfoStore given to the constructor.
		siteInfoStore.putDevice(device);
	}

	@Override
	public void onScanFinished(int position, int reason) {
		// The scan position is not passed on; only the reason travels in the broadcast bundle.
		Bundle data = new Bundle();
		data.putInt("SITEINFO_REASON", reason);
		MessageBaseActivity.broadcast(1114115, data);
	}

	@Override
	public void onScanProgress(int position, int range) {}
	private static ArrayList<String> macAddresses = new ArrayList<String>();


	@Override
	public void run() {
		super.run();
		// Looper.prepare must come before loop, which blocks this thread handling messages until
		// its looper is quit; super.run does nothing for a thread built without a Runnable.
		Looper.prepare();
		Looper.loop();
	}
}
