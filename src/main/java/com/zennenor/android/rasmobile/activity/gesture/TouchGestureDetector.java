/*
 * Turns a stream of MotionEvents into tap, double-tap, long-press, one-finger scroll and
 * two-finger pinch callbacks. onTouchEvent records each event as a TouchSample in a history that
 * restarts at every down or pointer-down, and it decides from the first and latest samples when a
 * scroll or pinch begins. Long presses and taps are delayed through a Handler: the message is
 * queued on down or up and removed when a later event rules the gesture out, so the listener runs
 * only if the timeout passes first.
 */
package com.zennenor.android.rasmobile.activity.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zennenor.android.redx.RMotionF;
import com.zennenor.android.redx.RPointF;

import java.util.ArrayList;

public class TouchGestureDetector {
    static final String TAG = "a";
    private TapListener tapListener = null;
    private DoubleTapListener doubleTapListener = null;
    private LongPressListener longPressListener = null;
    private ScrollListener scrollListener = null;
    private PinchListener pinchListener = null;

    /**
     * Timeouts are the platform defaults; only the two slop distances are replaced by
     * screen-scaled values when a Context is given.
     */
    private int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private int tapTimeout = ViewConfiguration.getTapTimeout();
    private int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private int touchSlop = ViewConfiguration.getTouchSlop();
    /**
     * Without a Context the double-tap slop falls back to the unscaled touch slop.
     */
    private int doubleTapSlop = touchSlop;

    /**
     * Holds only the current gesture's samples, oldest first; resetState clears it on each down or
     * pointer-down.
     */
    private ArrayList<TouchSample> touchHistory = new ArrayList<TouchSample>();
    /**
     * The last single-finger release of the previous gesture, kept as the first half of a possible
     * double tap.
     */
    private TouchSample previousTap = null;

    /**
     * Set true on a one-finger down that is not a double tap and false on up; it decides whether a
     * release can count as a tap.
     */
    private boolean touchActive = false;
    private boolean scrolling = false;
    private boolean pinching = false;
    private boolean longPressFired = false;
    private boolean doubleTapFired = false;

