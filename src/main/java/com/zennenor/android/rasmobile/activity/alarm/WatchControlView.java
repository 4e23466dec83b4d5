/*
 * Builds the overlay of camera-view controls: a bottom main toolbar, a top layout menu and a PTZ
 * side toolbar inside this layout, plus a center icon, a touch PTZ control and a floating toggle
 * that are added to the caller's container instead. Toolbar clicks arrive through onSelected and
 * onDeselected, which show or hide the menus and forward ids to onResult. onResult draws feedback
 * icons and then passes every id on to the external listener. In portrait the toolbars in this
 * view are shown and the floating toggle is hidden. In landscape this view is GONE and the toggle
 * stands in, with its listener mapping each PtzControl back onto a side or main toolbar button.
 * ptzOpen, the locked flag and holdState are kept across calls and together decide what
 * updateSelection replays through handleAction.
 */
package com.zennenor.android.rasmobile.activity.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.command.MotionHandler;
import com.zennenor.android.rasmobile.activity.command.ResultCallback;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;
import com.zennenor.android.rasmobile.activity.widget.ViewAnimations;
import com.zennenor.android.rasmobile.activity.ptz.PtzControlView;
import com.zennenor.android.rasmobile.activity.ptz.PtzControlView2;
import com.zennenor.android.rasmobile.activity.ptz.PtzControlView2.PtzControl;
import com.zennenor.android.rasmobile.activity.ptz.PtzController;
import com.zennenor.android.rasmobile.activity.ptz.PtzIconView;
import com.zennenor.android.rasmobile.activity.ptz.PtzScrollView;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

// Button ids: 112131xx main toolbar, 112132xx top menu, 112133xx PTZ toolbar.
@SuppressLint("ViewConstructor")
public class WatchControlView extends RelativeLayout implements ResultCallback, ToolbarLayout.ToolbarSelectionListener {
    /**
     * Two flags whose OR is the hold state, with every access locked on the instance so they can
     * be set and read from different threads. Nothing in this class sets them; callers reach them
     * through getHoldState, and the result feeds updateSelection, isShowing and isHolding.
     */
    public static class ToggleState {
        private boolean active = false, latched = false;

        public void reset() {
            synchronized (this) {
                active = false;
                latched = false;
            }
        }

        public void setActive(boolean state) {
            synchronized (this) {
                active = state;
            }
        }

        public void setLatched(boolean state) {
            synchronized (this) {
                latched = state;
            }
        }

        public boolean isHeld() {
            synchronized (this) {
                return latched || active;
            }
        }
    }

    private static final String TAG = "b";

    /**
     * The only way to build the view, because the constructor is private; it always passes hidden
     * as false, so alwaysHidden is false for every instance made here.
     */
    public static final WatchControlView create(Context context, ResultCallback listener,
                                                RelativeLayout container, MotionHandler handler) {
        return new WatchControlView(context, listener, container, handler, false);
    }

    /**
     * Set by lockControls and never cleared in this class; while it is true, setControlsEnabled
     * does nothing.
     */
    private boolean locked = false;
    private LiveToolbar mainToolbar = null;
    private PtzController controller = null;
    private PtzScrollView sideToolbar = null;
    private LayoutMenu topToolbar = null;
    private PtzControlView2 toggleButton = null;

    private ToggleState holdState = new ToggleState();

    /**
     * True between selecting and deselecting the PTZ button 11213113; read by isPtzClosed,
     * isShowing and updateSelection.
     */
    private boolean ptzOpen = false;
    private final boolean alwaysHidden;
    /**
     * May be null; onResult checks it before forwarding.
     */
    private ResultCallback listener = null;

    /**
     * Lives in the caller's container, not in this view, so its icons stay on screen when this
     * view is GONE in landscape.
     */
    private PtzIconView centerView = null;

