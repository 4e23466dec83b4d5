/*
 * A single grid pane that stacks a black blackout layer under a video container holding the camera
 * status overlay and an OSD text overlay, and in keep-ratio mode sizes that container to fit the
 * video. Touches go to a TouchGestureDetector. Tap, double-tap and long-press results are reported
 * to the PaneListener with this pane's index. Scroll and pinch steps go to the VideoScaleListener
 * only when delegation is enabled. Setters record video size, aspect mode, display mode and dewarp
 * size, and size-affecting changes post layoutUpdater on a shared static Handler, which recomputes
 * the container size and reports the pane and video regions. Many view updates are posted to that
 * same Handler rather than run on the caller's thread.
 */
package com.zennenor.android.rasmobile.activity.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;
import com.zennenor.android.rasmobile.activity.glview.Callbacks;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CameraPane extends FrameLayout {
    private static final String TAG = "e";

    /**
     * Callbacks for gestures on a pane; each receives the index given at construction, so one
     * listener can serve every pane.
     */
    public interface PaneListener {
        void onPaneDoubleClick(int paneIndex);
        void onPaneLongClick(int paneIndex);
        void onPaneClick(int paneIndex);
    }

    private PaneListener paneListener = null;

    /**
     * Receives scroll and pinch steps, but only while delegateEnabled is true.
     */
    private VideoScaleListener videoScaleListener = null;
    /**
     * Told the pane's rect and the video rect each time layoutUpdater runs.
     */
    private Callbacks.RegionCallback cameraRectListener = null;
    private TouchGestureDetector gestureDetector = null;

    private int paneIndex = 0;

    /**
     * Zero is reserved to mean unset, as hasParentHashCode tests for it.
     */
    private AtomicLong parentHashCode = new AtomicLong(0);

    private FrameLayout videoContainer = null;
    private CameraStatusView statusView = null;
    private OsdTextView osdTextView = null;

    /**
     * True only for CameraStatus.ACTIVE; setStatusText drops name/detail updates while false,
     * including the UNKNOWN state, which otherwise displays like ACTIVE.
     */
    private AtomicBoolean active = new AtomicBoolean(true);

    /**
     * Pane bounds in parent coordinates from the last onLayout that moved or resized it; it starts
     * with left -1, so the first changed layout at a non-negative position always registers as a
     * change.
     */
    private Rect layoutRect = new Rect(-1, -1, -1, -1);

    /**
     * Shared by every pane; the no-argument Handler binds to the Looper of the thread that
     * initializes this class, and posted runnables run there in post order.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Factory used in place of the private constructor; index becomes the pane's index and part of
     * its view id.
     */
    public static CameraPane create(Context ctx, int index) {
        CameraPane pane = new CameraPane(ctx, index);
        return pane;
    }

    /** actual video size */
    private Point videoSize = new Point(0, 0);

    /** dewarp video size */
    private Point dewarpSize = new Point(0, 0);

    /**
     * Values 17 and 18 make layoutUpdater use dewarpSize instead of videoSize; see setDisplayMode
     * for which changes trigger a relayout.
     */
    private int displayMode = 1;
    private boolean delegateEnabled = false;

    /** 0: not set, 1: keep aspect ratio, 2: stretch */
    private AtomicInteger aspectMode = new AtomicInteger(0);
    /**
     * Set by setVideoSize when size or mode actually changes and cleared at the end of
     * layoutUpdater, so a repeat call with the same values adds no post.
     */
    private AtomicBoolean sizeChanged = new AtomicBoolean(false);
    /**
     * Applied to statusView only inside layoutUpdater, so a new value shows on the next scheduled
     * layout; refresh forces one.
     */
    private float textSize = 1.0f;
    /**
     * Black full-pane layer beneath videoContainer; only the two covert states make it visible,
     * and ACTIVE/UNKNOWN hide it.
     */
    private ImageView blackoutView = null;

    private CameraPane(Context ctx, int index) {
        super(ctx);

        initGestureListeners(ctx);

        setBackgroundColor(Color.TRANSPARENT);

        this.paneIndex = index;
        // Gives each pane a distinct id derived from its index, e.g. pane 2 gets 0x00ff0002.
        this.setId(0x00ff0000 + this.paneIndex);

        videoContainer = new FrameLayout(ctx);
        videoContainer.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layout1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout1.setMargins(0, 0, 0, 0);
        videoContainer.setLayoutParams(layout1);

        RelativeLayout.LayoutParams blackLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        blackLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        blackoutView = new ImageView(ctx);
        blackoutView.setLayoutParams(blackLayout);
        blackoutView.setVisibility(GONE);
        blackoutView.setBackgroundColor(Color.BLACK);
        // Added before videoContainer, so FrameLayout draws it underneath the container and its
        // overlays.
        this.addView(blackoutView);

        this.addView(videoContainer);

        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout2.gravity = Gravity.CENTER;
        statusView = new CameraStatusView(ctx);
        statusView.setLayoutParams(layout2);
        // statusView is added before osdTextView, so the OSD text is drawn on top of the status
        // overlay.
        videoContainer.addView(statusView);

        FrameLayout.LayoutParams layout3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout3.gravity = Gravity.CENTER;
        osdTextView = new OsdTextView(ctx);
        osdTextView.setLayoutParams(layout3);
        osdTextView.setVisibility(GONE);
        videoContainer.addView(osdTextView);
    }

    /**
     * Must run before any touch arrives, because onTouchEvent uses the detector built here without
     * a null check; the listeners read paneListener at event time, so it can be set later.
     */
    private void initGestureListeners(Context ctx) {
        gestureDetector = new TouchGestureDetector(ctx);

        gestureDetector.setTapListener(new TouchGestureDetector.TapListener() {
            @Override
            public void onTap(TouchGestureDetector.TouchSample sample) {
                if(paneListener != null) {
                    paneListener.onPaneClick(paneIndex);
                }
            }
        });

        gestureDetector.setDoubleTapListener(new TouchGestureDetector.DoubleTapListener() {
            public void onDoubleTap(TouchGestureDetector.TouchSample sample) {
                if (paneListener != null) {
                    paneListener.onPaneDoubleClick(paneIndex);
                }
            }
        });

        gestureDetector.setLongPressListener(new TouchGestureDetector.LongPressListener() {
            @Override
            public void onLongPress(TouchGestureDetector.TouchSample sample) {
                if(paneListener != null) {
                    paneListener.onPaneLongClick(paneIndex);
                }
            }
        });

        gestureDetector.setScrollListener(new TouchGestureDetector.ScrollListener() {
            @Override
            public void onScrollEnd(TouchGestureDetector.TouchSample sample) {

            }

            @Override
            public void onScroll(TouchGestureDetector.TouchSample startSample, TouchGestureDetector.TouchSample prevSample, TouchGestureDetector.TouchSample currSample) {
                // A one-finger scroll is forwarded as a scale step in the same way as a pinch
                // step.
                if(delegateEnabled && videoScaleListener != null) {
                    videoScaleListener.onScale(prevSample, currSample);
                }
            }
        });

        gestureDetector.setPinchListener(new TouchGestureDetector.PinchListener() {
            @Override
            public void onPinchEnd(TouchGestureDetector.TouchSample sample) {
                if(delegateEnabled && videoScaleListener != null) {
                    // Each pinch step passes the previous and current samples as the scale delta;
                    // the end of the pinch is reported as a scale-up.
                    videoScaleListener.onScaleUp();
                }
            }

            @Override
            public void onPinch(TouchGestureDetector.TouchSample startSample, TouchGestureDetector.TouchSample prevSample, TouchGestureDetector.TouchSample currSample) {
                if(delegateEnabled && videoScaleListener != null) {
                    videoScaleListener.onScale(prevSample, currSample);
                }
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector sees every event first; only events it leaves unhandled fall through to
        // FrameLayout's default handling.
        if (gestureDetector.onTouchEvent(motionEvent)) { // handled
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    /** post a layout update event */
    private void scheduleLayout() {
        // Posting defers the work to the handler's thread, and several changes in a row queue one
        // run each; each run reads the fields as they are when it runs, not as they were when
        // posted.
        handler.post(layoutUpdater);
    }

    /**
     * Posted so the status view is changed on the handler thread; the PTZ label shows only while
     * the camera is also online.
     */
    public void setPtzEnabled(final boolean enabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusView.setPTZ(enabled);
            }
        });
    }

    /** layout changed */
    private Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            LayoutParams layout;

            int mode = aspectMode.get();
            int width = layoutRect.width();
            int height = layoutRect.height();

            int vw, vh;
            // Read under the same lock setVideoSize writes under, so width and height come from
            // one update.
            synchronized (videoSize) {
                vw = videoSize.x;
                vh = videoSize.y;
                // dewarp display modes use the dewarp size
                if (displayMode == 17 || displayMode == 18) {
                    vw = dewarpSize.x;
                    vh = dewarpSize.y;
                }
            }

            // Keep-ratio mode fits the video inside the pane: a relatively wider video keeps the
            // pane width and shrinks the height, otherwise the height is kept and the width
            // shrinks. Example: pane 800x600, video 1920x1080: 1080*800=864000 <=
            // 1920*600=1152000, so height becomes 800*1080/1920 = 450, giving an 800x450 centered
            // container.
            if (mode == 1 && vw != 0 && vh != 0) {
                if (vh * width <= vw * height) {
                    height = (int) (width * ((float) vh / (float) vw));
                } else {
                    width = (int) (height * ((float) vw / (float) vh));
                }
                layout = new LayoutParams(width, height);
            } else {
                // Stretch mode, unset mode 0 and a zero video dimension all make the container
                // fill the pane.
                layout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            layout.gravity = Gravity.CENTER;

            statusView.setTextSizes(textSize);
            videoContainer.setLayoutParams(layout);
            videoContainer.requestLayout();

            if(cameraRectListener != null) {
                // The first RectF is the pane's bounds in its parent; the second is the container
                // size at origin 0,0, which is the fitted size in keep-ratio mode and the full
                // pane size otherwise.
                cameraRectListener.onRegion(paneIndex, new RectF(layoutRect), new RectF(0, 0, width, height));
            }

            // Cleared only after the layout is applied, so onVideoSizeChange posts again only for
            // a later change.
            sizeChanged.set(false);
        }
    };

    /** layout */
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed == true) {
            int width = layoutRect.width();
            int height = layoutRect.height();
            // A size or position change triggers a relayout, so the reported region follows the
            // pane's current rect.
            if (width != right - left || height != bottom - top
                    || layoutRect.left != left || layoutRect.top != top) {
                // Recorded before posting so the queued layoutUpdater reads the new bounds.
                layoutRect.set(left, top, right, bottom);
                scheduleLayout();
            }
        }
    }

    /**
     * Gates only scroll and pinch forwarding; taps, double taps and long presses are reported
     * regardless.
     */
    public void setDelegateEnabled(boolean enabled) {
        this.delegateEnabled = enabled;
    }

    /** set video size and aspect mode */
    public void setVideoSize(int width, int height, boolean keepRatio) {
        // A change to size or mode sets sizeChanged, and identical values leave it as it was.
        synchronized (videoSize) {
            if (videoSize.x != width || videoSize.y != height) {
                sizeChanged.set(true);
                videoSize.set(width, height);
            }

            int mode = keepRatio ? 1 : 2;
            if (aspectMode.get() != mode) {
                sizeChanged.set(true);
                aspectMode.set(mode);
            }
        }

        onVideoSizeChange();
    }

    /**
     * Posts whenever sizeChanged is set; the flag stays set until layoutUpdater runs, so calls in
     * between each post another layout.
     */
    private void onVideoSizeChange() {
        // update layout
        if (sizeChanged.get()) {
            scheduleLayout();
        }
    }

    /** set camera status */
    public void setCameraState(final CameraStatus state) {
        // Set on the caller's thread before the UI update is posted; setStatusText checks it when
        // its own runnable runs.
        active.set(state == CameraStatus.ACTIVE);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // NO_VIDEO and INACTIVE leave blackoutView as it was; only ACTIVE/UNKNOWN hide it
                // and the two covert levels show it.
                switch (state) {
                    case UNKNOWN:
                    case ACTIVE:
                        blackoutView.setVisibility(GONE);
                        statusView.showActive();
                        break;
                    case NO_VIDEO:
                        statusView.showNoVideo();
                        break;
                    case INACTIVE:
                        statusView.showNotConnected();
                        break;
                    case COVERT_LV_1:
                        blackoutView.setVisibility(VISIBLE);
                        statusView.showCovert();
                        break;
                    case COVERT_LV_2:
                        blackoutView.setVisibility(VISIBLE);
                        // Level 2 titles the pane with the camera label and a 1-based pane number,
                        // e.g. pane index 0 shows the label followed by 1.
                        statusView.setStatusCovertLv2(getContext().getString(R.string.RS_CAM) + (paneIndex+1));
                        break;
                }
            }
        });
    }

    /** set layout */
    public void setAspectRatio(boolean aspect) {
        // Unlike setVideoSize, this posts a layout directly when the mode changes and leaves
        // sizeChanged alone.
        int mode;
        if (aspect) {
            mode = 1;
        } else {
            mode = 2;
        }

        if (aspectMode.get() != mode) {
            aspectMode.set(mode);
            scheduleLayout();
        }
    }

    public void onOrientationChanged()
    {
        statusView.updateLayoutForOrientation();
    }

    /** set display mode */
    public void setDisplayMode(int displayMode) {
        // Only bit 0x10 decides whether a relayout is needed: 17 (0x11) and 18 (0x12) have it and
        // 1 does not, so switching 1 to 17 schedules a layout while 17 to 18 does not, both using
        // dewarpSize.
        int previousMode = this.displayMode;
        this.displayMode = displayMode;
        if ((previousMode & 0x10) != (this.displayMode & 0x10)) {
            scheduleLayout();
        }
    }

    /** set dewarp */
    public void setDewarpInfo(RVideoDewarpInfo info) {
        // The dewarp size is twice each radius, e.g. rx 500 and ry 400 give 1000x800; null or
        // disabled info gives 0x0, which layoutUpdater treats as unknown size. The new size takes
        // effect on the next scheduled layout.
        if (info != null && info.isEnabled()) {
            dewarpSize.set(2 * info.getRx(), 2 * info.getRy());
        } else {
            dewarpSize.set(0, 0);
        }
    }

    /** clear all states */
    public void reset() {
        // Runs on the caller's thread and schedules no layout; aspect mode 0 makes the next layout
        // fill the pane, and display mode 1 selects videoSize again.
        osdTextView.clear();
        statusView.reset();
        videoSize.set(0, 0);
        sizeChanged.set(false);
        aspectMode.set(0);
        displayMode = 1;
    }

    /** set camera name and detail */
    public void setStatusText(final String name, final String detail) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped unless the last setCameraState was ACTIVE, checked when the runnable
                // runs.
                if (active.get()) {
                    statusView.setCameraText(name, detail);
                }
            }
        });
    }

    /** clear all status */
    public void clearStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusView.setCameraText("", "");
            }
        });
    }

    /** show osd text */
    public void showOsdText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The OSD overlay starts GONE and is made visible by the first text; reset clears
                // its text but does not hide it again.
                if (osdTextView.getVisibility() != VISIBLE) {
                    osdTextView.setVisibility(VISIBLE);
                }
                osdTextView.setTitle(text);
            }
        });
    }

    public boolean isStatusVisible() {
        return statusView.isOverlayVisible();
    }

    public void setStatusVisible(boolean visible) {
        statusView.setOverlayVisible(visible);
    }

    public boolean hasParentHashCode() {
        return parentHashCode.get() != 0;
    }
    public long getParentHashCode() {
        return parentHashCode.get();
    }
    public int getPaneIndex() {
        return paneIndex;
    }
    public void setParentHashCode(long hashCode) {
        parentHashCode.set(hashCode);
    }

    public void setCameraTitle(final String title) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusView.setCameraTitle(title);
            }
        });
    }
    public void setShowCameraNumber(boolean showCameraNumber) {
        statusView.setShowCameraNumber(showCameraNumber);
    }
    public void setAudioIconVisible(boolean visible) {
        statusView.setAudioVisible(visible);
    }
    public void setMicIconVisible(boolean visible) {
        statusView.setMicVisible(visible);
    }
    public void setBottomMargin(boolean large) {
        statusView.setBottomMargin(large);
    }
    public void showActiveStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusView.showActive();
            }
        });
    }

    public void showBlackScreen() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusView.showBlank();
            }
        });
    }

    public void setOnScreenPaneListener(PaneListener listener) {
        this.paneListener = listener;
    }

    public void setCameraRectDelegate(Callbacks.RegionCallback listener) {
        this.cameraRectListener = listener;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Forces a layout pass without a size change, which also applies a changed text size and
     * re-reports the regions.
     */
    public void refresh() {
        scheduleLayout();
    }
    public void setVideoScaleDelegate(VideoScaleListener listener) {
        this.videoScaleListener = listener;
    }
}
