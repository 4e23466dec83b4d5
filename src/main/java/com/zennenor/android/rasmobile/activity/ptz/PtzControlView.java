/*
 * Builds and manages an on-screen ring of eight PTZ direction buttons. The constructor creates one
 * inner container that fills this view and places the eight PtzButtons at its four corners and
 * four edge midpoints. Each button gets a fixed view id and a PTZ command from 0 to 7, running
 * clockwise from up. applyLayout (or setSize) later swaps between the portrait and landscape image
 * sets and sizes and positions this view and the container. show and hide toggle only the
 * container's visibility, with an optional 250 ms alpha fade. The click, long-click and touch
 * setters pass one listener on to this view and every button, so callers register it once.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

/**
 * PTZ버튼들을 정렬하여 보여주는데 응용된다.<br>
 * 이 클라스는 RelativeLayout클라스를 첩부하여 응용하고있고, PTZ버튼들(upButton, upRightButton, rightButton, downRightButton,
 * downButton, downLeftButton, leftButton, upLeftButton)을 포함하고있는 container변수를 포함하고있다.
 */
public class PtzControlView extends RelativeLayout {
    private static final String TAG = "b";
    /**
     * The eight buttons are created once in initViews from the constructor, so every public method
     * can assume they are non-null. The field name gives each button's place in the ring.
     */
    private PtzButton upButton = null;
    private PtzButton upRightButton = null;
    private PtzButton rightButton = null;
    private PtzButton downRightButton = null;
    private PtzButton downButton = null;
    private PtzButton downLeftButton = null;
    private PtzButton leftButton = null;
    private PtzButton upLeftButton = null;
    /**
     * Parent of all eight buttons. Showing, hiding and fading act on this container, not on the
     * buttons one by one.
     */
    private RelativeLayout container = null;

    public PtzControlView(Context context) {
        super(context);
        // All child views are built here before any public method can run; show, hide, applyLayout
        // and the listener setters dereference them without null checks.
        initViews(context);
    }