    private WatchControlView(Context context, ResultCallback callback,
                             RelativeLayout container, MotionHandler handler, boolean hidden) {
        super(context);

        this.alwaysHidden = hidden;
        this.listener = callback;

        setBackgroundColor(Color.TRANSPARENT);

        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Both the top and side toolbars anchor above the main toolbar's id 11213100.
        // RelativeLayout resolves that rule when it lays out its children, so adding them before
        // the main toolbar takes that id still works.
        params.addRule(ABOVE, 11213100);
        topToolbar = new LayoutMenu(context);
        topToolbar.setId(11213200);
        topToolbar.setOnToolbarSelectedListener(this);
        // Starts INVISIBLE rather than GONE, so it keeps its layout space; onSelected with
        // 11213110 reveals it.
        topToolbar.setVisibility(View.INVISIBLE);
        addView(topToolbar, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ABOVE, 11213100);
        sideToolbar = new PtzScrollView(context);
        sideToolbar.setOnToolbarSelectedListener(this);
        sideToolbar.setId(11213300);
        sideToolbar.setVisibility(View.INVISIBLE);
        addView(sideToolbar, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom; the top and side toolbars stack above it.
        params.addRule(ALIGN_PARENT_BOTTOM);
        mainToolbar = new LiveToolbar(context);
        mainToolbar.setId(11213100);
        mainToolbar.setOnToolbarSelectedListener(this);
        mainToolbar.getId();
        addView(mainToolbar, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        centerView = new PtzIconView(context);
        // Takes no touches or focus, so it only shows icons over the video.
        centerView.setClickable(false);
        centerView.setFocusable(false);
        centerView.setFocusableInTouchMode(false);
        container.addView(centerView, params);

        // The PTZ control is as tall as the screen's smaller side, for example 1080 on a 1080x1920
        // screen.
        int height = getScreenHeight();
        params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(CENTER_IN_PARENT);
        controller = new PtzController(context, this, handler);
        // Stays disabled until setControllerState enables preset or zoom.
        controller.setEnabled(false);
        container.addView(controller.getButton(), params);
        // Floating toggle used in landscape. Each callback maps a PtzControl to the side toolbar
        // button of the same role, or to the main toolbar's PTZ button, and acts on that button,
        // so both paths share one set of handlers and states.
        toggleButton = new PtzControlView2(context, new PtzControlView2.PtzControlListener() {
            @Override
            public void toggle(PtzControl control) {
                ToolbarButton button = null;
                switch (control) {
                    case Arrow:
                        button = sideToolbar.getDirectionButton();
                        break;
                    case Preset:
                        button = sideToolbar.getPresetButton();
                        break;
                    case ZoomIn:
                        button = sideToolbar.getZoomInButton();
                        break;
                    case ZoomOut:
                        button = sideToolbar.getZoomOutButton();
                        break;
                    case FocusNear:
                        button = sideToolbar.getFocusInButton();
                        break;
                    case FocusFar:
                        button = sideToolbar.getFocusOutButton();
                        break;
                    case AutoFocus:
                        button = sideToolbar.getAutoFocusButton();
                        break;
                    case IrisOpen:
                        button = sideToolbar.getIrisOpenButton();
                        break;
                    case IrisClose:
                        button = sideToolbar.getIrisCloseButton();
                        break;
                    case PtzToolbar:
                        button = mainToolbar.getPtzButton();
                        break;
                }

                // A control outside the switch, or a getter that returns null, makes the toggle a
                // no-op.
                if (button == null)
                    return;

                // performClick invokes the button's click listener, which is the same path a tap
                // takes.
                button.performClick();
            }

            @Override
            public void setState(PtzControl control, boolean state) {
                ToolbarButton button = null;
                switch (control) {
                    case Arrow:
                        button = sideToolbar.getDirectionButton();
                        break;
                    case Preset:
                        button = sideToolbar.getPresetButton();
                        break;
                    case ZoomIn:
                        button = sideToolbar.getZoomInButton();
                        break;
                    case ZoomOut:
                        button = sideToolbar.getZoomOutButton();
                        break;
                    case FocusNear:
                        button = sideToolbar.getFocusInButton();
                        break;
                    case FocusFar:
                        button = sideToolbar.getFocusOutButton();
                        break;
                    case AutoFocus:
                        button = sideToolbar.getAutoFocusButton();
                        break;
                    case IrisOpen:
                        button = sideToolbar.getIrisOpenButton();
                        break;
                    case IrisClose:
                        button = sideToolbar.getIrisCloseButton();
                        break;
                    case PtzToolbar:
                        button = mainToolbar.getPtzButton();
                        break;
                }

                if (button == null)
                    return;

                // Only mirrors the selected look; unlike toggle, no click handler runs.
                button.setSelected(state);
            }

            @Override
            public boolean isMoving() {
                return controller.isPresetEnabled();
            }

            @Override
            public boolean isShown(PtzControl control) {
                ToolbarButton button = null;
                switch (control) {
                    case Arrow:
                        button = sideToolbar.getDirectionButton();
                        break;
                    case Preset:
                        button = sideToolbar.getPresetButton();
                        break;
                    case ZoomIn:
                        button = sideToolbar.getZoomInButton();
                        break;
                    case ZoomOut:
                        button = sideToolbar.getZoomOutButton();
                        break;
                    case FocusNear:
                        button = sideToolbar.getFocusInButton();
                        break;
                    case FocusFar:
                        button = sideToolbar.getFocusOutButton();
                        break;
                    case AutoFocus:
                        button = sideToolbar.getAutoFocusButton();
                        break;
                    case IrisOpen:
                        button = sideToolbar.getIrisOpenButton();
                        break;
                    case IrisClose:
                        button = sideToolbar.getIrisCloseButton();
                        break;
                    case PtzToolbar:
                        button = mainToolbar.getPtzButton();
                        break;
                }

                if (button == null)
                    return false;

                // Reports whether the button is enabled, not whether it is visible; a missing
                // button counts as not shown.
                return button.isEnabled();
            }

            @Override
            public boolean isSelected(PtzControl id) {
                ToolbarButton button = null;
                switch (id) {
                    case Arrow:
                        button = sideToolbar.getDirectionButton();
                        break;
                    case Preset:
                        button = sideToolbar.getPresetButton();
                        break;
                    case ZoomIn:
                        button = sideToolbar.getZoomInButton();
                        break;
                    case ZoomOut:
                        button = sideToolbar.getZoomOutButton();
                        break;
                    case FocusNear:
                        button = sideToolbar.getFocusInButton();
                        break;
                    case FocusFar:
                        button = sideToolbar.getFocusOutButton();
                        break;
                    case AutoFocus:
                        button = sideToolbar.getAutoFocusButton();
                        break;
                    case IrisOpen:
                        button = sideToolbar.getIrisOpenButton();
                        break;
                    case IrisClose:
                        button = sideToolbar.getIrisCloseButton();
                        break;
                    case PtzToolbar:
                        button = mainToolbar.getPtzButton();
                        break;
                }

                if (button == null)
                    return false;

                return button.isSelected();
            }
        });

        // Stays hidden until refresh or setToggleVisible shows it in landscape.
        toggleButton.setVisibility(GONE);
        container.addView(toggleButton);

        // Starts with every toolbar section disabled. setControlsEnabled(false) still takes effect
        // here because locked is false.
        setMainToolbarEnabled(false);
        setControlsEnabled(false);
        setPageButtonEnabled(false);
        setMainToolbarActive(false);
        setToggleVisible(false, false);
        setMainToolbarVisible(false);

        // In portrait this calls updateVisibility, which shows the toolbars, and in landscape it
        // calls refresh, which hides them, as applyLayoutMode does.
        if (ScreenUtils.isPortrait())
            updateVisibility();
        else
            refresh();
    }

    public static int getFixedHeight() {
        return 52;
    }

    /**
     * Returns the smaller screen side: width when width is at most height, otherwise height. For
     * 1080x1920 fixWidth is true and the result is 1080; for 1920x1080 the result is 1080 as well.
     */
    private static int getScreenHeight() {
        int sWidth = ScreenUtils.getScreenWidth();
        int sHeight = ScreenUtils.getScreenHeight();

        boolean fixWidth = (4 * sWidth <= 4 * sHeight);
        int height = fixWidth ? sWidth : sHeight;
        return fixWidth ? ((sWidth * 4) / 4) : height;
    }

    public ToggleState getHoldState() {
        return this.holdState;
    }

    /**
     * layoutMode is compared against the Configuration orientation constants, and any other value
     * changes nothing. Both branches first set visibility and then resize the PTZ control, using
     * dp sizes scaled by display density.
     */
    public void applyLayoutMode(int layoutMode) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        switch (layoutMode) {
            case Configuration.ORIENTATION_PORTRAIT: {
                updateVisibility();

                // 272x184 dp, which is 544x368 pixels at density 2.0; the control's height is the
                // screen's smaller side.
                int width = (int) (272 * metrics.density);
                int height = (int) (184 * metrics.density);
                ((PtzControlView) controller.getButton()).setSize(true, LayoutParams.MATCH_PARENT,
                        getScreenHeight(), width, height);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                refresh();

                // Init OEMs, and OEMs that are neither standard nor hdpro, get a square 210 dp
                // control (420x420 px at density 2.0) with the first setSize flag false. All other
                // OEMs keep the 272x184 portrait size.
                if (OemChecks.isInitOem()
                        || (!OemFamilyChecks.isStandardOem()
                            && !OemFamilyChecks.isHdproOem())) {
                    int width = (int) (210 * metrics.density);
                    int height = (int) (210 * metrics.density);
                    ((PtzControlView) controller.getButton())
                            .setSize(false, LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT, width, height);
                } else {
                    int width = (int) (272 * metrics.density);
                    int height = (int) (184 * metrics.density);
                    ((PtzControlView) controller.getButton())
                            .setSize(true, LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT, width, height);
                }
                break;
            }
        }
    }

    /**
     * With state true the view fades in from alpha 0 to 1 while sliding up from one height below;
     * with false it fades out from 1 to 0 while sliding down. For standard or hdpro OEMs that are
     * not the initial OEM, it fades without sliding.
     */
    public void animateView(View target, boolean state) {
        float targetAlpha = state ? 0 : 1;
        float sourceAlpha = state ? 0 : 1;
        float targetScale = state ? 1 : 0;
        float sourceScale = state ? 1 : 0;

        if (!OemChecks.isInitOem()
                && (OemFamilyChecks.isStandardOem()
                || OemFamilyChecks.isHdproOem()))
            targetAlpha = targetScale = 0;

        ViewAnimations.fadeTranslate(target, sourceAlpha, sourceScale,
                0, 0, targetScale, targetAlpha);
    }

    public void setMainToolbarEnabled(boolean enable) {
        mainToolbar.setEnabled(enable);
    }

    /**
     * The PTZ button's enabled state follows enable alone. The toggle appears only when enable and
     * visible are both true and the screen is landscape; in portrait it is GONE whatever the
     * flags.
     */
    public void setToggleVisible(boolean enable, boolean visible) {
        mainToolbar.setPtzEnabled(enable);
        toggleButton.setVisibility(enable && visible
                && !ScreenUtils.isPortrait() ? VISIBLE : GONE);
    }

    public void setControllerState(boolean preset, boolean zoom, boolean focus) {
        controller.setPresetEnabled(preset);
        controller.setZoomEnabled(zoom);
        controller.setFocusEnabled(focus);
        // Focus alone does not enable the controller; it needs preset or zoom.
        controller.setEnabled(preset || zoom);

        // For standard OEMs, focus switches both the toolbar PTZ button and the toggle to the ePTZ
        // icon and label, keeping the two in step.
        if (OemFamilyChecks.isStandardOem()) {
            mainToolbar.getPtzButton()
                    .setButtonImageResource(focus ? R.drawable.mint_p_menu_eptz
                            : R.drawable.mint_p_menu_ptz);
            mainToolbar.getPtzButton().setButtonText(focus ? "ePTZ" : "PTZ");
            toggleButton.setImageResource(focus ? R.drawable.mint_l_menu_eptz
                    : R.drawable.mint_l_menu_ptz);
        }
    }

    /**
     * After this call, setControlsEnabled calls are ignored, so the unchecked layout button and
     * the disabled top menu stay that way.
     */
    public void lockControls() {
        locked = true;
        mainToolbar.setLayoutChecked(false);
        topToolbar.applyEnabled(false);
    }

    @Override
    public void onSelected(int id) {
        // Any exception from a handler is logged and swallowed, so a case can stop partway with
        // some state already changed.
        try {
            switch (id) {
                // Layout menu button: the top menu is made visible before the animation starts, so
                // the slide is seen.
                case 11213110:
                    topToolbar.setVisibility(View.VISIBLE);
                    animateView(topToolbar, true);
                    break;

                // These buttons have no local effect and go straight to onResult and the listener.
                case 11213111:
                case 11213112:
                case 11213114:
                    onResult(id, null);
                    break;

                case 11213113:
                    // ptzOpen must be set before setControlsEnabled(isPtzClosed()), which then
                    // receives false and disables the layout menu while PTZ is open. onDeselected
                    // reverses this in the same order.
                    ptzOpen = true;
                    setControlsEnabled(isPtzClosed());
                    sideToolbar.setVisibility(View.VISIBLE);
                    animateView(sideToolbar, true);
                    controller.setButtonVisibility(View.VISIBLE);
                    onResult(id, null);
                    break;

                // Layout choices are forwarded first, and then the menu is closed if it is open.
                // Otherwise any animation still running on it is cleared.
                case 11213210:
                case 11213211:
                case 11213212:
                case 11213213:
                    onResult(id, null);
                    if (topToolbar.getVisibility() == View.VISIBLE) {
                        topToolbar.setVisibility(View.INVISIBLE);
                        animateView(topToolbar, false);
                    } else {
                        topToolbar.clearAnimation();
                    }
                    break;

                // The direction button on the side toolbar switches the controller into touch
                // control.
                case 11213310:
                    controller.activateTouchControl(true);
                    break;

                // Side toolbar ids 11213330 to 11213337 are only forwarded. onResult draws icons
                // for 11213331 to 11213338, so 11213330 reaches the listener with no icon.
                case 11213330:
                case 11213331:
                case 11213332:
                case 11213333:
                case 11213334:
                case 11213335:
                case 11213336:
                case 11213337:
                    onResult(id, null);
                    break;
            }
        } catch (Exception ex) {
            Log.v("Exception selected", ex.toString() + " : " + id);
        }
    }

    public void setControlsEnabled(boolean enabled) {
        if (!locked) {
            mainToolbar.setLayoutChecked(enabled);

            // When disabling, an open top menu is removed with GONE at once, without the fade used
            // elsewhere.
            if (!enabled && topToolbar.getVisibility() == View.VISIBLE) {
                topToolbar.setVisibility(View.GONE);
                topToolbar.clearAnimation();
            }

            topToolbar.applyEnabled(enabled);
        }
    }

    /**
     * Portrait-style show: this view becomes visible and the portrait toggle is hidden.
     * Animations are cleared first so stale fades do not override the new visibility.
     */
    public void updateVisibility() {
        // alwaysHidden keeps the view GONE in every layout mode; refresh has the same branch.
        if (alwaysHidden) {
            this.setVisibility(View.GONE);
            Log.i(TAG, "WatchControlView is always hidden!");
        } else {
            topToolbar.clearAnimation();
            sideToolbar.clearAnimation();
            this.setVisibility(View.VISIBLE);
            // In portrait the toolbars in this view replace the floating toggle.
            toggleButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeselected(int id) {
        try {
            switch (id) {
                case 11213110:
                    topToolbar.setVisibility(View.INVISIBLE);
                    animateView(topToolbar, false);
                    break;

                case 11213112:
                    onResult(id, null);
                    break;

                // Mirrors the PTZ open case: it hides the touch button, ends touch control and
                // slides the side toolbar out. It then clears ptzOpen before re-enabling controls
                // through setControlsEnabled(true).
                case 11213113:
                    controller.setButtonVisibility(View.GONE);
                    controller.deactivateTouchControl(false);
                    sideToolbar.setVisibility(View.INVISIBLE);
                    animateView(sideToolbar, false);
                    this.ptzOpen = false;
                    setControlsEnabled(isPtzClosed());
                    onResult(id, null);
                    break;

                case 11213310:
                    controller.deactivateTouchControl(true);
                    break;
            }
        } catch (Exception ex) {
            Log.v("Exception deselected", ex.toString() + " : " + id);
        }
    }

    @Override
    public void onResult(int id, Bundle result) {
        // Draws feedback on centerView, then always forwards the id and result to the listener,
        // including ids that no case matches.
        switch (id) {
            case 11213311:
            case 11213312:
            case 11213313:
            case 11213314:
            case 11213315:
            case 11213316:
            case 11213317:
            case 11213318:
            case 11213319:
                // PTZ ids 11213311 to 11213319 show icons only when the controller is not in focus
                // mode.
                if (!controller.isFocusEnabled()) {
                    // A REPEAT key switches to repeat handling: true calls showIcon with false as
                    // its second argument, and false fades the icon out. The break skips the
                    // default showIcon(id, true) but still reaches the listener. For example, id
                    // 11213315 with REPEAT false calls fadeOut and then listener.onResult.
                    if (result != null && result.containsKey("REPEAT")) {
                        if (result.getBoolean("REPEAT"))
                            centerView.showIcon(id, false);
                        else
                            centerView.fadeOut();
                        break;
                    }

                    centerView.showIcon(id, true);
                }
                break;

            // Ids 11213331 to 11213338 follow the same REPEAT rules, with no focus check.
            case 11213331:
            case 11213332:
            case 11213333:
            case 11213334:
            case 11213335:
            case 11213336:
            case 11213337:
            case 11213338:
                if (result != null && result.containsKey("REPEAT")) {
                    if (result.getBoolean("REPEAT"))
                        centerView.showIcon(id, false);
                    else
                        centerView.fadeOut();
                    break;
                }

                centerView.showIcon(id, true);
                break;
        }

        if (listener != null)
            listener.onResult(id, result);
    }

    public void setPageButtonEnabled(boolean enable) {
        this.mainToolbar.setCameraEnabled(enable);
    }

    /**
     * Landscape-style hide: this view becomes GONE, and the toggle takes over, shown only if the
     * PTZ button is enabled.
     */
    public void refresh() {
        if (alwaysHidden) {
            this.setVisibility(View.GONE);
            Log.i(TAG, "WatchControlView is always hidden!");
        } else {
            topToolbar.clearAnimation();
            sideToolbar.clearAnimation();
            this.setVisibility(View.GONE);
            // The toggle follows the PTZ button's enabled state, which setToggleVisible sets.
            toggleButton
                    .setVisibility(mainToolbar.getPtzButton().isEnabled() ? VISIBLE : GONE);
        }
    }

    public void setMainToolbarActive(boolean show) {
        this.mainToolbar.setAudioEnabled(show);
    }

    /**
     * Replays a click by id on the toolbar that owns the button; unknown ids do nothing.
     */
    public void handleAction(int id) {
        switch (id) {
            case 11213110:
            case 11213112:
                this.mainToolbar.clickButton(id);
                break;

            case 11213113:
                // In landscape this view is GONE, so PTZ and direction clicks go through the
                // floating toggle instead.
                if (ScreenUtils.isPortrait())
                    this.mainToolbar.clickButton(id);
                else
                    toggleButton.clickMenu();
                break;

            case 11213210:
            case 11213211:
            case 11213212:
            case 11213213:
                this.topToolbar.clickButton(id);
                break;

            case 11213310:
                if (ScreenUtils.isPortrait())
                    this.sideToolbar.clickButton(id);
                else
                    toggleButton.clickArrow();
                break;
        }
    }

    /**
     * Picks one control to click again, by priority. With PTZ open it takes the direction button
     * 11213310 when the controller is inactive, otherwise the PTZ button 11213113. With PTZ closed
     * it takes 11213112 when held, then the layout menu 11213110 if the top menu is visible. For
     * example, PTZ closed, not held and top menu visible gives 11213110, which clicks the layout
     * button again.
     */
    public void updateSelection() {
        int id = -1;

        if (ptzOpen)
            id = controller.isInactive() ? 11213310 : 11213113;
        else
            id = holdState.isHeld() ? 11213112 :
                    (topToolbar.getVisibility() == View.VISIBLE ? 11213110 : -1);

        if (id == -1) {
            return;
        }

        handleAction(id);
    }

    public void setMainToolbarVisible(boolean show) {
        mainToolbar.setAlarmEnabled(show);
    }

    public void setTopToolbarAction(int id) {
        topToolbar.setSelectedLayout(id);
    }

    /**
     * True if any of the three UI states is active: top menu visible, PTZ open, or hold.
     */
    public boolean isShowing() {
        return this.topToolbar.getVisibility() == View.VISIBLE || ptzOpen || holdState.isHeld();
    }

    /**
     * This and each later setSideToolbar method pass their flag to a single sideToolbar method,
     * keeping no state here.
     */
    public void setSideToolbarEnabled(boolean enable) {
        sideToolbar.setPtzActive(enable);
    }

    public void setSideToolbarSelectable(boolean visibility) {
        sideToolbar.setToolbarVisible(visibility);
    }

    /**
     * The result is whatever mainToolbar.onLayoutChanged returns.
     */
    public boolean isMainToolbarEnabled() {
        return mainToolbar.onLayoutChanged();
    }

    public boolean[] getEnabledLayout() {
        return this.topToolbar.getEnabledLayout();
    }

    public void setSideToolbarChecked(boolean checked) {
        this.sideToolbar.setArrowVisible(checked);
    }

    /**
     * The same hold check that isShowing uses.
     */
    public boolean isHolding() {
        return holdState.isHeld();
    }

    public void setSideToolbarFocus(boolean checked) {
        this.sideToolbar.setPresetVisible(checked);
    }

    /**
     * Feeds setControlsEnabled in onSelected and onDeselected, so those PTZ transitions enable the
     * layout menu only when PTZ is closed.
     */
    public boolean isPtzClosed() {
        return !ptzOpen;
    }

    public void setSideToolbarPressed(boolean pressed) {
        this.sideToolbar.setZoomVisible(pressed);
    }

    public void setSideToolbarLocked(boolean state) {
        this.sideToolbar.setFocusVisible(state);
    }
}
