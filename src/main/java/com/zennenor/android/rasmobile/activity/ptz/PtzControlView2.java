/*
 * A PTZ control strip for a video view: a menu button opens and closes a group of PTZ buttons, and
 * the set of buttons and how they are laid out depend on OEM checks. Every child ImageButton
 * overrides setVisibility so a requested visibility only applies when the listener says that
 * control is shown; otherwise it is forced to GONE. The PtzControlListener owns all selection
 * state. Clicks go through listener.toggle, buttons read their look back through isSelected, and
 * hiding the view writes the menu and arrow selection back through setState. With standard or
 * hdpro families and no init OEM, the controls form a vertical column under the menu. Otherwise
 * they form a horizontal row that ends with the menu, and under init OEM it also holds seven zoom,
 * iris and focus buttons.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.widget.ViewAnimations;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class PtzControlView2 extends LinearLayout
{
	/**
	 * Kept in a field so clickMenu can run the same toggle logic as a real tap.
	 */
	private ImageButton menuButton = null;			private OnClickListener toolbarClickListener = null;
	/**
	 * Kept in a field so clickArrow can replay a tap.
	 */
	private ImageButton arrowButton = null;			private OnClickListener arrowClickListener = null;
	private ImageButton presetButton = null;
	
	/**
	 * Only created under init OEM and null otherwise, so every loop over it is guarded by
	 * OemChecks.isInitOem().
	 */
	private ImageButton[] ptzButtons = null;		private OnClickListener ptzButtonClickListener = null;
	
	public static enum PtzControl
	{
		PtzToolbar, Arrow, Preset, ZoomIn, ZoomOut, IrisClose, IrisOpen, FocusNear, FocusFar, AutoFocus
	}
	
	/**
	 * Supplies and stores the state this view shows: isShown gates each button's visibility,
	 * isSelected drives the selected look, toggle flips a control, setState saves selection on
	 * hide, and isMoving keeps the menu visible.
	 */
	public interface PtzControlListener
	{
		public boolean isSelected(PtzControl control);
		public boolean isShown(PtzControl control);
		public void setState(PtzControl control, boolean shown);
		public void toggle(PtzControl control);
		public boolean isMoving();
	}
	
	public PtzControlListener listener = null;
	
	public PtzControlView2(Context context, PtzControlListener l)
	{
		super(context);
		
		// Must be assigned before any button is built, because each button's setVisibility
		// override calls the listener.
		listener = l;
		
		arrowButton = new ImageButton(context)
		{
			@Override
            public void setVisibility(int visibility)
			{
				if (listener.isShown(PtzControl.Arrow)) super.setVisibility(visibility);
				else                                    super.setVisibility(GONE);
            }
		};
		
		arrowButton.setImageResource(R.drawable.mint_l_ptz_8arrow);
		arrowButton.setBackgroundColor(Color.TRANSPARENT);
		arrowButton.setClickable(true);
		arrowButton.setFocusable(true);
		arrowButton.setSelected(false);
		arrowButton.setPadding(0, 0, 0, 0);
		arrowButton.setSoundEffectsEnabled(false);
		
		arrowClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Toggles first and then reads the result back, so the button mirrors the
				// listener's state instead of flipping on its own.
				listener.toggle(PtzControl.Arrow);
				v.setSelected(listener.isSelected(PtzControl.Arrow));
			}
		};
		
		arrowButton.setOnClickListener(arrowClickListener);
		
		LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.gravity 		   = Gravity.CENTER;
		arrowButton.setLayoutParams(layout);
		
		presetButton = new ImageButton(context)
		{
			@Override
			public void setVisibility(int visibility)
			{
				if (listener.isShown(PtzControl.Preset)) super.setVisibility(visibility);
				else                                     super.setVisibility(GONE);
			}
		};
		
		presetButton.setBackgroundColor(Color.TRANSPARENT);
		presetButton.setImageResource(R.drawable.mint_l_ptz_preset);
		presetButton.setClickable(true);
		presetButton.setFocusable(true);
		presetButton.setSelected(false);
		presetButton.setPadding(0, 0, 0, 0);
		presetButton.setSoundEffectsEnabled(false);
		
		presetButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Only toggles the listener; the preset button's selected look is not changed
				// here.
				listener.toggle(PtzControl.Preset);
			}
		});
		
		layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.gravity 		   = Gravity.CENTER;
		presetButton.setLayoutParams(layout);
		
		menuButton = new ImageButton(context)
		{
			@Override
            public void setVisibility(int visibility)
			{
				// Hidden while no PTZ control is available
				if (!listener.isShown(PtzControl.Arrow) &&
					!listener.isShown(PtzControl.Preset) && 
					!listener.isShown(PtzControl.ZoomIn) &&
					!listener.isShown(PtzControl.ZoomOut) &&
					!listener.isMoving() &&
					(!OemChecks.isInitOem() ||
					 (OemChecks.isInitOem() &&
					  !listener.isShown(PtzControl.IrisClose) &&
					  !listener.isShown(PtzControl.IrisOpen) && 
					  !listener.isShown(PtzControl.FocusFar) &&
					  !listener.isShown(PtzControl.FocusNear) &&
					  !listener.isShown(PtzControl.AutoFocus))))
				{
					// Example: on a non-init OEM with Arrow, Preset, ZoomIn and ZoomOut all not
					// shown and no movement, the menu is GONE whatever the iris and focus controls
					// report.
					super.setVisibility(GONE);
				}
				else super.setVisibility(visibility);
            }
		};
		
		menuButton.setAdjustViewBounds(false);
		menuButton.setBackgroundColor(Color.TRANSPARENT);
		menuButton.setImageResource(R.drawable.mint_l_menu_ptz);
		menuButton.setClickable(true);
		menuButton.setFocusable(true);
		menuButton.setSelected(false);
		menuButton.setPadding(0, 0, 0, 0);
		menuButton.setSoundEffectsEnabled(false);
		
		toolbarClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// The new state is computed as the negation before toggle runs, so the button and
				// the child visibilities below use the state the listener is about to enter.
				boolean selected = !listener.isSelected(PtzControl.PtzToolbar);
				v.setSelected(selected);
				
				listener.toggle(PtzControl.PtzToolbar);
				
				if (selected) 
				{
					presetButton.setVisibility(VISIBLE);
					arrowButton.setVisibility(VISIBLE);
				}
				else
				{
					// Requests INVISIBLE rather than GONE; each override still turns this into
					// GONE when the listener does not show that control.
					presetButton.setVisibility(INVISIBLE);
					arrowButton.setVisibility(INVISIBLE);
				}	
				
				if (OemChecks.isInitOem())
				{
					for (int i = 0; i <= 6; i++)
					{
						ptzButtons[i].setVisibility(selected ? VISIBLE : INVISIBLE);
					}
				}
				
				// Uses the negation of the condition that picks the vertical layout, so horizontal
				// slides go with the horizontal row and vertical slides with the vertical column.
				if (OemChecks.isInitOem() || (!OemFamilyChecks.isStandardOem() && !OemFamilyChecks.isHdproOem()))
				{
					ViewAnimations.fadeSlideX(presetButton, selected, 1);
					ViewAnimations.fadeSlideX(arrowButton, selected, 2);
					
					if (OemChecks.isInitOem())
					{
						// The seven extra buttons get sequence numbers 2 through 8 in order.
						for (int i = 0, seq = 2; i <= 6; i++, seq++)
						{
							ViewAnimations.fadeSlideX(ptzButtons[i], selected, seq);
						}
					}
				}
				else
				{
					ViewAnimations.fadeSlideY(arrowButton, selected, 1);
					ViewAnimations.fadeSlideY(presetButton, selected, 2);
				}
				
				// Closing the toolbar clears the arrow's selected look without toggling the
				// listener's Arrow state.
				if (selected == false) arrowButton.setSelected(false);
			}
		};
		
		menuButton.setOnClickListener(toolbarClickListener);
		
		layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.gravity    	   = Gravity.CENTER;
		menuButton.setLayoutParams(layout);
		
		if (OemChecks.isInitOem())
		{
			// Ten constants minus the three toolbar, arrow and preset entries gives 7 slots, which
			// matches the fixed 0..6 loops used throughout.
			ptzButtons = new ImageButton[PtzControl.values().length - 3];
			ptzButtonClickListener = new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{	
					PtzControl control = null;
					
					// Works only because each button's id is set to its loop index at creation, so
					// this mapping must match the one used when the buttons are built.
					switch (v.getId())
					{
					case 0: control = PtzControl.ZoomIn; 	 break;
					case 1: control = PtzControl.ZoomOut; 	 break;
					case 2: control = PtzControl.IrisOpen;   break;
					case 3: control = PtzControl.IrisClose;  break;
					case 4: control = PtzControl.FocusNear;  break;
					case 5: control = PtzControl.FocusFar;   break;
					case 6: control = PtzControl.AutoFocus;  break;
					default: return;
					}
					
					listener.toggle(control);
				}
			};
			
			for (int i = 0; i <= 6; i++)
			{
				PtzControl control = null;
				int resId = 0;
				
				switch (i)
				{
				case 0: control = PtzControl.ZoomIn; 	 resId = R.drawable.mint_p_ptz_zoom_in; 	break;
				case 1: control = PtzControl.ZoomOut; 	 resId = R.drawable.mint_p_ptz_zoom_out; 	break;
				case 2: control = PtzControl.IrisOpen;   resId = R.drawable.mint_p_ptz_iris_open; 	break;
				case 3: control = PtzControl.IrisClose;  resId = R.drawable.mint_p_ptz_iris_close; 	break;
				case 4: control = PtzControl.FocusNear;  resId = R.drawable.mint_p_ptz_focus_in; 	break;
				case 5: control = PtzControl.FocusFar;   resId = R.drawable.mint_p_ptz_focus_out; 	break;
				case 6: control = PtzControl.AutoFocus;  resId = R.drawable.mint_p_ptz_autofocus; 	break;
				default: break;
				}
				
				// A final copy so the anonymous subclass below can capture the control for its
				// visibility check.
				final PtzControl buttonControl = control;
				
				ImageButton button = new ImageButton(context)
				{
					@Override
		            public void setVisibility(int visibility)
					{
						if (listener.isShown(buttonControl)) super.setVisibility(visibility);
						else                                 super.setVisibility(GONE);
		            }
				};
				
				button.setId(i);
				button.setImageResource(resId);
				button.setBackgroundColor(Color.TRANSPARENT);
				button.setClickable(true);
				button.setFocusable(true);
				button.setSelected(false);
				button.setPadding(0, 0, 0, 0);
				button.setSoundEffectsEnabled(false);
				
				button.setOnClickListener(ptzButtonClickListener);
				
				layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.CENTER;
				button.setLayoutParams(layout);
				
				ptzButtons[i] = button;
			}
		}
		
		// The layout params are for a RelativeLayout and pin this strip to the parent's top-right
		// corner.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		if (!OemChecks.isInitOem() && (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem()))
		{
			// Leaves a 28dp gap from the top and right edges in the vertical layout only.
			int margin = ScreenUtils.dpToPixels(28.0f);
			param.setMargins(0, margin, margin, 0);
		}
		
		setLayoutParams(param);
		setBackgroundColor(Color.TRANSPARENT);
		
		int padding = 0;
		if (!OemChecks.isInitOem() && (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem()))
		{
			padding = ScreenUtils.dpToPixels(4.0f);
			arrowButton.setPadding(0, padding, 0, 0);
			presetButton.setPadding(0, padding, 0, 0);
			
			// Vertical order from top to bottom is menu, arrow, preset, with 4dp of top padding
			// between them.
			this.setOrientation(LinearLayout.VERTICAL);
			addView(menuButton);
			addView(arrowButton);
			addView(presetButton);
		}
		else
		{
			padding = ScreenUtils.dpToPixels(4.0f);
			arrowButton.setPadding(0, 0, padding, 0);
			presetButton.setPadding(0, 0, padding, 0);
			
			// In the horizontal layout the menu is added last, so it sits at the right end, and
			// each other button gets 4dp of right padding.
			this.setOrientation(LinearLayout.HORIZONTAL);
			
			addView(arrowButton);
			addView(presetButton);
			
			if (OemChecks.isInitOem())
			{
				for (int i = 0; i <= 6; i++)
				{
					ptzButtons[i].setPadding(0, 0, padding, 0);
					addView(ptzButtons[i]);
				}
			}
			
			addView(menuButton);
		}
		
		// A new view starts VISIBLE, so this call passes the equality check and runs the full hide
		// path. It sets every child GONE and sends the menu and arrow selection, both still false,
		// to the listener through setState.
		setVisibility(GONE);
	}
	
	public void clickArrow()  
	{
		// Runs the arrow tap handler directly, which toggles the listener and updates the arrow's
		// look.
		arrowClickListener.onClick(arrowButton);
	}
	
	public void clickMenu()
	{
		// Runs the full menu tap logic, including the animations, as if the menu had been tapped.
		toolbarClickListener.onClick(menuButton);
	}
	
	public void setImageResource(int resId)
	{
		// Changes only the menu button's icon.
		menuButton.setImageResource(resId);
	}

	@Override
    public void setVisibility(int visibility) 
	{
		// Skipping repeated calls keeps the listener's saved state from being written again and
		// avoids restarting the children's visibility.
		if (visibility == getVisibility()) return;
		
		super.setVisibility(visibility);
		
		// Stops any running fade or slide so it does not carry on over the visibility applied
		// below.
		presetButton.clearAnimation();
		arrowButton.clearAnimation();
		if (OemChecks.isInitOem()) 
		{
			for (int i = 0; i <= 6; i++)
			{
				ptzButtons[i].clearAnimation();
			}
		}
		
		if (visibility == VISIBLE)
		{
			// Restores the menu and arrow selection that the listener saved when the view was last
			// hidden.
			boolean selected = listener.isSelected(PtzControl.PtzToolbar);
			boolean arrowSelected = listener.isSelected(PtzControl.Arrow);
			
			menuButton.setSelected(selected);
			arrowButton.setSelected(arrowSelected);
			
			menuButton.setVisibility(VISIBLE);
			
			if (selected)
			{
				presetButton.setVisibility(VISIBLE);
				arrowButton.setVisibility(VISIBLE);
				
				if (OemChecks.isInitOem())
				{
					for (int i = 0; i <= 6; i++)
					{
						ptzButtons[i].setVisibility(VISIBLE);
					}
				}
			}
			else
			{
				arrowButton.setVisibility(GONE);
				presetButton.setVisibility(GONE);
				
				if (OemChecks.isInitOem())
				{
					for (int i = 0; i <= 6; i++)
					{
						ptzButtons[i].setVisibility(GONE);
					}
				}
			}
		}
		else
		{
			menuButton.setVisibility(GONE);
			presetButton.setVisibility(GONE);
			arrowButton.setVisibility(GONE);
			
			if (OemChecks.isInitOem())
			{
				for (int i = 0; i <= 6; i++)
				{
					ptzButtons[i].setVisibility(GONE);
				}
			}
			
			// Reads selection from the buttons before they are gone, so the next VISIBLE call can
			// restore it through isSelected.
			boolean selected = menuButton.isSelected();
			boolean arrowSelected = arrowButton.isSelected();
			
			listener.setState(PtzControl.PtzToolbar, selected);
			listener.setState(PtzControl.Arrow, arrowSelected);
		}
	}
}
