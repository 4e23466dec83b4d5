/*
 * Builds a RelativeLayout that holds the bottom live toolbar, with the playback toolbar and a
 * layout menu stacked above it. It also adds a PTZ icon, the PTZ touch controller's button and a
 * PtzControlView2 to the caller's container rather than to itself. Toolbar taps arrive through
 * onSelected and onDeselected, which open or close panels, switch PTZ touch control on or off, and
 * pass most actions to onResult. onResult shows or fades the PTZ icon for movement actions and
 * forwards every action it receives to the callback given at construction. The PtzControlView2
 * listener reads and clicks the toolbar buttons, so that view always mirrors the toolbars. The
 * expanded flag and the layout menu's visibility are shared state: triggerCurrentAction and
 * isPanelShown read them, and updateSearchState changes them, gated by the locked flag.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.command.MotionHandler;
import com.zennenor.android.rasmobile.activity.command.ResultCallback;
import com.zennenor.android.rasmobile.activity.alarm.LayoutMenu;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;
import com.zennenor.android.rasmobile.activity.widget.ViewAnimations;
import com.zennenor.android.rasmobile.activity.ptz.PtzControlView;
import com.zennenor.android.rasmobile.activity.ptz.PtzControlView2;
import com.zennenor.android.rasmobile.activity.ptz.PtzController;
import com.zennenor.android.rasmobile.activity.ptz.PtzIconView;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressLint("ViewConstructor")
public class CameraControlLayout extends RelativeLayout implements ResultCallback, ToolbarLayout.ToolbarSelectionListener
{
    private static final String TAG = "g";

    /**
     * Receives every action that reaches onResult, after any local icon handling. It may be null,
     * in which case the action is dropped after that handling.
     */
    private ResultCallback callback = null;

    private LiveToolbar liveToolbar = null;
    private PlaybackToolbar playbackToolbar = null;

    private LayoutMenu layoutMenu = null;
    private PtzController ptzController = null;
    private PtzIconView ptzIcon = null;

    /**
     * While true, updateSearchState changes nothing.
     */
    private boolean locked = false;
    /**
     * Set to true when action 11213515 is selected and back to false when it is deselected.
     * triggerCurrentAction and isPanelShown read it.
     */
    private boolean expanded = false;

    /**
     * Built in the constructor with a listener that maps each PtzControl to a toolbar button. It
     * stays hidden until setPtzButtonVisible or setOrientation shows it.
     */
    private PtzControlView2 ptzControlView = null;

    public CameraControlLayout(Context context, final ResultCallback callback, RelativeLayout container, MotionHandler motionHandler)
    {
        super(context);
        this.callback = callback;

        setId(11213400);

        // playback toolbar
        LayoutParams lpr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 11213500 is the ID given to liveToolbar further down. RelativeLayout resolves the rule
        // at layout time, so the toolbar may be added later, but the two IDs must stay equal.
        lpr.addRule(RelativeLayout.ABOVE, 11213500);
        playbackToolbar = new PlaybackToolbar(context);
        playbackToolbar.setId(11213600);
        // Registers this layout so taps on the playback toolbar reach onSelected and onDeselected.
        playbackToolbar.setOnToolbarSelectedListener(this);
        addView(playbackToolbar, lpr);

        // layout control panel
        lpr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpr.addRule(RelativeLayout.ABOVE, 11213500);
        layoutMenu = new LayoutMenu(context);
        layoutMenu.setId(11213200);
        layoutMenu.setOnToolbarSelectedListener(this);
        // Starts hidden. Selecting action 11213511 shows it.
        layoutMenu.setVisibility(View.GONE);
        addView(layoutMenu, lpr);

        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ABOVE, 11213500);

        lpr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The live toolbar is pinned to the bottom, and the playback toolbar and layout menu sit
        // directly above it.
        lpr.addRule(ALIGN_PARENT_BOTTOM);
        liveToolbar = new LiveToolbar(context);
        liveToolbar.setId(11213500);
        liveToolbar.setOnToolbarSelectedListener(this);
        addView(liveToolbar, lpr);

        // ptz icon
        lpr = new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        lpr.addRule(CENTER_IN_PARENT);
        // Added to the container, centred over it. Because it is neither clickable nor focusable,
        // its onTouchEvent returns false and touches reach the views beneath.
        ptzIcon = new PtzIconView(context);
        ptzIcon.setClickable(false);
        ptzIcon.setFocusable(false);
        ptzIcon.setFocusableInTouchMode(false);
        container.addView(ptzIcon, lpr);

        // ptz control
        lpr = new LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeight());
        lpr.addRule(CENTER_IN_PARENT);
        // This layout is passed as the controller's ResultCallback, so the controller's actions
        // come back through onResult.
        ptzController = new PtzController(context, this, motionHandler);
        ptzController.setFocusEnabled(false);
        container.addView(ptzController.getButton(), lpr);


        // All four listener methods resolve a PtzControl to the same button: the matching
        // ToolbarPtz button of the playback toolbar, or the live toolbar's PTZ button for
        // PtzToolbar.
        ptzControlView = new PtzControlView2(context, new PtzControlView2.PtzControlListener()
        {
            @Override
            public boolean isShown(PtzControlView2.PtzControl type)
            {
                // is the button shown?
                ToolbarButton button = null;
                switch(type)
                {
                    case Arrow:     button = playbackToolbar.getToolbarPtz().getDirectionButton();  break;
                    case Preset:    button = playbackToolbar.getToolbarPtz().getPresetButton();     break;
                    case IrisOpen:  button = playbackToolbar.getToolbarPtz().getIrisOpenButton();   break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton();  break;
                    case ZoomOut:   button = playbackToolbar.getToolbarPtz().getZoomOutButton();    break;
                    case ZoomIn:    button = playbackToolbar.getToolbarPtz().getZoomInButton();     break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton();    break;
                    case FocusFar:  button = playbackToolbar.getToolbarPtz().getFocusOutButton();   break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton();  break;
                    case PtzToolbar:
                        button = liveToolbar.getPtzButton();
                        break;
                }

                // A type with no case, or a null button, is reported as not shown.
                if (null == button)
                {
                    return false;
                }
                else
                {
                    // return the state of the ptz button.
                    return button.isEnabled();
                }
            }

            @Override
            public boolean isMoving()
            {
                // Reports the controller's preset-enabled flag.
                return ptzController.isPresetEnabled();
            }

            @Override
            public boolean isSelected(PtzControlView2.PtzControl type)
            {
                ToolbarButton button = null;
                switch(type)
                {
                    case Arrow:     button = playbackToolbar.getToolbarPtz().getDirectionButton();  break;
                    case Preset:    button = playbackToolbar.getToolbarPtz().getPresetButton();     break;
                    case IrisOpen:  button = playbackToolbar.getToolbarPtz().getIrisOpenButton();   break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton();  break;
                    case ZoomOut:   button = playbackToolbar.getToolbarPtz().getZoomOutButton();    break;
                    case ZoomIn:    button = playbackToolbar.getToolbarPtz().getZoomInButton();     break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton();    break;
                    case FocusFar:  button = playbackToolbar.getToolbarPtz().getFocusOutButton();   break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton();  break;
                    case PtzToolbar:
                        button = liveToolbar.getPtzButton();
                        break;
                }

                // A type with no case, or a null button, is reported as not selected.
                if (null == button)
                {
                    return false;
                }
                else
                {
                    // return the state of the ptz button.
                    return button.isSelected();
                }
            }

            @Override
            public void setState(PtzControlView2.PtzControl type, boolean selected)
            {
                ToolbarButton button = null;
                switch(type)
                {
                    case Arrow:     button = playbackToolbar.getToolbarPtz().getDirectionButton();  break;
                    case Preset:    button = playbackToolbar.getToolbarPtz().getPresetButton();     break;
                    case IrisOpen:  button = playbackToolbar.getToolbarPtz().getIrisOpenButton();   break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton();  break;
                    case ZoomOut:   button = playbackToolbar.getToolbarPtz().getZoomOutButton();    break;
                    case ZoomIn:    button = playbackToolbar.getToolbarPtz().getZoomInButton();     break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton();    break;
                    case FocusFar:  button = playbackToolbar.getToolbarPtz().getFocusOutButton();   break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton();  break;
                    case PtzToolbar:
                        button = liveToolbar.getPtzButton();
                }

                if (null == button)
                {
                    return;
                }
                else
                {
                    button.setSelected(selected);
                }
            }

            @Override
            public void toggle(PtzControlView2.PtzControl type)
            {
                ToolbarButton button = null;
                switch(type)
                {
                    case Arrow:     button = playbackToolbar.getToolbarPtz().getDirectionButton();  break;
                    case Preset:    button = playbackToolbar.getToolbarPtz().getPresetButton();     break;
                    case IrisOpen:  button = playbackToolbar.getToolbarPtz().getIrisOpenButton();   break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton();  break;
                    case ZoomOut:   button = playbackToolbar.getToolbarPtz().getZoomOutButton();    break;
                    case ZoomIn:    button = playbackToolbar.getToolbarPtz().getZoomInButton();     break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton();    break;
                    case FocusFar:  button = playbackToolbar.getToolbarPtz().getFocusOutButton();   break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton();  break;
                    case PtzToolbar:
                        button = liveToolbar.getPtzButton();
                        break;
                }

                // Toggling clicks the real button, so that button's own click handling runs and
                // the toolbar state stays consistent.
                if (null == button)
                {
                    return;
                }
                else
                {
                    // toggle!
                    button.performClick();
                }
            }
        });
        ptzControlView.setVisibility(View.GONE);
        container.addView(ptzControlView);

        // lastly, set all buttons to off and visibility
        // to the ideal state of the application
        setAllToolbars(false);
        // This hides ptzControlView whatever the orientation, and disables the live toolbar's PTZ
        // button.
        setPtzButtonVisible(false);
        setSearchEnabled(false);
        setCameraToolbarEnabled(false);
        setRecordEnabled(false);
        setPresetEnabled(false);
        setZoomEnabled(false);

        // set the correct camera control layout
        if (ScreenUtils.isPortrait())
        {
            // The live toolbar is shown only in portrait.
            liveToolbar.setVisibility(View.VISIBLE);
        }
        else
        {
            liveToolbar.setVisibility(View.GONE);
        }
    }

    public static int getFixedHeight()
    {
        return (int) 124;
    }

    /**
     * Returns the smaller screen side. The comparison is the same as width <= height, and
     * screenWidth * 4/4 is just screenWidth. Example: 1080x1920 gives 1080; 1920x1080 also gives
     * 1080.
     */
    private static int getScreenHeight()
    {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        boolean isWidthMatched = screenWidth * 4 <= screenHeight * 4;
        int height = isWidthMatched ? screenWidth * 4/4 : screenHeight;

        return height;
    }

    public void resetPlayControls()
    {
        playbackToolbar.resetPlayControls();
    }

    /**
     * Only modes 1 and 2 are handled; any other value changes nothing. Sizes are dp times density:
     * at density 3.0, 272 becomes 816 px and 184 becomes 552 px. ptzController.getButton() must be
     * a PtzControlView, or the cast throws a ClassCastException.
     */
    public void setOrientation(int mode)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        ToolbarButton button = liveToolbar.getPtzButton();
        boolean ptzButtonAvailable = button != null;

        switch(mode)
        {
            case 1:
            {
                liveToolbar.setVisibility(View.VISIBLE);
                playbackToolbar.setVisibility(View.VISIBLE);
                playbackToolbar.setMode(mode);

                // With no PTZ button, the method returns after the toolbar changes and leaves the
                // PTZ view sizes as they were.
                if (!ptzButtonAvailable) return;
                // ptz icon
                ptzControlView.setVisibility(View.GONE);

                // ptz control
                int width = (int)(metrics.density * 272);
                int height = (int)(metrics.density * 184);

                PtzControlView view = (PtzControlView) ptzController.getButton();
                view.setSize(true, LayoutParams.MATCH_PARENT, getScreenHeight(), width, height);
            } break;

            case 2:
            {
                liveToolbar.setVisibility(View.GONE);
                playbackToolbar.setMode(mode);

                if (!ptzButtonAvailable) return;
                // ptz icon
                if (liveToolbar.getPtzButton().isEnabled())
                {
                    ptzControlView.setVisibility(View.VISIBLE);
                }
                else
                {
                    ptzControlView.setVisibility(View.GONE);
                }

                // ptz control
                if (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem())
                {
                    int width = (int) (metrics.density * 272);
                    int height = (int) (metrics.density * 184);

                    PtzControlView view = (PtzControlView) ptzController.getButton();
                    view.setSize(true, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, width, height);
                }
                else
                {
                    // Other OEMs use a square 210 dp box through applyLayout. Of its four trailing
                    // offsets, only the last is non-zero: 40 dp.
                    int widthDp = 210;
                    int heightDp = 210;

                    int width = (int) (metrics.density * widthDp);
                    int height = (int) (metrics.density * heightDp);

                    PtzControlView view = (PtzControlView) ptzController.getButton();
                    view.applyLayout(false, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, width, height, 0, 0, 0, ScreenUtils.dpToPixels(40));
                }
            } break;
        }
    }

    /**
     * With show true, alpha goes from 0 to 1 and the scale value is 1. With show false, alpha goes
     * from 1 to 0 and the scale value is 0. Outside the Standard and Hdpro OEMs, the final and
     * initial alpha are also passed as the last two arguments.
     */
    public void animateView(View target, boolean show)
    {
        final float initialAlpha = show ? 0 : 1;
        final float finalAlpha = !show ? 0 : 1;
        final float finalScale = finalAlpha;

        if (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem())
        {
            ViewAnimations.fadeTranslate(target, initialAlpha, finalScale, 0, 0, 0, 0);
        }
        else
        {
            ViewAnimations.fadeTranslate(target, initialAlpha, finalScale, 0, 0, finalAlpha, initialAlpha);
        }
    }

    /**
     * This setter and the six after it forward to the playback toolbar under different names: step
     * backward maps to first, step forward to last, and previous/next event to prev/next.
     */
    public void setStepBackwardEnabled(final boolean allowed)
    {
        playbackToolbar.setFirstEnabled(allowed);
    }

    public void setFastBackwardEnabled(boolean allowed)
    {
        playbackToolbar.setRewindEnabled(allowed);
    }

    public void setPreviousEventEnabled(boolean allowed)
    {
        playbackToolbar.setPrevEnabled(allowed);
    }

    public void setPlayEnabled(boolean allowed)
    {
        playbackToolbar.setPlayEnabled(allowed);
    }

    public void setNextEventEnabled(boolean allowed)
    {
        playbackToolbar.setNextEnabled(allowed);
    }

    public void setFastForwardEnabled(boolean allowed)
    {
        playbackToolbar.setFastForwardEnabled(allowed);
    }

    public void setStepForwardEnabled(boolean allowed)
    {
        playbackToolbar.setLastEnabled(allowed);
    }

    /**
     * The flags map in order to the event, calendar, camera and layout buttons of the live
     * toolbar.
     */
    public void setToolbarStates(boolean m, boolean n, boolean o, boolean p)
    {
        liveToolbar.setEventEnabled(m);
        liveToolbar.setCalendarEnabled(n);
        liveToolbar.setCameraEnabled(o);
        liveToolbar.setLayoutEnabled(p);
    }

    public void resetToolbars()
    {
        // Resets only the playback toolbar to its paused state; the live toolbar is untouched.
        playbackToolbar.resetToPause();
    }

    /**
     * Handles a button tap. Most cases end in onResult, which forwards to the callback. Case
     * 11213310 only turns on PTZ touch control and forwards nothing.
     */
    @Override
    public void onSelected(int actionId)
    {
        switch(actionId)
        {
            case 11213310:
            {
                ptzController.activateTouchControl(true);
            } break;

            case 11213210:
            case 11213211:
            case 11213212:
            case 11213213:
            {
                // The layout choice is forwarded first. The menu is then closed with a fade if it
                // is open; otherwise only any pending animation is cleared. Finally, the live
                // toolbar's layout button is deselected.
                onResult(actionId, null);
                if (layoutMenu.getVisibility() == View.VISIBLE)
                {
                    layoutMenu.setVisibility(View.GONE);
                    animateView(layoutMenu, false);
                }
                else
                {
                    layoutMenu.clearAnimation();
                }
                liveToolbar.setLayoutSelected(false);
            } break;

            case 11213511:
            {
                // The menu is made visible before animating so the fade-in can be seen.
                layoutMenu.setVisibility(View.VISIBLE);
                animateView(layoutMenu, true);
            } break;

            case 11213515:
            {
                // Tracing the call: expanded becomes true, so updateSearchState(false) disables
                // the layout button and menu and hides the menu if it is open. Then the playback
                // toolbar animates, the controller button appears, and the action is forwarded.
                this.expanded = true;
                updateSearchState(!expanded);

                playbackToolbar.setToolbarAnimated(true);
                ptzController.setButtonVisibility(View.VISIBLE);

                onResult(actionId, null);
            } break;

            case 11213330:
            {
                onResult(actionId, null);
            } break;

            case 11213331:
            case 11213332:
            case 11213333:
            case 11213334:
            case 11213335:
            case 11213336:
            case 11213337:
            {
                // onResult also shows the PTZ icon for 11213331 to 11213337.
                onResult(actionId, null);
            } break;

            case 11213614:
            {
                // The same action ID is sent with true here and with false on deselection, so the
                // receiver can tell play from pause.
                Bundle extra = new Bundle();
                extra.putBoolean("SEARCH_PLAY_OR_PAUSE", true);
                onResult(actionId, extra);
            } break;

            case 11213613:
            case 11213615:
            {
                Bundle extra = new Bundle();
                // The speed comes from the playback toolbar's play state at the moment of the tap.
                extra.putInt("SEARCH_SPEED", playbackToolbar.getPlayState().toPlaySpeed());
                onResult(actionId, extra);
            } break;

            default:
            {
                // Any other action is forwarded with no data.
                onResult(actionId, null);
            } break;
        }
    }

    /**
     * Controls only whether the focus buttons of the PTZ toolbar are visible.
     */
    public void setSearchEnabled(final boolean allowed)
    {
        playbackToolbar.getToolbarPtz().setFocusVisible(allowed);
    }

    /**
     * There is no default branch, so deselections not listed here are neither handled nor
     * forwarded. Case 11213310 also forwards nothing.
     */
    @Override
    public void onDeselected(int actionId)
    {
        switch(actionId)
        {
            case 11213310:
            {
                ptzController.deactivateTouchControl(true);
            } break;

            case 11213511:
            {
                layoutMenu.setVisibility(View.GONE);
                animateView(layoutMenu, false);
            } break;

            case 11213330:
            case 11213331:
            case 11213332:
            case 11213333:
            case 11213334:
            case 11213335:
            case 11213336:
            {

            } break;

            case 11213614:
            {
                Bundle extra = new Bundle();
                extra.putBoolean("SEARCH_PLAY_OR_PAUSE", false);
                onResult(actionId, extra);
            } break;

            case 11213515:
            {
                // The controller button is hidden and touch control is stopped before the toolbar
                // is restored. expanded then becomes false, so isExpanded() returns true and
                // updateSearchState re-enables the layout button and menu.
                ptzController.setButtonVisibility(View.GONE);
                ptzController.deactivateTouchControl(false);

                playbackToolbar.setToolbarInstant(false);
                expanded = false;
                updateSearchState(isExpanded());

                onResult(actionId, null);
            } break;
        }
    }

    /**
     * For movement-type IDs, a REPEAT value of true shows the icon with false as its second
     * argument, false fades the icon out, and no REPEAT key shows it with true. Every action is
     * then forwarded to the callback.
     */
    @Override
    public void onResult(int actionId, Bundle data)
    {
        switch(actionId)
        {
            case 11213311:
            case 11213312:
            case 11213313:
            case 11213314:
            case 11213315:
            case 11213316:
            case 11213317:
            case 11213318:
            case 11213319:
            {
                // For this group, icon feedback is skipped while the controller's focus mode is
                // enabled.
                if (!ptzController.isFocusEnabled())
                {
                    if (data != null && data.containsKey("REPEAT"))
                    {
                        boolean repeat = data.getBoolean("REPEAT");
                        if (repeat)
                        {
                            ptzIcon.showIcon(actionId, false);
                        }
                        else
                        {
                            ptzIcon.fadeOut();
                        }
                    }
                    else
                    {
                        ptzIcon.showIcon(actionId, true);
                    }
                }
            } break;

            case 11213331:
            case 11213332:
            case 11213333:
            case 11213334:
            case 11213335:
            case 11213336:
            case 11213337:
            case 11213338:
            {
                if (data != null && data.containsKey("REPEAT"))
                {
                    boolean repeat = data.getBoolean("REPEAT");
                    if (repeat)
                    {
                        ptzIcon.showIcon(actionId, false);
                    }
                    else
                    {
                        ptzIcon.fadeOut();
                    }
                }
                else
                {
                    ptzIcon.showIcon(actionId, true);
                }
            } break;
        }

        // This runs for every action, including those handled above, whenever a callback was
        // given.
        if (callback!=null) callback.onResult(actionId, data);
    }

    /**
     * Controls only whether the auto-focus button of the PTZ toolbar is visible.
     */
    public void setCameraToolbarEnabled(final boolean allowed)
    {
        playbackToolbar.getToolbarPtz().setAutoFocusVisible(allowed);
    }

    /**
     * Returns the negation of expanded, so it is true whenever action 11213515 is not selected.
     */
    public boolean isExpanded()
    {
        return !expanded;
    }

    /**
     * expanded takes priority over the layout menu. When expanded, the action is 11213310 if the
     * controller is inactive and 11213515 otherwise. -1 means nothing is open, and no command
     * runs.
     */
    public void triggerCurrentAction()
    {
        int currentAction = -1;
        if (expanded)
        {
            currentAction = ptzController.isInactive() ? 11213310 : 11213515;
        }
        else if (layoutMenu.getVisibility() == View.VISIBLE)
        {
            currentAction = 11213511;
        }

        if (currentAction != -1)
        {
            performCommand(currentAction);
        }
    }

    /**
     * Replays an action by clicking the matching widget rather than calling onSelected directly,
     * so button states stay in step. In landscape, where the constructor hides the live toolbar,
     * actions 11213310 and 11213515 go through ptzControlView instead. Unlisted IDs are ignored.
     */
    public void performCommand(int actionId)
    {
        switch(actionId)
        {
            case 11213210:
            case 11213211:
            case 11213212:
            case 11213213:
            {
                layoutMenu.clickButton(actionId);
            } break;

            case 11213310:
            {
                if (ScreenUtils.isPortrait())
                {
                    playbackToolbar.selectControl(actionId);
                }
                else
                {
                    ptzControlView.clickArrow();
                }
            } break;

            case 11213511:
            {
                liveToolbar.clickButton(actionId);
            } break;

            case 11213514:
            {
                liveToolbar.clickButton(actionId);
            } break;

            case 11213515:
            {
                if (ScreenUtils.isPortrait())
                {
                    liveToolbar.clickButton(actionId);
                }
                else
                {
                    ptzControlView.clickMenu();
                }
            } break;

            case 11213614:
            {
                playbackToolbar.selectControl(actionId);
            } break;
        }
    }

    public void setRecordEnabled(final boolean allowed)
    {
        playbackToolbar.getToolbarPtz().setIrisVisible(allowed);
    }

    /**
     * Passes the value to the layout menu as its selected layout.
     */
    public void updateSpeedPanel(int speed)
    {
        layoutMenu.setSelectedLayout(speed);
    }

    public void setPresetEnabled(final boolean allowed)
    {
        playbackToolbar.getToolbarPtz().setPresetVisible(allowed);
    }

    /**
     * True while the layout menu is visible or the panel opened by action 11213515 is selected.
     */
    public boolean isPanelShown()
    {
        return layoutMenu.getVisibility() == View.VISIBLE || expanded;
    }

    public void setZoomEnabled(final boolean allowed)
    {
        playbackToolbar.getToolbarPtz().setZoomVisible(allowed);
    }

    /**
     * Drives the same iris visibility as setRecordEnabled, so whichever of the two is called last
     * wins.
     */
    public void setAuxEnabled(final boolean allowed)
    {
        playbackToolbar.getToolbarPtz().setIrisVisible(allowed);
    }

    public boolean[] getEnabledLayout()
    {
        return layoutMenu.getEnabledLayout();
    }

    /**
     * Applies one flag to all four live-toolbar buttons through setToolbarStates.
     */
    public void setAllToolbars(boolean allowed)
    {
        setToolbarStates(allowed, allowed, allowed, allowed);
    }

    public void updateSearchState(boolean active)
    {
        // Nothing changes while locked. Otherwise the layout button and menu are enabled or
        // disabled together.
        if (!locked)
        {
            liveToolbar.setLayoutEnabled(active);
            // Disabling also hides an open menu and clears its animation.
            if (!active && layoutMenu.getVisibility() == View.VISIBLE)
            {
                layoutMenu.setVisibility(View.GONE);
                layoutMenu.clearAnimation();
            }

            layoutMenu.applyEnabled(active);
        }
    }

    public void setPtzButtonVisible(boolean allowed)
    {
        liveToolbar.setPtzEnabled(allowed);

        // The live toolbar's PTZ button follows allowed, but ptzControlView is shown only when
        // allowed is true outside portrait.
        if (allowed && !ScreenUtils.isPortrait())
        {
            ptzControlView.setVisibility(VISIBLE);
        }
        else
        {
            ptzControlView.setVisibility(GONE);
        }
    }

    /**
     * One flag drives the controller's enabled, preset, zoom and focus states together. For the
     * Standard OEM it also switches the PTZ view's image between the eptz and ptz menu drawables.
     */
    public void setDewarpEnabled(boolean isPtzMode)
    {
        ptzController.setEnabled(isPtzMode);
        ptzController.setPresetEnabled(isPtzMode);

        ptzController.setZoomEnabled(isPtzMode);
        ptzController.setFocusEnabled(isPtzMode);

        if (OemFamilyChecks.isStandardOem())
        {
            ptzControlView.setImageResource(isPtzMode ? R.drawable.mint_l_menu_eptz : R.drawable.mint_l_menu_ptz);
        }
    }

    public void setPanelForMode(boolean eShowCameraControlLayout)
    {
        // This only acts while the live toolbar is not visible; otherwise the call leaves the
        // playback toolbar as it is.
        if (liveToolbar.getVisibility() != View.VISIBLE)
        {
            playbackToolbar.setVisibility(eShowCameraControlLayout?View.VISIBLE:View.GONE);
        }
    }
}
