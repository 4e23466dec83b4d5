package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.NativeLibrary;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RUpgradeFile;
import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Arrays;

/**
 * <p>The {@link RWatcher} class allows user to access a recorder server.</p>
 * 
 * <p>{@link RWatcher}는 레코더 서버에 접속할 수 있는 기능을 제공합니다.</p>
 * 
 * <p>Connection results are delivered to the {@link RWatcherListener} set by {@link #setListener(RWatcherListener)}.</p>
 * 
 * <p>접속 결과들은 {@link RWatcherListener}로 출력됩니다.</p>
 */
@JNIimplement
public class RWatcher
{
	/**
	 * Declared but never read in the code shown.
	 */
	private static final String TAG = "RWatcher";
	
	/**
	 * <p>Constructor of {@link RWatcher} class to create an instance of {@link RWatcher}.</p>
	 * 
	 * <p>접속 클라이언트를 생성하기 위한 {@link RWatcher} 클래스의 생성자입니다.</p>
	 */
	@JNIimplement
	public RWatcher() { _peer = (long) create(); }
	
	/**
	 * <p>Destructor method that releases the native resources through {@link #release()}.</p>
	 * 
	 * <p>{@link #release()}를 호출하여 네이티브 리소스를 해제하는 소멸자 메소드입니다.</p>
	 */
	@Override
	protected final void finalize() throws Throwable 
	{
		// Disposal is left to the garbage collector when release() was never called; release() is
		// idempotent, so an earlier explicit call makes this a no-op.
		try
		{
			release();
		}
		catch(Exception e)
		{
			// A failure while releasing must not stop super.finalize() from running.
			e.printStackTrace();
		}
		finally
		{
			super.finalize();
		}
	}
	
	/**
	 * Read and written by native code, which finds this instance's native object through it; 0
	 * means none exists or it was destroyed.
	 */
	@JNIimplement
	private long _peer = 0L;
	/**
	 * Native code reads this field to deliver callbacks, so setListener() takes effect without any
	 * native call.
	 */
	@JNIimplement
	private RWatcherListener _listener = null;
	
	/**
	 * The native library must be loaded before any native method, including create() in the
	 * constructor, can be invoked.
	 */
	static
	{
		NativeLibrary.loadNativeLibrary();
	}
	
	/**
	 * <p>A function that connects to the server.</p>
	 * <p>설정된 서버에 연결을 시도하는 함수입니다.</p>
	 * 
	 * @see RWatcher#connect(int, String, int, String, String, String, boolean, boolean)
	 */
	public int connect(int port, String serverIP, int channel, String id, String pass, String name, boolean isQuad)
	{
		// Defaults useTcpPriority to false.
		return connect(port, serverIP, channel, id, pass, name, isQuad, false);
	}
	
	/**
	 * <p>A function that connects to the server.</p>
	 * <p>설정된 서버에 연결을 시도하는 함수입니다.</p>
	 * 
	 * @see RWatcher#connect(int, String, int, String, String, String, boolean)
	 * @see RWatcher#disconnect()
	 */
	public int connect(int port, String serverIP, int channel, String id, String pass, String name, boolean isQuad, boolean useTcpPriority)
	{
		// Each string is wrapped in an RString because the native connect takes RString arguments,
		// not Java Strings.
		RString svr = new RString();
		RString rid = new RString();
		RString rpw = new RString();
		RString rname = new RString();

		svr.setString(serverIP);
		rid.setString(id);
		rpw.setString(pass);
		rname.setString(name);
		
		// Arguments are matched by position, not by parameter name; the connectMode slot always
		// receives -1 from this overload.
		return nativeConnect(port, svr, channel, rid, rpw, rname, -1, isQuad, useTcpPriority);
	}
	

	/**  
	 * <p>Destructor method to disconnect.
	 * Disconnects first if connected or connecting, then destroys the native peer.</p>
	 * 
	 * <p>접속 해제를 위한 소멸자 메소드입니다.
	 * 연결 중이거나 연결된 상태이면 먼저 접속을 해제한 후 네이티브 객체를 제거합니다.</p>
	 */
	public final synchronized void release()
	{
		// The check against 0 makes repeated calls harmless, from user code or from finalize();
		// synchronized stops two threads from destroying the same peer.
		if(_peer != 0)
		{
			// Disconnecting before destroy keeps the connection from outliving its native peer.
			if(isConnected() || isConnecting())
				disconnect();
						
			destroy(_peer);
			// Zeroing the handle marks the peer as gone, so a later release() will not destroy it
			// again.
			_peer = 0;
		}
	}
	
