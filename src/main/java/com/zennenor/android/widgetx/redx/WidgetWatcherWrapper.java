/*
 * Holds the one RWatcher used by the widget code and lets a single WatcherCallback own it at a
 * time. create and destroy manage the watcher. connect fails unless the watcher exists and no
 * owner is set, then records the owner and opens the connection. Connection, disconnect, frame and
 * status events from RWatcher go only to the current owner, and a disconnect also clears the
 * owner. stop clears the owner before disconnecting, while stopIfOwner disconnects but keeps it.
 * Frames wider than 512 pixels abort the connection, and most other listener events are ignored.
 */
package com.zennenor.android.widgetx.redx;

import android.os.Bundle;

import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.FrameInfo;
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
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.PingUtil;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

class WidgetWatcherWrapper implements RWatcherListener
{
    private static final String TAG = WidgetWatcherWrapper.class.getSimpleName();

    private static final class InstanceHolder {
        private static final WidgetWatcherWrapper INSTANCE = new WidgetWatcherWrapper();
    }

    public static final WidgetWatcherWrapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The four events the wrapper forwards to its owner.
     */
    public interface WatcherCallback
    {
        void onConnectionState(int state);
        void onWatcherDisconnected(int reason, int subReason, RDisconnectInfo info);
        void onFrame(FrameInfo frame);
        void onStatus(RStatus status);
    }

    /**
     * The current owner; null means the wrapper is free for the next connect.
     */
    private WatcherCallback callback;
    private RWatcher watcher;

    private WidgetWatcherWrapper()
    {
        callback = null;
        watcher = null;
    }

    /**
     * Returns -1 for any refusal, otherwise the watcher's result. A negative result from the
     * watcher also releases ownership.
     */
    public int connect(final SiteInfo site, final WatcherCallback callback)
    {
        if (watcher == null) {
            return -1;
        }

        // A second caller is refused while an owner is set.
        if (this.callback != null) {
            return -1;
        }

        // Ownership is taken before the site check, and the null-site branch below gives it back.
        this.callback = callback;

        if (site == null) {
            this.callback = null;
            return -1;
        }

        if (isConnected()) {
            return -1;
        }

        if (isConnecting()) {
            return -1;
        }

        // The DVRNS server from the app settings is configured only when the device is online and
        // the site uses VRNS.
        if (PingUtil.isOnline() && site.isUsedVrns()) {
            RCore.getInstance().setDvrnsServer(AppSettings.getInstance().getDvrnsAddress(), AppSettings.getInstance().getDvrnsPort());
        }

        // The first argument selects the connection mode: 1 for VRNS sites and 0 for all others.
        int result = watcher.connect(
                site.isUsedVrns() ? 1 : 0,
                site.getAddress(),
                site.getPort(),
                site.getUserId(),
                site.getPassword(),
                site.getConnectToken(),
                site.isUnity()
        );
        if (result < 0) {
            this.callback = null;
        }
        return result;
    }

    /**
     * Disconnects when no owner is set or the caller is the owner, and returns quietly for anyone
     * else. The owner stays set, so onDisconnected can still forward to it.
     */
    public void stopIfOwner(final WatcherCallback callback)
    {
        if (watcher == null) {
            return;
        }

        if (this.callback != null && callback != this.callback) {
            return;
        }

        watcher.disconnect();
    }

    /**
     * Returns false without a watcher; otherwise it returns the watcher's setCameraList result.
     */
    public boolean selectChannels(boolean[] selection, int count)
    {
        if (watcher == null) {
            return false;
        }

        return watcher.setCameraList(selection, count);
    }

    public boolean isCreated() { return watcher != null; }

    /**
     * Synchronized and idempotent. The new watcher reports its events to this wrapper.
     */
    public synchronized void create()
    {
        if (watcher == null) {
            watcher = new RWatcher();
            watcher.setListener(this);
        }
    }

    /**
     * Detaches this wrapper as listener before releasing the watcher. Callers must call create
     * again before connecting.
     */
    public synchronized void destroy()
    {
        if (watcher != null) {
            watcher.setListener(null);
            watcher.release();
            watcher = null;
        }
    }

    public boolean isConnected()
    {
        if (watcher != null) {
            return watcher.isConnected();
        }
        return false;
    }

    public boolean isConnecting()
    {
        if (watcher != null) {
            return watcher.isConnecting();
        }
        return false;
    }

    /**
     * Reports the watcher's camera count, or 0 when there is no watcher.
     */
    public int getConnectionState()
    {
        if (watcher != null) {
            return watcher.cameraCount();
        }
        return 0;
    }

    /**
     * Clearing the owner first means onDisconnected finds no callback, so the owner gets no report
     * from that path.
     */
    public void stop()
    {
        if (watcher == null) {
            return;
        }

        callback = null;
        watcher.disconnect();
    }

    /**
     * A nonzero camera count is forwarded as the connection state. A count of 0 is treated as a
     * failed connection: the wrapper stops and reports reason -1000 to the previous owner.
     */
    @Override // RWatcherListener
    public void onConnected()
    {
        int state = getConnectionState();
        switch (state) {
        default:
            if (callback != null) {
                callback.onConnectionState(state);
            }
            break;
        case 0:
            // stop() drops the callback, so the owner is kept for the report
            final WatcherCallback owner = callback;
            stop();
            // disconnect here
            new Thread() {
                @Override
                public void run()
                {
                    if (owner != null) {
                        owner.onWatcherDisconnected(-1000, 0, null);
                    }
                }
            }
                    .start();
            break;
        }
    }

