/*
 * Wraps one PtzToolbar in a horizontal scroll view so its buttons can scroll sideways. Every
 * public method forwards to that toolbar, and hiding the view also clears the toolbar's selection.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.graphics.Color;
import android.widget.HorizontalScrollView;

import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;

public class PtzScrollView extends HorizontalScrollView
{
	/**
	 * The only child, as HorizontalScrollView allows just one direct child.
	 */
	private PtzToolbar ptzControls = null;
	
	public PtzScrollView(Context context) 
	{
		super(context);
		
		ptzControls = new PtzToolbar(context);
		addView(ptzControls);
		
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void clickButton(int id)
	{
		// Delegates to the toolbar, which handles the id the same way as a tap on its buttons.
		ptzControls.clickButton(id);
	}
	
	public void setPtzActive(boolean active)
	{
		ptzControls.setDirectionVisible(active);
	}
	
	public void setToolbarVisible(boolean visible)
	{
		ptzControls.setPresetVisible(visible);
	}
	
	public void setArrowVisible(boolean visible)
	{
		ptzControls.setZoomVisible(visible);
	}
	
	public void setPresetVisible(boolean visible)
	{
		ptzControls.setFocusVisible(visible);
	}
	
	public void setZoomVisible(boolean visible)
	{
		ptzControls.setIrisVisible(visible);
	}
	
	public void setFocusVisible(boolean visible)
	{
		ptzControls.setAutoFocusVisible(visible);
	}
	
	public ToolbarButton getAutoFocusButton()
	{
		return ptzControls.getAutoFocusButton();
	}
	
	public ToolbarButton getDirectionButton()
	{
		return ptzControls.getDirectionButton();
	}
	
	public ToolbarButton getFocusInButton()
	{
		return ptzControls.getFocusInButton();
	}
	
	public ToolbarButton getFocusOutButton()
	{
		return ptzControls.getFocusOutButton();
	}
	
	public ToolbarButton getIrisCloseButton()
	{
		return ptzControls.getIrisCloseButton();
	}
	
	public ToolbarButton getIrisOpenButton()
	{
		return ptzControls.getIrisOpenButton();
	}
	
	public OnClickListener getOnClickListener()
	{
		// Returns the toolbar's own click listener, so callers can send clicks through the same
		// handler.
		return ptzControls.getOnClickListener();
	}
	
	public ToolbarButton getPresetButton()
	{
		return ptzControls.getPresetButton();
	}
	
	public ToolbarButton getZoomInButton()
	{
		return ptzControls.getZoomInButton();
	}
	
	public ToolbarButton getZoomOutButton()
	{
		return ptzControls.getZoomOutButton();
	}
	
	public void setOnToolbarSelectedListener(ToolbarLayout.ToolbarSelectionListener l)
	{
		// The listener is registered on the inner toolbar, since that is where button selection
		// happens.
		ptzControls.setOnToolbarSelectedListener(l);
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		// Any hidden state, INVISIBLE or GONE, clears the toolbar's selection without reporting
		// deselection.
		if (visibility != VISIBLE)
		{
			ptzControls.clearSelection(false);
		}
	}
}
