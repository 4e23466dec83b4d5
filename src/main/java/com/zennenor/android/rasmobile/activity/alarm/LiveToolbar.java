/*
 * A toolbar of five labelled buttons, each reached through a fixed id, with setters that enable or
 * disable single buttons. Buttons 11213110 and 11213113 use the selectable text colour, and
 * setLayoutChecked clicks 11213110 when it is selected before changing whether it is enabled.
 */
package com.zennenor.android.rasmobile.activity.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ToolbarLayout;
import com.matrixnetwork.android.matrixvideo.R;

public class LiveToolbar extends ToolbarLayout {

	public LiveToolbar(Context context) {
		super(context);

		final Resources res = getResources();

		addTextButton(11213110, R.drawable.mint_p_menu_layout, true, res.getString(R.string.RS_LAYOUT), R.color.mint_toolbar_btn_text_selectable);
		addTextButton(11213111, R.drawable.mint_p_menu_camera, false, res.getString(R.string.RS_CAMERA), R.color.mint_toolbar_btn_text);
		addTextButtonWithState(11213112, R.drawable.mint_p_menu_sound, true, res.getString(R.string.RS_AUDIO), R.color.mint_toolbar_btn_text, true, 1);
		addTextButton(11213113, R.drawable.mint_p_menu_ptz, true, res.getString(R.string.PTZ), R.color.mint_toolbar_btn_text_selectable);
		addTextButton(11213114, R.drawable.mint_p_menu_alarm, false, res.getString(R.string.RS_ALARM_OUT), R.color.mint_toolbar_btn_text);

		final DisplayMetrics metrics = res.getDisplayMetrics();
		// The dp values are scaled by density, so at density 1.5 they become 78 and 15 pixels.
		layoutButtons(-1, (int) (52 * metrics.density), (int) (10 * metrics.density));

		setBackgroundResource(R.drawable.live_p_menuback);
	}

	public void setLayoutChecked(boolean enable) {
		// A selected layout button is clicked once more first, so the toolbar's own click handling
		// runs on it before it is enabled or disabled.
		if (getButtonById(11213110).isSelected()) {
			clickButton(11213110);
		}
		setButtonEnabled(11213110, enable);
	}

	/**
	 * Reads whether button 11213112, the one added with the audio label, is enabled.
	 */
	public boolean onLayoutChanged() {
		return getButtonById(11213112).isEnabled();
	}

	public void setCameraEnabled(boolean enable) {
		setButtonEnabled(11213111, enable);
	}

	public void setAudioEnabled(boolean enable) {
		setButtonEnabled(11213112, enable);
	}

	public void setPtzEnabled(boolean enable) {
		setButtonEnabled(11213113, enable);
	}

	public void setAlarmEnabled(boolean enable) {
		setButtonEnabled(11213114, enable);
	}

	/**
	 * Gives callers the PTZ button itself rather than only its enabled state.
	 */
	public ToolbarButton getPtzButton() {
		return getButtonById(11213113);
	}
}
