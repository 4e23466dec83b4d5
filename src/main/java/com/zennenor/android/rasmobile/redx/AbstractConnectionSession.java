/*
 * Tracks one channel's connection state and drives the connect, reconnect, disconnect and release
 * flow, leaving transport work to subclass hooks. Each transition checks and sets the state under
 * a private lock, then, outside the lock, notifies the StateListener with the channel id and new
 * state and calls the matching hook. Subclasses report transport events back through
 * handleConnected and handleDisconnect, which do nothing when the state is already the target.
 * initialize resets the state, the five-attempt reconnect budget and the timer, and stores the
 * site that subclasses connect to.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RDisconnectInfo;

public abstract class AbstractConnectionSession {
    private static final String TAG = "a";

    public enum ConnectionState {
        NONE(-1),
        CONNECTING(0),
        CONNECTED(1),
        DISCONNECTING(2),
        DISCONNECTED(3),
        RECONNECTING(4);

        private int _value = 0;

        ConnectionState(int value) {
            _value = value;
        }

        /**
         * Any value outside 0 to 4, including NONE's own -1, reaches the default branch, so
         * fromInteger(-1) and fromInteger(7) both return NONE.
         */
        public static ConnectionState fromInteger(int value) {
            switch (value) {
                default:
                    return NONE;

                case 0:
                    return CONNECTING;

                case 1:
                    return CONNECTED;

                case 2:
                    return DISCONNECTING;

                case 3:
                    return DISCONNECTED;

                case 4:
                    return RECONNECTING;
            }
        }

        public int toInteger() {
            return _value;
        }
    }

    public interface StateListener {
        void onStateChanged(int channelId, int paneCount);

        void onConnectionStateChanged(int channelId, ConnectionState state);
    }

    private final Object lock = new Object();

    private int channelId = 0;
    private ConnectionState state = ConnectionState.NONE;
    private int disconnectCode = 0;
    private RDisconnectInfo disconnectInfo = null;
    private int disconnectDetail = 0;
    private int reconnectAttemptsLeft = 5;
    private SiteInfo siteInfo = null;
    private RemoteSupportSet supportTypes = null;
    private ElapsedTimer monitor = new ElapsedTimer();
    private StateListener listener = null;

    protected AbstractConnectionSession(int channelId, StateListener listener) {
        this.channelId = channelId;
        this.listener = listener;
        this.supportTypes = new RemoteSupportSet();
    }

    /**
     * The code, detail and info are stored only when the state actually changes, so a repeated
     * drop report while already DISCONNECTED keeps the first report's values and sends no
     * notification.
     */
    protected final void handleDisconnect(int disconnectCode, int disconnectDetail, RDisconnectInfo disconnectInfo) {
        boolean onChanged = false;

        synchronized (lock) {
            if (state != ConnectionState.DISCONNECTED) {
                this.state = ConnectionState.DISCONNECTED;
                onChanged = true;
            }
        }

        if (onChanged) {
            this.disconnectCode = disconnectCode;
            this.disconnectInfo = disconnectInfo;
            this.disconnectDetail = disconnectDetail;

            if (listener != null) {
                listener.onConnectionStateChanged(channelId, state);
            }
        }
    }

    protected abstract void resetState();

    public final void initialize(SiteInfo siteInfo) {
        synchronized (lock) {
            this.state = ConnectionState.NONE;
            this.disconnectCode = 0;
            this.disconnectInfo = null;
            this.disconnectDetail = 0;
            this.reconnectAttemptsLeft = 5;
        }

        this.siteInfo = siteInfo;
        this.monitor.reset();

        resetState();
    }

    public final boolean isIdle() {
        synchronized (lock) {
            return state == ConnectionState.NONE;
        }
    }

    protected abstract boolean startStream(int channelIndex);

    public final boolean isConnected() {
        synchronized (lock) {
            return state == ConnectionState.CONNECTED;
        }
    }

    public final boolean isConnecting() {
        synchronized (lock) {
            return state == ConnectionState.CONNECTING;
        }
    }

    public final boolean isReconnecting() {
        synchronized (lock) {
            return state == ConnectionState.RECONNECTING;
        }
    }

    /**
     * With the starting budget of 5, five reconnect calls bring it to 0, after which this stays
     * false until initialize restores the budget.
     */
    public final boolean canReconnect() {
        synchronized (lock) {
            return reconnectAttemptsLeft > 0 && state == ConnectionState.DISCONNECTED;
        }
    }

    public final int getDisconnectCode() {
        return disconnectCode;
    }

    public final RDisconnectInfo getDisconnectInfo() {
        return disconnectInfo;
    }

    public final int getDisconnectDetail() {
        return disconnectDetail;
    }

    /**
     * Returns -1 while connecting, connected or reconnecting; otherwise moves to CONNECTING,
     * notifies, and returns whatever openConnection returns.
     */
    public final int connect() {
        if (isConnecting() || isConnected()) {
            return -1;
        }

        if (isReconnecting()) {
            return -1;
        }

        boolean onChanged = false;

        // The state is checked again under the lock because each earlier check released it; the
        // notification and openConnection then run outside the lock.
        synchronized (lock) {
            if (state != ConnectionState.CONNECTING) {
                state = ConnectionState.CONNECTING;
                onChanged = true;
            }
        }

        if (onChanged) {
            if (listener != null) {
                listener.onConnectionStateChanged(channelId, state);
            }

            return openConnection();
        }

        return -1;
    }

    /**
     * Works like connect but enters RECONNECTING and spends one attempt; it does not consult
     * canReconnect itself.
     */
    public final int reconnect() {
        if (isConnecting() || isConnected()) {
            return -1;
        }

        if (isReconnecting()) {
            return -1;
        }

        boolean onChanged = false;

        synchronized (lock) {
            if (state != ConnectionState.RECONNECTING) {
                state = ConnectionState.RECONNECTING;
                --reconnectAttemptsLeft;
                onChanged = true;
            }
        }

        if (onChanged) {
            if (listener != null) {
                listener.onConnectionStateChanged(channelId, state);
            }

            return openConnection();
        }

        return -1;
    }

    /**
     * Acts only from CONNECTING or CONNECTED; from any other state, RECONNECTING included, it
     * neither notifies nor calls closeConnection. Reaching DISCONNECTED is left to
     * handleDisconnect.
     */
    public final void disconnect() {
        boolean onChanged = false;

        if (isConnecting() || isConnected()) {
            synchronized (lock) {
                if (state != ConnectionState.DISCONNECTING) {
                    state = ConnectionState.DISCONNECTING;
                    onChanged = true;
                }
            }
        }

        if (onChanged) {
            if (listener != null) {
                listener.onConnectionStateChanged(channelId, state);
            }

            closeConnection();
        }
    }

    /**
     * Support types are probed only when a listener is set: each RemoteSupportType except NONE
     * goes to startStream, and those answering true join supportTypes. The site's camera count is
     * then brought in line with the pane count, and the pane count is reported before the
     * CONNECTED state.
     */
    protected final void handleConnected() {
        boolean onChanged = false;

        synchronized (lock) {
            if (state != ConnectionState.CONNECTED) {
                this.state = ConnectionState.CONNECTED;
                onChanged = true;
            }
        }

        if (onChanged) {
            if (listener != null) {
                for (RemoteSupportSet.RemoteSupportType supportType : RemoteSupportSet.RemoteSupportType.values()) {
                    if (supportType == RemoteSupportSet.RemoteSupportType.NONE) {
                        continue;
                    }

                    if (startStream(supportType.toRemoteSupportType())) {
                        supportTypes.add(supportType);
                    }
                }

                int paneCount = queryPaneCount();

                SiteInfo siteInfo = getSiteInfo();
                if (siteInfo != null) {
                    if (siteInfo.getCameraCount() != paneCount) {
                        siteInfo.setCameraCount(paneCount);
                    }
                }

                listener.onStateChanged(channelId, queryPaneCount());
                listener.onConnectionStateChanged(channelId, state);
            }
        }
    }

    protected abstract void releaseResources();

    protected abstract int openConnection();

    protected abstract void closeConnection();

    protected abstract int queryPaneCount();

    /**
     * The listener is dropped first, so any transition made after release notifies no one.
     */
    public final void release() {
        listener = null;

        synchronized (lock) {
            this.state = ConnectionState.NONE;
            this.disconnectCode = 0;
            this.disconnectInfo = null;
        }

        monitor.reset();

        releaseResources();
    }

    public final int getChannelId() {
        return channelId;
    }

    public final SiteInfo getSiteInfo() {
        return siteInfo;
    }

    public final ElapsedTimer getMonitor() {
        return monitor;
    }

    public final RemoteSupportSet getSupportTypes() {
        return supportTypes;
    }
}
