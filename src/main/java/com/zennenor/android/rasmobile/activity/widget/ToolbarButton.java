/*
 * One toolbar cell: a FrameLayout that stays the clickable, focusable target while an image child,
 * plus a label child when text is shown, are drawn inside it. Its look comes from a ButtonParams
 * object passed to setButtonParams, which must run before the image or label exist. Until then the
 * getters only read the default params. setEnabled and setSelected push state down to the children
 * so their drawables and colour lists follow the frame.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;

public class ToolbarButton extends FrameLayout {

	/**
	 * Plain settings holder; the defaults describe an image-only, non-toggle button outside any
	 * group, with no text.
	 */
	public static class ButtonParams {
		public int imageRes = 0;
		public int textColorRes = 0;
		public boolean toggle = false;
		public boolean inGroup = false;
		public int group = 0;
		public boolean showText = false;
		public float textSize = 0;
		public int fontStyle = 0;
		public String text = "";
	}
	
	private ButtonParams params = new ButtonParams();
	
	private Context context = null;
	private ImageView button = null;
	private TextView label = null;
	
	public ToolbarButton(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
		this.context = context;
		setId(1911);
		setClickable(true);
		setFocusable(true);
	}
	
	public boolean isInGroup() {
		return params.inGroup;
	}
	
	public boolean isToggle() {
		return params.toggle;
	}
	
	public int getGroup() {
		return params.group;
	}
	
	/**
	 * Returns the live params object, not a copy, so changing its fields changes what the getters
	 * report.
	 */
	public ButtonParams getViewParams() {
		return params;
	}
	
	/**
	 * Requires setButtonParams to have run first, since the image child is created there.
	 */
	public void setButtonImageResource(int imageRes) {
		params.imageRes = imageRes;
		button.setBackgroundResource(params.imageRes);
	}
	
	public void setButtonParams(ButtonParams param) {
		// A null argument keeps the current params, which on a fresh button are the defaults.
		if(param!=null) {
			this.params = param;
		}
		
		button = new ImageButton(context);
		button.setId(1912);
		// Children are not clickable, so taps land on the frame and reach the listener set on it.
		button.setClickable(false);
		button.setFocusable(true);
		button.setPadding(0, 0, 0, 0);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setBackgroundResource(params.imageRes);
		LayoutParams buttonParams = (LayoutParams)button.getLayoutParams();
		if(buttonParams==null) {
			buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// With text, the image sits top-centre and the label bottom-centre; without text, the
		// image is centred in the frame.
		buttonParams.gravity = (params.showText)?Gravity.CENTER_HORIZONTAL | Gravity.TOP:Gravity.CENTER;
		button.setLayoutParams(buttonParams);
		button.setVisibility(View.VISIBLE);
		
		if(params.showText) {
			label = new TextView(context);
			label.setId(1913);
			label.setClickable(false);
			label.setFocusable(true);
			label.setPadding(0, 0, 0, 0);
			addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			// Empty text and a text size of 0 leave the TextView's own defaults in place.
			if(params.text.length()>0) {
				label.setText(params.text);
			}
			if(params.textSize>0.0f) {
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, params.textSize);
			}
			label.setTextColor(getResources().getColorStateList(params.textColorRes));
			label.setTypeface(FontUtil.getTypeface(params.fontStyle));
			label.setSingleLine();
			
			LayoutParams labelParams = (LayoutParams)label.getLayoutParams();
			if(labelParams==null) {
				labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			labelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			label.setLayoutParams(labelParams);
			label.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only valid when the params had showText set, because the label is created only in that case.
	 */
	public void setButtonText(String text) {
		label.setText(text);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The children are null before setButtonParams, and the label stays null without text,
		// hence the checks.
		if (button != null) {
			button.setEnabled(enabled);
		}
		if (label != null) {
			label.setEnabled(enabled);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		
		if (button != null) {
			button.setSelected(selected);
		}
		if (label != null) {
			label.setSelected(selected);
		}
	}
}