    @Override // RWatcherListener
    public void onAudioConnected()
    {
    }

    @Override // RWatcherListener
    public void onReceiveRemoteUpgradeStatus(int state, int progress, boolean rebootNeeded, int error)
    {
    }

    @Override // RWatcherListener
    public void onDisconnected(final int reason, final int error, RDisconnectInfo disconnectInfo)
    {
        // Forwards the disconnect and then releases ownership, so a later connect can succeed.
        if (callback != null) {
            callback.onWatcherDisconnected(reason, error, disconnectInfo);
        }

        callback = null;
    }

    @Override // RWatcherListener
    public void onAudioDisconnected(int reason)
    {
    }

    @Override // RWatcherListener
    public void onFrameLoaded(int channel, RString millis, RDateTime dateTime, long dateTimeMillis, RSize size, RSize originalSize)
    {
        // Anything wider than the 512-pixel width WidgetViewUpdater requests stops the connection.
        // stop drops the owner, so the reason -1000 goes out through a WatchActivity broadcast
        // instead of onWatcherDisconnected.
        if (size.getWidth() > 512) {
            stop();
            // disconnect here
            new Thread() {
                @Override
                public void run()
                {
                    Bundle data = new Bundle();
                    data.putInt("DISCONNECTED_REASON", -1000);
                    WatchActivity.broadcast(80160002, data);
                }
            }.start();
            return;
        }

        // Bundles the frame fields into one FrameInfo that the owner reads from.
        final FrameInfo frame = new FrameInfo(channel, millis, dateTime, dateTimeMillis, size, originalSize);

        if (callback != null) {
            callback.onFrame(frame);
        }
    }

    @Override // RWatcherListener
    public void onStatusLoaded(RStatus status)
    {
        // Status events are dropped when no owner is set.
        if (callback != null) {
            callback.onStatus(status);
        }
    }

    /**
     * This and the remaining listener events are ignored on the widget path.
     */
    @Override // RWatcherListener
    public void onEventLoaded(REvent event)
    {
    }

    @Override // RWatcherListener
    public void onReceiveFormatResult(int rc)
    {
    }

    @Override // RWatcherListener
    public void onReceivePushEnabledResult(int rc)
    {
    }

    @Override // RWatcherListener
    public void onReceivePushEnabledStatus(boolean enabled)
    {
    }

    @Override // RWatcherListener
    public void onReceivePasswordReissueResponse(int errorCode, RString deviceName, RString deviceID)
    {
    }

    @Override // RWatcherListener
    public void onReceivePasswordReissueStartResponse(int errorCode, RString resultData, int blockTime)
    {
    }

    @Override // RWatcherListener
    public void onReceivePasswordReissueAuthConfirmResponse(int errorCode, RString resultData, RString stateCode)
    {
    }

    @Override // RWatcherListener
    public void onReceivePasswordReissueCancelResponse(int errorCode, RString resultMsg)
    {
    }

    @Override // RWatcherListener
    public void onReceivePasswordReissueStatusResponse(int errorCode, RString resultMsg, int blockTime)
    {
    }

    @Override // RWatcherListener
    public void onReceivePasswordResetStartResponse(RString code)
    {
    }

    @Override // RWatcherListener
    public void onReceivePasswordResetResponse(int errorCode, int count[])
    {
    }

    @Override // RWatcherListener
    public void onReceiveTwoFactorAuthenticationRegisterResult(int errorCode, int status)
    {
    }

    @Override // RWatcherListener
    public void onReceiveTwoFactorAuthenticationVerificationResult(int errorCode, int status)
    {
    }

    @Override // RWatcherListener
    public void onReceiveRemoteUpgradeDeviceCheck(int errorCode, RUpgradeDevice[] devices)
    {
    }

    @Override // RWatcherListener
    public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] files)
    {
    }

    @Override // RWatcherListener
    public void onReceiveRemoteUpgradeDeviceCancel(int errorCode, int kind)
    {
    }

    @Override // RWatcherListener
    public void onReceivePtzPreset(int errorCode, RPtzPreset[] presets)
    {
    }

    @Override // RWatcherListener
    public void onReceivePtzAutoFocusBegin(int errorCode)
    {
    }

    @Override // RWatcherListener
    public void onReceivePtzAutoFocusEnd(int errorCode)
    {
    }

    @Override // RWatcherListener
    public void onReceiveSendingAudioFormat(RAudioFormat format)
    {
    }

    @Override // RWatcherListener
    public void onReceiveReceivingAudioFormat(RAudioFormat format)
    {
    }

    @Override // RWatcherListener
    public void onReceiveAudioData(byte[] sample)
    {
    }

    @Override // RWatcherListener
    public void onReceiveResponseGpbSetup(long id, int errorCode)
    {
    }

    @Override // RWatcherListener
    public void onReceiveResponseModifyGpbSetupResult(long id, int errorCode)
    {
    }

    @Override // RWatcherListener
    public void onReceiveUwbCommandResponse(long id, int errorCode)
    {
    }

    @Override // RWatcherListener
    public void onReceiveRawProtocol(long id, int errorCode)
    {
    }
}
