/*
 * Shows a row of pan-tilt-zoom control buttons and turns long presses on the zoom, focus and iris
 * buttons into repeat-start and repeat-stop reports. A long click sets the repeating flag and
 * sends the button id with a Bundle whose "REPEAT" is true to the toolbar's listener, which must
 * be a ResultCallback. The touch listener ignores events until that flag is set; on release or
 * cancel it clears the flag and sends "REPEAT" false. One flag field is shared by all buttons. The
 * setters show or hide a feature's buttons and enable or disable them together.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zennenor.android.rasmobile.activity.command.ResultCallback;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class PtzToolbar extends ToolbarLayout implements View.OnLongClickListener, View.OnTouchListener
{
	private static final String TAG = "h";
	
	/**
	 * onLongClick sets this flag and onTouch clears it on release or cancel; while it is false,
	 * onTouch does nothing.
	 */
	boolean repeating = false;
	
	public PtzToolbar(Context context) 
	{
		super(context);
		
		// Buttons that share the last argument come in pairs, such as zoom in and zoom out with 2.
		// The setters, getters and both listeners match on these same ids.
		addButtonInGroup(11213310, R.drawable.mint_p_ptz_8arrow, true, 0);
		addButtonInGroup(11213330, R.drawable.mint_p_ptz_preset, false, 1);
		addButtonInGroup(11213331, R.drawable.mint_p_ptz_zoom_in, false, 2);
		addButtonInGroup(11213332, R.drawable.mint_p_ptz_zoom_out, false, 2);
		addButtonInGroup(11213333, R.drawable.mint_p_ptz_focus_in, false, 3);
		addButtonInGroup(11213334, R.drawable.mint_p_ptz_focus_out, false, 3);
		addButtonInGroup(11213335, R.drawable.mint_p_ptz_iris_close, false, 4);
		addButtonInGroup(11213336, R.drawable.mint_p_ptz_iris_open, false, 4);
		addButtonInGroup(11213337, R.drawable.mint_p_ptz_autofocus, false, 5);
		
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// In portrait the screen width is used, otherwise the height. All nine buttons are counted
		// next, since none is hidden yet.
		int spacing = ScreenUtils.isPortrait() ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenHeight();
		spacing = computeButtonWidth(spacing, getBtnList().size(), (int)(10 * metrics.density));
		layoutButtons(spacing, (int)(48 * metrics.density), (int)(10 * metrics.density));
		setBackgroundResource(R.drawable.live_p_submenubback);
		
    	for(ToolbarButton button: getBtnList())
    	{
    		final int buttonId = button.getId();
    		
    		// every button except direction, preset and auto focus repeats while held
    		if (buttonId != 11213310 && buttonId != 11213330 && buttonId != 11213337)
    		{
    			button.setFocusableInTouchMode(false);
    			button.setFocusable(true);
    			button.setLongClickable(true);
    			button.setOnTouchListener(this);
    			button.setOnLongClickListener(this);
    		}
    	}
	}

	/**
	 * Hidden buttons use GONE, so they give up their layout space, and they are disabled at the
	 * same time.
	 */
	public void setDirectionVisible(boolean bVisible)
	{
		setButtonEnabled(11213310, bVisible);
		setButtonVisibility(11213310, bVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setPresetVisible(boolean bVisible)
	{
		setButtonEnabled(11213330, bVisible);    
		setButtonVisibility(11213330, bVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns a fixed 64 dp per button unless the content is wider than all buttons at 64 dp plus
	 * two dividers; in that case the superclass decides. Example at density 2.0 with 9 buttons and
	 * 20 px dividers: the limit is 128 × 9 + 40 = 1192 px, so 1080 px gives 128 px, while 1440 px
	 * goes to the superclass.
	 */
	@Override
	protected int computeButtonWidth(int contentWidth, int buttonCount, int dividerSize)
	{
		final DisplayMetrics metrics = getResources().getDisplayMetrics();

		int defaultWidth = (int) (64 * metrics.density);
    	if (contentWidth > defaultWidth * buttonCount + dividerSize * 2)
    	{
    		return super.computeButtonWidth(contentWidth, buttonCount, dividerSize);
    	}
    	
		return defaultWidth;
	}
	
	public void setZoomVisible(boolean bVisible)
	{
		setButtonEnabled(11213331, bVisible);
		setButtonEnabled(11213332, bVisible);
		setButtonVisibility(11213331, bVisible ? View.VISIBLE : View.GONE);
		setButtonVisibility(11213332, bVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setFocusVisible(boolean bVisible)
	{
		setButtonEnabled(11213333, bVisible);
		setButtonEnabled(11213334, bVisible);
		setButtonVisibility(11213333, bVisible ? View.VISIBLE : View.GONE);
		setButtonVisibility(11213334, bVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setIrisVisible(boolean bVisible)
	{
		setButtonEnabled(11213336, bVisible);
		setButtonEnabled(11213335, bVisible);    
		setButtonVisibility(11213336, bVisible ? View.VISIBLE : View.GONE);
		setButtonVisibility(11213335, bVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setAutoFocusVisible(boolean bVisible)
	{
		setButtonEnabled(11213337, bVisible);    
		setButtonVisibility(11213337, bVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The getters look up buttons through getButtonById, using the ids set in the constructor.
	 */
	public ToolbarButton getAutoFocusButton()
	{
		return getButtonById(11213337);
	}

	public ToolbarButton getDirectionButton()
	{
		return getButtonById(11213310);
	}
	
	public ToolbarButton getFocusInButton()
	{
		return getButtonById(11213333);
	}

	public ToolbarButton getFocusOutButton()
	{
		return getButtonById(11213334);
	}

	public ToolbarButton getIrisCloseButton()
	{
		return getButtonById(11213335);
	}

	public ToolbarButton getIrisOpenButton()
	{
		return getButtonById(11213336);
	}

	public ToolbarButton getPresetButton()
	{
		return getButtonById(11213330);
	}
	
	public ToolbarButton getZoomInButton()
	{
		return getButtonById(11213331);
	}

	public ToolbarButton getZoomOutButton()
	{
		return getButtonById(11213332);
	}

	/**
	 * Mapped buttons get a command from 10 to 15. The command only serves as the range check; the
	 * callback receives the button id, not the command. Other ids leave it at 0 and the method
	 * returns false, so the long click is not consumed. Mapped buttons return true even when no
	 * listener is set.
	 */
	@Override
	public boolean onLongClick(View view)
	{
		boolean ret = false;
		
		int buttonId = view.getId();
		
		int command = 0;
		switch (buttonId)
		{
			case 11213332: // zoom out
				command = 10;
				break;
		
			case 11213331: // zoom in
				command = 11;
				break;
	
			case 11213333: // focus in
				command = 12;
				break;
		
			case 11213334: // focus out
				command = 13;
				break;		
			
			case 11213335: // iris close
				command = 14;
				break;
		
			case 11213336: // iris open
				command = 15;
				break;		
		}
		
    	if (command >= 10 && command <= 19)
    	{
	    	if (getOnToolbarSelectedListener() != null)
	    	{
	    		// The toolbar's listener is cast to ResultCallback, so a listener of any other
	    		// type throws ClassCastException here.
	    		ResultCallback callback = (ResultCallback)getOnToolbarSelectedListener();
		    	if (callback != null)
		    	{
		    		// The flag is set first so that onTouch starts watching for the release.
		    		repeating = true;
		    		
		    		Bundle param = new Bundle();
		    		param.putBoolean("REPEAT", true);
		    		callback.onResult(buttonId, param);
		    	}
	    	}
	    	ret = true;
    	}
		
		return ret;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{		
		// Before a long click, every touch passes through untouched, so a short tap never sends a
		// stop report.
		if (!repeating)
		{
			return false;
		}
		
		Log.v(TAG, "onTouch");
		
		int buttonId = view.getId();
		
		int command = 0;
		switch (buttonId)
		{
			case 11213332: // zoom out
				command = 10;
				break;
		
			case 11213331: // zoom in
				command = 11;
				break;
	
			case 11213333: // focus in
				command = 12;
				break;
		
			case 11213334: // focus out
				command = 13;
				break;		
			
			case 11213335: // iris close
				command = 14;
				break;
		
			case 11213336: // iris open
				command = 15;
				break;		
		}
		
    	if (command >= 10 && command <= 19)
    	{
	    	if (getOnToolbarSelectedListener() != null)
	    	{
	    		ResultCallback callback = (ResultCallback)getOnToolbarSelectedListener();
		    	if (callback != null)
		    	{
		    		// Only ACTION_UP and ACTION_CANCEL end the repeat; moves and other events
		    		// while the button is held are ignored.
		    		if (event.getAction() == MotionEvent.ACTION_UP ||
		    			event.getAction() == MotionEvent.ACTION_CANCEL)
		    		{
			    		repeating = false;
			    		
			    		Bundle param = new Bundle();
			    		param.putBoolean("REPEAT", false);
			    		callback.onResult(buttonId, param);	    			
		    		}
		    	}
	    	}
    	}
    	
		// Always returns false, so the button's own touch handling still runs; that handling
		// detects the long press and the click.
		return false;
	}
}
