// Stand-in for libREDX_jni's search and playback client (RSearcher): plays back the recorded days,
// hours and events of a recorder of the Recorders model as blank frames.
package stubs.redx;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.searcher.RSearcher;
import com.zennenor.android.redx.searcher.RSearcherListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

@Implements(value = RSearcher.class, isInAndroidSdk = false)
public class ShadowRSearcher {
    /** playback speed 10 is real time; the position moves speed / 10 seconds a second */
    private static final int NORMAL = 10;

    @RealObject
    private RSearcher real;
    private Link<RSearcherListener> link;
    private volatile boolean[] selected = new boolean[0];
    private volatile LocalDate date;
    private volatile LocalDateTime position;
    private volatile int speed = NORMAL;
    private ScheduledFuture<?> playback;
    private volatile List<Recorders.Event> lastEvents = Collections.emptyList();

    @Implementation
    protected long create() {
        link = new Link<>("RSearcher", real, RSearcherListener::onDisconnected);
        return Worker.PEERS.getAndIncrement();
    }

    @Implementation
    protected void destroy(long peer) {
        link.destroy();
    }

    /** Connects, then sends the recorded days, oldest first; the position is the last recorded minute. */
    @Implementation
    protected int nativeConnect(int deliveryType, RString ip, int port, RString username, RString password,
            RString channelName, int extra, boolean rdexMainstream, boolean ispMainstream) {
        return link.connect(deliveryType, ip, port, username, password, () -> {
            Recorders.Recorder r = link.recorder;
            selected = new boolean[0];
            position = r.recorded.isEmpty() ? Recorders.now
                    : r.recorded.lastKey().atTime(lastHour(r.recorded.lastEntry().getValue()), 59);
            date = position.toLocalDate();
            RSearcherListener l = link.listener();
            if (l != null) {
                l.onConnected();
            }
            RDate[] dates = new RDate[r.recorded.size()];
            int i = 0;
            for (LocalDate d : r.recorded.keySet()) {
                dates[i++] = Recorders.date(d);
            }
            l = link.listener();
            if (l != null && link.isConnected()) {
                l.onReceiveDateList(dates);
            }
        });
    }

    private static int lastHour(boolean[] hours) {
        int h = 23;
        while (h > 0 && !hours[h]) {
            --h;
        }
        return h;
    }

    @Implementation
    protected void nativeDisconnect() {
        if (link.disconnect()) {
            stopPlayback();
        }
    }

    @Implementation
    protected boolean nativeIsConnected() {
        return link.isConnected();
    }

    @Implementation
    protected boolean nativeIsConnecting() {
        return link.isConnecting();
    }

    @Implementation
    protected int nativeCameraCount() {
        return link.cameraCount();
    }

    @Implementation
    protected boolean nativeIsSupport(int model) {
        return link.isSupport(model);
    }

    /** The event types found on the recorder. */
    @Implementation
    protected int[] nativeGetSupportEvents() {
        return !link.isConnected() ? new int[0]
                : link.recorder.events.stream().mapToInt(e -> e.type).distinct().sorted().toArray();
    }

    /** Newly selected cameras show their frame at the position while playback is stopped. */
    @Implementation
    protected synchronized void nativeSetCameraList(boolean[] enables) {
        boolean[] old = selected;
        selected = enables.clone();
        if (link.isConnected() && playback == null) {
            boolean[] added = new boolean[enables.length];
            for (int i = 0; i < enables.length; i++) {
                added[i] = enables[i] && !(i < old.length && old[i]);
            }
            link.deliver(l -> showFrames(l, added));
        }
    }

    @Implementation
    protected void nativeRequestTimeList(RDate rdt) {
        if (link.isConnected()) {
            date = LocalDate.of(rdt.getYear(), rdt.getMonth(), rdt.getDay());
            boolean[] hours = link.recorder.recorded.get(date);
            boolean[] list = hours == null ? new boolean[24] : hours.clone();
            link.deliver(l -> l.onReceiveTimeList(list));
        }
    }

    /** Frames of the selected cameras at that time of the current day, or onNoFrameLoaded. */
    @Implementation
    protected void nativeMoveTo(RTime time) {
        if (link.isConnected()) {
            moveTo(date.atTime(time.getHour(), time.getMinute(), time.getSecond()));
        }
    }

    @Implementation
    protected void nativeMoveToHour(RTime hour) {
        nativeMoveTo(hour);
    }

    private void moveTo(LocalDateTime t) {
        position = t;
        date = t.toLocalDate();
        link.deliver(l -> {
            if (link.recorder.isRecorded(t)) {
                showFrames(l, selected);
            } else {
                l.onNoFrameLoaded();
            }
        });
    }

    private void showFrames(RSearcherListener l, boolean[] cameras) {
        Recorders.Recorder r = link.recorder;
        LocalDateTime t = position;
        for (int i = 0; i < cameras.length && i < r.cameras.length && r.isRecorded(t); i++) {
            if (cameras[i]) {
                Link.Frame f = link.frame(i);
                l.onFrameLoaded(i, Recorders.rs(r.cameras[i]), Recorders.dateTime(t), f.address, f.converted,
                        f.original, 5);
                ShadowRRenderer.frameShown(i);
            }
        }
    }

    private int firstSelected() {
        boolean[] sel = selected;
        for (int i = 0; i < sel.length; i++) {
            if (sel[i]) {
                return i;
            }
        }
        return 0;
    }

