/*
 * Turns touch gestures into PTZ calls on a MotionHandler. onTouch feeds events to a
 * TouchGestureDetector, but only when the controller is enabled. The detector's scroll and pinch
 * listeners then act only if panEnabled or tiltEnabled is set. In motion mode they send
 * RMotionCommand objects built from the begin and apex samples. Otherwise computeDirection turns
 * the origin-to-apex movement into a command code, optionally reversed by the app setting, and
 * passes it with the ResultCallback target. When a gesture ends, the controller sends a type-two
 * motion command in motion mode, or calls setListener(target) in direction mode. setFlags must be
 * called before any gesture has an effect, because every flag starts false.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zennenor.android.rasmobile.activity.command.MotionHandler;
import com.zennenor.android.rasmobile.activity.command.ResultCallback;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.zennenor.android.redx.RMotionCommand;

/**
 * PTZ기능을 위해 필요한 터치조종기를 탑재한다.<br>
 * onTouch()가 호출되면 gestureRecognizer.onTouchEvent()가 호출된다.
 */
@SuppressLint("ClickableViewAccessibility")
public class PtzTouchController implements View.OnTouchListener {                       // PtzTouchController클라스는 onTouch()를 구현하여야 한다.
    private static final String TAG = "c";

    /**
     * All four flags start false and change only through setFlags.
     */
    private boolean enabled = false;
    private boolean panEnabled = false;
    private boolean tiltEnabled = false;
    private boolean motionMode = false;

    /**
     * Receives every command the gestures produce. target is passed along with each direction call
     * and on every gesture end in direction mode.
     */
    private MotionHandler callback = null;
    private TouchGestureDetector gestureRecognizer = null;

    private ResultCallback target;

    public PtzTouchController(Context context, MotionHandler callback, ResultCallback target) {
        this.callback = callback;
        this.target = target;

        init(context);
    }

