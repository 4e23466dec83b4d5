/*
 * Turns TextItem's single full-width title into a left label and adds a second label at the row's
 * right edge. The title's layout params are rebuilt with the same margins but wrapped width and
 * left alignment. That leaves room for the right label, which places itself to the right of the
 * title by the title's id.
 */
package com.zennenor.android.rasmobile.activity.listitem;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontUtil;
import com.zennenor.android.rasmobile.util.ScreenUtils;

public class DualTextItem extends TextItem {

	private TextView rightText = null;

	public DualTextItem(Context context) {

		super(context);

		LayoutParams oldLp = (LayoutParams) getText().getLayoutParams();
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are copied from TextItem's params, keeping its 16dp left and 6dp top margins.
		lp.setMargins(oldLp.leftMargin, oldLp.topMargin, oldLp.rightMargin, oldLp.bottomMargin);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		getText().setLayoutParams(lp);
		getText().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		rightText = new TextView(context, null, android.R.attr.textAppearanceLarge);
		rightText.setTypeface(FontUtil.getTypeface(0));
		rightText.setTextColor(Color.rgb(1, 1, 1));
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightText.setLayoutParams(lp);
		rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// This lp object was attached just above, so these margins and rules still take effect at
		// layout.
		lp.setMargins(ScreenUtils.dpToPixels(0), ScreenUtils.dpToPixels(6), ScreenUtils.dpToPixels(16),
				ScreenUtils.dpToPixels(0));
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.RIGHT_OF, getText().getId());

		addView(rightText);
	}

	public TextView getLeftText() {

		return getText();
	}

	public TextView getRightText() {

		return rightText;
	}
}
