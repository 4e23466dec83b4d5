package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RUpgradeDevice;
import com.zennenor.android.redx.RUpgradeFile;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * <p>{@link RWatcherListener} receives the connection events and server responses of {@link RWatcher}.</p>
 *
 * <p>{@link RWatcherListener}는 {@link RWatcher}의 접속 이벤트와 서버 응답을 수신하는 리스너입니다.</p>
 */
@JNIimplement
public interface RWatcherListener
{
	/**
	 * <p>Handler function called when the connection is completed.</p>
	 *
	 * <p>연결이 완료된 경우 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onConnected();
	
	/**
	 * <p>Handler function called when the result of a format request is delivered.</p>
	 *
	 * <p>포맷 요청 결과가 전달된 경우 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceiveFormatResult(int result);
	
	/**
	 * <p> Handler function called when the device status data is processed.</p>
	 *
	 * <p>장치의 상태 정보가 전달된 경우 호출되는 핸들러 함수입니다.</p>
	 *
	 */
	@JNIimplement
	public void onStatusLoaded(RStatus status);
	
	/**
	 * <p> Handler function called when the device log entry is delivered.</p>
	 *
	 * <p>단일 Event 로그 정보가 전달된 경우 호출되는 핸들러 함수입니다.</p>
	 *
	 */
	@JNIimplement
	public void onEventLoaded(REvent watchEvent);
	
	/**
	 * <p> Handler function called when a frame is loaded.</p>
	 *
	 * <p>프레임이 로드된 경우 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onFrameLoaded(int channel, RString frameNumber, RDateTime time, long localTime, RSize frame, RSize extra);
	
	/**
	 * <p> Handler function called when the talk back data is delivered.</p>
	 *
	 * <p>대화통신 데이터가 전달된 경우 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceiveAudioData(byte[] result);
	
	/**
	 * <p>Handler function called when the connection is terminated.</p>
	 *
	 * <p>접속이 해지된 경우 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onDisconnected(int connection_mode, int disconnect_value, RDisconnectInfo disconnectInfo );
	
	/**
	 * <p> Handler function called when the talk back function is connected.</p>
	 *
	 * <p>대화통신 기능이 접속된 상태를 의미하며 호출되는 핸들러 함수입니다.</p>
	 *
	 *
	 */
	@JNIimplement
	public void onAudioConnected();
	
	/**
	 * <p> Handler function called when the talk back function is disconnected.</p>
	 *
	 * <p>대화통신 기능이 해지된 상태를 의미하며 호출되는 핸들러 함수입니다.</p>
	 *
	 */
	@JNIimplement
	public void onAudioDisconnected(int connection_mode);
	
	/**
	 * <p> Handler function called when PTZ auto focusing begins.</p>
	 *
	 * <p>PTZ 자동초점 동작이 시작된 경우 호출되는 핸들러 함수입니다.</p>
	 *
	 * @see #onReceivePtzAutoFocusEnd(int)
	 */
	@JNIimplement
	public void onReceivePtzAutoFocusBegin(int channel);
	
	/**
	 * <p> Handler function called when PTZ auto focusing ends.</p>
	 *
	 * <p>PTZ 자동초점 동작이 종료된 경우 호출되는 핸들러 함수입니다.</p>
	 *
	 * @see #onReceivePtzAutoFocusBegin(int)
	 */
	@JNIimplement
	public void onReceivePtzAutoFocusEnd(int channel);
	
	/**
	 * <p> Handler function called when the PTZ Preset list information is sent by {@link RWatcher#requestPTZPresetList(int)} method.</p>
	 *
	 * <p>{@link RWatcher#requestPTZPresetList(int)} 를 통해 PTZ Preset의 목록 정보가 전달되었을 때 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceivePtzPreset(int channel, RPtzPreset[] presetList);
	
	/**
	 * <p>Handler function called when the response to a password reset start request is delivered.</p>
	 *
	 * <p>비밀번호 리셋 시작 요청에 대한 응답이 전달되었을 때 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceivePasswordResetStartResponse(RString serverPushToken);
	
	/**
	 * <p>Handler function called when the result of a password reset request is delivered.</p>
	 *
	 * <p>비밀번호 리셋 요청 결과가 확인 되었을 때 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceivePasswordResetResponse(int result, int[] validCharacterIndex);
	
	/**
	 *  <p>Handler function called when the response to a password reissue request is delivered.</p>
	 */
	@JNIimplement
	public void onReceivePasswordReissueResponse(int result, RString email, RString serverPushToken);
	