    /**
     * For directions 0 to 7 this adds four modulo eight; for example, 1 becomes 5 and 6 becomes 2.
     * The values 8, 9 and -1 pass through unchanged, and any other value becomes -1.
     */
    private int remapDirection(int direction) {                                         // 주어진 눌려주는 방향을 반대방향으로 바꾸어준다.
        switch (direction) {
            case -1:
                return -1;
            case 0:
                return 4;
            case 1:
                return 5;
            case 2:
                return 6;
            case 3:
                return 7;
            case 4:
                return 0;
            case 5:
                return 1;
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
                return 8;
            case 9:
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Example: if compareMotion returns 2 and reverse gestures are on, remapDirection gives 6 and
     * toCommandCode returns command 6. A result of -1 always ends up as command 8.
     */
    private int computeDirection(TouchGestureDetector.TouchSample origin, TouchGestureDetector.TouchSample apex, double thresh) {
        int direction = origin.getMotion().compareMotion(apex.getMotion(), thresh);
        if (AppSettings.getInstance().isUsePtzReverseGesture()) {                       // 동작방향이 반대로 설정되였다면
            direction = remapDirection(direction);                                      // 현재의 방향표식을 반대방향으로 재표식한다.
        }
        return toCommandCode(direction);
    }

    /**
     * The gesture detector and its three listeners are created once here. The listeners read the
     * flags whenever a gesture fires, so a later setFlags call takes effect without rebuilding
     * them.
     */
    private void init(Context context) {
        gestureRecognizer = new TouchGestureDetector(context);

        gestureRecognizer.setTapListener(new TouchGestureDetector.TapListener() {
            @Override
            public void onTap(TouchGestureDetector.TouchSample touchSample) {
                // A tap only calls callback.isActive() and does nothing with the result.
                callback.isActive();
            }
        });

        gestureRecognizer.setScrollListener(new TouchGestureDetector.ScrollListener() {
            @Override
            public void onScrollEnd(TouchGestureDetector.TouchSample touchSample) {
                // Scroll (pan) gestures act only when panEnabled is set. The end of a pan and the
                // end of a pinch run the same code.
                if (panEnabled) {
                    if (motionMode) {
                        callback.onMotion(RMotionCommand.createTypeTwo());
                    } else {
                        callback.setListener(target);
                    }
                }
            }

            @Override
            public void onScroll(TouchGestureDetector.TouchSample origin, TouchGestureDetector.TouchSample begin, TouchGestureDetector.TouchSample apex) {
                if (panEnabled) {
                    if (motionMode) {
                        // In motion mode, the raw begin and apex motions go into the command, so
                        // no direction threshold or reversal is applied.
                        RMotionCommand motionCommand = RMotionCommand.createTypeTwoPair(begin.getMotion(), apex.getMotion());
                        callback.onMotion(motionCommand);
                    } else {
                        int direction = computeDirection(origin, apex, getAngleThreshold());// 눌려주는 점으로부터 새로운 방향을 얻는다.
                        // A scroll reports its direction through onKey, while a pinch below uses
                        // onKeyUp.
                        callback.onKey(direction, false, target);                             // 눌려주는 점으로부터 얻은 방향을 불러준다.
                    }
                }
            }
        });

        gestureRecognizer.setPinchListener(new TouchGestureDetector.PinchListener() {
            @Override
            public void onPinchEnd(TouchGestureDetector.TouchSample touchSample) {
                // Pinch gestures act only when tiltEnabled is set. They follow the same
                // motion-mode or direction split as scrolling.
                if (tiltEnabled) {
                    if (motionMode) {
                        callback.onMotion(RMotionCommand.createTypeTwo());
                    } else {
                        callback.setListener(target);
                    }
                }
            }

            @Override
            public void onPinch(TouchGestureDetector.TouchSample origin, TouchGestureDetector.TouchSample begin, TouchGestureDetector.TouchSample apex) {
                if (tiltEnabled) {
                    if (motionMode) {
                        RMotionCommand motionCommand = RMotionCommand.createTypeTwoPair(begin.getMotion(), apex.getMotion());
                        callback.onMotion(motionCommand);
                    } else {
                        int direction = computeDirection(origin, apex, getAngleThreshold());// 눌려주는 점으로부터 새로운 방향을 얻는다.
                        callback.onKeyUp(direction, false, target);
                    }
                }
            }
        });
    }

    /**
     * The angle threshold is 45 passed through ScreenUtils.dpToPixels, so it follows the screen's
     * scale.
     */
    private final static double getAngleThreshold() {
        return ScreenUtils.dpToPixels(45.0F);
    }

    /**
     * Directions 0 to 7 keep their value, 8 becomes 11 and 9 becomes 10. Any other value,
     * including -1 for no direction, becomes 8.
     */
    private int toCommandCode(int direction) {
        int command;
        switch (direction) {
            case 0:
                command = 0;
                break;
            case 1:
                command = 1;
                break;
            case 2:
                command = 2;
                break;
            case 3:
                command = 3;
                break;
            case 4:
                command = 4;
                break;
            case 5:
                command = 5;
                break;
            case 6:
                command = 6;
                break;
            case 7:
                command = 7;
                break;
            case 8:
                command = 11;
                break;
            case 9:
                command = 10;
                break;
            default:
                command = 8;
                break;
        }
        return command;
    }

    public void setFlags(boolean enabled, boolean panEnabled, boolean tiltEnabled, boolean motionMode) {
        // enabled gates all touch handling; panEnabled gates scrolls, tiltEnabled gates pinches,
        // and motionMode chooses motion commands over direction codes.
        this.enabled = enabled;                                                         // 터치조종기가 활성화되였는지를 결정
        this.panEnabled = panEnabled;
        this.tiltEnabled = tiltEnabled;
        this.motionMode = motionMode;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When disabled, returning false leaves the event for other handlers on the view.
        if (!enabled)
            return false;

        // All gesture listeners run from inside this call. Returning true afterwards marks the
        // event as consumed.
        gestureRecognizer.onTouchEvent(event);

        return true;                                                                    // 전달한 이벤트는 이벤트처리기에서 더이상 처리할수 없음을 의미한다.
    }
}
