/*
 * Extends the two-line row with two small buttons at its right edge and narrows both text lines so
 * they end before the buttons. The right button is placed first against the parent edge, and the
 * left button is placed left of it by id 1050. Then topText and bottomText are set left of the
 * left button by id 1060. Both buttons start with empty captions; callers set them with
 * setTextLeft and setTextRight and attach click handlers through the getters.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;
import com.matrixnetwork.android.matrixvideo.R;

public class TwoButtonItem extends TwoLineItem{
	
	private Button leftButton = null;
	private Button rightButton = null;
	
	public TwoButtonItem(Context context) {
		
		super(context);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The right button is 80dp wide with a 10dp gap to the row's right edge; at density 2.0
		// that is 160 and 20 pixels.
		RelativeLayout.LayoutParams checkBoxLp = new RelativeLayout.LayoutParams(ScreenUtils.dpToPixels(80), LayoutParams.WRAP_CONTENT);
		checkBoxLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkBoxLp.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxLp.setMargins(0, 0, (int)(10 * dm.density), 0);
		rightButton = new Button(context, null, android.R.attr.textAppearanceSmall);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setSingleLine();
		rightButton.setEllipsize(TextUtils.TruncateAt.END);
		rightButton.setLayoutParams(checkBoxLp);
		rightButton.setBackgroundResource(R.drawable.mint_default_btn);
		rightButton.setText("");
		rightButton.setTypeface(FontUtil.getTypeface(0));
		rightButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		rightButton.setId(1050);
		rightButton.setClickable(true);
		// The buttons take clicks but not focus, so focus stays with the row rather than moving
		// into them.
		rightButton.setFocusable(false);
		this.setBackgroundColor(Color.WHITE);
		this.addView(rightButton);
		
		// The left button is 60dp wide with a 10dp gap before the right button, which it
		// references by id 1050.
		RelativeLayout.LayoutParams leftlp = new RelativeLayout.LayoutParams(ScreenUtils.dpToPixels(60), LayoutParams.WRAP_CONTENT);
		leftlp.addRule(RelativeLayout.LEFT_OF, rightButton.getId());
		leftlp.addRule(RelativeLayout.CENTER_VERTICAL);
		leftlp.setMargins(0, 0, (int)(10 * dm.density), 0);
		leftButton = new Button(context, null, android.R.attr.textAppearanceSmall);
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setSingleLine();
		leftButton.setEllipsize(TextUtils.TruncateAt.END);
		leftButton.setLayoutParams(leftlp);
		leftButton.setBackgroundResource(R.drawable.mint_default_btn);
		leftButton.setText("");
		leftButton.setTypeface(FontUtil.getTypeface(0));
		leftButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		leftButton.setId(1060);
		leftButton.setClickable(true);
		leftButton.setFocusable(false);
		this.setBackgroundColor(Color.WHITE);
		this.addView(leftButton);
		
		RelativeLayout.LayoutParams topTextLp = (LayoutParams) topText.getLayoutParams();
		// This refers to the left button by the literal 1060, so any change to that id must be
		// repeated here and for bottomText.
		topTextLp.addRule(RelativeLayout.LEFT_OF, 1060);
		topText.setLayoutParams(topTextLp);
		
		RelativeLayout.LayoutParams bottomTextLp = (LayoutParams) bottomText.getLayoutParams();
		bottomTextLp.addRule(RelativeLayout.LEFT_OF, 1060);
		bottomText.setLayoutParams(bottomTextLp);
	}
	
	public Button getButtonLeft() {
		
		return leftButton;
	}
	
	public Button getButtonRight() {
		
		return rightButton;
	}

	public void setTextLeft(String text) {
		
		if (leftButton != null) {
			
			leftButton.setText(text);
		}
	}
	public void setTextRight(String text) {
		
		if (rightButton != null) {
			
			rightButton.setText(text);
		}
	}
}
