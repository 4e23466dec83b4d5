/*
 * Connects one channel to a remote site through an RWatcher and plugs it into the shared session
 * state machine. The watcher uses the channel id as its base pane index, and its callbacks update
 * this session's pane count, status and audio and video flags before being passed to the Callback
 * with the channel id. Control methods check that the watcher exists and is connected, and return
 * false or do nothing otherwise. A connection that reports zero panes is closed at once, and its
 * drop is reported with the code -1000.
 */
package com.zennenor.android.rasmobile.redx;

import android.util.Log;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RUpgradeDevice;
import com.zennenor.android.redx.RUpgradeFile;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import java.util.Arrays;

public class WatcherSession extends AbstractConnectionSession implements RWatcherListener {
    public static final String TAG = "WatcherSession";

    /**
     * Each method receives the session's channel id; the audio format, audio data and audio
     * connection events carry the pane last chosen by selectPanes rather than an index from the
     * watcher.
     */
    public interface Callback {
        void onReceivingAudioFormat(int channelId, int channelIndex, RAudioFormat format);

        void onFrameLoaded(int channelId, int channelIndex, RString title, RDateTime datetime, long frameCount, RSize streamSize, RSize displaySize);

        void onAudioData(int channelId, int channelIndex, byte[] data);

        void onPtzPresets(int channelId, int channelIndex, String[] presets);

        void onStatusLoaded(int channelId, RStatus status);

        void onAudioConnected(int channelId, int channelIndex);

        void onSendingAudioFormat(int channelId, int channelIndex, RAudioFormat format);

        void onAudioDisconnected(int channelId, int channelIndex, int reason);
    }

    private RWatcher watcher = null;
    private Callback callback = null;
    private int paneCount = 0;
    /**
     * First selected pane from the latest selectPanes call; reset to 0 on connect and by
     * resetState.
     */
    private int channelIndex = 0;
    private RStatus status = null;
    /**
     * Set when a connection comes up with no panes, so that the following drop with reason 1 is
     * reported as -1000; resetState also clears it.
     */
    private boolean connectedWithoutPanes = false;

    private WatcherSession(int channelId, StateListener listener, Callback callback) {
        super(channelId, listener);

        watcher = new RWatcher();
        watcher.setBasePaneIndex(channelId);
        watcher.setListener(this);
        this.callback = callback;

        Log.i(TAG, String.format("[%d] getBasePaneIndex = %d", channelId, watcher.getBasePaneIndex()));
    }

    public static WatcherSession create(int channelId, StateListener listener, Callback callback) {
        return new WatcherSession(channelId, listener, callback);
    }

    public void resumeStream() {
        if (watcher == null) {
            return;
        }

        if (!watcher.isConnected()) {
            return;
        }

        watcher.disconnectAudio();
    }

    /**
     * audioLock guards audioActive and audioPrimary in startAudio and stopAudio; videoLock does
     * the same for the video pair.
     */
    private final Object audioLock = new Object();

    private boolean audioActive = false;

    private final Object videoLock = new Object();

    private boolean videoActive = false;
    private boolean videoPrimary = false;

    private boolean audioPrimary = false;

    public boolean isVideoActive() {
        synchronized (videoLock) {
            return videoActive;
        }
    }

    public boolean isAudioActive() {
        synchronized (audioLock) {
            return audioActive;
        }
    }

    public boolean isVideoPrimary() {
        return videoPrimary;
    }

    /**
     * Nothing is started here: handleConnected uses the watcher's isSupport answer for each
     * support type to decide which types go into the support set.
     */
    @Override
    protected boolean startStream(int channelIndex) {
        return watcher.isSupport(channelIndex);
    }

