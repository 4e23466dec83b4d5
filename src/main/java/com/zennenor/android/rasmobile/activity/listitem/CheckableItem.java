/*
 * Builds a row with a name label on the left and a tappable check button on the right whose
 * background drawable shows the checked state. The state lives in the checked field, and the
 * button only mirrors it. A click flips the state through setChecked and then tells the listener
 * the new value, while a direct setChecked call changes the drawable without notifying anyone.
 * Later methods find the label and button again by id and do nothing when the view is absent. A
 * translucent overlay above the content is shown only while the row is disabled.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressLint("ViewConstructor")
public class CheckableItem extends RelativeLayout {

	private boolean checked = false;
	private LinearLayout overlay = null;
	private RelativeLayout content = null;
	private OnCheckChangeListener listener = null;
	
	
	public CheckableItem(Context context, boolean checked, OnCheckChangeListener listener) {
		
		super(context);
		init(context, checked, listener, -1);
	}
	public CheckableItem(Context context, boolean checked, OnCheckChangeListener listener, int themeId) {
		
		super(context);
		init(context, checked, listener, themeId);
	}
	/**
	 * The drawable follows the checked field alone, so the field must already hold the new state
	 * when this is called.
	 */
	protected int getCheckDrawable(boolean fouceshow) {
		
		if(checked) return R.drawable.common_check_on;
		else 		return R.drawable.common_check_off;
	}
	
	/**
	 * Replaces the label's layout params wholesale, so the left alignment and 21dp left margin set
	 * in init are dropped. The label keeps only left-of-button, vertical centering and the given
	 * right margin in pixels.
	 */
	public void setTextMarginRight(int marginRight) {
		
		View ev = findViewById(11212210);
		if (ev != null) {
			
			TextView nameText = (TextView) ev;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.LEFT_OF, 11212211);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.setMargins(0, 0, marginRight, 0);
			nameText.setLayoutParams(lp);
		}
	}
	public void init(Context context, boolean checked, OnCheckChangeListener listener, int themeId) {
		
		this.checked = checked;
		this.listener = listener;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		//View Init
		overlay = new LinearLayout(context);
		// Black at alpha 19 of 255, about 7 percent, so the content shows through dimmed; it is
		// added after content below so it draws on top.
		overlay.setBackgroundColor(Color.argb(19, 0, 0, 0));
		overlay.setVisibility(View.GONE);
		content = new RelativeLayout(context);
		content.setBackgroundColor(Color.TRANSPARENT);
		addView(content, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(overlay, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		setBackgroundColor(ColorResolver.getColor(11212200));
		
		//Check
		Button checkView = new Button(context);
		// Later setters look the button up by this id, and the label's LEFT_OF rule refers to it.
		checkView.setId(11212211);
		checkView.setBackgroundColor(Color.TRANSPARENT);
		checkView.setBackgroundResource(getCheckDrawable(this.checked));
		checkView.setFocusable(true);
		checkView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The field is flipped before the listener runs, so the listener receives the new
				// state.
				setChecked(!CheckableItem.this.checked);
				if(CheckableItem.this.listener != null) CheckableItem.this.listener.onCheckChanged(CheckableItem.this.checked);
			}
		});
		
		RelativeLayout.LayoutParams checkButtonLp = new RelativeLayout.LayoutParams((int)(28 * dm.density), (int)(29 * dm.density));
		checkButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkButtonLp.addRule(RelativeLayout.CENTER_VERTICAL);
		checkButtonLp.setMargins(0, 0, (int)(20 * dm.density), 0);
		content.addView(checkView, checkButtonLp);
		
		//Name
		TextView nameView;
		// A theme style supplies the text appearance, so the FontUtil size is applied only when no
		// theme id was given.
		if (themeId != -1) {
			
			nameView = new TextView(context, null, themeId);
			
		} else {
			
			nameView = new TextView(context);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.getTextSize(11212210));
		}
		nameView.setTypeface(FontUtil.getTypeface(0));
		// This number is both the lookup id for later setters and the key for the label's colour
		// and, without a theme, its size.
		nameView.setId(11212210);
		nameView.setTextColor(ColorResolver.getColor(11212210));
		nameView.setTypeface(FontUtil.getTypeface(0));
		nameView.setSingleLine(false);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// With both edge rules the label is bounded by the parent's left edge and the button, so
		// long names wrap instead of running under it.
		nameLayoutParams.addRule(RelativeLayout.LEFT_OF, 11212211);
		nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nameLayoutParams.setMargins((int)(21 * dm.density), 0, 0, 0);
		content.addView(nameView, nameLayoutParams);
	}
	
	public boolean getChecked() {
		
		return this.checked;
	}
	public OnCheckChangeListener getOnCheckListener() {
		
		return this.listener;
	}
	public void setChecked(boolean checked) {
		
		// Returns early when unchanged, so repeated calls do not reset the drawable.
		if (this.checked == checked) return;
		this.checked = checked;
		
		View checkView = findViewById(11212211);
		if (checkView != null) {
			
			((Button)checkView).setBackgroundResource(getCheckDrawable(this.checked));
		}
	}
	
	/**
	 * Disabling gives the label a separate colour key, clears focus from the button and label, and
	 * shows the overlay; enabling reverses each step.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		
		int textColor;
		if (enabled) {
			textColor = ColorResolver.getColor(11212210);
		} else {
			textColor = ColorResolver.getColor(11211414);
		}
		
		View checkView = findViewById(11212211);
		if (checkView != null) {
			
			checkView.setEnabled(enabled);
			if (!enabled) checkView.clearFocus();
		}
		
		View nameView = findViewById(11212210);
		if (nameView != null) {
			
			nameView.setEnabled(enabled);
			if (!enabled) nameView.clearFocus();
			
			((TextView) nameView).setTextColor(textColor);
		}
		
		overlay.setVisibility(!enabled ? View.VISIBLE : View.GONE);
		
		super.setEnabled(enabled);
	}
	public void setText(String text) {
		
		View ev = findViewById(11212210);
		if (ev != null) {
			
			TextView nameText = (TextView) ev;
			nameText.setText(text);
		}
	}
	public void setTextColor(int color) {
		
		View ev = findViewById(11212210);
		if (ev != null) {
			
			TextView nameText = (TextView) ev;
			nameText.setTextColor(color);
		}
	}
	public void setTextGravity(int gravity) {
		
		View ev = findViewById(11212210);
		if (ev != null) {
			
			TextView nameText = (TextView) ev;
			nameText.setGravity(gravity);
		}
	}
	public interface OnCheckChangeListener {
		
		public void onCheckChanged(boolean checked);
	}
}
