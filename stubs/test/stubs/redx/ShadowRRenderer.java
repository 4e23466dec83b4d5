// Stand-in for libREDX_jni's GL renderer (RRenderer). GL does not run here, so a frame that the
// watcher or searcher stand-in delivers counts as drawn: its stream's first frame reports
// onTextureUpdated (and the dewarp info of a fisheye camera). Captures are blank images in the PeerMemory heap.
package stubs.redx;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.renderer.RRenderer;
import com.zennenor.android.redx.renderer.RRendererListener;
import com.zennenor.android.redx.util.PeerMemory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

@Implements(value = RRenderer.class, isInAndroidSdk = false)
public class ShadowRRenderer {
    private static final Set<ShadowRRenderer> live = new CopyOnWriteArraySet<>();

    @RealObject
    private RRenderer real;
    private final Worker worker = new Worker("RRenderer");
    private final Set<Integer> drawn = ConcurrentHashMap.newKeySet();
    private volatile RSize captureSize = new RSize();

    /** Called by the watcher and searcher stand-ins for each frame they deliver. */
    static void frameShown(int stream) {
        frameShown(stream, false);
    }

    /** The first frame of a fisheye camera's stream comes with its dewarp info (enabled). */
    static void frameShown(int stream, boolean fisheye) {
        for (ShadowRRenderer r : live) {
            RRendererListener l = r.listener();
            if (l != null && r.drawn.add(stream)) {
                if (fisheye) {
                    l.onVideoDewarpInfoLoaded(stream, new RVideoDewarpInfo(stream, true, stream, (byte) 0, (short) 0,
                            (short) 0, (short) 0, (short) 0, (byte) 0, (short) 180));
                }
                l.onTextureUpdated(stream);
            }
        }
    }

    /** Called by the watcher stand-in when a camera's rendering changes: status 2 is zoomed in, 1 normal. */
    static void renderStatus(int stream, int status) {
        for (ShadowRRenderer r : live) {
            r.worker.later(() -> {
                RRendererListener l = r.listener();
                if (l != null) {
                    l.onRenderStatusLoaded(stream, status);
                }
            });
        }
    }

        private RRendererListener listener() {
        return ReflectionHelpers.getField(real, "_listener");
    }

    @Implementation
    protected long create() {
        live.add(this);
        return Worker.PEERS.getAndIncrement();
    }

    @Implementation
    protected void destroy(long peer) {
        live.remove(this);
        worker.stop();
    }

    @Implementation
    protected void nativeReset() {
        drawn.clear();
    }

    @Implementation
    protected void nativeSetCaptureImageSize(RSize size) {
        captureSize = size.copy();
    }

    @Implementation
    protected void nativeCaptureCamera(int cameraIndex) {
        capture(cameraIndex);
    }

    @Implementation
    protected void nativeCaptureScreen(RSize size, int flag) {
        capture(flag);
    }

    private void capture(int id) {
        RSize size = captureSize.copy();
        worker.later(() -> {
            int bytes = size.getWidth() * size.getHeight() * 4;
            long address = PeerMemory.malloc(bytes);
            RRendererListener l = listener();
            if (l != null) {
                l.onScreenCaptured(id, address, bytes, size);
            }
        });
    }
}
