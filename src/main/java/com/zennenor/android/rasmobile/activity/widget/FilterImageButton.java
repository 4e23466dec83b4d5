/*
 * An image button that darkens while touched and swaps to a stored drawable when its enabled state
 * changes.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class FilterImageButton extends ImageButton {

	public FilterImageButton (Context context) {
		super (context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (8 <= Build.VERSION.SDK_INT && isEnabled()) {
			if (MotionEvent.ACTION_DOWN == event.getAction()) {
				setColorFilter(0xaa111111);
			}
			else if (MotionEvent.ACTION_UP == event.getAction()
					|| MotionEvent.ACTION_CANCEL == event.getAction()) {
				setColorFilter(0);
			}
		}
	
		super.dispatchTouchEvent(event);
		return true;
	}
	
	private Drawable enabledDrawable;
	private Drawable disabledDrawable;

	private float xOffset = 0.0f; 
	private float yOffset = 0.0f;
	
	public float getXOffset()
	{
		return xOffset;
	}
	
	public float getYOffset()
	{
		return yOffset;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if(enabled){
			if(enabledDrawable != null) {
				super.setImageDrawable(enabledDrawable);
			}
		}else{
			if(disabledDrawable != null) {
				super.setImageDrawable(disabledDrawable);
			}
		}
		super.setEnabled(enabled);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Every image set through this method becomes the enabled-state drawable that
		// setEnabled(true) restores.
		enabledDrawable = drawable;
		super.setImageDrawable(drawable);
	}
}
