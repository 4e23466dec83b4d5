/*
 * A horizontally scrolling playback bar that holds two panels side by side in one LinearLayout:
 * the play controls first, then a PTZ panel. In portrait, with the toolbar shown, the PTZ panel is
 * visible and the user can swipe or fling between the panels. Releasing the touch snaps to
 * whichever panel is nearer, and animated snaps are driven by a CountDownTimer. PlayControls turns
 * rewind, fast-forward and play presses into a PlaybackSpeed state and forwards them to the
 * listener from setOnToolbarSelectedListener. That listener must be set before any play control is
 * pressed, and the PTZ panel is also given it directly. setMode switches the play controls between
 * two image and size sets and shows or hides the PTZ area.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.calendar.PlaybackControl.PlaybackSpeed;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout.ToolbarSelectionListener;
import com.zennenor.android.rasmobile.activity.ptz.PtzToolbar;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class PlaybackToolbar extends HorizontalScrollView implements View.OnTouchListener {
	/**
	 * PTZ panel limited to direction and zoom controls that starts hidden. It passes 72 dp as the
	 * button width to the width computation. It records its laid-out width, which onLayoutChanged
	 * returns and the outer class uses as the scroll target for the PTZ area. That value is 0
	 * until the first layout, and callers then fall back to getWidth or retry later.
	 */
	public class PtzPanel extends PtzToolbar {
		private int width = 0;

		public PtzPanel(Context context) {
			super(context);
			setDirectionVisible(true);
			setZoomVisible(true);
			setPresetVisible(false);
			setFocusVisible(false);
			setIrisVisible(false);
			setAutoFocusVisible(false);
			setBackgroundResource(R.drawable.play_p_menuback);
			setVisibility(View.GONE);
		}

		public final int onLayoutChanged() {
			return width;
		}

		@Override
		protected int computeButtonWidth(int myWidth, int buttonWidth, int spacingWidth) {
			final int w = ScreenUtils.dpToPixels(72);
			return super.computeButtonWidth(myWidth, w, spacingWidth);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// The width is captured on the first layout and again whenever the bounds change.
			if (width <= 0 || changed) {
				width = r - l;
			}
		}
	}

	/***
	 * Play panel on toolbar
	 */
	private class PlayControls extends ToolbarLayout implements ToolbarSelectionListener {
		/**
		 * Seven buttons: first, rewind, previous, a play/pause toggle, next, fast-forward and
		 * last.
		 */
		public PlayControls(Context context) {
			super(context);

			addPlainButton(11213611, R.drawable.mint_s_l_control_first, false);
			addPlainButton(11213613, R.drawable.mint_s_control_rw, false);
			addPlainButton(11213612, R.drawable.mint_s_control_prev, false);
			addToggleButton(11213614, R.drawable.mint_s_control_play_and_pause, true, true);
			addPlainButton(11213616, R.drawable.mint_s_control_next, false);
			addPlainButton(11213615, R.drawable.mint_s_control_ff, false);
			addPlainButton(11213617, R.drawable.mint_s_l_control_last, false);

            final int w = ScreenUtils.getMinScreenSize() - ScreenUtils.dpToPixels(20);
            layoutButtons(w, ScreenUtils.dpToPixels(72), ScreenUtils.dpToPixels(10));
			setBackgroundResource(R.drawable.play_p_menuback);
			// The flag is true when the screen is not portrait.
			applyLayoutMode(!ScreenUtils.isPortrait());

			// Registers itself as the listener so that every press passes through onSelected or
			// onDeselected, which update playState before notifying the outer listener.
			super.setOnToolbarSelectedListener(this);
		}

        /**
         * When the flag is true, the first and last buttons are shown and the large image set is
         * used in a 40 dp bar. The width is the screen width minus twice the third argument: 82 dp
         * for the standard and Hdpro families, or screenWidth / 4.27 otherwise. For example, a
         * 1280 px screen gives 299 px and a width of 682 px. When the flag is false, first and
         * last are hidden and the small images are used in a 72 dp bar with a 10 dp third
         * argument.
         */
        public void applyLayoutMode(boolean portraitMode) {
            final int newVisibility = portraitMode ? VISIBLE : GONE;
            getButtonById(11213611).setVisibility(newVisibility);
            getButtonById(11213617).setVisibility(newVisibility);

            if (portraitMode) {
                getButtonById(11213613).setButtonImageResource(R.drawable.mint_s_l_control_rw);
                getButtonById(11213612).setButtonImageResource(R.drawable.mint_s_l_control_prev);
                getButtonById(11213614).setButtonImageResource(R.drawable.mint_s_l_control_play_and_pause);
                getButtonById(11213616).setButtonImageResource(R.drawable.mint_s_l_control_next);
                getButtonById(11213615).setButtonImageResource(R.drawable.mint_s_l_control_ff);
                if (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem())
                {
                	setBackgroundResource(R.drawable.play_l_menuback);
                	setInnerBackground(0);
                	updateLayoutParams(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPixels(82) * 2, ScreenUtils.dpToPixels(40), ScreenUtils.dpToPixels(82));
                }
                else
                {
                	final int padding = (int)(ScreenUtils.getScreenWidth() / 4.27f);
                	setBackground(0);
                	setInnerBackground(R.drawable.play_l_menuback);
                	updateLayoutParams(ScreenUtils.getScreenWidth() - padding * 2, ScreenUtils.dpToPixels(40), padding);
                }
            } else {
                getButtonById(11213613).setButtonImageResource(R.drawable.mint_s_control_rw);
                getButtonById(11213612).setButtonImageResource(R.drawable.mint_s_control_prev);
                getButtonById(11213614).setButtonImageResource(R.drawable.mint_s_control_play_and_pause);
                getButtonById(11213616).setButtonImageResource(R.drawable.mint_s_control_next);
                getButtonById(11213615).setButtonImageResource(R.drawable.mint_s_control_ff);

				setBackgroundResource(R.drawable.play_p_menuback);
				setInnerBackground(0);
				updateLayoutParams(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPixels(20), ScreenUtils.dpToPixels(72), ScreenUtils.dpToPixels(10));
            }
        }

		/**
		 * Starts at PAUSE and changes only through onSelected, onDeselected and reset.
		 */
		private PlaybackSpeed playState = PlaybackSpeed.PAUSE;
		public final PlaybackSpeed getPlayState() { return playState; }

		public void reset() {
			playState = PlaybackSpeed.PAUSE;
			clearSelection(false);
		}

		/**
		 * Only unselects the play toggle; playState is left unchanged.
		 */
		public void onLayoutChanged() {
			getButtonById(11213614).setSelected(false);
		}

		public void setFirstEnabled(boolean enabled) {
			setButtonEnabled(11213611, enabled);
		}

		public void setRewindEnabled(boolean enabled) {
			setButtonEnabled(11213613, enabled);
		}

		public void setPrevEnabled(boolean enabled) {
			setButtonEnabled(11213612, enabled);
		}

		public void setPlayEnabled(boolean enabled) {
			setButtonEnabled(11213614, enabled);
		}

		public void setNextEnabled(boolean enabled) {
			setButtonEnabled(11213616, enabled);
		}

		public void setFastForwardEnabled(boolean enabled) {
			setButtonEnabled(11213615, enabled);
		}

		public void setLastEnabled(boolean enabled) {
			setButtonEnabled(11213617, enabled);
		}

		@Override
		public void onSelected(int id) {
			// The first rewind or fast-forward press switches to that direction at its base speed
			// and marks play as selected. Further presses step the speed through stepDownRewind or
			// stepUpFastforward. All other ids are forwarded unchanged.
			switch (id) {
				case 11213613:
					if (!playState.isRewind()) {
						playState = PlaybackSpeed.REWIND;
						getButtonById(11213614).setSelected(true);
					} else
						playState = playState.stepDownRewind();
					break;
				case 11213615:
					if (!playState.isFastforward()) {
						playState = PlaybackSpeed.FASTFORWARD;
						getButtonById(11213614).setSelected(true);
					} else
						playState = playState.stepUpFastforward();
					break;
				// Play acts only from PAUSE. Pressing it while rewinding, for example, returns
				// early, so the outer listener is not told.
				case 11213614:
					if (playState == PlaybackSpeed.PAUSE)
						playState = PlaybackSpeed.PLAY;
					else
						return;
				default:
					break;
			}
			PlaybackToolbar.this.toolbarListener.onSelected(id);
		}

		@Override
		public void onDeselected(int id) {
			// Any deselection means PAUSE. Deselecting the play toggle also clears every selection
			// in the panel.
			playState = PlaybackSpeed.PAUSE;
			switch (id) {
			case 11213614:
				clearSelection(false);
				break;
			default:
				break;
			}
			PlaybackToolbar.this.toolbarListener.onDeselected(id);
		}
	}

	private static final String TAG = "n";
	
	private PlayControls playControls = null;
	private PtzPanel ptzPanel = null;
	private LinearLayout container = null;

	/** true if toolbar shown */
	private boolean toolbarShown = false;
	/** true if scrolling enabled */
	private boolean scrollEnabled = false;

	/**
	 * Null until setOnToolbarSelectedListener runs; PlayControls calls it on every forwarded
	 * press.
	 */
	private ToolbarSelectionListener toolbarListener = null;

	/** detector for swipe gesture */
	private GestureDetector gestureDetector = null;
	/**
	 * A rightward fling (positive velocityX) scrolls to the play controls and a leftward one
	 * scrolls to PTZ. Returning true makes onTouch consume the event, even for zero velocity.
	 */
	private GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			if (velocityX > 0) {
				scrollToStart(true);
			} else if (velocityX < 0) {
				scrollToPtz(true);
			}
			return true;
		}
	};

	/**
	 * Non-null only while an animated scroll runs. It serves as a busy flag: further animated
	 * scrolls are ignored until the timer finishes or is cancelled.
	 */
	private CountDownTimer scrollTimer = null;

	public PlaybackToolbar(Context context) {
		super(context);

		gestureDetector = new GestureDetector(context, flingListener);
		scrollEnabled = ScreenUtils.isPortrait();

		this.setBackgroundColor(Color.TRANSPARENT);
		this.setOnTouchListener(this);

		container = new LinearLayout(context);
		container.setBackgroundColor(Color.TRANSPARENT);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(container);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		playControls = new PlayControls(context);
		playControls.setLayoutParams(lp);
		container.addView(playControls);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		ptzPanel = new PtzPanel(context);
		ptzPanel.setLayoutParams(lp);
		// Made visible here, but the setToolbarInstant(false) call at the end of the constructor
		// hides it again and resets the scroll to 0.
		ptzPanel.setVisibility(View.VISIBLE);
		container.addView(ptzPanel);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		setToolbarInstant(false);
	}
	
	private void setToolbarShown(boolean showOrHide, final boolean animate) {
		toolbarShown = showOrHide;
		
		// If the screen is not portrait, showing takes the hide branch: toolbarShown becomes true
		// but the PTZ panel stays gone.
		if (toolbarShown && ScreenUtils.isPortrait()) {
			// Show PTZ area
			scrollEnabled = true;
			ptzPanel.setVisibility(View.VISIBLE);
			// May already drawn
			if (ptzPanel.onLayoutChanged() != 0) {
				scrollToPtz(animate);
			} else {
				// If not, re-scroll later
				postDelayed(new Runnable() {
					public void run() {
						scrollToPtz(animate);
				}}, 20);
			}
		} else {
			// Hide PTZ area and scroll to left
			ptzPanel.setVisibility(View.GONE);
			ptzPanel.clearSelection(false);
			scrollToStart(animate);
		}
	}

	/** Animate scrollTO */
	private synchronized void animateScrollTo(final int target) {
		if (scrollTimer != null)
			return;

		cancelScroll();
		
		final int startX = getScrollX();
		final int startY = getScrollY();
		// The duration is proportional to the distance, at 250 ms for a full panel width. With a
		// width of 600, a scrollX of 150 and a target of 600, this is 450 / 600 * 250, about 188
		// ms.
		final int duration = Math.round(Math.abs(target - startX) / (float)(ptzPanel.onLayoutChanged()) * 250f);
		scrollTimer = new CountDownTimer(duration, 10) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Linear interpolation on each 10 ms tick. At 94 ms left of 188, the elapsed time
				// is 94 ms and the position is 150 + 450 * 94 / 188 = 375.
				final int curScroll = (int)(startX + (target - startX) * (duration - millisUntilFinished) / duration);
				scrollTo(curScroll, startY);
			}
			
			@Override
			public void onFinish() {
				// In case that last tick called onTick() is not called yet
				scrollTo(target, startY);
				// Release it
				cancelScroll();
			}
		};
		scrollTimer.start();
	}
	
	/** Cancel animated scrolling if running */
	private void cancelScroll() {
		if (scrollTimer == null)
			return;
		scrollTimer.cancel();
		// Clearing the field lets the next animated scroll start.
		scrollTimer = null;
	}
	
	/** Scroll to actual PTZ area */
	private void scrollToPtz(boolean animate) {
		// The target offset is the PTZ panel's recorded width, or its current width when that is
		// still 0.
		final int screenWidth = (ptzPanel.onLayoutChanged() != 0) ? ptzPanel.onLayoutChanged() : ptzPanel.getWidth();
		if (getScrollX() != screenWidth) {
			if (animate) {
				// An animated request is dropped while another animation runs. A non-animated one
				// cancels any animation and jumps at once.
				if (scrollTimer != null)
					return;
				animateScrollTo(screenWidth);
			} else {
				cancelScroll();
				scrollTo(screenWidth, getScrollY());
			}
		}
	}
	
	/** Scroll to start panel */
	private void scrollToStart(boolean animate) {
		if (getScrollX() != 0) {
			if (animate) {
				if (scrollTimer != null)
					return;
				animateScrollTo(0);
			} else {
				cancelScroll();
				scrollTo(0, getScrollY());
			}
		}
	}

	/**
	 * Refreshes the play control state.
	 */
	public void resetPlayControls() {
		// Only unselects the play toggle; the play state is not reset.
		playControls.onLayoutChanged();
	}
	
	/**
	 * Update layout depends on current mode
	 */
	public void setMode(int mode) {
		// Mode 1 uses the small image set and, if the toolbar is shown, shows PTZ and posts a jump
		// to it. The conditions are rechecked when that runs, since they may change first. Mode 2
		// uses the large set, hides PTZ, turns swiping off and jumps to the start. Other values
		// only request a layout.
		if (mode == 1) {
			// Show PTZ area if toolbar shown
			playControls.applyLayoutMode(false);
			// In case of toolbar shown
			if (toolbarShown) {
				ptzPanel.setVisibility(View.VISIBLE);
				scrollEnabled = true;
				post(new Runnable() {
					public void run() {
						if (scrollEnabled && toolbarShown && ScreenUtils.isPortrait())
							scrollToPtz(false);
					} });
			}
		} else if (mode == 2) {
			playControls.applyLayoutMode(true);
			// Hide PTZ and scroll to start
			ptzPanel.setVisibility(View.GONE);
			scrollEnabled = false;
			scrollToStart(false);
		}
		
		requestLayout();
	}

	public void setFirstEnabled(boolean enabled) {
		playControls.setFirstEnabled(enabled);
	}

	public void resetToPause() {
		playControls.reset();
	}

	/**
	 * Clicking goes through the panel's normal selection path, so play ids reach onSelected and
	 * update playState. Unknown ids are ignored.
	 */
	public void selectControl(int id) {
		switch (id) {
			case 11213611:
			case 11213612:
			case 11213613:
			case 11213614:
			case 11213615:
			case 11213616:
			case 11213617:
				playControls.clickButton(id);
				break;
			case 11213310:
				ptzPanel.clickButton(id);
				break;
		}
	}

	public void setRewindEnabled(boolean enabled) {
		playControls.setRewindEnabled(enabled);
	}

	public void setPrevEnabled(boolean enabled) {
		playControls.setPrevEnabled(enabled);
	}

	public final PlaybackSpeed getPlayState() { return playControls.getPlayState(); }

	public void setPlayEnabled(boolean enabled) {
		playControls.setPlayEnabled(enabled);
	}

	public void setNextEnabled(boolean enabled) {
		playControls.setNextEnabled(enabled);
	}

	public void setFastForwardEnabled(boolean enabled) {
		playControls.setFastForwardEnabled(enabled);
	}

	public void setLastEnabled(boolean enabled) {
		playControls.setLastEnabled(enabled);
	}

	public PtzToolbar getToolbarPtz() {
		return ptzPanel;
	}
	
	/**
	 * Show/hide toolbar without animation
	 */
	public void setToolbarInstant(boolean showOrHide) {
		setToolbarShown(showOrHide, false);
	}
	
	/**
	 * Show/hide toolbar with animation
	 */
	public void setToolbarAnimated(boolean showOrHide) {
		setToolbarShown(showOrHide, true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false hands the event to the normal HorizontalScrollView handling.
		if (!scrollEnabled || !toolbarShown)
			return false;
		
		if (gestureDetector.onTouchEvent(event))
			return true;

		final int action = event.getAction();
		// On release, the bar snaps at half the PTZ width. With w = 600, a scrollX of 299 goes to
		// the start and 300 goes to PTZ. Returning true keeps the scroll view from running its own
		// fling.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			int w = ptzPanel.onLayoutChanged();
			if (w == 0)
				w = ptzPanel.getWidth();
			
			if (getScrollX() < (w >> 1)) {
				scrollToStart(true);
			} else {
				scrollToPtz(true);
			}
			return true;
		}

		return false;
	}
	
	/**
	 * The PTZ panel gets the listener directly, while play-control presses reach it only after
	 * PlayControls has updated its state.
	 */
	public void setOnToolbarSelectedListener(ToolbarSelectionListener l)
	{
		toolbarListener = l;
		ptzPanel.setOnToolbarSelectedListener(l);
	}
}