	/**
	 * <p>Returns whether a connection is in progress.</p>
	 * 
	 * <p>접속 시도 중인지 여부를 반환합니다.</p>
	 */
	public boolean isConnecting()
	{
		return nativeIsConnecting();
	}
	
	/**
	 * <p>Returns whether the connection is established.</p>
	 * 
	 * <p>접속된 상태인지 여부를 반환합니다.</p>
	 */
	public boolean isConnected()
	{
		return nativeIsConnected();
	}
	
	/**
	 * <p>Disconnects from the server.</p>
	 * 
	 * <p>서버와의 접속을 해제합니다.</p>
	 */
	public void disconnect()
	{
		nativeDisconnect();
	}
	
	/**
	 * <p>Sets the base pane index.</p>
	 * 
	 * <p>기준 pane 인덱스를 설정합니다.</p>
	 * 
	 * @see RWatcher#getBasePaneIndex()
	 */
	public void setBasePaneIndex(int value)
	{
		nativeSetBasePaneIndex(value);
	}	
	
	/**
	 * <p>Gets the base pane index.</p>
	 * 
	 * <p>기준 pane 인덱스를 얻습니다.</p>
	 *
	 * @see RWatcher#setBasePaneIndex(int)
	 */
	public int getBasePaneIndex()
	{
		return nativeGetBasePaneIndex();
	}
	
	/**
	 * <p>Returns whether the given function is supported.</p>
	 * 
	 * <p>주어진 기능의 지원 여부를 반환합니다.</p>
	 */
	public boolean isSupport(int value)
	{
		return nativeIsSupport(value);
		
	}
	
	/**
	 * <p>Sets the listener of the current instance.</p>
	 * 
	 * <p>이 함수는 현재 인스턴스에 대한 리스너를 설정합니다.</p>
	 *
	 * @see RWatcherListener
	 */
	public void setListener(RWatcherListener listener)
	{
		// Only a field store; the native side picks the listener up from this field when it raises
		// events.
		_listener = listener;
	}
	
	/**
	 * <p>Asks the preset list of the camera.</p>
	 * 
	 * <p>카메라의 프리셋 리스트를 요청합니다.</p>
	 */
	public boolean requestPTZPresetList(int channel)
	{
		return nativeRequestPTZPresetList(channel);
	}
	
	/**
	 * <p>Moves the camera to the given preset.</p>
	 * 
	 * <p>이 함수는 주어진 프리셋으로 카메라를 이동합니다.</p>
	 */
	public boolean movePTZPreset(int channel, int position)
	{
		return nativeMovePTZPreset(channel, position);
	}
	
	/**
	 * <p>Turn on/off the beep.</p>
	 * 
	 * <p>비프를 켬/끔 합니다.</p>
	 */
	public boolean setBeepControl(boolean isOn)
	{
		return nativeSetBeepControl(isOn);
	}
	
	/**
	 * <p>Sets the list of cameras.</p>
	 * 
	 * <p>카메라 리스트를 설정합니다.</p>
	 */
	public boolean setCameraList(boolean[] array, int size)
	{
		// A null array throws NullPointerException here, before any native call.
		boolean[] temp = array;
		int size1 = array.length;
		
		// trim the array when its length differs from the given size
		if(size1 != size)
		{
			// Only a longer array is trimmed to size; a shorter one keeps its own length. For
			// example, length 8 with size 4 sends 4 entries, and length 2 with size 4 sends both
			// entries and a count of 2.
			if(size1 >= size)
				size1 = size;
			
			// This always copies, even when nothing is trimmed; a negative size makes copyOfRange
			// throw IllegalArgumentException.
			temp = Arrays.copyOfRange(array, 0x0, size1); 
		}
		
		// The count passed always matches temp.length, so native code never reads past the array.
		return nativeSetCameraList(temp, size1);
	}
	
	/**
	 * <p>A function that moves the camera.</p>
	 * 
	 * <p>카메라를 이동하는 함수입니다.</p>
	 */
	public boolean movePTZ(int channel, int x, int y)
	{
		return nativeMovePTZ(channel, x, y);
	}
	
	/**
	 * <p>Sends a PTZ command to the camera.</p>
	 * 
	 * <p>카메라에 PTZ 명령을 전달합니다.</p>
	 */
	public boolean usePTZ(int index, int ptz, int zoomLevel)
	{
		return nativeUsePTZ(index, ptz, zoomLevel);
	}
	
