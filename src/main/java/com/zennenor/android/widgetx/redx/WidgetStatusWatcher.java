/*
 * Adapts the shared watcher's callbacks into a smaller StatusListener interface. Status events
 * become a list of camera description strings plus the raw status array, and disconnects pass on
 * the reason and info while the sub-reason is dropped. Connection events and frames are ignored.
 * The remaining methods forward directly to the WidgetWatcherWrapper singleton, so init must run
 * before connect can succeed.
 */
package com.zennenor.android.widgetx.redx;

import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;

import java.util.ArrayList;

/**
 * Wrapper class for RWatcher that specifically monitors the status of the connection
 * Should work with WidgetWatcherWrapper
 */
public class WidgetStatusWatcher implements WidgetWatcherWrapper.WatcherCallback {
    private static final String TAG = "c";

    /**
     * Receives events only while set through setListener. onStatus gets the descriptions and
     * statuses taken from the same RStatus.
     */
    public interface StatusListener {
        void onStatus(ArrayList<String> cameraDescriptions, int[] statuses);
        void onDisconnected(int reason, RDisconnectInfo info);
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily by class loading.
     */
    private static final class InstanceHolder {
        private static final WidgetStatusWatcher INSTANCE = new WidgetStatusWatcher();
    }

    public static final WidgetStatusWatcher getInstance() { return InstanceHolder.INSTANCE; }

    private StatusListener listener = null;

    /**
     * Registers this object as the wrapper's owner. The result is -1 if no watcher has been
     * created, another callback already owns it, the site is null, or a connection is already up
     * or in progress. Otherwise it is the watcher's own connect result.
     */
    public int connect(SiteInfo site) {
        return WidgetWatcherWrapper.getInstance().connect(site, this);
    }

    @Override // WatcherCallback
    public void onConnectionState(int count)
    {
    }

    @Override // WatcherCallback
    public void onWatcherDisconnected(int reason, int subReason, RDisconnectInfo disconnectInfo)
    {
        // With no listener set, disconnects are dropped silently.
        if (listener != null) {
            listener.onDisconnected(reason, disconnectInfo);
        }
    }

    @Override // WatcherCallback
    public void onFrame(FrameInfo frame)
    {
    }

    @Override // WatcherCallback
    public void onStatus(RStatus status)
    {
        if (listener != null) {
            // Each RString is converted with toString so the listener deals only with plain Java
            // strings.
            RString[] rstrs = status.getCameraDescriptions();
            ArrayList<String> list = new ArrayList<String>();
            for (RString rstr : rstrs) {
                list.add(rstr.toString());
            }
            listener.onStatus(list, status.getCameraStatusArray());
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    // wrapper

    public void init()  {
        // Creates the watcher only if it is absent, so repeated calls leave an existing connection
        // alone.
        WidgetWatcherWrapper.getInstance().create();
    }

    /**
     * Releases the watcher. connect then returns -1 until init is called again.
     */
    public void release()  {
        WidgetWatcherWrapper.getInstance().destroy();
    }

    public boolean isInitialized()  {
        return WidgetWatcherWrapper.getInstance().isCreated();
    }

    /**
     * Asks the wrapper to disconnect when this object is the owner or when no owner is set, and
     * keeps the owner recorded.
     */
    public void register() {
        WidgetWatcherWrapper.getInstance().stopIfOwner(this);
    }

    /**
     * Clears whichever callback owns the wrapper before disconnecting, so that owner receives no
     * disconnect report.
     */
    public void stop() {
        WidgetWatcherWrapper.getInstance().stop();
    }

    /**
     * True while the watcher is connecting or connected. It is false when no watcher exists.
     */
    public boolean isActive() {
        return WidgetWatcherWrapper.getInstance().isConnecting() || WidgetWatcherWrapper.getInstance().isConnected();
    }
}
