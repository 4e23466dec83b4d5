/*
 * Wraps an RRenderer behind a shared instance, gates each control call with an integer token, and
 * relays renderer events to one RendererCallback. setToken sets the current token. A call whose
 * requestToken differs is ignored, or returns null or 0, so only the holder of the latest token
 * can drive the renderer. startRendering resets the renderer and registers this wrapper as its
 * listener. From then on, render-status and dewarp-info events are stored in a DewarpCache before
 * being forwarded, which lets isDewarpingEnabled answer from the last dewarp info for each stream.
 */
package com.zennenor.android.rasmobile.redx;

import android.graphics.RectF;
import android.util.Log;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.renderer.RRenderer;
import com.zennenor.android.redx.renderer.RRendererListener;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class RRendererWrapper implements RRendererListener {

    private static final String TAG = RRendererWrapper.class.getSimpleName();

    public interface RendererCallback {
        public void onRenderStatusLoaded(final int cameraId, final int status);

        public void onTextureUpdateFailed(final int textureId);

        public void onTextureUpdated(int textureId);

        public void onVideoDewarpInfoLoaded(int streamId, RVideoDewarpInfo info);

        public void onScreenCaptured(int ratio, long time, int size, RSize file);
    }

    private RRenderer renderer = null;

    private int width;
    private int height;

    private DewarpCache cache = new DewarpCache();
    private RendererCallback callback = null;

    /**
     * Starts at -1, so every gated call is ignored until setToken is called with the value the
     * caller will pass.
     */
    private AtomicInteger token = new AtomicInteger(-1);

    private static final class RendererHolder {
        private static final RRendererWrapper instance = new RRendererWrapper();
    }

    public RRendererWrapper() {
        this.renderer = new RRenderer();
    }

    public static final RRendererWrapper getInstance() {
        return RRendererWrapper.RendererHolder.instance;
    }

    public void setToken(int token) {
        this.token.set(token);
    }

    /**
     * Only stores the size; it reaches the renderer when applySize is called with a matching
     * token.
     */
    public void setSize(int width, int height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
    }

    public void setDewarpRect(int requestToken, int streamId, RectF canvasRect, RectF viewRect) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.setCameraRect(streamId, canvasRect, viewRect);
    }

    public void setRenderParam(int requestToken, int streamId, boolean focused) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.draw(streamId, focused);
    }

    public void setViewRect(int requestToken, RectF viewRect) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.setScreenRect(viewRect);
    }

    /**
     * Setting the callback needs the token, but the listener methods below read it without one, so
     * events go to whichever callback was last accepted.
     */
    public void setCallback(int requestToken, RendererCallback callback) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.callback = callback;
    }

    public void setFlag(int requestToken, boolean flag) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.setPiPEnable(flag);
    }

    public void setStreamIds(int requestToken, int[] streamIds) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.setCameraList(streamIds);
    }

    public DewarpCache getCache(int requestToken) {
        if (this.token.get() != requestToken) {
            return null;
        }
        return this.cache;
    }

    public void setRenderMode(int requestToken, int captureId) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.captureCamera(captureId);
    }

    /**
     * Returns 0x200 when the cached dewarp info for streamId is enabled, and 0 otherwise. A token
     * mismatch, an out-of-range streamId or no info yet for the stream all give 0.
     */
    public int isDewarpingEnabled(int requestToken, int streamId) {
        if (this.token.get() != requestToken) {
            return 0;
        }
        int zoomIn = this.getCache(requestToken).isDewarpingEnabled(streamId) ? 0x200 : 0;
        return zoomIn;
    }

    /**
     * The renderer is reset before this wrapper becomes its listener, so callbacks start arriving
     * after the reset.
     */
    public void startRendering(final int requestToken) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.reset();
        this.renderer.setListener(this);
    }

    public void stopRendering(final int requestToken) {
        if (this.token.get() != requestToken) {
            return;
        }
        this.renderer.captureScreen();
    }

    public void applySize(final int requestToken) {
        if (this.token.get() != requestToken) {
            return;
        }
        // Uses the last width and height given to setSize. Both are 0 if setSize was never called.
        this.renderer.setCaptureImageSize(new com.zennenor.android.redx.RSize(this.width, this.height));
    }

    /**
     * Listener callbacks carry no token. The cache is updated even when no callback is set.
     */
    @Override
    public void onRenderStatusLoaded(final int cameraId, final int status) {
        this.cache.setRenderStatus(cameraId, status);
        if (this.callback == null) {
            return;
        }
        this.callback.onRenderStatusLoaded(cameraId, status);
    }

    /**
     * Forwards the four arguments unchanged and in order to the callback's onScreenCaptured.
     */
    @Override
    public void onScreenCaptured(int captureId, long time, int status, RSize size) {
        if (this.callback == null) {
            return;
        }
        this.callback.onScreenCaptured(captureId, time, status, size);
    }

    @Override
    public void onTextureUpdateFailed(final int textureId) {
        if (this.callback == null) {
            return;
        }
        this.callback.onTextureUpdateFailed(textureId);
    }

    @Override
    public void onTextureUpdated(int textureId) {
        if (this.callback == null) {
            return;
        }
        this.callback.onTextureUpdated(textureId);
    }

    @Override
    public void onVideoDewarpInfoLoaded(int streamId, RVideoDewarpInfo info) {
        this.cache.setDewarpInfo(streamId, info);
        if (this.callback == null) {
            return;
        }
        this.callback.onVideoDewarpInfoLoaded(streamId, info);
    }

    /**
     * Inner class that holds per-index state for 64 streams. Indices outside 0..63 are logged and
     * ignored on write, and give -1 or false on read. Each array is locked on its own object, so
     * status and dewarp updates do not block each other.
     */
    public class DewarpCache {

        private RVideoDewarpInfo[] dewarpInfos = new RVideoDewarpInfo[64];
        /**
         * Every camera starts at 0, while reset fills the array with 1.
         */
        private int[] renderStatuses = new int[64];

        public DewarpCache() {
        }

        /**
         * For example, cameraId 63 is stored, while 64 fails the length check, logs a warning and
         * leaves the array unchanged.
         */
        public void setRenderStatus(int cameraId, int status) {
            synchronized (this.renderStatuses) {
                if (renderStatuses == null
                        || cameraId >= renderStatuses.length
                        || cameraId < 0)
                {
                    Log.w(TAG, "wrong call for setRenderStatus with " + cameraId);
                    return;
                }
                renderStatuses[cameraId] = status;
            }
        }

        public void setDewarpInfo(int streamId, RVideoDewarpInfo info) {
            synchronized (this.dewarpInfos) {
                if (dewarpInfos == null
                        || streamId >= dewarpInfos.length
                        || streamId < 0)
                {
                    Log.w(TAG, "wrong call for setVideoDewarpInfo with " + streamId);
                    return;
                }
                dewarpInfos[streamId] = info;
            }
        }

        /**
         * After this, isDewarpingEnabled returns false for every stream until new dewarp info
         * arrives, and getRenderStatus returns 1 for every camera.
         */
        public void reset() {
            Arrays.fill(this.dewarpInfos, null);
            Arrays.fill(this.renderStatuses, 1);
        }

        public final int getRenderStatus(int cameraId) {
            synchronized (this.renderStatuses) {
                if (renderStatuses == null
                        || cameraId >= renderStatuses.length
                        || cameraId < 0)
                {
                    Log.w(TAG, "wrong call for getRenderStatus with " + cameraId);
                    return -1;
                }
                return renderStatuses[cameraId];
            }
        }

        public final boolean isDewarpingEnabled(int streamId) {
            synchronized (this.dewarpInfos) {
                if (dewarpInfos == null
                        || streamId >= dewarpInfos.length
                        || streamId < 0)
                {
                    Log.w(TAG, "wrong call for getDewarpingEnabled with " + streamId);
                    return false;
                }
                // A stream with no info stored yet counts as not enabled, so the null slot is
                // never dereferenced.
                return (dewarpInfos[streamId] == null) ? false : dewarpInfos[streamId].isEnabled();
            }
        }
    }
}
