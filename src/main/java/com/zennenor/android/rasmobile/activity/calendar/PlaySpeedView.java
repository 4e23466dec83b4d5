/*
 * Shows a playback-speed icon centered in this layout for about one second per call. show picks
 * the drawable for the speed and makes the view visible. It then schedules a java.util.Timer task
 * that hides the view again through the caller's Handler.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlaySpeedView extends RelativeLayout {
    private static final String TAG = "l";

    private Timer timer					= null;
    private FrameLayout indicator		= null;

    public PlaySpeedView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        LayoutParams lp = new LayoutParams(ScreenUtils.dpToPixels(96.0f), ScreenUtils.dpToPixels(52.0f));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        indicator = new FrameLayout(context);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        indicator.setLayoutParams(lp);

        addView(indicator);
        setVisibility(View.GONE);
    }

    private static int getSpeedIcon(PlaybackControl.PlaybackSpeed speed) {
        switch (speed) {
            case REWIND_X16:
                return R.drawable.play_p_rw_x8;

            case REWIND_X4:
                return R.drawable.play_p_rw_x4;

            case REWIND:
                return R.drawable.play_p_rw_x2;

            case FASTFORWARD:
                return R.drawable.play_p_ff_x2;

            case FASTFORWARD_X4:
                return R.drawable.play_p_ff_x4;

            case FASTFORWARD_X16:
                return R.drawable.play_p_ff_x8;
        }

        // Speeds without a case return 0, and setBackgroundResource(0) clears the indicator
        // background.
        return 0;
    }

    public void show(PlaybackControl.PlaybackSpeed speed, final Handler handler) {
        // Cancelling the pending timer keeps an earlier hide from cutting this one short: a show
        // at 0 s and another at 0.6 s hide at 1.6 s.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        indicator.setBackgroundResource(getSpeedIcon(speed));
        setVisibility(View.VISIBLE);

        // Hide the indicator again after one second
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the visibility change is posted
                // to the handler, which must run on the UI thread's looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.GONE);
                    }
                });
            }
        }, 1000L);
    }
}
