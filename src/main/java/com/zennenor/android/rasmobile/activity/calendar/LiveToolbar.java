/*
 * Builds the live-view toolbar as a row of text buttons. The calendar button is always added; each
 * of the others is added only when its OEM check allows it. The row is then sized and given a
 * background according to the OEM family. The setters address buttons by the same numeric ids used
 * here. The layout, event and PTZ setters repeat the check used when adding, so they touch their
 * button only if it was added.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;
import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemFamilyChecks;
import com.matrixnetwork.android.matrixvideo.R;

public class LiveToolbar extends ToolbarLayout {

	public LiveToolbar(Context context) {
		super(context);

		final Resources resources = getResources();

		if (OemChecks.isLayoutMenuEnabled())
			addTextButton( 11213511, R.drawable.mint_p_menu_layout, true,
				resources.getString(R.string.RS_LAYOUT), R.color.mint_toolbar_btn_text_selectable);

		if (OemChecks.isEventMenuEnabled())
			addTextButton( 11213512, R.drawable.mint_s_menu_event, false,
					resources.getString(R.string.RS_EVENT), R.color.mint_toolbar_btn_text);

		// The calendar button is never skipped. Its label is the "go to" string for the standard
		// and Hdpro families and the calendar string for all others.
		addTextButton( 11213513, R.drawable.mint_s_menu_calendar, false,
				(OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem()) ?
						resources.getString(R.string.RS_GOTO) :
						resources.getString(R.string.RS_CALENDAR),
				R.color.mint_toolbar_btn_text);

		if (OemChecks.isCameraMenuEnabled())
			addTextButton(11213514, R.drawable.mint_s_menu_camera, false,
					resources.getString(R.string.RS_CAMERA), R.color.mint_toolbar_btn_text);

		if (OemChecks.isEPtzMenuEnabled()) {
			addTextButton(11213515, R.drawable.mint_p_menu_eptz, true,
					"e" + resources.getString(R.string.PTZ), R.color.mint_toolbar_btn_text_selectable);
		}

		final DisplayMetrics dm = resources.getDisplayMetrics();
		// The padding is in dp: 66 for the standard and Hdpro families, 20 otherwise. The row is
		// 52 dp tall. With a density of 2.0 this gives 104 px in height and 132 or 40 px of
		// padding.
		final int padding = (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem()) ? 66 : 20;
		layoutButtons(ViewGroup.LayoutParams.MATCH_PARENT, (int)(52 * dm.density), (int)(padding * dm.density));
		// The same families draw no background of their own; the rest use the live menu drawable.
		if (OemFamilyChecks.isStandardOem() || OemFamilyChecks.isHdproOem())
			setBackgroundColor(Color.TRANSPARENT);
		else
			setBackgroundResource(R.drawable.live_p_menuback);
	}

	public void setEventEnabled(boolean enabled) {
		if (OemChecks.isEventMenuEnabled())
			setButtonEnabled(11213512, enabled);
	}

	public void setCalendarEnabled(boolean enabled) {
		setButtonEnabled(11213513, enabled);
	}

	public void setCameraEnabled(boolean enabled) {
		setButtonEnabled(11213514, enabled);
	}

	public void setLayoutEnabled(boolean enabled) {
		if (OemChecks.isLayoutMenuEnabled())
			setButtonEnabled(11213511, enabled);
	}
	
	/**
	 * Selects the layout button, which was added with the selectable text colour, without enabling
	 * or disabling it.
	 */
	public void setLayoutSelected(boolean selected) {
		if (OemChecks.isLayoutMenuEnabled())
			getButtonById(11213511).setSelected(selected);
	}

	public void setPtzEnabled(boolean enabled) {
		if (OemChecks.isEPtzMenuEnabled())
			setButtonEnabled(11213515, enabled);
	}

	public ToolbarButton getPtzButton() {
		return getButtonById(11213515);
	}
}
