/*
 * Shows a single PTZ feedback icon and can fade it out. showIcon maps an id onto a portrait-set
 * drawable: ids 11213311 to 11213318 are the PtzControlView button ids, and 11213331 to 11213337
 * are the zoom, focus, iris and autofocus icons. Both public methods post their work to a Handler
 * bound to the constructing thread's looper, so the view changes run on that thread whatever
 * thread calls them. The icon starts INVISIBLE, showIcon makes it visible, and fadeOut hides it
 * again.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.matrixnetwork.android.matrixvideo.R;

/**
 * PTZ버튼에 해당하는 화상을 ImageView클라스로 보여준다.
 */
public class PtzIconView extends ImageView {
    /**
     * Created during construction, so it uses the looper of the thread that builds the view.
     */
    private final Handler handler = new Handler();

    public PtzIconView(Context context) {
        super(context);

        // Hidden until the first showIcon call.
        setVisibility(INVISIBLE);
    }

    /**
     * Posts a 300 ms alpha fade from opaque to transparent. The view is set INVISIBLE right after
     * the fade starts, and the attached animation keeps it drawn until the fade ends.
     */
    public void fadeOut() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnimationSet set = new AnimationSet(true);
                Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(300);
                set.addAnimation(animation);
                PtzIconView.this.startAnimation(animation);
                PtzIconView.this.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * If iconId matches no case, the image stays as it was but is still made visible. Only
     * portrait drawables are used here, whatever the orientation.
     */
    public void showIcon(int iconId, boolean autoFade) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 버튼의 id에 해당하는 화상을 설정한다.
                switch (iconId) {
                    case 11213311:
                        setImageResource(R.drawable.live_p_ptz_arrow_upc);
                        break;
                    case 11213312:
                        setImageResource(R.drawable.live_p_ptz_arrow_upr);
                        break;
                    case 11213313:
                        setImageResource(R.drawable.live_p_ptz_arrow_cr);
                        break;
                    case 11213314:
                        setImageResource(R.drawable.live_p_ptz_arrow_downr);
                        break;
                    case 11213315:
                        setImageResource(R.drawable.live_p_ptz_arrow_downc);
                        break;
                    case 11213316:
                        setImageResource(R.drawable.live_p_ptz_arrow_downl);
                        break;
                    case 11213317:
                        setImageResource(R.drawable.live_p_ptz_arrow_cl);
                        break;
                    case 11213318:
                        setImageResource(R.drawable.live_p_ptz_arrow_upl);
                        break;
                    case 11213331:
                        setImageResource(R.drawable.live_p_ptz_screen_zoom_in);
                        break;
                    case 11213332:
                        setImageResource(R.drawable.live_p_ptz_screen_zoom_out);
                        break;
                    case 11213333:
                        setImageResource(R.drawable.live_p_ptz_screen_focus_in);
                        break;
                    case 11213334:
                        setImageResource(R.drawable.live_p_ptz_screen_focus_out);
                        break;
                    case 11213335:
                        setImageResource(R.drawable.live_p_ptz_screen_iris_out);
                        break;
                    case 11213336:
                        setImageResource(R.drawable.live_p_ptz_screen_iris_in);
                        break;
                    case 11213337:
                        setImageResource(R.drawable.live_p_ptz_screen_autofocus);
                        break;
                }
                setVisibility(View.VISIBLE);

                // fadeOut posts another runnable behind this one, so the icon is shown first and
                // then fades out over 300 ms.
                if (autoFade) {
                    fadeOut();
                }
            }
        });
    }
}
