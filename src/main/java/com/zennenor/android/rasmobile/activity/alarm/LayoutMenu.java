/*
 * A toolbar of four image buttons whose enabled states follow the pane ids that PageLayoutHelper
 * reports for a page. setSelectedLayout stores a page id and refreshes the buttons. applyEnabled
 * reapplies that stored id, or page 0 when disabled, and getEnabledLayout reads the four states
 * back.
 */
package com.zennenor.android.rasmobile.activity.alarm;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zennenor.android.rasmobile.activity.grid.PageLayoutHelper;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;
import com.matrixnetwork.android.matrixvideo.R;

import java.util.List;

public class LayoutMenu extends ToolbarLayout {

	@SuppressWarnings("unused")
	private static final String TAG = "d";
	private int selectedLayout = 0;

	public LayoutMenu(Context context) {
		super(context);

		addPlainButton(11213210, R.drawable.mint_p_layout_1x1, false);
		addPlainButton(11213211, R.drawable.mint_p_layout_2x2, false);
		addPlainButton(11213212, R.drawable.mint_p_layout_3x3, false);
		addPlainButton(11213213, R.drawable.mint_p_layout_4x4, false);

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Both values are in dp and scaled by density, so at density 2.0 they become 96 and 36
		// pixels.
		layoutButtons(-1, (int) (48 * metrics.density), (int) (18 * metrics.density));

		setBackgroundResource(R.drawable.live_p_submenubback);
	}

	/**
	 * Button k (0 to 3, in the order added) is enabled only if the list contains k; a list of [0,
	 * 2] enables the first and third.
	 */
	private void updateChecked(int pageId){
		List<Integer> pageIds = PageLayoutHelper.getPaneIdsForPage(pageId);
		setButtonEnabled(11213210, pageIds.contains(0));
		setButtonEnabled(11213211, pageIds.contains(1));
		setButtonEnabled(11213212, pageIds.contains(2));
		setButtonEnabled(11213213, pageIds.contains(3));

	}

	public void applyEnabled(boolean enable) {
		final int layout = enable ? selectedLayout : 0;
		updateChecked(layout);
	}

	public void setSelectedLayout(int selectedLayout){
		this.selectedLayout = selectedLayout;
		updateChecked(selectedLayout);
	}

	/**
	 * The array follows the order in which the buttons were added.
	 */
	public boolean[] getEnabledLayout() {
		return new boolean[] {
				getButtonById(11213210).isEnabled(),
				getButtonById(11213211).isEnabled(),
				getButtonById(11213212).isEnabled(),
				getButtonById(11213213).isEnabled()};
	}
}