	/**
	 * <p>Sends a motion command to the given camera.</p>
	 * 
	 * <p>지정한 카메라에 모션 명령을 전달합니다.</p>
	 */
	public boolean setMotionCommand(int selectedIndex, RMotionCommand command)
	{
		return nativeSetMotionCommand(selectedIndex, command);
	}
	
	/**
	 * <p>Sets the alarm out of the given index.</p>
	 * 
	 * <p>지정한 인덱스의 알람 출력을 설정합니다.</p>
	 */
	public boolean setAlarmOut(int index, boolean bHit)
	{
		return nativeSetAlarmOut(index, bHit);
	}
	
	/**
	 * <p>Gets the network usage into the given object.</p>
	 * 
	 * <p>네트워크 사용량을 주어진 객체에 가져옵니다.</p>
	 */
	public boolean getNetworkUsage(RNetworkUsage result)
	{
		return nativeGetNetworkUsage(result);
	}
	
	/**
	 * <p>Sets additional registration request from the user for two-factor authentication.</p>
	 * 
	 * <p>이중인증을 위해 클라이언트의 추가 등록 요청을 설정합니다.</p>
	 */
	public boolean sendTwoFactorAuthenticationRegister(String id, String pw)
	{
		// The id and password are wrapped as RString values for the native call; the outcome
		// arrives later through onReceiveTwoFactorAuthenticationRegisterResult.
		RString rid = new RString();
		rid.setString(id);
		
		RString rpw = new RString();
		rpw.setString(pw);
		
		return nativeSendTwoFactorAuthenticationRegister(rid, rpw);				
	}
	
	/**
	 * <p>Sends a verification code for two-factor authentication.</p>
	 * 
	 * <p>이중인증을 위한 인증번호를 전송합니다.</p>
	 */
	public boolean sendTwoFactorAuthenticationVerification(String id, String code)
	{
		// The code travels in the second RString; the outcome arrives through
		// onReceiveTwoFactorAuthenticationVerificationResult.
		RString rid = new RString();
		rid.setString(id);
		
		RString rpw = new RString();
		rpw.setString(code);
		
		return nativeSendTwoFactorAuthenticationVerification(rid, rpw);		
	}
	
	/**
	 * <p>Returns the number of cameras.</p>
	 * 
	 * <p>카메라 개수를 반환합니다.</p>
	 */
	public int cameraCount()
	{
		return nativeCameraCount();
	}
	
	/**
	 * <p>Asks for use of speaker.</p>
	 * 
	 * <p>스피커 사용을 요청합니다.</p>
	 */	
	public boolean connectAudio(int index)	{
		// The boolean result only reports whether the request was issued; onAudioConnected signals
		// the established talk-back link.
		return nativeConnectAudio(index);
	}
	
	/**
	 * <p>Starts receiving audio.</p>
	 * 
	 * <p>오디오 수신을 시작합니다.</p>
	 */
	public boolean startReceivingAudio(int index) {
		return nativeStartReceivingAudio(index);
	}
	
	/**
	 * <p>Stops receiving audio.</p>
	 * 
	 * <p>오디오 수신을 종료합니다.</p>
	 */
	public void stopReceivingAudio(int index) {
		nativeStopReceivingAudio(index);
	}
	
	/**
	 * <p>Disconnects the audio.</p>
	 * 
	 * <p>오디오 연결을 해제합니다.</p>
	 */
	public void disconnectAudio() {
		nativeDisconnectAudio();
	}
	
	/**
	 * <p>Starts sending audio.</p>
	 * 
	 * <p>오디오 송신을 시작합니다.</p>
	 */
	public boolean startSendingAudio(int index) {
		return nativeStartSendingAudio(index);
	}
	
	/**
	 * <p>Stops sending audio.</p>
	 * 
	 * <p>오디오 송신을 종료합니다.</p>
	 */
	public void stopSendingAudio(int index) {
		nativeStopSendingAudio(index);
	}
	
	/**
	 * <p>Send audio data.</p>
	 * 
	 * <p>오디오 데이터를 전송합니다.</p>
	 */
	public boolean sendAudio(byte[] data, int offset, int length) {
		// The offset and length are handed to native code as given, with no bounds check against
		// data.length.
		return nativeSendAudio(data, offset, length);
	}

	/**
	 * Returns the handle that the constructor stores in _peer.
	 */
	@JNIimplement private native long create();
	/**
	 * Only release() calls this, and it is guarded so that each handle is destroyed at most once.
	 */
	@JNIimplement private native void destroy(long peer);
	
