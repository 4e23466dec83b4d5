/*
 * A horizontal toolbar that owns a list of ToolbarButtons and turns their clicks into selection
 * events. The add helpers create buttons and register them, but nothing is shown until
 * layoutButtons places them in a fresh inner row. Every click, from a tap or from clickButton,
 * goes through one shared listener: it looks up the group's current selection and calls
 * selectButton. selectButton updates selected states and reports onSelected or onDeselected.
 * Toggles flip on each click, selectable non-toggle buttons act as radio buttons within their
 * group, and plain buttons report every click as a selection.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.matrixnetwork.android.matrixvideo.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ToolbarLayout extends LinearLayout {
	
	public interface ToolbarSelectionListener {
		public void onSelected(int id);
		public void onDeselected(int id);
	}
	
	private ToolbarSelectionListener selectedListener = null;
	/**
	 * Maps a button id to its position in buttons; adding a second button with the same id points
	 * the id at the newer one.
	 */
	private Map<Integer, Integer> indexById = new TreeMap<Integer, Integer>();
	private ArrayList<ToolbarButton> buttons = new ArrayList<ToolbarButton>();
	private LinearLayout innerLayout = null;
	private int buttonHeight = LayoutParams.WRAP_CONTENT;
	private int buttonMargin = 0;
	
	/**
	 * Maps a group number to the id of its selected button, or to -1 when the group has no
	 * selection; addButton registers each new group with -1.
	 */
	private Map<Integer, Integer> groupSelection = new TreeMap<Integer, Integer>();
	
	Context context = null;
	
	public ToolbarLayout(Context context) {
		super(context);
		this.context = context;
		
		setId(R.id.toolbar);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	// Called on orientation changes; nothing to do here.
	private void onLayoutChanged() {
		
	}
	
	public ToolbarButton getButtonById(int id) {
		Integer index = indexById.get(id);
		if(index!=null) {
			return buttons.get(index.intValue());
		} else {
			return null;
		}
	}
	
	protected void setButtonVisibility(int id, int visibility) {
		Integer index = indexById.get(id);
		if(index==null) {
			return;
		}
		
		ToolbarButton button = buttons.get(index.intValue());
		button.setVisibility(visibility);
	}
	
	protected void setButtonEnabled(int id, boolean enabled) {
		Integer index = indexById.get(id);
		if(index==null) {
			return;
		}
		
		ToolbarButton button = buttons.get(index.intValue());
		button.setEnabled(enabled);
	}
	
	/**
	 * Rebuilds the visible row from the current list; call it after adding buttons and again
	 * whenever sizes change.
	 */
	protected void layoutButtons(int buttonWidth, int height, int margin) {
		// add buttons.
		buttonHeight = height;
		buttonMargin = margin;
		
		clearGroupSelection();
		// The old row is emptied first because a button that still has a parent cannot be added to
		// the new row.
		if(innerLayout!=null) {
			innerLayout.removeAllViews();
		}
		removeAllViews();
		innerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
		innerParams.setMargins(buttonMargin, 0, buttonMargin, 0);
		addView(innerLayout, innerParams);
		for(ToolbarButton button:buttons) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.CENTER;
			// Equal weights share the row's space evenly among the buttons.
			param.weight = 1.0f;
			innerLayout.addView(button, param);
		}		
	}
	
	protected void addPlainButton(int id, int imageRes, boolean selectable) {
		addButton(context, id, imageRes, selectable, false, "", 0, false, 0); 
	}
	
	protected void addButtonInGroup(int id, int imageRes, boolean selectable, int group) {
		addButton(context, id, imageRes, selectable, false, "", 0, false, group); 
	}
	
	protected void addTextButton(int id, int imageRes, boolean selectable, String text, int textColorRes) {
		addButton(context, id, imageRes, selectable, true, text, textColorRes, false, 0);
	}
	
	protected void addTextButtonWithState(int id, int imageRes, boolean selectable, String text, int textColorRes, boolean toggle, int group) {
		addButton(context, id, imageRes, selectable, true, text, textColorRes, toggle, group);
	}
	
	protected void addToggleButton(int id, int imageRes, boolean selectable, boolean toggle) {
		addButton(context, id, imageRes, selectable, false, "", 0, toggle, 0);
	}
	
	private void addButton(Context context, int id, int imageRes, boolean selectable, boolean showText, String text, int textColorRes, boolean toggle, int group) {
		ToolbarButton button = new ToolbarButton(context);
		button.setId(id);
		ToolbarButton.ButtonParams param = new ToolbarButton.ButtonParams();
		param.toggle = toggle;
		// inGroup is taken from the selectable argument, so only buttons added as selectable take
		// part in group selection.
		param.inGroup = selectable;
		param.imageRes = imageRes;
		param.textColorRes = textColorRes;
		param.showText = showText;
		param.text = text;
		param.fontStyle = 0;
		param.group = group;
		button.setPadding(0, 0, 0, 0);
		button.setButtonParams(param);
		button.setOnClickListener(buttonClickListener);
		
		if(groupSelection.containsKey(group)==false) {
			groupSelection.put(group, -1);
		}
		// size() before the add is the index the button is about to take, so the third button
		// added gets 2.
		indexById.put(id, buttons.size());
		buttons.add(button);
	}
	
	/**
	 * A null selection, or a button outside group selection, stores -1, so the group reads as
	 * empty.
	 */
	protected void setGroupSelection(int group, ToolbarButton selection) {
		int id = -1;
		if(selection!=null && selection.isInGroup()) {
			id = selection.getId();
		}
		groupSelection.put(group, id);
	}
	
	/**
	 * Deselects the button (a toggle flips instead), empties its group, then reports the button's
	 * resulting state.
	 */
	protected void notifyButtonClicked(ToolbarButton button) {
		setButtonSelected(button, false);
		setGroupSelection((button!=null)?button.getGroup():0, null);
		
		if(selectedListener!=null) {
			if(button.isToggle()==true && button.isSelected()==true) {
				selectedListener.onSelected(button.getId());
			} else {
				selectedListener.onDeselected(button.getId());
			}
		}
	}
	
	/**
	 * Example with radio buttons A (id 1) and B (id 2) in group 0. Clicking A selects it and
	 * reports onSelected(1). Clicking B then deselects A with onDeselected(1) and selects B with
	 * onSelected(2). Clicking B again clears the group and reports onDeselected(2).
	 */
	protected void selectButton(ToolbarButton button, ToolbarButton selection) {
		if(selection!=null && selection.getId()==button.getId()) {
			notifyButtonClicked(button);
			return;
		} else if(selection!=null && selection.isToggle()==false) {
			notifyButtonClicked(selection);
		}
		
		setButtonSelected(button, true);
		setGroupSelection(button.getGroup(), button);

		if(selectedListener!=null) {
			// For toggles the event follows the flipped state; plain buttons always report
			// onSelected, because their state never changes.
			if(button.isToggle()==true && button.isSelected()==false) {
				selectedListener.onDeselected(button.getId());
			} else {
				selectedListener.onSelected(button.getId());
			}
		}
	}

	/**
	 * Toggles ignore the requested value and flip; non-toggle buttons outside a group are never
	 * marked selected.
	 */
	protected void setButtonSelected(ToolbarButton button, boolean selectionOverride) {
		if(button==null) {
			return;
		}
		if(button.isToggle()==true) {
			selectionOverride = button.isSelected()==false;
		} else if(button.isInGroup()==false) {
			return;
		}
		button.setSelected(selectionOverride);
	}
	
	/**
	 * Needs layoutButtons to have run first, since it resizes the inner row created there.
	 */
	protected void updateLayoutParams(int rowWidth, int height, int margin) {
		buttonHeight = height;
		buttonMargin = margin;
		LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(rowWidth, buttonHeight);
		innerParams.setMargins(buttonMargin, 0, buttonMargin, 0);
		innerLayout.setLayoutParams(innerParams);
	}
	
	/**
	 * Example: width 1080, margin 20 and 4 buttons gives (1080 - 40) / 4 = 260 px each. If nothing
	 * is left after the margins, it returns WRAP_CONTENT. btnCount must be non-zero.
	 */
	protected int computeButtonWidth(int activityWidth, int btnCount, int margin) {
		int toolbarWidth = activityWidth - (margin * 2);
		if(toolbarWidth>0) {
			return (toolbarWidth / btnCount);
		} else {
			return LayoutParams.WRAP_CONTENT;
		}
	}
	
	protected ToolbarButton getGroupSelectedButton(int group) {
		// The group must have been registered by addButton, because its entry is unboxed directly.
		int id = groupSelection.get(group);
		if(id==-1) {
			return null;
		} else {
			return buttons.get(indexById.get(id));
		}
	}
	
	protected void clearGroupSelection() {
		// Writes -1 for keys 0 up to size() - 1.
		for(int i=0; i<groupSelection.size(); i++) {
			groupSelection.put(i, -1);
		}
	}
	
	public void clickButton(int id) {
		ToolbarButton button = getButtonById(id);
		if(button!=null) {
			// Runs the same path as a tap, so selection changes and listener events are identical;
			// unknown ids are ignored.
			buttonClickListener.onClick(button);
		}
	}
	
	protected ArrayList<ToolbarButton> getBtnList() {
		return buttons;
	}
	
	public OnClickListener getOnClickListener() {
		return buttonClickListener;
	}
	
	public ToolbarSelectionListener getOnToolbarSelectedListener() {
		return selectedListener;
	}
	
	/**
	 * Clears both the group map and every button's selected flag; with notifyEvent false, the
	 * change is silent.
	 */
	public void clearSelection(boolean notifyEvent) {
		clearGroupSelection();
		for(ToolbarButton button : buttons) {
			if(button.isSelected()==true) {
				button.setSelected(false);
				if(selectedListener!=null && notifyEvent==true) {
					selectedListener.onDeselected(button.getId());
				}
			}
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
		   newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			onLayoutChanged();
		}
	}

	/**
	 * Sets the background of the toolbar itself.
	 * @param res background resource
	 */
	protected void setBackground(int res) {
		setBackgroundResource(res);
	}
	
	protected void setInnerBackground(int res) {
		innerLayout.setBackgroundResource(res);
	}
	
	/**
	 * Shared by every button; addButton sets it on each one, and getOnClickListener returns it.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ToolbarButton button = (ToolbarButton)v;
			ToolbarButton selection = getGroupSelectedButton((button!=null)?button.getGroup():0);
			selectButton(button, selection);
		}
	};
		
	public void setOnToolbarSelectedListener(ToolbarSelectionListener listener) {
		selectedListener = listener;
	}
}