    public boolean setChannelValue(int index, int value) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.movePTZPreset(index, value);
    }

    public boolean setChannelRange(int index, int offset, int value) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.movePTZ(index, offset, value);
    }

    public boolean sendMotionCommand(int index, RMotionCommand command) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.setMotionCommand(index, command);
    }

    public boolean setChannelFlag(int index, boolean value) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.setAlarmOut(index, value);
    }

    public boolean applyNetworkUsage(RNetworkUsage networkUsage) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.getNetworkUsage(networkUsage);
    }

    public boolean setEnabled(boolean enabled) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.setBeepControl(enabled);
    }

    public boolean sendAudioData(byte[] data, int length, int channel) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        // While audioPrimary is set the pane count, the recorder's extra audio channel, is sent as
        // the channel instead of the caller's.
        return watcher.sendAudio(data, length, audioPrimary ? getPaneCount() : channel);
    }

    /**
     * The channelIndex field becomes the first true entry, so {false, true, true} gives 1; with no
     * true entry it keeps its old value. The watcher receives the channelIndex argument, which
     * shadows the field.
     */
    public boolean selectPanes(boolean[] panes, int channelIndex) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        for (int k = 0; k < panes.length; k++) {
            if (panes[k]) {
                this.channelIndex = k;
                break;
            }
        }

        return watcher.setCameraList(panes, channelIndex);
    }

    public boolean startChannel(int channelIndex) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.startSendingAudio(channelIndex);
    }

    public boolean applyChannelRange(int channelIndex, int dt, int df) {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.usePTZ(channelIndex, dt, df);
    }

    /**
     * Video counts as active only if the watcher's connectAudio succeeds; the first assignment is
     * replaced before the lock is released, so isVideoActive sees only that result. An index at or
     * beyond paneCount makes video primary: with 4 panes, index 4 does and index 3 does not.
     */
    public boolean startVideo(int channelIndex) {
        synchronized (videoLock) {
            if (watcher == null) {
                return false;
            }

            if (!watcher.isConnected()) {
                return false;
            }

            videoActive = true;
            videoActive = watcher.connectAudio(channelIndex);
            if (videoActive) {
                if (paneCount <= channelIndex) {
                    videoPrimary = true;
                }
            }

            return videoActive;
        }
    }

    /**
     * videoActive is cleared even when the watcher is not connected. videoPrimary is cleared at
     * once when the index is at most paneCount, and after stopReceivingAudio when it is at least
     * paneCount; with 4 panes, index 4 is cleared either way, while index 5 is cleared only when
     * connected.
     */
    public void stopVideo(int channelIndex) {
        synchronized (videoLock) {
            videoActive = false;

            if (paneCount >= channelIndex) {
                videoPrimary = false;
            }

            if (watcher == null) {
                return;
            }

            if (!watcher.isConnected()) {
                return;
            }

            watcher.stopReceivingAudio(channelIndex);

            if (paneCount <= channelIndex) {
                videoPrimary = false;
            }
        }
    }

    /**
     * Follows the same pattern as startVideo with startReceivingAudio; a primary index at or
     * beyond paneCount makes sendAudioData use the pane count as its channel.
     */
    public boolean startAudio(int channelIndex) {
        synchronized (audioLock) {
            if (watcher == null) {
                return false;
            }

            if (!watcher.isConnected()) {
                return false;
            }

            audioActive = true;
            audioActive = watcher.startReceivingAudio(channelIndex);
            if (audioActive) {
                if (paneCount <= channelIndex) {
                    audioPrimary = true;
                }
            }

            return audioActive;
        }
    }

    /**
     * audioActive is cleared before the guards; audioPrimary is cleared only when connected and
     * the index is at least paneCount, after stopSendingAudio.
     */
    public void stopAudio(int channelIndex) {
        synchronized (audioLock) {
            audioActive = false;

            if (watcher == null) {
                return;
            }

            if (!watcher.isConnected()) {
                return;
            }

            watcher.stopSendingAudio(channelIndex);

            if (paneCount <= channelIndex) {
                audioPrimary = false;
            }
        }
    }

    /**
     * Runs from initialize and installs a fresh RStatus, so getStatus is non-null before the first
     * status arrives.
     */
    @Override
    protected void resetState() {
        paneCount = 0;
        channelIndex = 0;
        status = new RStatus();
        connectedWithoutPanes = false;
    }

    /**
     * Runs at most once; with watcher nulled, the null checks in the other methods make them
     * return false or -1 or do nothing. The callback is dropped as well, so later events reach no
     * one.
     */
    @Override
    protected void releaseResources() {
        if (watcher != null) {
            callback = null;
            watcher.setListener((RWatcherListener) null);
            watcher.release();
            watcher = null;
        }
    }

    /**
     * Needs the site stored by initialize. The address type argument is 1 when isUsedVrns is true
     * and 0 otherwise, and the watcher's connect result is returned; onConnected later marks the
     * start of the timer reset here.
     */
    @Override
    protected int openConnection() {
        if (watcher == null) {
            return -1;
        }

        getMonitor().reset();

        return watcher.connect(
                getSiteInfo().isUsedVrns() ? 1 : 0,
                getSiteInfo().getAddress(),
                getSiteInfo().getPort(),
                getSiteInfo().getUserId(),
                getSiteInfo().getPassword(),
                getSiteInfo().getConnectToken(),
                getSiteInfo().isUnity(),
                getSiteInfo().isPasswordEncrypted()
        );
    }

    /**
     * Pane selection is cleared first, while the watcher is still connected, because
     * clearPaneSelection does nothing once it is not.
     */
    @Override
    protected void closeConnection() {
        if (watcher == null) {
            return;
        }

        clearPaneSelection();
        watcher.disconnect();
    }

    /**
     * Has no null check, so it relies on the watcher still existing.
     */
    @Override
    protected int queryPaneCount() {
        return watcher.cameraCount();
    }

    @Override
    public void onStatusLoaded(RStatus status) {
        this.status = status;

        if (callback != null) {
            callback.onStatusLoaded(getChannelId(), this.status);
        }
    }

    @Override
    public void onEventLoaded(REvent event) {

    }

    @Override
    public void onReceiveFormatResult(int index) {

    }

    @Override
    public void onReceiveSendingAudioFormat(RAudioFormat sendingAudioFormat) {
        if (callback != null) {
            callback.onSendingAudioFormat(getChannelId(), channelIndex, sendingAudioFormat);
        }
    }

    @Override
    public void onReceiveReceivingAudioFormat(RAudioFormat receivingAudioFormat) {
        if (callback != null) {
            callback.onReceivingAudioFormat(getChannelId(), channelIndex, receivingAudioFormat);
        }
    }

    @Override
    public void onReceiveAudioData(byte[] audioData) {
        if (callback != null) {
            callback.onAudioData(getChannelId(), channelIndex, audioData);
        }
    }

    /**
     * A null preset array gives an empty name list, so a registered callback always receives an
     * array; names are built even when there is no callback.
     */
    @Override
    public void onReceivePtzPreset(int paneIndex, RPtzPreset[] presets) {
        String[] names = new String[((presets != null) ? presets.length : 0)];

        for (int k = 0; k < names.length; k++) {
            names[k] = presets[k].getName();
        }

        if (callback != null) {
            callback.onPtzPresets(getChannelId(), paneIndex, names);
        }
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
    public void onAudioConnected() {
        if (callback != null) {
            callback.onAudioConnected(getChannelId(), channelIndex);
        }
    }

    /**
     * After the callback, all four audio and video flags are cleared, so isAudioActive and
     * isVideoActive both report false.
     */
    @Override
    public void onAudioDisconnected(int audioError) {
        if (callback != null) {
            callback.onAudioDisconnected(getChannelId(), channelIndex, audioError);
        }

        audioActive = false;

        videoActive = false;
        videoPrimary = false;

        audioPrimary = false;
    }

    @Override
    public void onFrameLoaded(int channelIndex, RString title, RDateTime recDate, long recPosition, RSize streamSize, RSize displaySize) {
        if (callback != null) {
            callback.onFrameLoaded(getChannelId(), channelIndex, title, recDate, recPosition, streamSize, displaySize);
        }
    }

    /**
     * paneCount is read before handleConnected and before the zero check below; the timer starts
     * only after listeners have seen CONNECTED.
     */
    @Override
    public void onConnected() {
        channelIndex = 0;

        paneCount = watcher.cameraCount();

        handleConnected();

        getMonitor().markStart();

        //  a site without cameras is dropped right after connecting
        if (paneCount == 0) {
            // disconnect moves CONNECTED to DISCONNECTING and closes the watcher; if the drop then
            // arrives with reason 1, onDisconnected reports -1000.
            connectedWithoutPanes = true;
            disconnect();
        }
    }

    /**
     * Only reason 1 is rewritten; any other reason leaves connectedWithoutPanes set until the next
     * resetState. The timer is stopped and reset after the state change is reported.
     */
    @Override
    public void onDisconnected(int reasonCode, int errorCode, RDisconnectInfo disconnectInfo) {
        //  report the drop of a site without cameras with its own code
        if (reasonCode == 1 && connectedWithoutPanes) {
            reasonCode = -1000;
            connectedWithoutPanes = false;
        }

        handleDisconnect(reasonCode, errorCode, disconnectInfo);

        getMonitor().markStop();
        getMonitor().reset();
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
    public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] upgradeFiles) {

    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCheck(int result, RUpgradeDevice[] upgradeDevices) {

    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCancel(int result, int index) {

    }

    @Override
    public void onReceiveRemoteUpgradeStatus(int index, int total, boolean isCompleted, int result) {

    }

    @Override
    public void onReceiveRawProtocol(long paneIndex, int protocol) {

    }

    @Override
    public void onReceiveTwoFactorAuthenticationRegisterResult(int result, int channelIndex) {

    }

    @Override
    public void onReceiveTwoFactorAuthenticationVerificationResult(int result, int channelIndex) {

    }

    @Override
    public void onReceiveUwbCommandResponse(long uwbPaneIndex, int command) {

    }

    @Override
    public void onReceiveResponseGpbSetup(long index, int result) {

    }

    @Override
    public void onReceiveResponseModifyGpbSetupResult(long index, int result) {

    }

    /**
     * Null until initialize runs resetState, then replaced by each status the watcher loads.
     */
    public RStatus getStatus() {
        return status;
    }

    public int getPaneCount() {
        return paneCount;
    }

    /**
     * Sends an all-false list of paneCount entries with paneCount as the index; with 0 panes the
     * list is empty.
     */
    public void clearPaneSelection() {
        if (watcher == null) {
            return;
        }

        if (!watcher.isConnected()) {
            return;
        }

        boolean[] panes = new boolean[paneCount];
        Arrays.fill(panes, false);
        watcher.setCameraList(panes, panes.length);
    }

    /**
     * Requests the PTZ preset list for the pane chosen by selectPanes and returns the watcher's
     * result; the names arrive later through onReceivePtzPreset.
     */
    public boolean isPaneActive() {
        if (watcher == null) {
            return false;
        }

        if (!watcher.isConnected()) {
            return false;
        }

        return watcher.requestPTZPresetList(this.channelIndex);
    }
}
