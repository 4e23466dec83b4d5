package com.zennenor.android.rasmobile.redx;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRegistry;
import com.zennenor.android.redx.RDisconnectInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Coordinates connection sessions for both single-device logins and grouped logins.
 * The implementation keeps track of active session indices along with the mapping between
 * absolute channel ids and their originating site group positions. Several helpers are
 * exposed so higher level components can locate a channel given either
 * the visible camera index or the absolute channel id.
 */
public abstract class ConnectionManager {

    private static final String logTag = ConnectionManager.class.getSimpleName();
    private Object lock = new Object();

    private AtomicInteger sessionCount = new AtomicInteger(0);
    /**
     * Up to four sessions exist; every loop over sessions is bounded by 4, so a group listing more
     * than four site names would overflow this array in connectGroup.
     */
    private AbstractConnectionSession[] sessions = new AbstractConnectionSession[4];

    private Set<Integer>
          activeIndexes = new TreeSet<>();
    private Set<Integer>
          connectedIndexes = new TreeSet<>();
    private Set<Integer>
          disconnectedIndexes = new TreeSet<>();

    /**
     * Both maps hold 64 visible camera slots; only the first activeCount entries are meaningful,
     * and disconnectAll fills them with -1.
     */
    private int[] siteIndexes = new int[64]; // #cam -> #site
    private int[] channelIds = new int[64];  // #cam -> absolute channelId

    /**
     * For a single device this follows the pipeline count reported in onStateChanged; for a group
     * it is the number of camera entries.
     */
    private int activeCount = 0; // #cam

    /**
     * Static, so each new manager replaces the callback thread used by sessions created
     * afterwards; sessions already allocated keep the listener they were created with.
     */
    private static CallbackThread callbackThread = null;
    private RemoteSupportSet remoteSupport = null;

    private ReconnectScheduler reconnector = new ReconnectScheduler();

    /**
     * Lightweight scheduler responsible for issuing delayed reconnect attempts.
     */
    private class ReconnectScheduler {
        private String tag = ReconnectScheduler.class.getSimpleName();
        private boolean debug = false;
        private Set<Integer> pendingIndexes = new TreeSet<>();
        private AtomicBoolean running = new AtomicBoolean(false);
        private Thread worker = null;

