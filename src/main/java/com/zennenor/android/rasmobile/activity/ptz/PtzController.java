/*
 * Turns touches on a PtzControlView into ResultCallback calls. A click reports the view's id, or a
 * fixed code when the view has no id. A long press on one of eight listed ids whose PtzButton
 * command is 0..7 reports that id with REPEAT true. In active mode, the next UP or CANCEL on such
 * an id reports REPEAT false. activateTouchControl installs that touch listener and shows the
 * button, while deactivateTouchControl installs a PtzTouchController and hides it. Neither does
 * anything until setEnabled(true).
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;

import com.zennenor.android.rasmobile.activity.command.MotionHandler;
import com.zennenor.android.rasmobile.activity.command.ResultCallback;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressLint("ClickableViewAccessibility")
public class PtzController 
{
	private static final String TAG = "e";
	
	private ResultCallback ptzControl = null;
	
	private PtzControlView button = null;
	
	/**
	 * Shared between the long-click and touch listeners: set by a long press that starts repeating
	 * and cleared on release, and touch events are ignored while it is false.
	 */
	private boolean repeating = false;
	private OnClickListener clickListener = null;
	private OnLongClickListener longClickListener = null;
	private OnTouchListener touchListener = null;
	
	private PtzTouchController touchHandler = null;
	
	/**
	 * Starts true, so the first setEnabled(true) takes the deactivate path and installs the
	 * PtzTouchController.
	 */
	private boolean active = true;
	private boolean enabled = false;
	
	private boolean presetEnabled = false;
	private boolean zoomEnabled = false;
	private boolean focusEnabled = false;
	
	public PtzController(Context context, ResultCallback resultCb, MotionHandler motionMgr) 
	{
		ptzControl = resultCb;
		
		clickListener = new OnClickListener()
		{
			@Override
            public void onClick(View v) 
			{
				int id = v.getId();
				// -1 is View.NO_ID, so a view without an id reports this fixed code instead.
				if (id == -1) ptzControl.onResult(11213360, null);
				else 		  ptzControl.onResult(id, null);
            }
		};
		
		longClickListener = new OnLongClickListener()
		{
			@Override
            public boolean onLongClick(View v) 
			{
				boolean result = false;
				
				int id = v.getId();
				switch (id)
				{
				case 11213311:
				case 11213315:
				case 11213317:
				case 11213313:
				case 11213318:
				case 11213312:
				case 11213316:
				case 11213314:
					PtzButton button = (PtzButton)v;
					if (button != null) 
					{
						// Press and don't release
						repeating = true;
						
						int cmd = button.getPtzCommand();
						// Commands outside 0..7 leave result false, so the long press is not
						// consumed and no repeat starts.
						if (cmd >= 0 && cmd <= 7)
						{
							Bundle data = new Bundle();
							data.putBoolean("REPEAT", true);
							
							ptzControl.onResult(id, data);
							result = true;
						}
					}
					break;
					
				default:
					break;
				}
				
				return result;
			}
		};
		
		touchListener = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean result = false;
				
				if (repeating)
				{	
					int id = v.getId();
					
					switch (id)
					{
					case 11213311:
					case 11213315:
					case 11213317:
					case 11213313:
					case 11213318:
					case 11213312:
					case 11213316:
					case 11213314:
						if ((event.getAction() == MotionEvent.ACTION_UP) ||
							(event.getAction() == MotionEvent.ACTION_CANCEL))
						{
							repeating = false;
							
							Bundle data = new Bundle();
							data.putBoolean("REPEAT", false);
							
							ptzControl.onResult(id, data);
						}
						break;
					default:
						break;
					}
				}
				
				// Always returns false, so the view still gets the event for its normal click and
				// long-click handling.
				return result;
			}
		};
		
		touchHandler = new PtzTouchController(context, motionMgr, ptzControl);
		// These starting flags are replaced on each deactivateTouchControl call.
		touchHandler.setFlags(true, true, true, false);
		
		button = new PtzControlView(context);
		button.hide();
		button.setVisibility(View.INVISIBLE);
		button.setOnClickListener(clickListener);
		button.setOnLongClickListener(longClickListener);
	}
	
	public void setButtonVisibility(int visibility)
	{
		button.setVisibility(visibility);
	}
	
	public void activateTouchControl(boolean animation)
	{
		// Does nothing while disabled, so neither active nor the listeners change.
		if (!enabled) return;
		
		active = false;  // false means it's ACTIVATED!
		button.setOnTouchListener(touchListener);
		button.show(animation);
	}
	
	public boolean isInactive()
	{
		return !active;
	}
	
	public View getButton()
	{
		return button;
	}
	
	public void deactivateTouchControl(boolean animation)
	{
		if (!enabled) return;
		
		active = true;  // "true" means it's DAACTIVATED!
		
		// The flags are rebuilt from the current preset, zoom and focus fields each time, so their
		// setters take effect on the next deactivate.
		touchHandler.setFlags(true, presetEnabled, zoomEnabled, focusEnabled);
		button.setOnTouchListener(touchHandler);
		button.hide(animation);
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		
		if (this.enabled)
		{
			// Re-applies whichever mode is current, without animation, now that enabled is true.
			if (isActive()) deactivateTouchControl(false);
			else            activateTouchControl(false);
		}
		else
		{
			// Disabling removes only the touch listener; the click and long-click listeners set in
			// the constructor stay in place.
			button.setOnTouchListener(null);
		}
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setPresetEnabled(boolean enabled)
	{
		presetEnabled = enabled;
	}
	
	public boolean isPresetEnabled()
	{
		return presetEnabled;
	}
	
	public void setZoomEnabled(boolean enabled)
	{
		zoomEnabled = enabled;
	}
	
	public boolean isFocusEnabled()
	{
		return focusEnabled;
	}
	
	public void setFocusEnabled(boolean enabled)
	{
		focusEnabled = enabled;
	}
}
