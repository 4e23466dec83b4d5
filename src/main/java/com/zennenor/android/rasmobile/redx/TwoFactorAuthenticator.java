/*
 * Runs two-factor registration and verification over its own RWatcher connection to a site. start
 * stores the site and connects with its address type, address, port, credentials, token and unity
 * flag; register and verify then send requests, and the answers come back as watcher callbacks on
 * this object. Only the connect, disconnect and two two-factor result callbacks are passed on to
 * the Listener, each skipped when no listener is set. The static helpers turn result codes into
 * localized strings and return an empty string for codes they do not map.
 */
package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import com.zennenor.android.rasmobile.data.SiteInfo;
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
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;
import com.matrixnetwork.android.matrixvideo.R;

public class TwoFactorAuthenticator implements RWatcherListener {
    public static final String TAG = "TwoFactorAuthenticator";

    /**
     * Maps results 0 to 3; any other code, such as 4 or -1, gives an empty string.
     */
    public static String getResultString(Context context, int result) {
        switch (result) {
            case 0:
                return context.getString(R.string.RS_TFA_RESULT_0);

            case 1:
                return context.getString(R.string.RS_TFA_RESULT_1);

            case 2:
                return context.getString(R.string.RS_TFA_RESULT_2);

            case 3:
                return context.getString(R.string.RS_TFA_RESULT_3);
        }

        return "";
    }

    /**
     * Register results start at 1, so 0 and anything above 4 give an empty string.
     */
    public static String getRegisterResultString(Context context, int result) {
        switch (result) {
            case 1:
                return context.getString(R.string.RS_TFA_REGISTER_RESULT_1);

            case 2:
                return context.getString(R.string.RS_TFA_REGISTER_RESULT_2);

            case 3:
                return context.getString(R.string.RS_TFA_REGISTER_RESULT_3);

            case 4:
                return context.getString(R.string.RS_TFA_REGISTER_RESULT_4);
        }

        return "";
    }

    /**
     * Covers 1 to 3; any other code, 0 included, gives an empty string.
     */
    public static String getVerificationResultString(Context context, int result) {
        switch (result) {
            case 1:
                return context.getString(R.string.RS_TFA_VERIFICATION_RESULT_1);

            case 2:
                return context.getString(R.string.RS_TFA_VERIFICATION_RESULT_2);

            case 3:
                return context.getString(R.string.RS_TFA_VERIFICATION_RESULT_3);
        }

        return "";
    }

    /**
     * Receives the events forwarded from the watcher; the channel argument of the two result
     * methods is the pane index the watcher reports.
     */
    public interface Listener {
        void onVerificationResult(int result, int channel);

        void onDisconnected(int reason, int detail, RDisconnectInfo info);

        void onRegisterResult(int result, int channel);

        void onConnected();
    }

    /**
     * Register is 0 and Verify is 1; fromValue treats every value other than 0 as Verify, so
     * fromValue(7) returns Verify.
     */
    public enum TwoFactorMode {
        Register(0),
        Verify(1);

        private int _val = 0;

        TwoFactorMode(int value) {
            _val = value;
        }

        public static TwoFactorMode fromValue(int value) {
            switch (value) {
                case 0:
                    return Register;

                default:
                    return Verify;
            }
        }

        /**
         * Register reaches the default branch, so any mode that is not Verify gets the register
         * string.
         */
        public String toTranslationString(Context context) {
            switch (this) {
                case Verify:
                    return context.getString(R.string.RS_TFA_VERIFICATION);

                default:
                    return context.getString(R.string.RS_TFA_REGISTER);
            }
        }

        public int value() {
            return _val;
        }
    }

    /**
     * Created once per instance and bound to this object as its listener; stop releases it, and
     * nothing here creates another.
     */
    private RWatcher watcher = null;
    private Listener listener = null;
    private SiteInfo siteInfo = null;

    public TwoFactorAuthenticator() {
        watcher = new RWatcher();
        watcher.setListener(this);
    }

    /**
     * siteInfo must be non-null because its fields are read directly; the watcher's connect result
     * is returned unchanged.
     */
    public int start(SiteInfo siteInfo) {
        this.siteInfo = siteInfo;

        return watcher.connect(
                siteInfo.getAddressType(),
                siteInfo.getAddress(),
                siteInfo.getPort(),
                siteInfo.getUserId(),
                siteInfo.getPassword(),
                siteInfo.getConnectToken(),
                siteInfo.isUnity()
        );
    }

    /**
     * Detaching first means the watcher has no listener set while release runs.
     */
    public void stop() {
        watcher.setListener((RWatcherListener) null);
        watcher.release();
    }

