/*
 * A singleton built on ConnectionManager runs live viewing of a site. start() connects, creates
 * one WatcherSession per connection and builds a CameraStatusCache of pane states. Session
 * callbacks map each connection type and sub-type to a pane index, update the cache, and pass
 * frames, text, support changes and disconnects on to one WatcherListener. Two-way audio uses an
 * AudioPlayer for incoming sound and an AudioRecorder whose frames go to the selected pane's
 * session; lock2 guards the audio formats, the suspended flag and the audio start/stop steps. Many
 * controls act on selectedIndex, the first pane chosen in selectSessions().
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.audio.AudioPlayer;
import com.zennenor.android.rasmobile.audio.AudioRecorder;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteEntry;
import com.zennenor.android.rasmobile.settings.SoundSettings;
import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WatcherManager extends ConnectionManager implements WatcherSession.Callback {
    private static final String TAG = "e";

    //----------------------------------------------------------------------------------------------

    public interface WatcherListener {
        void onDisconnected(int connectionType, int sessionId, RDisconnectInfo info);

        void onStopped(int connectionType);

        void onUpdated();

        void onChannelInfo(int connectionType, RemoteSupportSet channelInfo);

        void onPaused();

        void onTextReceived(int channelId, String[] input);

        void onDataReceived(FrameInfo data);
    }

    //----------------------------------------------------------------------------------------------

    private static final class ManagerHolder {
        private static final WatcherManager instance = new WatcherManager();
    }

    //----------------------------------------------------------------------------------------------

    private int selectedIndex = 0;

    /**
     * Rebuilt by each successful start(). onFrameLoaded, onAudioData and onStatusLoaded read it
     * without a null check, so start() has to run before those callbacks arrive.
     */
    private CameraStatusCache sessionLayout = null;

    /**
     * Keeps format callbacks and user audio toggles from interleaving their checks and start/stop
     * calls.
     */
    private final Object lock2 = new Object();

    /**
     * Set when an audio connection opens. Cleared when it closes or when resumeIfSuspended acts.
     */
    private boolean suspended = false;

    /**
     * Holds the last valid format reported for sound recorded here. onAudioDisconnected resets it
     * to null.
     */
    private RAudioFormat outAudioFormat = null;  //out audio

    /**
     * Holds the last valid format reported for sound played here. onAudioDisconnected resets it to
     * null.
     */
    private RAudioFormat inAudioFormat = null;   //in audio

    private Timer timer = null;

    /**
     * Each callback checks this for null before notifying, so events are dropped while no listener
     * is set.
     */
    private WatcherListener listener = null;

    private AtomicInteger pendingId = new AtomicInteger(-1);

    /**
     * Sends each recorded frame to the selected pane's session, on that pane's channel. It returns
     * false when no session exists there.
     */
    private AudioRecorder.DataListener audioSink = new AudioRecorder.DataListener() {
        @Override
        public boolean onFrame(byte[] audio, int len) {
            final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);

            if (session == null) {
                return false;
            }

            return session.sendAudioData(audio, len, getChannelId(selectedIndex));
        }
    };

    //----------------------------------------------------------------------------------------------

    private boolean idle = true;

    /**
     * audioInput plays sound received from the site, and audioOutput records local sound for
     * audioSink to send.
     */
    private final AudioPlayer audioInput = new AudioPlayer();
    private final AudioRecorder audioOutput = new AudioRecorder();


    //----------------------------------------------------------------------------------------------

    private WatcherManager() {
        super();
    }

    //----------------------------------------------------------------------------------------------

    public static final WatcherManager getInstance() {
        return ManagerHolder.instance;
    }

    //----------------------------------------------------------------------------------------------
    /* Connects to the site and starts a session for each connection.
     * Returns the single session's result, or for several sessions 0 when more than one connected.
     */
    public int start(final SiteEntry siteInfo) {
        // A null site or a failed connect returns -1 and leaves idle and sessionLayout unchanged.
        int retVal = -1;
        if(siteInfo==null){
            return retVal;
        }

        // The result of connect is used as the session count; a negative value means failure.
        int size =  connect(siteInfo);
        if(size < 0){
            return retVal;
        }

        idle = false;
        // The cache is created before the sessions connect, so that early frame and status
        // callbacks find a cache to update.
        sessionLayout = new CameraStatusCache(getActiveCount(), getSiteNames(), getGroupIndexes());
        int connected = 0;

        //count the sessions that connected
        int activeCount = 0;
        // Worked example: size 3, with the session connect() calls returning 0, -1 and 0, gives
        // activeCount 2, so start returns 0. With only one success it would return -1. When size
        // is 1, start returns that session's own connect() result.
        for (int i = 0; i < size; i++) {
            WatcherSession currSession = (WatcherSession) getSession(i);
            if (currSession != null)
                connected = currSession.connect();
            if (connected >= 0)
                activeCount++;
        }

        if (size > 1)       //multi > 1 view
            retVal = (activeCount > 1 ? 0 : -1);  //at least 2 channles opened
        else         //single view
            retVal = connected;

        return retVal;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    protected AbstractConnectionSession createSession(int index, AbstractConnectionSession.StateListener stateListener) {
        // Base-class factory hook. Passing this as the callback makes every session report its
        // events to this manager.
        return WatcherSession.create(index, stateListener, this);
    }


    @Override
    public void onReceivingAudioFormat(int connectionType, int connectionSubType, RAudioFormat input) {
        if (audioInput == null) {
            return;
        }

        //check if is one of the monitoring channel
        final int channelId = findChannelIndex(connectionType, connectionSubType);
        if (channelId == -1) {
            return;
        }

        final WatcherSession session = (WatcherSession) getSession(connectionType);
        if (session == null) {
            return;
        }

        synchronized (lock2) {

            // A null or invalid format leaves the stored one in place, so a later call can still
            // start the player with it.
            if (input != null && input.isValid()) {
                inAudioFormat = input;
            }

            // The player starts only while the session's video is active. It is restarted only
            // when the stored format differs from the one it already plays, so a repeated format
            // report does not restart it.
            if (session.isVideoActive()) { //start audio player
                if (inAudioFormat != null && !inAudioFormat.equals(audioInput.getFormat())) {
                    audioInput.start(inAudioFormat);
                }
            }
        }
    }

    @Override
    protected void onDisconnected(int connectionType, int connectionSubType, RDisconnectInfo disInfo) {

        // The raw connection type and sub-type go to the listener without being mapped to a pane
        // index.
        if(listener !=null) listener.onDisconnected(connectionType, connectionSubType, disInfo);
    }

    @Override
    public void onFrameLoaded(int connectionType, int connectionSubType, RString videoFormat, RDateTime local, long utc, RSize orgSize, RSize size) {
        final int channelId = findChannelIndex(connectionType, connectionSubType);
        if (channelId == -1) {
            return;
        }

        //update data if active
        if(sessionLayout.isUnknown(channelId) && sessionLayout.getState(channelId) !=CameraStatus.ACTIVE) {
            if (sessionLayout.setState(channelId, CameraStatus.ACTIVE) && listener != null) {
                listener.onUpdated();
            }
        }

        if (listener != null){
            // Every frame is passed on, keyed by pane index rather than by the connection's own
            // channel.
            listener.onDataReceived(new FrameInfo(channelId, videoFormat, local, utc, orgSize,size));
        }
    }

    @Override
    public void onAudioData(int connectionType, int connectionSubType, byte[] audio) {
        if (audioInput == null) {
            return;
        }

        final int channelId = findChannelIndex(connectionType, connectionSubType);
        if (channelId == -1) {
            return;
        }

        final WatcherSession session = (WatcherSession) getSession(connectionType);
        if (session == null) {
            return;
        }

        // Audio is written only when sound is enabled and either the pane hasRate or the session's
        // video is primary; in any other case the frame is dropped without buffering.
        if (SoundSettings.isSoundEnabled()) {
            if (sessionLayout.hasRate(channelId) || session.isVideoPrimary())
                audioInput.write(audio);
        }
    }

    @Override
    public void onPtzPresets(int connectionType, int connectionSubType, String[] input) {
        final int channelId = findChannelIndex(connectionType, connectionSubType);
        if (channelId == -1) {
            return;
        }

        // PTZ preset names reach the listener as text, keyed by pane index.
        if(listener !=null) listener.onTextReceived(channelId, input);
    }

    @Override
    protected void onSupportChanged(int connectionType, RemoteSupportSet info) {
        if(listener !=null) listener.onChannelInfo(connectionType, info);
    }

    @Override
    public void onStatusLoaded(int connectionType, RStatus status) {
        // Walks every pane index in this connection's group. Panes whose channel id is -1 are
        // skipped.
        for (int channelId : getIndexesOfGroup(connectionType)) {
            final int realChannelId = getChannelId(channelId);
            if (realChannelId == -1) {
                continue;
            }

            sessionLayout.updateState(channelId, status, realChannelId);
            sessionLayout.updateLabel(channelId, status, realChannelId);
            sessionLayout.updateIntValue(channelId, status, realChannelId);

            // Rate, count and the array are updated only in single view, meaning one session. With
            // two or more sessions these cache fields stay as they were.
            if(!isMultiView()) {
                sessionLayout.updateRate(channelId, status, realChannelId);
                sessionLayout.updateCount(channelId, status, realChannelId);
            }
        }

        if(!isMultiView()) sessionLayout.updateArray(connectionType, status);

        // The listener is notified once per status, after all panes have been updated.
        if(listener !=null) listener.onUpdated();
    }

    public void setListener(WatcherListener listener) {
        this.listener = listener;
    }

    public boolean setChannelValue(final int channelId, final int info) {
        final WatcherSession session = (WatcherSession) getSessionAt(channelId);
        if (session == null) {
            return false;
        }

        // channelId is a pane index here: it picks the session and is turned into that session's
        // channel by getChannelId. setChannelRange, sendMotionCommand and setStreamOption follow
        // the same pattern.
        return session.setChannelValue(getChannelId(channelId), info);
    }

    //----------------------------------------------------------------------------------------------

    public boolean setChannelRange(final int channelId, final int min, final int max) {
        final WatcherSession session = (WatcherSession) getSessionAt(channelId);
        if (session == null) {
            return false;
        }

        return session.setChannelRange(getChannelId(channelId), min, max);
    }

    //----------------------------------------------------------------------------------------------

    public boolean sendMotionCommand(int LocalChannelId, RMotionCommand value) {
        WatcherSession session = (WatcherSession) getSessionAt(LocalChannelId);
        if (session == null) {
            return false;
        }

        return session.sendMotionCommand(getChannelId(LocalChannelId), value);
    }

    //----------------------------------------------------------------------------------------------

     public boolean setChannelEnabled(final int localChannelId, boolean bEnabled) {
        final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
        if (session == null) {
            return false;
        }

        // Unlike setChannelValue, the session comes from the selected pane, and localChannelId is
        // passed on as it is, not mapped through getChannelId.
        return session.setChannelFlag(localChannelId, bEnabled);
    }

    //----------------------------------------------------------------------------------------------

    public boolean applyNetworkUsage(final RNetworkUsage value) {
        // Refused in multi view, so the call applies only when a single session exists.
        if (isMultiView()) {
            return false;
        }

        final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
        if (session == null) {
            return false;
        }

        return session.applyNetworkUsage(value);
    }

    public boolean setStreaming(final boolean enabled) {

        final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
        if (session == null) {
            return false;
        }
        return session.setEnabled(enabled);
    }

    //----------------------------------------------------------------------------------------------

    public boolean selectSessions(boolean[] selection) {
        if (selection == null) {
            return false;
        }

        // Maps each connection index to the channel ids selected within that connection.
        final TreeMap<Integer, ArrayList<Integer>> map = new TreeMap<>();
        int newSelectedIndex = -1;

        for (int paneIndex = 0; paneIndex < selection.length; ++paneIndex) {
            if (!selection[paneIndex]) {
                continue;
            }

            // The first selected pane becomes selectedIndex. If every entry is false,
            // selectedIndex becomes -1.
            if (newSelectedIndex == -1) {
                newSelectedIndex = paneIndex;
            }

            // A pane with no connection is left out of the map, although it can still become
            // selectedIndex.
            final int connectionIndex = getGroupIndex(paneIndex);
            if (connectionIndex == -1) {
                continue;
            }

            ArrayList<Integer> panes = map.get(connectionIndex);
            if (panes == null) {
                panes = new ArrayList<>();
                map.put(connectionIndex, panes);
            }

            final int channelId = getChannelId(paneIndex);
            if (channelId != -1) {
                panes.add(channelId);
            }
        }

        // Example: for the selection {false, true, true}, where pane 1 is connection 0 channel 3
        // and pane 2 is connection 1 channel 0, selectedIndex becomes 1 and the map becomes
        // {0:[3], 1:[0]}.
        selectedIndex = newSelectedIndex;

        int size = getSessionCount();
        boolean[] selection2 = null;

        // Every connected session that has a status and at least one pane gets a new array as long
        // as its pane count. Sessions with nothing selected get an all-false array, which
        // deselects all their panes.
        for (int index = 0; index < size; ++index) {
            final WatcherSession session = (WatcherSession) getSession(index);
            if (session == null) {
                continue;
            } else if (!session.isConnected()) {
                continue;
            } else if (session.getStatus() == null) {
                continue;
            }

            final int cameraCount = session.getPaneCount();
            if (cameraCount == 0) {
                continue;
            }

            selection2 = new boolean[cameraCount];

            Arrays.fill(selection2, false);

            final ArrayList<Integer> connections = map.get(index);

            if (connections != null && !connections.isEmpty()) {
                final Iterator<Integer> iterator = connections.iterator();

                while (iterator.hasNext()) {
                    int id = iterator.next();
                    selection2[id] = true;
                }
            }

            session.selectPanes(selection2, cameraCount);
        }

        // Returns true for any non-null selection, even if no session was updated.
        return true;
    }

    //----------------------------------------------------------------------------------------------

    public int getSelectedIndex() {
        return selectedIndex;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onAudioConnected(int connectionType, int connectionSubType) {
        // An audio connection opening marks the view suspended and tells the listener it is
        // paused; resumeIfSuspended or onAudioDisconnected clears the flag.
        synchronized (lock2) {
            suspended = true;
        }

        if(listener!=null) listener.onPaused();
    }

    @Override
    public void onSendingAudioFormat(final int connectionType, final int connectionSubType, final RAudioFormat output) {
        if (audioOutput == null) {
            return;
        }

        //check if is one of the monitoring channel
        if (findChannelIndex(connectionType, connectionSubType) == -1) {
            return;
        }

        final WatcherSession session = (WatcherSession) getSession(connectionType);
        if (session == null) {
            return;
        }

        synchronized (lock2) {

            // Same rule as for incoming audio: an invalid report keeps the stored format.
            if (output != null && output.isValid()) {
                outAudioFormat = output;
            }

            // When the format changes, the recorder is stopped before configure and then started
            // again. When the format is unchanged, this only makes sure recording is running.
            if (session.isAudioActive()) { //start audio recoder
                if (outAudioFormat != null && !outAudioFormat.equals(audioOutput.getFormat())) {
                    if (audioOutput.isRecording()) {
                        audioOutput.stopRecording();
                    }

                    audioOutput.configure(outAudioFormat, audioSink);
                }

                if (!audioOutput.isRecording()) {
                    audioOutput.startRecording();
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    public boolean setStreamOption(final int channelId, final int key, final int value) {
        final WatcherSession session = (WatcherSession) getSessionAt(channelId);
        if (session == null) {
            return false;
        }

        return session.applyChannelRange(getChannelId(channelId), key, value);
    }

    //----------------------------------------------------------------------------------------------

    public boolean setAudioOutput(final boolean enabled) {
        if (audioOutput == null) {
            return false;
        }

        synchronized (lock2) {
            final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
            if (session == null) {
                return false;
            }
            // Needs AUDIO_EXTRA_CHANNEL_OUT support. The pane count serves as the channel id, one
            // past the last pane: with 4 panes it is channel 4.
            if (!session.getSupportTypes().contains(RemoteSupportSet.RemoteSupportType.AUDIO_EXTRA_CHANNEL_OUT)) {
                return false;
            }
            int channelId = session.getPaneCount();
            // Enabling only starts session audio. The recorder itself starts in
            // onSendingAudioFormat, which requires session audio to be active.
            if (enabled) {  //start audio
                if (!session.isAudioActive()) {  //not audio active
                    session.startAudio(channelId);
                }
            } else {   //stop audio
                // The recorder stops before the session's audio does, so audioSink stops sending
                // frames first.
                audioOutput.stopRecording();
                session.stopAudio(channelId);
            }
            return true;
        }
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onAudioDisconnected(int connectionType, int sessionId, int connectionSubType) {
        // Teardown order: clear the flag, stop the player and the recorder, stop session audio and
        // video, then clear both formats. The next format report then counts as new and starts the
        // player or the recorder again.
        synchronized (lock2) {
            suspended = false;
        }

        if (audioInput != null) {
            audioInput.stop();
        }

        if (audioOutput != null) {
            audioOutput.stopRecording();
        }

        final WatcherSession session = (WatcherSession) getSession(connectionType);
        if (session != null) {
            session.stopAudio(sessionId);
            session.stopVideo(sessionId);
        }

        synchronized (lock2) {
            outAudioFormat = null;
            inAudioFormat = null;
        }

        if (listener != null){
            // The listener receives the sub-type, not the connection type.
            listener.onStopped(connectionSubType);
        }
    }

    //----------------------------------------------------------------------------------------------

    public boolean setSpeakerEnabled(final boolean enabled) {
        if (audioOutput == null) {
            return false;
        }

        synchronized (lock2) {
            final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
            if (session == null) {
                return false;
            }

            int channelId = getChannelId(selectedIndex);
            // The speaker needs hasCount for the selected pane's channel. Unlike setAudioOutput,
            // it works on the pane's own channel rather than the extra channel.
            if (!sessionLayout.hasCount(channelId)) {
                return false;
            }

            if (enabled) {  //start audio
                if (!session.isAudioActive()) {  //not audio active
                    session.startAudio(channelId);
                }
            } else {   //stop audio
                audioOutput.stopRecording();
                session.stopAudio(channelId);
            }

            return true;
        }
    }

    //----------------------------------------------------------------------------------------------

    public CameraStatusCache getStreamLayout() {
        return sessionLayout;
    }

    //----------------------------------------------------------------------------------------------

    public boolean hasPendingSessions() {
        final int total = getSessionCount();
        // Example: 3 sessions with 2 connected gives true; no sessions at all gives false.
        return total != 0 && getConnectedIndexCount() != total;
    }

    public boolean setAudioInput(boolean enabled) {
        if (audioInput == null) {
            return false;
        }

        synchronized (lock2) {
            final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
            if (session == null) {
                return false;
            }
            if (!session.getSupportTypes().contains(RemoteSupportSet.RemoteSupportType.AUDIO_EXTRA_CHANNEL_IN)) {
                return false;
            }
            int channelId = session.getPaneCount();
            // The player starts before startVideo so that incoming sound has an output. Both steps
            // run only when video is inactive, and the player restarts only for a known format
            // that differs.
            if (enabled) {  //start video,extra to start audio
                if (!session.isVideoActive()) {  //not video active
                    if (inAudioFormat != null && !inAudioFormat.equals(audioInput.getFormat())) {
                        audioInput.start(inAudioFormat);
                    }
                    session.startVideo(channelId);
                }
            } else {   //stop video,extra to stop audio
                // Video stops before the player does.
                session.stopVideo(channelId);
                audioInput.stop();
            }
            return true;
        }
    }

    //----------------------------------------------------------------------------------------------

    public boolean hasActiveSessions() {
        return getConnectedIndexCount() > 0;
    }

    public boolean setMicrophone(boolean enabled) {
        if (audioInput == null) {
            return false;
        }

        synchronized (lock2) {
            final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
            if (session == null) {
                return false;
            }

            int channelId = getChannelId(selectedIndex);
            // Needs hasRate for the selected pane's channel. It starts and stops the same way as
            // setAudioInput, but on the pane's own channel.
            if (!sessionLayout.hasRate(channelId)) {
                return false;
            }

            if (enabled) {  //start video,extra to start audio
                if (!session.isVideoActive()) {  //not video active
                    if (inAudioFormat != null && !inAudioFormat.equals(audioInput.getFormat())) {
                        audioInput.start(inAudioFormat);
                    }
                    session.startVideo(channelId);
                }
            } else {   //stop video,extra to stop audio
                session.stopVideo(channelId);
                audioInput.stop();
            }
            return true;
        }
    }

    //----------------------------------------------------------------------------------------------

    public boolean isMultiView() {
        // Multi view means more than one session, not more than one pane.
        return getSessionCount() > 1;
    }

    //----------------------------------------------------------------------------------------------

    public void release() {
        // idle is set before disconnectAll, so isIdle already returns true during teardown.
        idle = true;
        disconnectAll();
    }

    //----------------------------------------------------------------------------------------------

    public void resetAll() {
        int size = getSessionCount();

        for (int i = 0; i < size; i++) {
            WatcherSession session = (WatcherSession) getSession(i);
            if (session == null) continue;
            // Only clears each session's pane selection; the connections stay open.
            session.clearPaneSelection();
        }
    }

    //----------------------------------------------------------------------------------------------
    public boolean isPlaybackActive() {
        final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
        if (session == null) {
            return false;
        }

        return session.isPaneActive();
    }

    //----------------------------------------------------------------------------------------------

    public boolean updateMute() {
        final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);
        if (session == null) {
            return false;
        }

        // With no site info nothing is started, and the method still returns true.
        if (session.getSiteInfo() != null) {
            // The audio session is started on the selected pane's channel.
            boolean flag = session.startChannel(getChannelId(selectedIndex));
            return flag;
        }
        return true;
    }

    //----------------------------------------------------------------------------------------------

    public void resumeIfSuspended() {
        synchronized (lock2) {
            // Only the first call after a suspension acts, because the flag is cleared under the
            // lock; the session calls then run outside the lock.
            if (!suspended) {
                return;
            }

            suspended = false;
        }

        final WatcherSession session = (WatcherSession) getSessionAt(selectedIndex);

        if (session == null) {
            return;
        }

        final int channelId = getChannelId(selectedIndex);
        // Video and audio on the selected pane stop before the stream resumes.
        session.stopVideo(channelId);
        session.stopAudio(channelId);

        session.resumeStream();
    }

    //----------------------------------------------------------------------------------------------

    public boolean isSuspended() {
        synchronized (lock2) {
            return suspended;
        }
    }

    //----------------------------------------------------------------------------------------------

    public boolean canControlAlarmOut() {
        // Read from the base class's remote support set.
        return getRemoteSupport().contains(RemoteSupportSet.RemoteSupportType.AUTHORITY_ALARM_OUT_CONTROL);
    }

    //----------------------------------------------------------------------------------------------

    public boolean canControlAudio() {
        return getRemoteSupport().contains(RemoteSupportSet.RemoteSupportType.AUTHORITY_AUDIO);
    }

    //----------------------------------------------------------------------------------------------

    public boolean isIdle() {
        return idle;
    }

    //----------------------------------------------------------------------------------------------
}
