/*
 * Builds a two-line list row with a check box at its left edge and exposes that box's state
 * through Checkable. The constructor adds the box after TwoLineItem has created topText, then
 * points topText to the right of the box by id, so the text starts past the box. The box takes no
 * clicks or focus itself, and setChecked, isChecked and toggle each delegate to it.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxButton;
import com.matrixnetwork.android.matrixvideo.R;

public class CheckBoxItem extends TwoLineItem implements Checkable {

	private static final String TAG = "a";
	private CheckBoxButton checkBox = null;
	
	public CheckBoxItem(Context context) {
		
		super(context);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Sizes are in dp scaled by density; at density 2.0 the box is 56 by 58 pixels with a 20
		// pixel left margin.
		RelativeLayout.LayoutParams checkBoxLp = new RelativeLayout.LayoutParams((int)(28 * dm.density), (int)(29 * dm.density));
		checkBoxLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		checkBoxLp.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxLp.setMargins((int)(10 * dm.density), 0, 0, 0);
		checkBox = new CheckBoxButton(context);
		checkBox.setLayoutParams(checkBoxLp);
		checkBox.setBackgroundColor(Color.TRANSPARENT);
		checkBox.setBackgroundResource(R.drawable.mint_check_box);
		checkBox.setTypeface(FontUtil.getTypeface(0));
		checkBox.setTextColor(Color.BLACK);
		checkBox.setId(1020);
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		
		RelativeLayout.LayoutParams topTextLp = (LayoutParams) topText.getLayoutParams();
		// The rule refers to the box by the id 1020 set above, so that id must be assigned before
		// this line.
		topTextLp.addRule(RelativeLayout.RIGHT_OF, checkBox.getId());
		
		this.setBackgroundColor(Color.WHITE);
		this.addView(checkBox);
	}

	public Button getCheckBox() {
		
		return checkBox;
	}
	
	@Override
	public boolean isChecked() {
		
		if (checkBox != null) {
			
			return checkBox.isChecked();
		}
		
		return false;
	}

	@Override
	public void setChecked(boolean checked) {
		
		if (checkBox != null) {
			
			checkBox.setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		
		if (checkBox != null) {
			
			checkBox.toggle();
		}
	}
}