    /** Frames five times a second until the recording ends, then onFrameStopped. */
    private synchronized void startPlayback(int newSpeed) {
        speed = newSpeed;
        if (!link.isConnected() || playback != null) {
            return;
        }
        playback = link.worker.every(ShadowRWatcher.FRAME_MS, () -> {
            RSearcherListener l = link.listener();
            LocalDateTime next = position.plusNanos(speed * ShadowRWatcher.FRAME_MS * 100_000L);
            if (!link.recorder.isRecorded(next)) {
                stopPlayback();
                if (l != null) {
                    l.onFrameStopped(firstSelected());
                }
                return;
            }
            position = next;
            date = next.toLocalDate();
            if (l != null) {
                showFrames(l, selected);
            }
        });
    }

    private synchronized void stopPlayback() {
        Worker.cancel(playback);
        playback = null;
    }

    @Implementation
    protected void nativePlay() {
        startPlayback(NORMAL);
    }

    @Implementation
    protected void nativeRewind(int speed) {
        startPlayback(speed != 0 ? speed : -NORMAL);
    }

    @Implementation
    protected void nativeFastforward(int speed) {
        startPlayback(speed != 0 ? speed : 2 * NORMAL);
    }

    @Implementation
    protected void nativeSetSpeed(int speed) {
        if (speed != 0) {
            this.speed = speed;
        }
    }

    @Implementation
    protected void nativeStop() {
        stopPlayback();
        link.deliver(l -> l.onFrameStopped(firstSelected()));
    }

    /** A single move: the frames there, then onFrameStopped. */
    private void step(LocalDateTime t) {
        stopPlayback();
        position = t;
        date = t.toLocalDate();
        link.deliver(l -> {
            showFrames(l, selected);
            l.onFrameStopped(firstSelected());
        });
    }

    /** To the next or previous event of the selected cameras, else one second on or back. */
    private void stepToEvent(boolean forward) {
        if (!link.isConnected()) {
            return;
        }
        LocalDateTime from = position;
        LocalDateTime nearest = null;
        boolean[] sel = selected;
        for (Recorders.Event e : link.recorder.events) {
            if (e.camera < sel.length && sel[e.camera] && (forward ? e.time.isAfter(from) : e.time.isBefore(from))
                    && (nearest == null || (forward ? e.time.isBefore(nearest) : e.time.isAfter(nearest)))) {
                nearest = e.time;
            }
        }
        step(nearest != null ? nearest : from.plusSeconds(forward ? 1 : -1));
    }

    @Implementation
    protected void nativeMoveToNext() {
        stepToEvent(true);
    }

    @Implementation
    protected void nativeMoveToPrevious() {
        stepToEvent(false);
    }

    /** To the start of the first or the end of the last recorded hour of the current day. */
    private void stepToEdge(boolean last) {
        boolean[] hours = link.isConnected() ? link.recorder.recorded.get(date) : null;
        for (int i = 0; hours != null && i < 24; i++) {
            int h = last ? 23 - i : i;
            if (hours[h]) {
                step(date.atTime(h, last ? 59 : 0, last ? 59 : 0));
                return;
            }
        }
    }

    @Implementation
    protected void nativeMoveToFirst() {
        stepToEdge(false);
    }

    @Implementation
    protected void nativeMoveToLast() {
        stepToEdge(true);
    }

    /** Events of the condition's cameras, types and period, newest first. */
    @Implementation
    protected void nativeQueryEvent(REventQueryCondition condition) {
        if (!link.isConnected()) {
            return;
        }
        boolean[] cameras = ReflectionHelpers.getField(condition, "_cameras");
        int[] types = ReflectionHelpers.getField(condition, "_events");
        LocalDateTime begin = Recorders.toTime(ReflectionHelpers.getField(condition, "_begin"));
        LocalDateTime end = Recorders.toTime(ReflectionHelpers.getField(condition, "_end"));
        List<Recorders.Event> found = new ArrayList<>();
        for (Recorders.Event e : link.recorder.events) {
            if (e.camera < cameras.length && cameras[e.camera]
                    && (types.length == 0 || Arrays.stream(types).anyMatch(t -> t == e.type))
                    && (begin == null || !e.time.isBefore(begin)) && (end == null || !e.time.isAfter(end))) {
                found.add(e);
            }
        }
        found.sort((a, b) -> b.time.compareTo(a.time));
        lastEvents = found;
        link.deliver(l -> {
            REvent[] events = new REvent[found.size()];
            for (int i = 0; i < events.length; i++) {
                events[i] = Recorders.event(i, found.get(i));
            }
            l.onReceiveEventList(events);
        });
    }

    /** To the time of an event of the last query. */
    @Implementation
    protected void nativeMoveToEvent(int eventIndex) {
        List<Recorders.Event> events = lastEvents;
        if (link.isConnected() && eventIndex >= 0 && eventIndex < events.size()) {
            moveTo(events.get(eventIndex).time);
        }
    }

    @Implementation
    protected boolean nativeMovePTZ(int cameraIndex, int dx, int dy) {
        return link.command("movePTZ " + cameraIndex + " " + dx + " " + dy);
    }

    @Implementation
    protected boolean nativeUsePTZ(int cameraIndex, int dx, int dy) {
        return link.command("usePTZ " + cameraIndex + " " + dx + " " + dy);
    }

    @Implementation
    protected boolean nativeSetMotionCommand(int cameraIndex, RMotionCommand rmc) {
        return link.command("motion " + cameraIndex);
    }

    @Implementation
    protected boolean nativeGetNetworkUsage(RNetworkUsage recvBytes) {
        return link.networkUsage(recvBytes, playback != null ? (int) (1000 / ShadowRWatcher.FRAME_MS) : 0);
    }
}
