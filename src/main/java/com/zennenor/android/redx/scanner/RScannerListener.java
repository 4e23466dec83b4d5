package com.zennenor.android.redx.scanner;

import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Receives the results of {@link RScanner}: progress, each device found, the authentication
 * result and the end of the scan.
 */
@JNIimplement
public interface RScannerListener
{
	/**
	 * Native code finds these methods by name and signature; keep every name and parameter type
	 * unchanged.
	 */
	@JNIimplement
	public void onDeviceScanned(int index, RDeviceInfo info);

	@JNIimplement
	public void onDeviceAuthenticated(boolean success, RDeviceInfo info);

	@JNIimplement
	public void onScanFinished(int result, int reason);

	@JNIimplement
	public void onScanProgress(int progress, int total);
}