        /**
         * Each pass copies the pending set under its own monitor, then reconnects under the
         * manager lock, so addPending and removePending never wait on a reconnect in progress.
         */
        private Runnable loop = new Runnable() {
            @Override
            public void run() {
                while ( running.get()) {
                    final Set<Integer> pendingTemp = new TreeSet<>();
                    synchronized ( pendingIndexes) {
                        pendingTemp.addAll( pendingIndexes);
                    }
                    if ( debug)
                        Log.v( tag, "run");
                    // A session that is no longer active, or that refuses reconnection, is skipped
                    // but left pending and retried on the next pass.
                    for (int i : pendingTemp) {
                        synchronized ( lock) {
                            AbstractConnectionSession session = getSession( i);
                            if (session != null &&
                                  session.canReconnect()) {
                                if ( debug)
                                    Log.v( tag, "reconnect " + i);
                                session.reconnect();
                            }
                        }
                    }
                    try {
                        // wait one second between reconnect passes
                        Thread.sleep( 1000L);
                        // An interrupt ends the loop but leaves running set to true.
                        Thread.yield();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        /**
         * Removes any pending reconnect entries.
         */
        public void clearPending() {
            synchronized ( pendingIndexes) {
                if ( debug)
                    Log.v( tag, "clear");
                pendingIndexes.clear();
            }
        }

        /**
         * Adds an index to the pending reconnect queue.
         */
        public void addPending( int index) {
            synchronized ( pendingIndexes) {
                if ( debug)
                    Log.v( tag, "add " + index);
                pendingIndexes.add( index);
            }
        }

        /**
         * Removes an index from the pending reconnect queue.
         */
        public void removePending( int index) {
            synchronized ( pendingIndexes) {
                if ( debug)
                    Log.v( tag, "remove " + index);
                pendingIndexes.remove( index);
            }
        }

        /**
         * Indicates whether the background scheduler thread is active.
         */
        public boolean isRunning() {
            return running.get();
        }

        /**
         * Starts the scheduler thread if it is not already running.
         */
        public synchronized void start() {
            // Start only takes effect once worker is null again, which happens only after stop();
            // the loop notices running is false within about one second.
            if ( worker == null &&
                  !running.getAndSet( true)) {
                if ( debug)
                    Log.v( tag, "start");
                worker = new Thread( loop);
                worker.start();
            }
        }

        /**
         * Stops the scheduler thread if it is active.
         */
        public void stop() {
            // The thread is never interrupted or joined; stop only clears the flag, and the old
            // loop exits after its current sleep.
            if ( running.getAndSet( false) ||
                  worker != null) {
                if ( debug)
                    Log.v( tag, "quit");
                worker = null;
            }
        }
    }

    /**
     * Dedicated thread responsible for delivering state callbacks back
     * to the UI/event loop.
     */
    public class CallbackThread extends Thread implements AbstractConnectionSession.StateListener {
        private Handler handler = null;

        /**
         * Handles post processing of connection state changes. When {@code allDisconnected} is true
         * the callback reports aggregated disconnect metadata.
         */
        private void postConnectionChange(final int connectionIndex, final boolean allDisconnected) {
            // All work is handed to the callback thread's handler, which exists only once run()
            // has prepared the Looper; a post before that would find handler null.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ( allDisconnected) {
                        int code = 0;
                        int detail = 0;
                        RDisconnectInfo info = null;

                        synchronized ( lock) {
                            AbstractConnectionSession session = getSession( connectionIndex);
                            if ( session != null) {
                                code = session.getDisconnectCode();
                                detail = session.getDisconnectDetail();
                                info = session.getDisconnectInfo();
                            }
                        }
                        // Pending reconnects are dropped before the disconnect is reported, so the
                        // scheduler does not revive sessions after the last one has gone.
                        reconnector.clearPending();
                        reconnector.stop();
                        onDisconnected( code, detail, info);
                        // when whole connections are disconnected..
                        if ( isFullyDisconnected()) {
                            releaseSessions();
                        }
                    } else {
                        boolean reconnect = false;
                        synchronized ( lock) {
                            AbstractConnectionSession session = getSession( connectionIndex);
                            if ( session != null) {
                                // Only disconnect code 16 on a session that allows it is queued
                                // for retry; any other code leaves the session disconnected.
                                if (session.getDisconnectCode() == 16 &&
                                      session.canReconnect())
                                    reconnect = true;
                            }
                        }
                        if ( reconnect) {
                            reconnector.addPending( connectionIndex);
                            reconnector.start();
                        }
                    }
                }
            });
        }

