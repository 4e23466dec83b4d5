// Stand-in for libREDX_jni's connection of a watch or search peer to a recorder of the Recorders
// model: the session state both shadows share (connect, disconnect, the recorder's answers, frames).
package stubs.redx;

import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.PeerMemory;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

final class Link<L> {
    interface Disconnected<L> {
        void call(L listener, int reason, int detail, RDisconnectInfo info);
    }

    /** One blank frame of a camera: its sizes and its address in the PeerMemory heap. */
    static final class Frame {
        RSize original;
        RSize converted;
        long address;
    }

    private static final int IDLE = 0, CONNECTING = 1, CONNECTED = 2, DISCONNECTED = 3;

    final Worker worker;
    private final Object peer;
    private final Disconnected<L> disconnected;
    private volatile int state = IDLE;
    volatile Recorders.Recorder recorder;
    /** one reused frame buffer per camera: address, size */
    private final Map<Integer, long[]> buffers = new ConcurrentHashMap<>();
    private final AtomicLong bytes = new AtomicLong();

    Link(String name, Object peer, Disconnected<L> disconnected) {
        this.worker = new Worker(name);
        this.peer = peer;
        this.disconnected = disconnected;
    }

    L listener() {
        return ReflectionHelpers.getField(peer, "_listener");
    }

    /** Later, on the worker: call with the listener, if there is one and the link is still up. */
    void deliver(Consumer<L> call) {
        worker.later(() -> {
            L l = listener();
            if (l != null && isConnected()) {
                call.accept(l);
            }
        });
    }

    /** Later, on the worker: connected runs once the recorder took the login, else onDisconnected. */
    int connect(int type, RString address, int port, RString user, RString password, Runnable connected) {
        String host = address.toString();
        String u = user.toString();
        String pw = password.toString();
        if (host.isEmpty() || state == CONNECTING || state == CONNECTED) {
            return -1;
        }
        state = CONNECTING;
        worker.later(() -> {
            if (state != CONNECTING) {
                return;
            }
            Recorders.Recorder r = Recorders.reached(Recorders.find(type, host, port));
            int reason = Recorders.connectError(r, u, pw);
            if (reason != 0) {
                state = DISCONNECTED;
                L l = listener();
                if (l != null) {
                    disconnected.call(l, reason, 0, Recorders.disconnectInfo(r == null ? 0 : r.tryAfter));
                }
                return;
            }
            recorder = r;
            bytes.set(0);
            state = CONNECTED;
            connected.run();
        });
        return 0;
    }

    /** Later, on the worker: onDisconnected with reason 1, a deliberate close. */
    boolean disconnect() {
        return close(1);
    }

    /** Later, on the worker: onDisconnected with that reason (1 when the app closes, other when the recorder drops it). */
    boolean close(int reason) {
        if (state != CONNECTING && state != CONNECTED) {
            return false;
        }
        state = DISCONNECTED;
        worker.later(() -> {
            L l = listener();
            if (l != null) {
                disconnected.call(l, reason, 0, Recorders.disconnectInfo(0));
            }
        });
        return true;
    }

    void destroy() {
        worker.stop();
        state = IDLE;
        for (long[] b : buffers.values()) {
            PeerMemory.free(b[0]);
        }
        buffers.clear();
    }

    boolean isConnected() {
        return state == CONNECTED;
    }

    boolean isConnecting() {
        return state == CONNECTING;
    }

    int cameraCount() {
        return isConnected() ? recorder.cameras.length : 0;
    }

    boolean isSupport(int code) {
        return isConnected() && recorder.support.contains(code);
    }

    /** Records a command the recorder received; false while not connected. */
    boolean command(String text) {
        if (!isConnected()) {
            return false;
        }
        recorder.log.add(text);
        return true;
    }

    boolean networkUsage(RNetworkUsage usage, int fps) {
        if (!isConnected()) {
            return false;
        }
        ReflectionHelpers.setField(usage, "_bytes", bytes.get());
        ReflectionHelpers.setField(usage, "_fps", fps);
        return true;
    }

    /** Frames come in the size and pixel format set on RCore, or in the camera's own size. */
    Frame frame(int camera) {
        Frame f = new Frame();
        f.original = new RSize(recorder.width, recorder.height);
        RSize size = RCore.getInstance().getImageSize();
        f.converted = (size == null || size.getWidth() == 0 || size.getHeight() == 0) ? f.original.copy() : size.copy();
        long pixels = (long) f.converted.getWidth() * f.converted.getHeight();
        long length = RCore.getInstance().getImageFormat() == 1 ? pixels * 2 : pixels / 2 * 3;
        long[] b = buffers.get(camera);
        if (b == null || b[1] != length) {
            if (b != null) {
                PeerMemory.free(b[0]);
            }
            b = new long[] {PeerMemory.malloc(length), length};
            buffers.put(camera, b);
        }
        bytes.addAndGet(length);
        f.address = b[0];
        return f;
    }
}
