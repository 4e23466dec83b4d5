/*
 * Drives one RSearcher for recorded-video search through a process-wide instance. It turns UI
 * calls into searcher calls and turns searcher callbacks into SearchListener calls. createSearcher
 * must run before the other methods do anything: most of them return early or give a default while
 * the searcher is null, and release drops it again. SearchState holds what arrives for each
 * connection (dates, hourly time slots, events, camera names and count), and startSearch and
 * onDisconnected reset it. When startSearch gets a DATE_TIME extra, three deferred commands are
 * queued and later posted through the listener from onFrameLoaded, so the camera, date and time
 * are applied once frames arrive.
 */
package com.zennenor.android.rasmobile.redx;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zennenor.android.rasmobile.OemHelper;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.util.StringUtils;
import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.searcher.RSearcher;
import com.zennenor.android.redx.searcher.RSearcherListener;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RSearcherWrapper implements RSearcherListener {

    private static final String TAG = RSearcherWrapper.class.getSimpleName();

    public static interface SearchListener {

        public void onLoading();

        public void onCameraCount(final int no);

        public void onDelayedFrame(final int frameNo);

        public void onFrame(final FrameInfo info);

        public void onDisconnect(final int status,
                final int detail, final RDisconnectInfo info);

        public void onNoTimeFound();

        public void onDatesReceived();

        public void onEventsReceived();

        public void onTimesReceived();

        public void onDateSelected(final RDate selectedDate);

        public void onNoCameraSelected();

        public void postAction(final Runnable action);

        public void onFrameStopped(final int no);

        public void onTwoFactorWait(final int remainingTime, final int status);

    }

    /**
     * Builds the order of hours to try. The start hour comes first, then each hour whose time slot
     * is true, spreading outward from the start hour one step each way per iteration. For a start
     * hour of 10 with slots true only at 9 and 12, the order is 10, 9, 12. The slots are read from
     * the shared SearchState, so the time list must have been received first.
     */
    public static class TimeSequence {

        private RTime time = null;
        private ArrayList<Integer> indices = new ArrayList<Integer>();
        private int index = 0;

        public TimeSequence(RTime time) {
            this.time = time;
            boolean[] slots
                    = RSearcherWrapper.getInstance().getState().getTimeSlots();

            // The loop runs 24 times, so every hour above and below the start hour is reached.
            int length = 24;

            indices.add(time.getHour());
            for (int i = 0; i < length; i++) {
                int a = this.time.getHour() + i;
                int b = this.time.getHour() - i;
                if (a < 24 && slots[a]) {
                    indices.add(a);
                }
                if (b >= 0 && slots[b]) {
                    indices.add(b);
                }
            }
        }

        /**
         * Each call sets the next hour on the same RTime the sequence was built with and returns
         * that object, so the caller's RTime changes as the sequence advances. Returns null once
         * every hour is used.
         */
        public RTime next() {
            if (this.index < this.indices.size()) {
                this.time.setHour(this.indices.get(this.index++));
                return this.time;
            }
            return null;
        }
    }

    /**
     * Per-connection search data written by the wrapper's callbacks and setters. Apart from
     * getCameraNames, the getters return the stored arrays themselves.
     */
    public static class SearchState {

        private SiteInfo siteInfo = null;
        /**
         * Fixed at 64 slots. reset fills them with default names, and frame callbacks overwrite
         * them by stream id.
         */
        private final String[] cameraNames = new String[64];
        private int selectedCamera = 0;
        private RDate[] dates = null;
        private boolean[] timeSlots = new boolean[24];
        private REvent[] events = null;
        private REventQueryCondition eventCondition = null;
        private boolean dateSelected = false;
        private TimeSequence timeSequence = null;
        private int cameraCount = 0;

        public SearchState() {
            this.reset();
        }

        /**
         * A null time leaves any existing sequence in place.
         */
        private void createTimeSequence(RTime time) {
            if (time == null) {
                return;
            }
            this.timeSequence = new TimeSequence(time);
        }

        /**
         * Each camera name becomes the RS_CAM string followed by a one-based number, so index 0
         * gets that text with 1 appended.
         */
        public void reset() {
            this.siteInfo = null;

            for (int i = 0; i < this.cameraNames.length; i++) {
                this.cameraNames[i] = StringUtils.getString(R.string.RS_CAM) + (i + 1);
            }

            this.selectedCamera = 0;
            this.dates = null;
            Arrays.fill(this.timeSlots, false);
            this.events = null;
            this.eventCondition = null;
            this.dateSelected = false;
            this.timeSequence = null;
            this.cameraCount = 0;
        }

        /**
         * Returns a new array holding only the first cameraCount names. It is empty until
         * onConnected sets the count.
         */
        public String[] getCameraNames() {
            String[] names = new String[cameraCount];
            System.arraycopy(this.cameraNames, 0, names, 0, names.length);
            return names;
        }

        public RDate[] getDates() {
            return this.dates;
        }

        public boolean[] getTimeSlots() {
            return this.timeSlots;
        }

        public REvent[] getEvents() {
            return this.events;
        }

        public REventQueryCondition getEventCondition() {
            return this.eventCondition;
        }

        public void clearTimeSequence() {
            this.timeSequence = null;
        }

        /**
         * Advances the sequence on each call, so calling it only to peek at the time also moves
         * the sequence on.
         */
        public RTime getCurrentTime() {
            if (timeSequence != null) {
                return timeSequence.next();
            }
            return null;
        }

        public SiteInfo getSiteInfo() {
            return this.siteInfo;
        }
    }

    /**
     * Holds deferred search steps in a LinkedBlockingQueue. Each Command pairs a type with a
     * Runnable that calls the shared instance when it runs.
     */
    public static class CommandQueue {

        public static class Command {

            public CommandType type = CommandType.UNDEFINED;
            public Runnable action = null;

            public Command(CommandType type, Runnable action) {
                this.type = type;
                this.action = action;
            }
        }

        public static enum CommandType {
            UNDEFINED,
            SET_CAMERA_LIST,
            REQUEST_TIME_LIST,
            MOVE_TO,
        }

        private LinkedBlockingQueue<Command> commands = new LinkedBlockingQueue<Command>();

        public CommandQueue() {
        }

        /**
         * Blocks until a command is available. An interrupt is logged and yields null.
         */
        public CommandQueue.Command take() {
            try {
                return commands.take();
            } catch (InterruptedException ex) {
                Log.e(TAG, ex.toString());
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * Reads INITIAL_CAMERA (default 0) for SET_CAMERA_LIST and the DATE_TIME parcelable for
         * the other two types; UNDEFINED queues nothing. The values are captured now and used
         * later when the action runs.
         */
        public void enqueue(final CommandType type, final Bundle extras) {
            try {
                switch (type) {
                    case SET_CAMERA_LIST: {
                        final int initialCamera
                                = extras.getInt("INITIAL_CAMERA", 0);
                        this.commands.put(new CommandQueue.Command(type,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getInstance().selectCamera(initialCamera);
                                    }
                                }
                                ));
                        break;
                    }
                    case REQUEST_TIME_LIST: {
                        final RDateTime t = extras.getParcelable("DATE_TIME");
                        this.commands.put(new CommandQueue.Command(type,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean replied = getInstance().moveToDate(t.getDate(),
                                                false);
                                        // A false reply means the date is not in the received date
                                        // list, so the remaining commands, including MOVE_TO, are
                                        // dropped.
                                        if (!replied) {
                                            commands.clear();
                                        }
                                    }
                                }
                                ));
                        break;
                    }
                    case MOVE_TO: {
                        final RDateTime t = extras.getParcelable("DATE_TIME");
                        this.commands.put(new CommandQueue.Command(type,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getInstance().searchTime(t.getTime());
                                    }
                                }
                                ));
                        break;
                    }
                    default:
                        break;
                }

            } catch (InterruptedException ex) {
                ex.printStackTrace();
                Log.e(TAG, ex.toString());
            }
        }

        /**
         * Returns UNDEFINED for an empty queue instead of letting element throw.
         */
        public CommandQueue.CommandType peekType() {
            if (this.isEmpty()) {
                return CommandQueue.CommandType.UNDEFINED;
            }
            return this.commands.element().type;
        }

        public boolean isEmpty() {
            return this.commands.isEmpty();
        }

        public void clear() {
            this.commands.clear();
        }
    }

    private static final class SearcherHolder {

        private static final RSearcherWrapper instance = new RSearcherWrapper();
    }

    private SearchListener listener = null;
    private RSearcher searcher = null;
    private Timer timer = null;

    private SearchState state = new SearchState();
    private ElapsedTimer connectionState = new ElapsedTimer();
    private CommandQueue commands = new CommandQueue();
    /**
     * startSearch sets this to false and pauseSearch sets it to true; isSearching reports it.
     */
    private boolean searching = false;

    private AtomicInteger requestToken = new AtomicInteger(-1);

    private RSearcherWrapper() {
    }

    public static final RSearcherWrapper getInstance() {
        return SearcherHolder.instance;
    }

    /**
     * Returns -1 when there is no searcher, otherwise the result of connect.
     */
    public int startSearch(SiteInfo info, Bundle extras) {
        if (this.searcher == null) {
            return -1;
        }
        this.searching = false;
        this.connectionState.reset();
        // release() drops the listener before the last disconnect arrives, so the state of the
        // previous search (dates, events) is cleared here for the new one.
        this.state.reset();
        this.commands.clear();
        // siteInfo is assigned after the reset because reset sets it back to null.
        this.state.siteInfo = info;
        // handle time phase
        if (extras.containsKey("DATE_TIME")) {
            // The order matters. onFrameLoaded expects SET_CAMERA_LIST followed by
            // REQUEST_TIME_LIST and takes both together, then posts MOVE_TO on a later frame.
            this.commands.enqueue(CommandQueue.CommandType.SET_CAMERA_LIST, extras);
            this.commands.enqueue(CommandQueue.CommandType.REQUEST_TIME_LIST, extras);
            this.commands.enqueue(CommandQueue.CommandType.MOVE_TO, extras);

        }
        // Gives 1 when isUsedVrns is true and 0 otherwise; it is passed as the first connect
        // argument.
        final int isSecuredChannel = (state.siteInfo.isUsedVrns() ? 1 : 0);

        if (OemHelper.OemChecks.isLegacyOem()) {
            // dual stream playback follows the second-stream setting
            searcher.setPlayDualStream(AppSettings.getInstance().getUseSecondStream() == 1);
        }

        int result = this.searcher.connect(
                isSecuredChannel,
                state.siteInfo.getAddress(),
                state.siteInfo.getSearchPort(),
                state.siteInfo.getUserId(),
                state.siteInfo.getPassword(),
                state.siteInfo.getConnectToken(),
                state.siteInfo.isUnity(),
                state.siteInfo.isPasswordEncrypted());
        return result;

    }

    public void selectCamera(int camIdx) {
        if (this.searcher == null) {
            return;
        }
        // Out-of-range indexes fall back to camera 0. For example, with 4 cameras, camIdx 7 sends
        // [true, false, false, false].
        if (camIdx == -1 || camIdx >= this.state.cameraCount) {
            camIdx = 0;
        }
        this.state.selectedCamera = camIdx;
        boolean[] camIdxList = new boolean[this.state.cameraCount];
        Arrays.fill(camIdxList, false);
        camIdxList[camIdx] = true;
        this.searcher.setCameraList(camIdxList);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * A false dateSelected leaves an earlier true flag in place. The flag makes the next frame
     * report onDelayedFrame once.
     */
    public void setSelectedDate(RDate selectedDate, boolean dateSelected) {
        if (this.searcher == null) {
            return;
        }
        if (dateSelected) {
            this.state.dateSelected = true;
        }
        this.searcher.requestTimeList(selectedDate);
    }

    public void setEventCondition(REventQueryCondition condition) {
        if (this.searcher == null) {
            return;
        }
        // Events are cleared first, so getEvents returns null until onReceiveEventList stores the
        // reply.
        this.state.events = null;
        this.state.eventCondition = condition;
        this.searcher.queryEvent(condition);
    }

    public void setTimeValue(RTime time) {
        this.state.createTimeSequence(time);
    }

    /**
     * selectedCamera becomes the first true index. If no entry is true it keeps its previous
     * value, and the array is still sent as it is.
     */
    public void selectCameras(boolean[] booleans) {
        if (this.searcher == null) {
            return;
        }
        for (int i = 0; i < booleans.length; i++) {
            if (booleans[i]) {
                this.state.selectedCamera = i;
                break;
            }
        }
        this.searcher.setCameraList(booleans);
    }

    public boolean queryEvents(int camIdx1, int camIdx2, int seconds) {
        if (this.searcher == null) {
            return false;
        }
        return this.searcher.movePTZ(camIdx1, camIdx2, seconds);
    }

    public boolean applyMotionCommand(int camIdx, RMotionCommand command) {
        if (this.searcher == null) {
            return false;
        }
        return this.searcher.setMotionCommand(camIdx, command);
    }

    public boolean setNetworkUsage(RNetworkUsage usage) {
        if (this.searcher != null) {
            return this.searcher.getNetworkUsage(usage);
        }
        return false;

    }

    /**
     * Synchronized with release, so creating and dropping the searcher happen under the same lock.
     * Calling it again while a searcher exists does nothing.
     */
    public synchronized void createSearcher() {
        if (this.searcher == null) {
            this.searcher = new RSearcher();
            this.searcher.setListener(this);
        }
    }

    public void focusCamera(int camIdx) {
        if (this.searcher == null) {
            return;
        }
        this.searcher.setSpeed(camIdx);

    }

    public void searchTime(RTime rtime) {
        if (this.searcher == null) {
            return;
        }
        this.searcher.moveTo(rtime);

    }

    public boolean queryEventList(int camIdx1, int camIdx2, int seconds) {
        if (this.searcher == null) {
            return false;
        }
        return this.searcher.usePTZ(camIdx1, camIdx2, seconds);
    }

    /**
     * Searches the received dates one by one using equals. If the date is missing, the listener
     * gets onDateSelected and false is returned, which makes the REQUEST_TIME_LIST command clear
     * the queue. Otherwise the time list for the date is requested.
     */
    public boolean moveToDate(RDate selectedDate, boolean dateSelected) {
        if (this.searcher == null) {
            return false;
        }
        RDate[] dates = getState().getDates();
        boolean found = false;
        for (RDate date : dates) {
            if (date.equals(selectedDate)) {
                found = true;
                break;
            }
        }

        if (!found) {
            if (this.listener != null) {
                this.listener.onDateSelected(selectedDate);
            }
            return false;
        }

        this.setSelectedDate(selectedDate, dateSelected);
        return true;
    }

    public synchronized void release() {
        if (this.searcher != null) {
            this.searcher.setListener(null);
            this.searcher.release();
            this.searcher = null;
        }
    }

    public void selectCameraDelayed(final int idx) {
        if (this.searcher == null) {
            return;
        }
        // Must be called on a thread with a Looper. After 500 ms the searcher is read again, and
        // the call is skipped if it was released within that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RSearcher current = searcher;
                if (current != null) {
                    current.moveToEvent(idx);
                }
            }
        }, 500);
    }

    public void moveToTime(RTime rtime) {
        if (this.searcher == null) {
            return;
        }
        // The sequence is created from rtime before moving, so that if no frame loads,
        // onNoFrameLoaded can try the other recorded hours.
        this.state.createTimeSequence(rtime);
        this.searcher.moveTo(rtime);
    }

    public SearchState getState() {
        return this.state;
    }

    public void seekTime(RTime rtime) {
        if (this.searcher == null) {
            return;
        }
        this.searcher.moveToHour(rtime);
    }

    public boolean isCameraSelected(int camIdx) {
        if (this.searcher != null) {
            return this.searcher.isSupport(camIdx);
        }
        return false;
    }

    public boolean isLoading() {
        if (this.searcher != null) {
            return this.searcher.isConnecting();
        }
        return false;
    }

    public boolean isPaused() {
        if (this.searcher != null) {
            return this.searcher.isConnected();
        }
        return false;
    }

    public int getCameraCount() {
        if (this.searcher != null) {
            return this.searcher.cameraCount();
        }
        return 0;
    }

    public void pauseSearch() {
        if (this.searcher == null) {
            return;
        }
        // The searching flag is set before disconnect is called.
        this.searching = true;
        this.searcher.disconnect();
    }

    public void resumeSearch() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.stop();
    }

    public void stepForward() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.play();
    }

    public void stepBackward() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.rewind();
    }

    public void playSearch() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.fastforward();
    }

    public void stopPlayback() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.moveToLast();
    }

    public void pausePlayback() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.moveToFirst();
    }

    public void skipFrames() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.moveToNext();
    }

    @Override
    public void onConnected() {
        // The camera count is stored in the state before the listener is told, so getCameraNames
        // covers every camera during that call. isWaiting picks onLoading over onCameraCount.
        this.connectionState.markStart();

        final int no = this.getCameraCount();
        this.state.cameraCount = no;
        if (this.listener != null) {
            if (this.isWaiting()) {
                this.listener.onLoading();
            } else {
                this.listener.onCameraCount(no);
            }
        }
    }

    @Override
    public void onDisconnected(final int status, final int originStatus, final RDisconnectInfo info) {
        // The listener is called before the state is reset, so during that call it can still read
        // the dates, events and names of the connection that ended.
        this.connectionState.markStop();

        if (this.listener != null) {
            this.listener.onDisconnect(status, originStatus, info);
        }
        this.state.reset();
        this.connectionState.reset();
        this.commands.clear();
    }

    @Override
    public void onFrameLoaded(final int streamId, final RString cameraName,
            final RDateTime time, final long flag, final RSize originSize,
            final RSize convertedSize, final int frameRate) {
        // Any arriving frame ends the hour fallback started by moveToTime, so the sequence is
        // dropped first.
        this.state.clearTimeSequence();
        // When deferred commands are pending, this frame is used only to post them and is not
        // delivered to onFrame. Commands are taken even without a listener, in which case their
        // actions are lost.
        if (!this.commands.isEmpty()) {
            CommandQueue.CommandType next = commands.peekType();
            if (next == CommandQueue.CommandType.SET_CAMERA_LIST) {
                CommandQueue.Command command = this.commands.take();
                if (this.listener != null) {
                    this.listener.postAction(command.action);
                }
                // take blocks until a second command exists; startSearch queues REQUEST_TIME_LIST
                // right after SET_CAMERA_LIST.
                command = this.commands.take();
                if (this.listener != null) {
                    this.listener.postAction(command.action);
                }
                return;
            } else if (next == CommandQueue.CommandType.MOVE_TO) {
                CommandQueue.Command command = this.commands.take();
                if (this.listener != null) {
                    this.listener.postAction(command.action);
                }
                return;
            }
        }
        // A date chosen through setSelectedDate turns exactly one following frame into
        // onDelayedFrame.
        if (this.state.dateSelected) {
            if (this.listener != null) {
                this.listener.onDelayedFrame(streamId);
            }
            this.state.dateSelected = false;
            return;
        }
        // The name is stored before the waiting check, so it is kept even when the frame itself is
        // not forwarded.
        this.state.cameraNames[streamId] = cameraName.toString();
        if (this.state.cameraNames[streamId].isEmpty()) {
            this.state.cameraNames[streamId]
                    = StringUtils.getString(R.string.RS_CAM) + (streamId + 1);
        }
        if (this.isWaiting()) {
            return;
        }
        if (this.listener != null) {
            this.listener.onFrame(new FrameInfo(streamId, this.state.cameraNames[streamId],
                                            time, flag, originSize, convertedSize));
        }
    }

    @Override
    public void onFrameStopped(final int streamId) {
        if (this.listener != null) {
            this.listener.onFrameStopped(streamId);
        }
    }

    @Override
    public void onNoFrameLoaded() {
        // With no dates at all, the listener gets onNoCameraSelected. Otherwise each call seeks
        // the next hour of the time sequence: with the order 10, 9, 12, three calls seek those
        // hours, and the fourth call, or any call with no sequence, reports onNoTimeFound.
        if (this.state.getDates() == null
                || this.state.getDates().length == 0) {
            if (this.listener != null) {
                this.listener.onNoCameraSelected();
            }
            return;
        }

        RTime currentTime = this.state.getCurrentTime();
        if (currentTime != null) {
            RSearcherWrapper.getInstance().seekTime(currentTime);
        } else {
            if (this.listener != null) {
                this.listener.onNoTimeFound();
            }
        }
    }

    @Override
    public void onReceiveDateList(final RDate[] items) {
        this.state.dates = items;
        if (this.listener != null) {
            this.listener.onDatesReceived();
        }
    }

    @Override
    public void onReceiveEventList(REvent[] items) {
        this.state.events = items;
        if (this.listener != null) {
            this.listener.onEventsReceived();
        }
    }

    @Override
    public void onReceiveMinuteList(RDateTime dateTime, byte[] items) {
    }

    @Override
    public void onReceiveTimeList(boolean[] items) {
        // Copies the first 24 slots into the existing array, which TimeSequence reads. items must
        // hold at least 24 entries or arraycopy throws.
        System.arraycopy(items, 0, this.state.timeSlots, 0, this.state.timeSlots.length);
        if (this.listener != null) {
            this.listener.onTimesReceived();
        }
    }

    @Override
    public void onReceiveWaitingForTwoFactorAuthenticationVerification(final int remainingTime, final int status) {
        if (this.listener != null) {
            this.listener.onTwoFactorWait(remainingTime, status);
        }
    }

    public void requestStopAll() {
        if (this.searcher == null) {
            return;
        }
        this.searcher.moveToPrevious();
    }

    /**
     * Maps each supported event code through EventType.fromInteger in the order the searcher
     * gives. Without a searcher an empty list is returned.
     */
    public List<EventType> getSearchModes() {
        if (this.searcher == null) {
            return new ArrayList<EventType>();
        }
        int[] modes = this.searcher.getSupportEvents();
        List<EventType> eventTypes = new ArrayList<EventType>();
        for (final int mode : modes) {
            eventTypes.add(EventType.fromInteger(mode));
        }

        return eventTypes;

    }

    /**
     * Reports the searcher's isHdr1600 result. onConnected and onFrameLoaded use it to hold back
     * the camera count and frames.
     */
    public boolean isWaiting() {
        if (this.searcher != null) {
            return this.searcher.isHdr1600();
        }
        return false;
    }

    public boolean isSearching() {
        return this.searching;
    }
}