    private void initViews(Context context) {
        // The image set is chosen once at construction from the current screen orientation.
        // applyLayout may change it later when the caller passes a different orientation.
        final boolean isPortraitMode = ScreenUtils.isPortrait();
        final int arrowUpC = isPortraitMode ? R.drawable.live_p_ptz_arrow_upc : R.drawable.live_l_ptz_arrow_upc;
        final int arrowUpR = isPortraitMode ? R.drawable.live_p_ptz_arrow_upr : R.drawable.live_l_ptz_arrow_upr;
        final int arrowCR = isPortraitMode ? R.drawable.live_p_ptz_arrow_cr : R.drawable.live_l_ptz_arrow_cr;
        final int arrowDownR = isPortraitMode ? R.drawable.live_p_ptz_arrow_downr : R.drawable.live_l_ptz_arrow_downr;
        final int arrowDownC = isPortraitMode ? R.drawable.live_p_ptz_arrow_downc : R.drawable.live_l_ptz_arrow_downc;
        final int arrowDownL = isPortraitMode ? R.drawable.live_p_ptz_arrow_downl : R.drawable.live_l_ptz_arrow_downl;
        final int arrowCL = isPortraitMode ? R.drawable.live_p_ptz_arrow_cl : R.drawable.live_l_ptz_arrow_cl;
        final int arrowUpL = isPortraitMode ? R.drawable.live_p_ptz_arrow_upl : R.drawable.live_l_ptz_arrow_upl;

        container = new RelativeLayout(getContext());
        // Fixed id for the container, apart from the 1121331x range used by the buttons.
        container.setId(2749);
        RelativeLayout.LayoutParams viewLayoutParamas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(viewLayoutParamas);
        // The rule is added after setLayoutParams, but it goes onto the same params object, so it
        // still takes effect at the next layout.
        viewLayoutParamas.addRule(RelativeLayout.CENTER_IN_PARENT);
        PtzControlView.this.addView(container);

        upButton = new PtzButton(context);
        // Button ids 11213311 to 11213318 are the keys that PtzIconView.showIcon switches on to
        // pick the matching arrow image.
        upButton.setId(11213311);
        // Commands run clockwise from 0 (up) to 7 (up-left). These are the same numbers
        // PtzTouchController.toCommandCode returns for directions 0 to 7.
        upButton.setPtzCommand(0);
        RelativeLayout.LayoutParams upButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top edge, centred horizontally. With WRAP_CONTENT, each button takes the size of its
        // drawable.
        upButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        upButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        upButton.setLayoutParams(upButtonLayoutParams);
        Drawable upArrow = context.getResources().getDrawable(arrowUpC);
        upButton.setImageDrawable(upArrow);
        // The buttons cannot take focus but stay clickable, so a tap reaches the listeners without
        // moving focus.
        upButton.setFocusable(false);
        upButton.setFocusableInTouchMode(false);
        upButton.setClickable(true);
        // A transparent background and zero padding leave only the arrow drawable visible, and
        // keep the button's measured size equal to the image.
        upButton.setBackgroundColor(Color.TRANSPARENT);
        upButton.setPadding(0, 0, 0, 0);
        container.addView(upButton);

        upRightButton = new PtzButton(context);
        // Up-right corner, command 1.
        upRightButton.setId(11213312);
        upRightButton.setPtzCommand(1);
        RelativeLayout.LayoutParams upRightButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        upRightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        upRightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        upRightButton.setLayoutParams(upRightButtonLayoutParams);
        Drawable upRightArrow = context.getResources().getDrawable(arrowUpR);
        upRightButton.setImageDrawable(upRightArrow);
        upRightButton.setFocusable(false);
        upRightButton.setFocusableInTouchMode(false);
        upRightButton.setClickable(true);
        upRightButton.setBackgroundColor(Color.TRANSPARENT);
        upRightButton.setPadding(0, 0, 0, 0);
        container.addView(upRightButton);

        rightButton = new PtzButton(context);
        // Right edge, vertically centred, command 2.
        rightButton.setId(11213313);
        rightButton.setPtzCommand(2);
        RelativeLayout.LayoutParams rightButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButton.setLayoutParams(rightButtonLayoutParams);
        Drawable rightArrow = context.getResources().getDrawable(arrowCR);
        rightButton.setImageDrawable(rightArrow);
        rightButton.setFocusable(false);
        rightButton.setFocusableInTouchMode(false);
        rightButton.setClickable(true);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setPadding(0, 0, 0, 0);
        container.addView(rightButton);

        downRightButton = new PtzButton(context);
        // Bottom-right corner, command 3.
        downRightButton.setId(11213314);
        downRightButton.setPtzCommand(3);
        RelativeLayout.LayoutParams downRightButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downRightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downRightButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downRightButton.setLayoutParams(downRightButtonLayoutParams);
        Drawable downRightArrow = context.getResources().getDrawable(arrowDownR);
        downRightButton.setImageDrawable(downRightArrow);
        downRightButton.setFocusable(false);
        downRightButton.setFocusableInTouchMode(false);
        downRightButton.setClickable(true);
        downRightButton.setBackgroundColor(Color.TRANSPARENT);
        downRightButton.setPadding(0, 0, 0, 0);
        container.addView(downRightButton);

        downButton = new PtzButton(context);
        // Bottom edge, horizontally centred, command 4.
        downButton.setId(11213315);
        downButton.setPtzCommand(4);
        RelativeLayout.LayoutParams downButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        downButton.setLayoutParams(downButtonLayoutParams);
        Drawable downArrow = context.getResources().getDrawable(arrowDownC);
        downButton.setImageDrawable(downArrow);
        downButton.setFocusable(false);
        downButton.setFocusableInTouchMode(false);
        downButton.setClickable(true);
        downButton.setBackgroundColor(Color.TRANSPARENT);
        downButton.setPadding(0, 0, 0, 0);
        container.addView(downButton);

        downLeftButton = new PtzButton(context);
        // Bottom-left corner, command 5.
        downLeftButton.setId(11213316);
        downLeftButton.setPtzCommand(5);
        RelativeLayout.LayoutParams downLeftButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        downLeftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downLeftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        downLeftButton.setLayoutParams(downLeftButtonLayoutParams);
        Drawable downLeftArrow = context.getResources().getDrawable(arrowDownL);
        downLeftButton.setImageDrawable(downLeftArrow);
        downLeftButton.setFocusable(false);
        downLeftButton.setFocusableInTouchMode(false);
        downLeftButton.setClickable(true);
        downLeftButton.setBackgroundColor(Color.TRANSPARENT);
        downLeftButton.setPadding(0, 0, 0, 0);
        container.addView(downLeftButton);

        leftButton = new PtzButton(context);
        // Left edge, vertically centred, command 6.
        leftButton.setId(11213317);
        leftButton.setPtzCommand(6);
        RelativeLayout.LayoutParams leftButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftButton.setLayoutParams(leftButtonLayoutParams);
        Drawable leftArrow = context.getResources().getDrawable(arrowCL);
        leftButton.setImageDrawable(leftArrow);
        leftButton.setFocusable(false);
        leftButton.setFocusableInTouchMode(false);
        leftButton.setClickable(true);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setPadding(0, 0, 0, 0);
        container.addView(leftButton);

        upLeftButton = new PtzButton(context);
        // Top-left corner, command 7. This closes the ring, and the centre of the container has no
        // button.
        upLeftButton.setId(11213318);
        upLeftButton.setPtzCommand(7);
        RelativeLayout.LayoutParams upLeftButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        upLeftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        upLeftButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        upLeftButton.setLayoutParams(upLeftButtonLayoutParams);
        Drawable upLeftArrow = context.getResources().getDrawable(arrowUpL);
        upLeftButton.setImageDrawable(upLeftArrow);
        upLeftButton.setFocusable(false);
        upLeftButton.setFocusableInTouchMode(false);
        upLeftButton.setClickable(true);
        upLeftButton.setBackgroundColor(Color.TRANSPARENT);
        upLeftButton.setPadding(0, 0, 0, 0);
        container.addView(upLeftButton);
    }

