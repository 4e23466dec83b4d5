/*
 * A touchable view that stacks an optional icon and an optional single-line text label and changes
 * their look while a finger is down. initViews creates both children hidden and registers the view
 * as its own touch listener. setPushableViewParams then fills the children from a ViewParams and
 * shows the parts in use. onTouch maps each event to a state for applyState, which swaps icon
 * bitmaps or tints the icon and recolors the text from the same ViewParams. Children are found
 * again through the fixed ids held in the tag constants.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;

public class PushableView extends FrameLayout implements View.OnTouchListener {
	/**
	 * Used as view ids for findViewById, which also reaches the text view nested inside its
	 * container.
	 */
	private static final int ICON_TAG = 8193;
	private static final int TEXT_TAG = 8194;
	private static final int TEXTCONTAINER_TAG = 8195;

	private ViewParams params = new ViewParams();
	/**
	 * Selects the alternate bitmaps in applyState when hasAltState is on; set through
	 * setPressedFlag or direct field access.
	 */
	public boolean pressed = false;
	public boolean highlighted = false;

	public PushableView(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * State 1 applies the resting look: normal icon, pressedFilterColor and pressedTextColor.
	 * State -1 applies the touch-down look: dimmed icon, releasedFilterColor and
	 * releasedTextColor. State 0 changes nothing, and icon modes other than 0 and 1 leave the icon
	 * alone.
	 */
	private void applyState(int newState)
	{
		switch (params.iconMode)
		{
		case 0: {
			Bitmap res = params.normalIcon;
			Bitmap dimmed = params.dimmedIcon;
			
			// The alternate bitmaps replace both the normal and dimmed ones, e.g. with the pressed
			// flag set the view shows altNormalIcon at rest.
			if (params.hasAltState && pressed) {
				res = params.altNormalIcon;
				dimmed = params.altDimmedIcon;
			}
			
			ImageView img = ((ImageView)findViewById(ICON_TAG));
			if (newState == 1) {
				img.setImageBitmap(res);
			}
			else if (newState == -1) {
				img.setImageBitmap(dimmed);
			}
		} break;
		case 1: {
			ImageView img = ((ImageView)findViewById(ICON_TAG));
			if (newState == 1) {
				img.setColorFilter(params.pressedFilterColor);
			}
			else if (newState == -1) {
				img.setColorFilter(params.releasedFilterColor);
			}
		} break;
		}
		
		if (params.hasText)
		{
			TextView textView = (TextView)findViewById(TEXT_TAG);
			if (textView != null) {
				if (newState == 1) {
					textView.setTextColor(params.pressedTextColor);
				}
				else if (newState == -1) {
					// Zero means no released color, so the current text color stays during
					// touch-down.
					if (params.releasedTextColor != 0) {
						textView.setTextColor(params.releasedTextColor);
					}
				}
			}
		}
	}

	/**
	 * Applies the state 1 look, the same one restored after each release.
	 */
	public void showPressed() {
		applyState(1);
	}

	/**
	 * Both children start GONE and become visible only through setPushableViewParams.
	 */
	protected void initViews(Context context) {

		ImageView icon = new ImageView(context);
		icon.setId(ICON_TAG);
		icon.setVisibility(View.GONE);
		icon.setPadding(0, 0, 0, 0);
		addView (icon, new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout textContainer = new RelativeLayout(context);
		textContainer.setId(TEXTCONTAINER_TAG);
		textContainer.setBackgroundColor(Color.TRANSPARENT);
		textContainer.setVisibility(View.GONE);

		addView (textContainer, new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(context, null, android.R.attr.textAppearanceSmall);
		text.setId(TEXT_TAG);
		text.setPadding(0, 0, 0, 0);
		text.setSingleLine();
		textContainer.addView(text, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Registers this view for its own touches, so press feedback needs no outside wiring.
		setOnTouchListener(this);
	}

	/**
	 * Updates only the bitmap and params.normalIcon; the icon's visibility and layout are left to
	 * setPushableViewParams.
	 */
	public void setIconBitmap(Bitmap normalIcon) {
		ImageView icon = ((ImageView)findViewById(ICON_TAG));
		
		if (icon != null) {
			params.normalIcon = normalIcon;
			icon.setImageBitmap(params.normalIcon);
		}
	}

	public void setPressedFlag(boolean pressed) {
		this.pressed = pressed;
	}
	
	public ViewParams getViewParams() {
		return params;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// -1 on touch down, 1 on release or cancel, 0 otherwise
		applyState((MotionEvent.ACTION_DOWN == event.getAction()) ? -1 : 
					(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) ? 1 : 0);
		
		// Returning false lets normal touch handling continue, so click listeners still fire.
		return false;
	}

	/**
	 * A null argument keeps the current params but still reapplies them to the children. A
	 * non-null argument is stored by reference, so later changes to its fields take effect at the
	 * next applyState.
	 */
	public void setPushableViewParams(ViewParams params) {
		if (params != null) {
			this.params = params;
		}

		ImageView icon = (ImageView)findViewById(ICON_TAG);
		if (icon != null) {
			icon.setImageBitmap(this.params.normalIcon);

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)icon.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}

			// Alignment 1 centers the icon vertically and, when there is text, places it on the
			// right. Any other value centers it horizontally and, with text, places it at the top.
			layoutParams.gravity = (this.params.alignment == 1) ?
					(Gravity.CENTER_VERTICAL | (this.params.hasText ? Gravity.RIGHT : 0)) :
					(Gravity.CENTER_HORIZONTAL | (this.params.hasText ? Gravity.TOP : 0));
			
			icon.setLayoutParams(layoutParams);

			icon.setVisibility(View.VISIBLE);
		}
		
		if (this.params.hasText) {
			TextView text = (TextView)findViewById(TEXT_TAG);
			if (text != null) {
				text.setId(TEXT_TAG);
				text.setText(this.params.text);

				// Sizes above zero are applied in sp; zero keeps the TextView's current size.
				if (this.params.textSize > 0.0f)
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.params.textSize);
				
				// Starts in the resting color that applyState(1) restores after each touch.
				text.setTextColor(this.params.pressedTextColor);
				text.setTypeface(FontUtil.getTypeface(this.params.fontStyle));
				text.setSingleLine();
				
				if (this.params.textGravity != 0)
				{
					text.setGravity(this.params.textGravity);
				}

				// Width and height default to WRAP_CONTENT, and an alignRule of 0 adds no rule.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.params.width, this.params.height);
				if (this.params.alignRule != 0) {
					layoutParams.addRule(this.params.alignRule);
				}
				
				if (this.params.textMargins != null) {
					layoutParams.setMargins(this.params.textMargins.left, this.params.textMargins.top, this.params.textMargins.right, this.params.textMargins.bottom);
				}
				if (layoutParams != null) {
					text.setLayoutParams(layoutParams);
				}
			}

			RelativeLayout textContainer = (RelativeLayout)findViewById(TEXTCONTAINER_TAG);
			if (textContainer != null) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)textContainer.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}

				// Alignment 1 places the text left and vertically centered; any other value
				// centers it at the bottom, below the icon.
				layoutParams.gravity = (this.params.alignment == 1) ?
						(Gravity.LEFT | Gravity.CENTER_VERTICAL) :
						(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				
				// Without an icon bitmap the icon is hidden and the text is left-centered,
				// whatever the alignment.
				if (this.params.normalIcon == null) {
					icon.setVisibility(View.GONE);
					layoutParams.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				
				textContainer.setLayoutParams(layoutParams);
				
				textContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Settings read by setPushableViewParams and applyState; the defaults describe bitmap-swap
	 * mode with no text.
	 */
	public static class ViewParams {
		public int iconMode = 0;
		public int alignment = 0;
		public boolean hasAltState = false;

		public Bitmap normalIcon = null;
		public Bitmap dimmedIcon = null;
		public Bitmap altNormalIcon = null;
		public Bitmap altDimmedIcon = null;

		public int pressedFilterColor = 0;
		/**
		 * In iconMode 1 the touch-down tint defaults to a translucent dark overlay, while the
		 * resting pressedFilterColor of 0 is a fully transparent tint.
		 */
		public int releasedFilterColor = 0xaa111111;

		public boolean hasText = false;
		public int pressedTextColor = 0;
		public int releasedTextColor = 0;
		public float textSize = 0.0f;
		public int fontStyle = 0;
		public String text = "";
		/**
		 * The rule added to the text inside its container; 0 means no rule.
		 */
		public int alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
		public int textGravity = 0;
		/**
		 * Null leaves the text without margins.
		 */
		public Rect textMargins = null;
		public int width = LayoutParams.WRAP_CONTENT;
		public int height = LayoutParams.WRAP_CONTENT;
	}
}