	/**
	 *  <p>Handler function called when the result of the password reissue authentication code confirmation is delivered.</p>
	 */
	@JNIimplement
	public void onReceivePasswordReissueAuthConfirmResponse(int result, RString resetToken, RString serverPushToken);
	
	/**
	 *  <p>Handler function called when the response to a password reissue start request is delivered.</p>
	 */
	@JNIimplement
	public void onReceivePasswordReissueStartResponse(int result, RString serverPushToken, int type);
	
	/**
	 *  <p>Handler function called when the response to a password reissue cancel request is delivered.</p>
	 */
	@JNIimplement
	public void onReceivePasswordReissueCancelResponse(int result, RString serverPushToken);
	
	/**
	 *  <p>Handler function called when the status of a password reissue request is delivered.</p>
	 */
	@JNIimplement
	public void onReceivePasswordReissueStatusResponse(int result, RString serverPushToken, int type);
	
	/**
	 * <p> Handler function called when the push function registration result is delivered.</p>
	 *
	 * <p>푸시 기능 등록 여부에 따른 결과가 전달되었을 때 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceivePushEnabledResult(int result);
	
	/**
	 * <p> Handler function called when the push function registration status is delivered.</p>
	 *
	 * <p>푸시 기능 등록 상태가 전달되었을 때 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceivePushEnabledStatus(boolean isEnabled);
	
	/**
	 * <p> Handler function called when the response message for a UWB command request is delivered.</p>
	 *
	 * <p>UWB 명령 요청에 대한 응답 메시지가 전달되었을 때 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceiveUwbCommandResponse(long size, int data);
	
	/**
	 *  <p>Handler function called when raw protocol data is delivered.</p>
	 */
	@JNIimplement
	public void onReceiveRawProtocol(long size, int data);
	
	/**
	 *  <p>Handler function called when the information of the upgrade files of the device is delivered.</p>
	 */
	@JNIimplement
	public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] categories);
	
	/**
	 *  <p>Handler function called when the list of upgradable devices is delivered.</p>
	 */
	@JNIimplement
	public void onReceiveRemoteUpgradeDeviceCheck(int totalCount, RUpgradeDevice[] upgradeDevices);
	
	/**
	 * <p>Handler function called when the device upgrade progress is delivered.</p>
	 */
	@JNIimplement
	public void onReceiveRemoteUpgradeStatus(int errorCode, int errorCategory, boolean errorOccurred, int totalCategory);
	
	/**
	 * <p>Handler function called when the device upgrade cancel request result is delivered.</p>
	 */
	@JNIimplement
	public void onReceiveRemoteUpgradeDeviceCancel(int id, int result);
	
	/**
	 * <p>Handler function called when the result of {@link RWatcher#sendTwoFactorAuthenticationRegister(String, String)} is delivered.</p>
	 */
	@JNIimplement
	public void onReceiveTwoFactorAuthenticationRegisterResult(int result, int certificationType);
	
	/**
	 * <p>Handler function called when the result of {@link RWatcher#sendTwoFactorAuthenticationVerification(String, String)} is delivered.</p>
	 */
	@JNIimplement
	public void onReceiveTwoFactorAuthenticationVerificationResult(int result, int certificationType);
	
	/**
	 * <p>Handler function called to notify the format of the receiving audio data.</p>
	 *
	 * <p> 수신되는 오디오 Data 에 대한 Format 정보를 알리기 위해 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceiveReceivingAudioFormat(RAudioFormat format);
	
	/**
	 * <p>Handler function called to notify the format of the sending audio data.</p>
	 * <p> 송신되는 오디오 Data에 대한 Format 정보를 알리기 위해 호출되는 핸들러 함수입니다.</p>
	 */
	@JNIimplement
	public void onReceiveSendingAudioFormat(RAudioFormat format);
	
	/**
	 * <p>Handler function called in order to notify the result of the setup request.</p>
	 */
	@JNIimplement
	public void onReceiveResponseGpbSetup(long size, int data);
	
	/**
	 * <p>Handler function called in order to notify the result information of request to change setup.</p>
	 */
	@JNIimplement
	public void onReceiveResponseModifyGpbSetupResult(long size, int data);
}