    /**
     * 버튼들을 강제적으로 숨긴다.
     */
    public void hide() {
        // Hides without fading. This is the same as hide(false).
        hide(false);
    }

    /**
     * 버튼들을 강제적으로 보여준다.
     *
     * @param fade 해당효과가 표시되여야 하는지 아니면 안되는지
     */
    public void show(boolean fade) {
        // Visibility is checked on the container only. If it is already shown, any fade-in still
        // running is cut short, so the buttons appear at full opacity at once.
        if (container.getVisibility() == View.VISIBLE) {                                    // 버튼들이 이미 보여졌으면
            container.clearAnimation();                                                     // 애니메이션을 멈춘다.
            return;
        }

        // Every button is made visible again each time the container is shown, whatever its own
        // visibility was before.
        upButton.setVisibility(View.VISIBLE);
        upRightButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        downRightButton.setVisibility(View.VISIBLE);
        downButton.setVisibility(View.VISIBLE);
        downLeftButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        upLeftButton.setVisibility(View.VISIBLE);

        if (fade) {                                                                         // 이전에 표시되지 않은 버튼들이면서 특정애니메이션효과가 주어진 경우
            container.clearAnimation();                                                     // 애니메이션을 멈춘다.
            // Fades from fully transparent to fully opaque over the 250 ms set below.
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(250);
            alpha.setAnimationListener(new Animation.AnimationListener() {                  // 애니메이션상태가 리셑되게 설정한다.
                @Override
                public void onAnimationStart(Animation animation) {
                }

                // Clearing the finished animation detaches it from the container, so a later show
                // or hide starts from a clean state.
                @Override
                public void onAnimationEnd(Animation animation) {
                    container.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            container.startAnimation(alpha);
        } else {
            container.clearAnimation();                                                     // 애니메이션효과가 없는 경우에는 애니메이션을 정지시킨다.
        }

        // Visibility is set after the fade starts. The animation drives the alpha, and the
        // container counts as shown from this call on, even before the fade ends.
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 버튼들의 크기를 설정한다.
     *
     * @param isPortraitMode true for the portrait images and a centred button block
     * @param width           이 뷰의 넓이
     * @param height          이 뷰의 높이
     * @param usableWidth     여유마진을 둔 후 이 뷰의 넓이
     * @param usableHeight    여유마진을 둔 후 이 뷰의 높이
     */
    public void setSize(boolean isPortraitMode, int width, int height, int usableWidth, int usableHeight) {
        // Shorthand for applyLayout with all margins zero. For example, setSize(true, 400, 300,
        // 360, 260) gives this view 400x300 px, centred in its parent, and a 360x260 px button
        // block centred inside it.
        applyLayout(isPortraitMode, width, height, usableWidth, usableHeight, 0, 0, 0, 0);
    }

    /**
     * Resizes this view to width x height and the button block to usableWidth x usableHeight with
     * the given margins. It also reloads all eight images for the chosen orientation.
     */
    public void applyLayout(boolean isPortraitMode, int width, int height, int usableWidth, int usableHeight, int marginL, int marginT, int marginR, int marginB) {
        final int arrowUpC = isPortraitMode ? R.drawable.live_p_ptz_arrow_upc : R.drawable.live_l_ptz_arrow_upc;
        final int arrowUpR = isPortraitMode ? R.drawable.live_p_ptz_arrow_upr : R.drawable.live_l_ptz_arrow_upr;
        final int arrowCR = isPortraitMode ? R.drawable.live_p_ptz_arrow_cr : R.drawable.live_l_ptz_arrow_cr;
        final int arrowDownR = isPortraitMode ? R.drawable.live_p_ptz_arrow_downr : R.drawable.live_l_ptz_arrow_downr;
        final int arrowDownC = isPortraitMode ? R.drawable.live_p_ptz_arrow_downc : R.drawable.live_l_ptz_arrow_downc;
        final int arrowDownL = isPortraitMode ? R.drawable.live_p_ptz_arrow_downl : R.drawable.live_l_ptz_arrow_downl;
        final int arrowCL = isPortraitMode ? R.drawable.live_p_ptz_arrow_cl : R.drawable.live_l_ptz_arrow_cl;
        final int arrowUpL = isPortraitMode ? R.drawable.live_p_ptz_arrow_upl : R.drawable.live_l_ptz_arrow_upl;

        // The images are replaced before the unchanged-size check, so an orientation switch
        // changes the arrows even when no relayout follows.
        upButton.setImageResource(arrowUpC);
        upRightButton.setImageResource(arrowUpR);
        rightButton.setImageResource(arrowCR);
        downRightButton.setImageResource(arrowDownR);
        downButton.setImageResource(arrowDownC);
        downLeftButton.setImageResource(arrowDownL);
        leftButton.setImageResource(arrowCL);
        upLeftButton.setImageResource(arrowUpL);

        // This view must already have RelativeLayout.LayoutParams from its parent; the cast and
        // the field reads below depend on it.
        RelativeLayout.LayoutParams thisLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();                         // 이 뷰의 크기정보를 얻는다.
        RelativeLayout.LayoutParams containerLayoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();          // 버튼들을 포함한 뷰의 크기, 마진정보를 얻는다.
        // All eight values must match for the early return. A change in any single margin or
        // dimension rebuilds both sets of params.
        if (thisLayoutParams.width == width && thisLayoutParams.height == height &&
                containerLayoutParams.width == usableWidth && containerLayoutParams.height == usableHeight &&
                containerLayoutParams.leftMargin == marginL && containerLayoutParams.topMargin == marginT &&
                containerLayoutParams.rightMargin == marginR && containerLayoutParams.bottomMargin == marginB) {
            return;                                                                     // 이 뷰와 버튼들을 포함하고있는 뷰의 크기는 원래와 같고, 버튼들을 포함한 뷰를 정렬하는 부분의 마진이 같다면 추가적으로 실행하지 않는다.
        }

        // Fresh params replace the old ones, which drops any margins or rules set earlier and
        // centres this view in its parent.
        RelativeLayout.LayoutParams layoutParamas = new RelativeLayout.LayoutParams(width, height);
        layoutParamas.setMargins(0, 0, 0, 0);
        layoutParamas.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParamas);

        // 버튼들을 포함한 뷰를 설정하고 위치에 기초하여 정렬한다.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(usableWidth, usableHeight);
        // Example: in landscape with marginR 16 and marginB 24, the block sits 16 px from the
        // right edge and 24 px from the bottom edge of this view.
        containerParams.setMargins(marginL, marginT, marginR, marginB);
        // In portrait mode the button block is centered; otherwise it is pinned to the bottom-right
        // corner, with the margins measured from those edges.
        if (isPortraitMode) { 
            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        container.setLayoutParams(containerParams);
        // Asks for a new layout pass so the new sizes and rules take effect.
        requestLayout();
    }


    /**
     * When the container is already hidden, this only stops a running animation; otherwise it
     * hides the container, with a 250 ms fade when animate is true.
     */
    public void hide(boolean animate) {
        if (container.getVisibility() != View.VISIBLE) {                                    // 버튼들이 이미 감춰졌으면
            container.clearAnimation();                                                     // 애니메이션을 멈춘다.
            return;
        }

        if (animate) {                                                                      // 이전에 감춰지지 않은 버튼들이면서 특정애니메이션효과가 주어진 경우
            // Fades from fully opaque to fully transparent, the reverse of show.
            AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
            alpha.setDuration(250);
            alpha.setAnimationListener(new Animation.AnimationListener() {                  // 애니메이션상태가 리셑되게 설정한다.
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            container.startAnimation(alpha);
        } else {
            container.clearAnimation();                                                     // 애니메이션효과가 없는 경우에는 애니메이션을 정지시킨다.
        }
        // The container becomes INVISIBLE at once. The fade-out still plays because a parent keeps
        // drawing a child that has an animation attached, and the end listener then clears it.
        container.setVisibility(View.INVISIBLE);                                            // 버튼들을 포함한 대상을 보이지 않게 한다.
    }

    /**
     * The same listener is set on this view and on each button. When it is called, the view passed
     * in is the button that was clicked, and its id and getPtzCommand tell which direction it is.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {                                     // 자식뷰들에 마당주기OnClickListener를 설정한다.
        super.setOnClickListener(l);
        upButton.setOnClickListener(l);
        upRightButton.setOnClickListener(l);
        rightButton.setOnClickListener(l);
        downRightButton.setOnClickListener(l);
        downButton.setOnClickListener(l);
        downLeftButton.setOnClickListener(l);
        leftButton.setOnClickListener(l);
        upLeftButton.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {                             // 자식뷰들에 마당주기OnLongClickListener를 설정한다.
        // As with clicks, one long-click listener covers this view and every button.
        super.setOnLongClickListener(l);
        upButton.setOnLongClickListener(l);
        upRightButton.setOnLongClickListener(l);
        rightButton.setOnLongClickListener(l);
        downRightButton.setOnLongClickListener(l);
        downButton.setOnLongClickListener(l);
        downLeftButton.setOnLongClickListener(l);
        leftButton.setOnLongClickListener(l);
        upLeftButton.setOnLongClickListener(l);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The touch listener also goes on the container (set last), so touches on the empty middle
        // of the ring reach it as well as touches on the buttons.
        super.setOnTouchListener(l);

        // 자식뷰들에 마당주기OnTouchListener를 설정한다.
        upButton.setOnTouchListener(l);
        upRightButton.setOnTouchListener(l);
        rightButton.setOnTouchListener(l);
        downRightButton.setOnTouchListener(l);
        downButton.setOnTouchListener(l);
        downLeftButton.setOnTouchListener(l);
        leftButton.setOnTouchListener(l);
        upLeftButton.setOnTouchListener(l);

        // 버튼용기뷰에 마당주기OnTouchListener를 설정한다.
        container.setOnTouchListener(l);
    }
}
