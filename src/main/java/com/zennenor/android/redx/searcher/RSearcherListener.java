/*
 * Callbacks the native searcher makes through JNI while a playback connection is open: connection
 * and disconnection, frames that were decoded or the lack of them, the date, hour, minute and
 * event lists the server returns, and the wait for a two-factor verification.
 */
package com.zennenor.android.redx.searcher;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Receives the connection events and server responses of {@link RSearcher}.
 */
@JNIimplement
public interface RSearcherListener
{
	@JNIimplement
	public void onConnected();

	@JNIimplement
	public void onDisconnected(int reason, int detail, RDisconnectInfo info);

	/**
	 * The frame's pixels arrive as a native address in bufferAddr rather than as an array, along
	 * with both the converted size and the original size.
	 */
	@JNIimplement
	public void onFrameLoaded(int streamId, RString cameraName, RDateTime time, long bufferAddr,
			RSize convertedSize, RSize originalSize, int frameRate);

	@JNIimplement
	public void onFrameStopped(int streamId);

	@JNIimplement
	public void onNoFrameLoaded();

	@JNIimplement
	public void onReceiveDateList(RDate[] dates);

	@JNIimplement
	public void onReceiveEventList(REvent[] events);

	@JNIimplement
	public void onReceiveMinuteList(RDateTime dateTime, byte[] items);

	@JNIimplement
	public void onReceiveTimeList(boolean[] hours);

	@JNIimplement
	public void onReceiveWaitingForTwoFactorAuthenticationVerification(int remainingTime, int status);
}