	@JNIimplement private native void nativeDisconnect();
	@JNIimplement private native boolean nativeIsConnected();
	@JNIimplement private native boolean nativeIsConnecting();
	@JNIimplement private native void nativeSetBasePaneIndex(int value);
	@JNIimplement private native int nativeGetBasePaneIndex();
	@JNIimplement private native boolean nativeIsSupport(int value);
	@JNIimplement private native String nativeMacAddress();
	@JNIimplement private native int nativeProductModel();
	
	/**
	 * The third and fourth RString slots are filled positionally by connect() with the password
	 * and name values.
	 */
	@JNIimplement private native int nativeConnect(int port, RString serverIP, int channel, RString id, RString name, RString address, int connectMode, boolean isQuad, boolean forcePuma);
	
	@JNIimplement private native boolean nativeSetCameraList(boolean[] array, int size);
	@JNIimplement private native boolean nativeMovePTZ(int channel, int x, int y);
	@JNIimplement private native boolean nativeStartSaveVideo(RString path);
	@JNIimplement private native boolean nativeStopSaveVideo();
	@JNIimplement private native void nativeSetRegulateFrame(int selectedIndex);
	@JNIimplement private native boolean nativeSetMotionCommand(int selectedIndex, RMotionCommand command);
	@JNIimplement private native boolean nativeSetAlarmOut(int index, boolean bHit);
	@JNIimplement private native boolean nativeSetColor(int channel, int colorType, int value);
	
	@JNIimplement private native boolean nativeSetCameraStreamList(int[] array, int size);
	@JNIimplement private native boolean nativeGetNetworkUsage(RNetworkUsage result);
	@JNIimplement private native boolean nativeGetCameraNetworkUsage(RNetworkUsage result, int channel);
	@JNIimplement private native boolean nativeResetNetworkUsage();
	
	@JNIimplement private native boolean nativeSendTwoFactorAuthenticationRegister(RString id, RString pw);
	@JNIimplement private native boolean nativeSendTwoFactorAuthenticationVerification(RString id, RString code);
	
	
	@JNIimplement private native int nativeConnectForPasswordReset(int port, RString address, int channel, RString id, RString name);
	@JNIimplement private native boolean nativeSendPasswordReissue(RString name, RString id, RString email);
	@JNIimplement private native boolean nativeSendPasswordReissueAuthCode(RString id, RString code);
	@JNIimplement private native boolean nativeRequestPasswordReissue(int channel, RString code);
	@JNIimplement private native boolean nativeRequestPasswordReissueCancel(RString code);
	@JNIimplement private native boolean nativeRequestPasswordReissueStatus(RString code);
	@JNIimplement private native boolean nativeRequestPasswordResetStart();
	@JNIimplement private native boolean nativeRequestPasswordReset(RString id, RString pw, RString regNo, RString authCode, RString resetToken);
	
	@JNIimplement private native boolean nativeRequestPTZPresetList(int channel);
	@JNIimplement private native boolean nativeMovePTZPreset(int channel, int position);
	@JNIimplement private native boolean nativeUsePTZ(int index, int ptz, int zoomLevel);
	@JNIimplement private native boolean nativeSetBeepControl(boolean isOn);
	
	@JNIimplement private native boolean nativeConnectAudio(int index);
	@JNIimplement private native boolean nativeSendAudio(byte[] data, int offset, int length);
	
	@JNIimplement private native boolean nativeStartReceivingAudio(int index);
	
	@JNIimplement private native void nativeDisconnectAudio();
	
	@JNIimplement private native boolean nativeStartSendingAudio(int index);
	@JNIimplement private native void nativeStopSendingAudio(int index);
	@JNIimplement private native void nativeStopReceivingAudio(int index);
	@JNIimplement private native int nativeCameraCount();
	@JNIimplement private native boolean nativeSendRawProtocol(byte[] data, int size);
	
	@JNIimplement private native boolean nativeRequestPushEnabledStatus();
	@JNIimplement private native boolean nativeSetPushEnabled(boolean isEnabled);
	
	@JNIimplement private native boolean nativeRequestUwbCommand(byte[] data, int size);
	
	@JNIimplement private native boolean nativeRequestDeviceUpgradeCheck();
	@JNIimplement private native boolean nativeRequestDeviceUpgradeFiles(int deviceId);
	@JNIimplement private native boolean nativeRequestDeviceUpgrade(int deviceId, RString code, RString remainingTime, RUpgradeFile categoryIds);
	@JNIimplement private native boolean nativeRequestDeviceUpgradeCancel();
	
	@JNIimplement private native boolean nativeRequestFormat();

	@JNIimplement private native boolean nativeRequestRemoteSetup();
	@JNIimplement private native boolean nativeRequestRemoteSetupModify(byte[] data, int size);
	
}