    public TouchGestureDetector(Context context) {
        if (context != null) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
        }
    }

    /**
     * One pointer gives the straight distance the point moved. Two pointers give the signed change
     * of getDistance: 100 then 140 gives 40, and 100 then 60 gives -40. Mismatched or other
     * pointer counts give 0.
     */
    private double measureSpan(TouchSample previousSample, TouchSample currentSample) {
        final int pointerCountA = previousSample.getPointerCount();
        final int pointerCountB = currentSample.getPointerCount();
        if (pointerCountA != pointerCountB) {
            return 0;
        }

        if (previousSample.getPointerCount() == 1) {
            RPointF a = previousSample.getMotion().getPoint(0);
            RPointF b = currentSample.getMotion().getPoint(0);
            return b.distanceTo(a);
        } else if (previousSample.getPointerCount() == 2) {
            double previousDistance = previousSample.getMotion().getDistance();
            double currentDistance = currentSample.getMotion().getDistance();
            return currentDistance - previousDistance;
        }

        return 0;
    }

    /**
     * Needs a double-tap listener and a stored previous tap. With the earlier release at 1000 ms,
     * a down at 1200 ms and a 300 ms timeout, the down is a double tap if it landed within the
     * double-tap slop.
     */
    private boolean isDoubleTap(TouchSample sample) {
        if (doubleTapListener == null) {
            return false;
        }

        if (previousTap == null) {
            return false;
        }

        final long time = sample.getTime() - previousTap.getTime();
        if (time > doubleTapTimeout) {
            return false;
        }

        double span = measureSpan(previousTap, sample);
        return !(span > doubleTapSlop);
    }

    /**
     * Runs before the new down sample is added, so the history still holds the finished gesture.
     * Its last sample becomes previousTap only after a plain one-finger release; a gesture that
     * fired a double tap, scrolled or pinched leaves none, so a third quick tap does not chain
     * into another double tap. touchActive is left unchanged.
     */
    private void resetState() {
        previousTap = null;

        if (!doubleTapFired && !scrolling && !pinching) {
            if (touchHistory.size() > 0) {
                TouchSample sample = touchHistory.get(touchHistory.size() - 1);
                if (sample.getPointerCount() == 1
                        && sample.getAction() == MotionEvent.ACTION_UP) {
                    previousTap = sample;
                }
            }
        }

        touchHistory.clear();
        scrolling = false;
        pinching = false;
        longPressFired = false;
        doubleTapFired = false;
    }

    /**
     * A release counts toward a tap only while the touch begun by a plain down is still active, no
     * pinch is running and no long press fired.
     */
    private boolean isTapCandidate() {
        if (tapListener == null) {
            return false;
        }
        return touchActive && !isPinching() && !longPressFired;
    }

    /**
     * Once scrolling, the answer stays true for the gesture. Otherwise it needs a scroll listener,
     * two or more samples, no fired long press and one finger at both ends. A scroll then starts
     * when the finger is more than touchSlop from the down point (with a 16 px slop, 20 px of
     * travel starts it) or when the touch has lasted longPressTimeout.
     */
    private boolean shouldStartScroll() {
        if (scrolling) {
            return true;
        }

        if (scrollListener != null) {
            if (touchHistory.size() < 2) {
                return false;
            }

            if (longPressFired) {
                return false;
            }

            final TouchSample first = touchHistory.get(0);
            final TouchSample last = touchHistory.get(touchHistory.size() - 1);

            if (first.getPointerCount() != 1) {
                return false;
            }

            if (last.getPointerCount() != 1) {
                return false;
            }

            double span = measureSpan(first, last);
            if (span > touchSlop) {
                return true;
            }

            final long time = last.getTime() - first.getTime();
            if (time >= longPressTimeout) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the same test to two fingers, using the absolute change in finger distance so that
     * spreading or closing by more than touchSlop starts a pinch; no long-press check applies.
     */
    private boolean shouldStartPinch() {
        if (pinching) {
            return true;
        }

        if (pinchListener != null) {
            if (touchHistory.size() < 2) {
                return false;
            }

            final TouchSample first = touchHistory.get(0);
            final TouchSample last = touchHistory.get(touchHistory.size() - 1);

            if (first.getPointerCount() != 2) {
                return false;
            }

            if (last.getPointerCount() != 2) {
                return false;
            }

            double span = measureSpan(first, last);
            if (Math.abs(span) > touchSlop) {
                return true;
            }

            final long time = last.getTime() - first.getTime();
            if (time >= longPressTimeout) {
                return true;
            }
        }

        return false;
    }

    private boolean isScrolling() {
        return scrolling;
    }

    private boolean isPinching() {
        return pinching;
    }

    /**
     * Reports the newest sample, which at delivery is the one-finger release that queued the tap,
     * since any later down removes the message first.
     */
    private void fireTap() {
        if (tapListener != null) {
            TouchSample last = touchHistory.get(touchHistory.size() - 1);
            tapListener.onTap(last);
        }
    }

    /**
     * Marks the gesture so resetState keeps no previous tap from it.
     */
    private void fireDoubleTap() {
        if (doubleTapListener != null) {
            doubleTapFired = true;
            TouchSample last = touchHistory.get(touchHistory.size() - 1);
            doubleTapListener.onDoubleTap(last);
        }
    }

    /**
     * The flag blocks both a later tap and the start of a scroll for the rest of the gesture.
     */
    private void fireLongPress() {
        if (longPressListener != null) {
            longPressFired = true;
            TouchSample last = touchHistory.get(touchHistory.size() - 1);
            longPressListener.onLongPress(last);
        }
    }

    /**
     * Needs two or more samples; passes the gesture's first sample, the one before the newest and
     * the newest, so a listener can work out both total and step movement.
     */
    private void fireScroll() {
        if (scrollListener != null) {
            if (!scrolling) {
                scrolling = true;
            }

            TouchSample first = touchHistory.get(0);
            TouchSample previous = touchHistory.get(touchHistory.size() - 2);
            TouchSample current = touchHistory.get(touchHistory.size() - 1);
            scrollListener.onScroll(first, previous, current);
        }
    }

    private void fireScrollEnd() {
        if (scrollListener != null) {
            if (!scrolling) {
                return;
            }

            TouchSample last = touchHistory.get(touchHistory.size() - 1);
            scrollListener.onScrollEnd(last);
        }
    }

    private void firePinch() {
        if (pinchListener != null) {
            if (!pinching) {
                pinching = true;
            }

            TouchSample first = touchHistory.get(0);
            TouchSample previous = touchHistory.get(touchHistory.size() - 2);
            TouchSample current = touchHistory.get(touchHistory.size() - 1);
            pinchListener.onPinch(first, previous, current);
        }
    }

    private void firePinchEnd() {
        if (pinchListener != null) {
            if (!pinching) {
                return;
            }

            TouchSample last = touchHistory.get(touchHistory.size() - 1);
            pinchListener.onPinchEnd(last);
        }
    }

    private boolean hasLongPressListener() {
        return longPressListener != null;
    }

    private boolean hasDoubleTapListener() {
        return doubleTapListener != null;
    }

    public void setDoubleTapListener(DoubleTapListener l) {
        this.doubleTapListener = l;
    }

    public void setScrollListener(ScrollListener l) {
        this.scrollListener = l;
    }

    /**
     * Clearing the listener also drops a pending long-press message so it cannot fire later.
     */
    public void setLongPressListener(LongPressListener l) {
        longPressListener = l;

        if (l == null) {
            handler.removeMessages(GestureHandler.MSG_LONG_PRESS);
        }
    }

    public void setPinchListener(PinchListener l) {
        pinchListener = l;
    }

    public void setTapListener(TapListener l) {
        tapListener = l;
        if (l == null) {
            handler.removeMessages(GestureHandler.MSG_TAP);
        }
    }

    /**
     * Always returns true; samples with three or more pointers are stored but start no gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        final int action = event.getActionMasked();

        // A second finger also restarts the history, so a pinch is measured from the first
        // two-finger sample, and no previous tap is kept because the last one-finger sample was
        // not a release.
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            resetState();
        }

        TouchSample sample = TouchSample.obtain(event);
        touchHistory.add(sample);

        switch (pointerCount) {
            case 1:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A new down cancels the tap still waiting from the last release, which
                        // lets a quick second down become a double tap instead.
                        handler.removeMessages(GestureHandler.MSG_TAP);

                        // After a double tap no long press is queued and touchActive stays false,
                        // so the matching release queues no tap.
                        if (isDoubleTap(sample)) {
                            fireDoubleTap();
                            break;
                        }

                        if (hasLongPressListener()) {
                            handler.sendEmptyMessageDelayed(
                                    GestureHandler.MSG_LONG_PRESS,
                                    longPressTimeout);
                        }

                        touchActive = true;
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        if (isScrolling() || shouldStartScroll()) {
                            // When scrolling first starts, the pending long press is cancelled so
                            // that both cannot fire.
                            if (!isScrolling()) {
                                handler.removeMessages(GestureHandler.MSG_LONG_PRESS);
                            }
                            fireScroll();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                        handler.removeMessages(GestureHandler.MSG_TAP);
                        handler.removeMessages(GestureHandler.MSG_LONG_PRESS);
                        if (isScrolling()) {
                            fireScrollEnd();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        handler.removeMessages(GestureHandler.MSG_LONG_PRESS);
                        if (isScrolling()) {
                            fireScrollEnd();
                        } else if (isTapCandidate()) {
                            // With a double-tap listener the tap waits the longer double-tap
                            // timeout, giving a second down time to cancel it.
                            final int timeout = hasDoubleTapListener() ? doubleTapTimeout
                                    : tapTimeout;
                            handler.sendEmptyMessageDelayed(
                                    GestureHandler.MSG_TAP, timeout);
                        }
                        touchActive = false;
                        break;
                }
                break;

            case 2:
                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        if (isPinching() || shouldStartPinch()) {
                            if (!isPinching()) {
                                handler.removeMessages(GestureHandler.MSG_LONG_PRESS);
                            }
                            firePinch();
                        }
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                        // With no break, a cancel during a pinch falls through and ends the pinch
                        // as a finger lift would.
                        handler.removeMessages(GestureHandler.MSG_LONG_PRESS);
                        if (!isPinching()) {
                            break;
                        }

                    // A lifting finger still counts in the event's pointer count, so a lift from
                    // two fingers arrives in this branch.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (!isPinching()) {
                            break;
                        }
                        firePinchEnd();
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                }
                break;

        }

        return true;
    }

    /**
     * Bound to the constructing thread's Looper during field initialisation, before the
     * constructor body, so the listener setters can use it at once.
     */
    private final Handler handler = new GestureHandler();

    public interface DoubleTapListener {
        void onDoubleTap(TouchSample sample);
    }

    public interface LongPressListener {
        void onLongPress(TouchSample sample);
    }

    public interface ScrollListener {
        void onScroll(TouchSample a, TouchSample b, TouchSample c);

        void onScrollEnd(TouchSample sample);
    }

    public interface PinchListener {
        void onPinch(TouchSample a, TouchSample b, TouchSample c);

        void onPinchEnd(TouchSample sample);
    }

    public interface TapListener {
        void onTap(TouchSample sample);

    }

    private class GestureHandler extends Handler {
        public static final int MSG_LONG_PRESS = 1;
        public static final int MSG_TAP = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reports the newest sample when the timeout expires, which may be a move sample
                // taken after the down.
                case MSG_LONG_PRESS:
                    if (longPressListener != null) {
                        fireLongPress();
                    }
                    break;

                case MSG_TAP:
                    if (tapListener != null) {
                        fireTap();
                    }
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * Snapshot of one event: one point, or the first two pointers when more are down, plus the
     * event time and masked action.
     */
    public static class TouchSample {
        private RMotionF motion = new RMotionF();
        private long time = 0;
        private int action = -1;

        private TouchSample(MotionEvent event) {
            if (event.getPointerCount() == 1) {
                motion.setPoint(event.getX(), event.getY());
            } else {
                MotionEvent.PointerCoords point1 = new MotionEvent.PointerCoords();
                MotionEvent.PointerCoords point2 = new MotionEvent.PointerCoords();
                event.getPointerCoords(0, point1);
                event.getPointerCoords(1, point2);
                motion.setPoints(point1.x, point1.y, point2.x, point2.y);
            }

            time = event.getEventTime();
            action = event.getActionMasked();
        }

        public static TouchSample obtain(MotionEvent event) {
            return new TouchSample(event);
        }

        public RMotionF getMotion() {
            return motion;
        }

        public long getTime() {
            return time;
        }

        public int getAction() {
            return action;
        }

        /**
         * Counts the points stored in the motion, not the event's own pointer count.
         */
        public int getPointerCount() {
            return motion.getPointCount();
        }
    }

}