        /**
         * Handles cached state updates and toggles the reconnect scheduler based on how many
         * active sessions remain.
         */
        private void postCountChange(final int connectionIndex, final boolean firstConnected, final int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized ( lock) {
                        AbstractConnectionSession session = getSession( connectionIndex);
                        if ( session != null)
                            remoteSupport.addAll( session.getSupportTypes());
                    }
                    // The first connection reports the collected capabilities and starts the
                    // scheduler only when there is more than one session; a single session is
                    // never retried by it.
                    if ( firstConnected) {
                        onSupportChanged( getActiveCount(), remoteSupport);
                        if ( getSessionCount() > 1) {
                            reconnector.start();
                        }
                    } else {
                        reconnector.removePending( connectionIndex);
                        // Once every session has connected again, nothing is left to retry and the
                        // scheduler stops.
                        if ( count == getSessionCount()) {
                            reconnector.stop();
                        }
                    }
                }
            });
        }

        /**
         * Invoked by the session when the pipeline state changes.
         */
        @Override
        public void onStateChanged(final int connectionIndex, final int count) {
            synchronized ( lock) {
                // Only a single-device login takes its slot count from the pipeline; group logins
                // keep the count built from the group entries.
                if ( getSessionCount() == 1 &&
                      activeCount != count) {
                    activeCount = count;
                }
            }
        }

        /**
         * Invoked by the session when the SDK status changes. Tracks the
         * connected/disconnected indices so higher level callbacks can be invoked.
         */
        @Override
        public void onConnectionStateChanged(final int connectionIndex, final AbstractConnectionSession.ConnectionState state) {
            switch ( state) {
                case CONNECTED: {
                    int nTemp = 0;
                    boolean firstConnected = false;
                    synchronized ( connectedIndexes) {
                        nTemp = connectedIndexes.size();
                        connectedIndexes.add( connectionIndex);
                        int nNew = connectedIndexes.size();
                        // Exactly the transition from zero to one connected index counts as first;
                        // later or repeated CONNECTED reports for the same index do not.
                        firstConnected = (nTemp == 0 && nNew == 1);
                        nTemp = nNew;
                    }
                    postCountChange( connectionIndex, firstConnected, nTemp);
                }
                break;
                case DISCONNECTED: {
                    int nTemp = 0;
                    boolean disconnectedAll = false;
                    synchronized ( connectedIndexes) {
                        connectedIndexes.remove( connectionIndex);
                    }
                    synchronized ( disconnectedIndexes) {
                        disconnectedIndexes.add( connectionIndex);
                        nTemp = disconnectedIndexes.size();
                    }
                    // Comparing the set size with the session count makes this true only for the
                    // disconnect that completes the set; repeated reports for the same index do
                    // not increase it.
                    disconnectedAll = (nTemp == getSessionCount());
                    postConnectionChange( connectionIndex, disconnectedAll);
                }
                break;
                case RECONNECTING: {
                    // A session that starts reconnecting leaves the disconnected set, so a later
                    // DISCONNECTED may again complete it.
                    synchronized ( disconnectedIndexes) {
                        disconnectedIndexes.remove( connectionIndex);
                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * The thread sets up its own Looper/Handler pair in order to deliver messages.
         */
        @Override
        public void run() {
            super.run();
            // Creating the Handler after Looper.prepare binds it to this thread's queue, so every
            // posted callback runs here in order.
            Looper.prepare();
            if ( handler == null)
                handler = new Handler();
            Looper.loop();
        }
    }

    /**
     * Releases all RedX SDK session objects when the last session disconnects.
     */
    private final void releaseSessions() {
        // Sessions are collected and cleared under the lock but released outside it, so release
        // work does not hold up other threads waiting on the lock.
        ArrayList<AbstractConnectionSession> sessionList = new ArrayList<>();
        synchronized ( lock) {
            for ( int i = 0; i < 4; ++i) {
                if ( sessions[ i] != null) {
                    sessionList.add( sessions[ i]);
                    sessions[ i] = null;
                }
            }
        }
        for (AbstractConnectionSession session : sessionList)
            session.release();
    }

    /**
     * Clears internal bookkeeping sets prior to initiating a new connect operation.
     */
    private final void clearIndexSets() {
        synchronized ( connectedIndexes) {
            connectedIndexes.clear();
        }
        synchronized ( disconnectedIndexes) {
            disconnectedIndexes.clear();
        }
    }

    /**
     * Pre-creates individual sessions up to the number required by the caller.
     */
    private final void allocateSessions(int sessionCount) {
        // Existing sessions are reused and only missing slots up to sessionCount are created; the
        // capability set is always replaced with an empty one.
        synchronized ( lock) {
            for ( int i = 0; i < 4; ++i) {
                if (i < sessionCount) {
                    if (sessions[ i] == null) {
                        sessions[ i] = createSession( i, callbackThread);
                    }
                }
            }
            remoteSupport = new RemoteSupportSet();
        }
    }

    /**
     * Factory used by subclasses to create {@link AbstractConnectionSession}
     * instances.
     */
    protected abstract AbstractConnectionSession createSession(int index, AbstractConnectionSession.StateListener listener);

    /**
     * Convenience constructor that spins up the callback thread and initializes the
     * internal bookkeeping structures.
     */
    protected ConnectionManager() {
        callbackThread = new CallbackThread();
        callbackThread.start();

        Arrays.fill( sessions, null);
        activeIndexes.clear();
        connectedIndexes.clear();
        disconnectedIndexes.clear();
    }

    /**
     * Returns the session for the given logical index if it is part of the active set.
     */
    public final AbstractConnectionSession getSession( int index) {
        synchronized ( lock) {
            return activeIndexes.contains( index) ? sessions[ index] : null;
        }
    }

    /**
     * Called when the aggregated remote support capabilities change.
     */
    protected abstract void onSupportChanged( int count, RemoteSupportSet set);

    /**
     * Called after the final session disconnects.
     */
    protected abstract void onDisconnected( int code, int detail, RDisconnectInfo info);

    /**
     * Connects a single device described by {@link SiteInfo}.
     */
    private final int connectDevice( SiteInfo site) {
        synchronized ( lock) {
            // Connecting while any session is still active tears the old ones down and fails with
            // -1; the caller has to connect again after that.
            if ( activeIndexes.isEmpty()) {
                clearIndexSets();
            } else {
                disconnectAll();
                return -1;
            }

            int maxCh = 64;
            allocateSessions( 1);

            Arrays.fill( siteIndexes, 0);
            // A single device maps visible index i straight to channel i on site 0, for all 64
            // slots.
            for ( int i = 0; i < maxCh; ++i) {
                channelIds[ i] = i;
                siteIndexes[ i] = 0;
            }
            sessions[ 0].initialize( site);
            activeIndexes.add( 0);
            // A camera count of 0 is treated as the full 64 slots.
            activeCount = (site.getCameraCount() == 0) ? maxCh : site.getCameraCount();
            sessionCount.set( 1);
        }
        return sessionCount.get();
    }

    /**
     * Connects all sites contained within a site group.
     */
    private final int connectGroup( SiteGroup group) {
        synchronized ( lock) {
            if ( activeIndexes.isEmpty()) {
                clearIndexSets();
            } else {
                disconnectAll();
                return -1;
            }

            List<SiteGroup.CameraEntry> list = group.getEntries();
            List<String> listNames = group.listSiteNames();

            allocateSessions( listNames.size());
            List<String> sessionNames = new ArrayList<>();
            int n = 0;
            for ( String name : listNames) {
                // Sites missing from the registry are skipped without moving n, so session indices
                // can differ from positions in listNames.
                SiteInfo info = SiteRegistry.getInstance().getSite( name);
                if (info != null) {
                    sessions[ n].initialize( info);
                    activeIndexes.add( n);
                    sessionNames.add( name);
                    ++n;
                }
            }
            sessionCount.set( n);

            // rebuild index-relation
            activeCount = 0;
            for (SiteGroup.CameraEntry entry : list) {
                channelIds[ activeCount] = entry.getCameraIndex();
                // This stores the compacted session index of the entry's site.
                // A name not found stores -1.
                siteIndexes[ activeCount] = sessionNames.indexOf( entry.getName());
                ++activeCount;
            }
        }
        return sessionCount.get();
    }

    /**
     * Entry point invoked by consumers to connect either a site or a group.
     */
    protected final int connect( SiteEntry entry) {
        if ( entry == null)
            return -1;
        if ( entry.getKind() == SiteEntry.EntryKind.DEVICE) {
            return connectDevice((SiteInfo)entry);
        } else {
            // A group with sort weight 0 is refused with -1.
            return (entry.getSortWeight() != 0) ?
                    connectGroup((SiteGroup)entry) : -1;
        }
    }

    /**
     * Convenience accessor for the session that owns the given visible index.
     */
    public final AbstractConnectionSession getSessionAt( int indexCh) {
        synchronized ( lock) {
            if ( indexCh >= 0 && indexCh < siteIndexes.length)
                return getSession( getGroupIndex( indexCh));
            return null;
        }
    }

    /**
     * Maps a visible camera index to the originating session index.
     */
    public final int getGroupIndex( int indexCh) {
        synchronized ( lock) {
            if ( indexCh >= 0 && indexCh < siteIndexes.length)
                return siteIndexes[ indexCh];
            return -1;
        }
    }

    /**
     * Finds the visible index of an absolute channel id within the given site.
     */
    public final int findChannelIndex( int indexOfSite, int channelId) {
        synchronized ( lock) {
            for ( int node : getIndexesOfGroup( indexOfSite)) {
                if ( channelIds[ node] == channelId)
                    return node;
            }
            return -1;
        }
    }

    /**
     * Returns the absolute channel id corresponding to a visible index.
     */
    public final int getChannelId( int indexCh) {
        synchronized ( lock) {
            if ( indexCh >= 0 && indexCh < channelIds.length)
                return channelIds[ indexCh];
            return -1;
        }
    }

    /**
     * Lists all visible indices that belong to the specified site.
     */
    public final List<Integer> getIndexesOfGroup( int indexOfSite) {
        ArrayList<Integer> list = new ArrayList<>();
        synchronized ( lock) {
            for ( int node = 0; node < getActiveCount(); ++node) {
                if ( indexOfSite == siteIndexes[ node])
                    list.add( node);
            }
        }
        return list;
    }

    /**
     * Disconnects all active sessions.
     */
    protected final void disconnectAll() {
        // Stopping the scheduler first keeps it from reconnecting sessions that are being torn
        // down.
        if ( reconnector.isRunning()) {
            reconnector.stop();
            reconnector.clearPending();
        }
        ArrayList<Integer> sessionNodes = new ArrayList<>();
        synchronized ( lock) {
            for (Integer idx : activeIndexes)
                sessionNodes.add(idx);
            activeIndexes.clear();
            // All slots are set to -1 so lookups on stale indices find no site and no channel.
            Arrays.fill( siteIndexes, -1);
            Arrays.fill( channelIds, -1);
            activeCount = 0;
        }
        // Sessions are disconnected outside the lock, and only those that are not idle.
        for ( int idx : sessionNodes) {
            AbstractConnectionSession session = sessions[ idx];
            if ( session != null &&
                  !session.isIdle()) {
                session.disconnect();
            }
        }
    }

    /**
     * @return number of visible camera slots currently active.
     */
    public final int getActiveCount() {
        synchronized ( lock) {
            return activeCount;
        }
    }

    /**
     * @return number of sessions allocated by the manager.
     */
    public final int getSessionCount() {
        return sessionCount.get();
    }

    /**
     * Returns the site names backing each visible camera.
     */
    public final String[] getSiteNames() {
        String[] array = new String[ getActiveCount()];
        Arrays.fill( array, "");
        synchronized ( lock) { // lock between getSiteNames() <-> disconnectAll()
            // This read takes the lock again on each pass; Java locks are reentrant, so that is
            // allowed.
            for ( int i = 0; i < getActiveCount(); ++i) {
                AbstractConnectionSession session = getSessionAt( i);
                if (session != null) {
                    SiteInfo info = session.getSiteInfo();
                    if (info != null)
                        array[i] = info.getName();
                }
            }
        }
        return array;
    }

    /**
     * Returns the site index backing each visible camera.
     */
    // for group
    public final int[] getGroupIndexes() {
        int[] indexes = new int[ getActiveCount()];

        synchronized ( lock) {
            for ( int i = 0; i < indexes.length; ++i) {
                indexes[ i] = getGroupIndex( i);
            }
        }
        return indexes;
    }

    /**
     * Number of sessions that are currently connected.
     */
    public final int getConnectedIndexCount() {
        synchronized ( connectedIndexes) {
            return connectedIndexes.size();
        }
    }

    /**
     * Number of sessions that have been disconnected.
     */
    // for group
    public final int getDisconnectedCount() {
        synchronized ( disconnectedIndexes) {
            return disconnectedIndexes.size();
        }
    }

    /**
     * Indicates whether every session has disconnected.
     */
    public final boolean isFullyDisconnected() {
        return getSessionCount() == getDisconnectedCount();
    }

    /**
     * Capabilities aggregated across all active sessions.
     */
    public final RemoteSupportSet getRemoteSupport() {
        return remoteSupport;
    }
}