    /**
     * May be set before or after start; events that arrive while it is null are dropped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends through the watcher's register request.
     */
    public boolean register(String id, String verificationCode) {
        // The watcher's result is returned directly; the outcome arrives later through
        // onReceiveTwoFactorAuthenticationRegisterResult.
        return watcher.sendTwoFactorAuthenticationRegister(id, verificationCode);
    }

    public SiteInfo getSiteInfo() {
        return siteInfo;
    }

    /**
     * Sends through the watcher's verification request.
     */
    public boolean verify(String id, String verificationCode) {
        // The watcher's result is returned directly; the outcome arrives later through
        // onReceiveTwoFactorAuthenticationVerificationResult.
        return watcher.sendTwoFactorAuthenticationVerification(id, verificationCode);
    }

    public void requestStatus() {
        watcher.disconnect();
    }

    /**
     * Both read the watcher's own state; nothing about the connection is kept here.
     */
    public boolean isConnected() {
        return watcher.isConnected();
    }

    public boolean isConnecting() {
        return watcher.isConnecting();
    }

    @Override
    public void onConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onDisconnected(int reason, int detail, RDisconnectInfo info) {
        if (listener != null) {
            listener.onDisconnected(reason, detail, info);
        }
    }

    /**
     * The audio, frame, password, status, PTZ, push, upgrade and protocol callbacks that follow
     * have empty bodies, so this class reacts only to connection and two-factor events.
     */
    @Override
    public void onAudioConnected() {

    }

    @Override
    public void onAudioDisconnected(int audioError) {

    }

    @Override
    public void onReceiveFormatResult(int paneIndex) {

    }

    @Override
    public void onReceiveReceivingAudioFormat(RAudioFormat audioFormat) {

    }

    @Override
    public void onReceiveSendingAudioFormat(RAudioFormat sendingAudioFormat) {

    }

    @Override
    public void onReceiveAudioData(byte[] audioData) {

    }

    @Override
    public void onFrameLoaded(int index, RString paneName, RDateTime watchedDateTime, long frameCount, RSize videoSize, RSize displaySize) {

    }

    @Override
    public void onReceivePasswordResetStartResponse(RString errorType) {

    }

    @Override
    public void onReceivePasswordResetResponse(int result, int[] leftCounts) {
    }

    @Override
    public void onReceivePasswordReissueStatusResponse(int result, RString date, int number) {
    }

    @Override
    public void onReceivePasswordReissueStartResponse(int result, RString errorType, int maxCount) {
    }

    @Override
    public void onReceivePasswordReissueCancelResponse(int result, RString errorType) {
    }

    @Override
    public void onReceivePasswordReissueAuthConfirmResponse(int result, RString errorType, RString addressType) {
    }

    @Override
    public void onReceivePasswordReissueResponse(int result, RString errorType, RString addressType) {
    }

    @Override
    public void onStatusLoaded(RStatus status) {

    }

    @Override
    public void onEventLoaded(REvent event) {

    }

    @Override
    public void onReceivePtzPreset(int index, RPtzPreset[] presets) {

    }

    @Override
    public void onReceivePtzAutoFocusBegin(int index) {

    }

    @Override
    public void onReceivePtzAutoFocusEnd(int index) {

    }

    @Override
    public void onReceivePushEnabledResult(int result) {

    }

    @Override
    public void onReceivePushEnabledStatus(boolean isEnabled) {

    }

    @Override
    public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] upgradeFiles) {

    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCheck(int result, RUpgradeDevice[] upgradeDevices) {

    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCancel(int result, int paneIndex) {

    }

    @Override
    public void onReceiveRemoteUpgradeStatus(int result, int paneIndex, boolean isAuthorized, int timeout) {

    }

    @Override
    public void onReceiveRawProtocol(long paneIndex, int protocol) {

    }

    /**
     * The watcher's pane index is passed as the listener's channel argument.
     */
    @Override
    public void onReceiveTwoFactorAuthenticationRegisterResult(int result, int paneIndex) {
        if (listener != null) {
            listener.onRegisterResult(result, paneIndex);
        }
    }

    @Override
    public void onReceiveTwoFactorAuthenticationVerificationResult(int result, int paneIndex) {
        if (listener != null) {
            listener.onVerificationResult(result, paneIndex);
        }
    }

    @Override
    public void onReceiveUwbCommandResponse(long paneIndex, int command) {

    }

    @Override
    public void onReceiveResponseGpbSetup(long paneIndex, int result) {

    }

    @Override
    public void onReceiveResponseModifyGpbSetupResult(long paneIndex, int result) {

    }
}
