/*
 * A push-to-talk button that takes its background, icon and text colour from its PushToTalkType,
 * choosing the background by screen orientation. The type and orientation are kept in fields, and
 * both setType and configuration changes go through applyStyle, which reapplies all three
 * resources.
 */
package com.zennenor.android.rasmobile.activity.alarm;

import android.content.Context;
import android.content.res.Configuration;

import com.zennenor.android.rasmobile.activity.widget.TouchableButton;
import com.matrixnetwork.android.matrixvideo.R;

public class PushToTalkButton extends TouchableButton {

	/**
	 * Each switch maps a constant to one resource; neither Camera nor NVR reaches the default
	 * branch that returns 0.
	 */
	public enum PushToTalkType {
		Camera, NVR;

		private int resourceBackgroundDrawableL() {
			switch (this) {
				case Camera:
					return R.drawable.live_l_push2talk_back;
				case NVR:
					return R.drawable.live_l_push2talk_back_nvr;
				default:
					return 0;
			}
		}

		private int resourceBackgroundDrawableP() {
			switch (this) {
				case Camera:
					return R.drawable.live_p_push2talk_back;
				case NVR:
					return R.drawable.live_p_push2talk_back_nvr;
				default:
					return 0;
			}
		}

		private int resourceIconDrawable() {
			switch (this) {
				case Camera:
					return R.drawable.live_push2talk_icon;
				case NVR:
					return R.drawable.live_push2talk_icon_nvr;
				default:
					return 0;
			}
		}

		private int resourceTextColor() {
			switch (this) {
				case Camera:
					return R.color.live_push2talk;
				case NVR:
					return R.color.live_push2talk_nvr;
				default:
					return 0;
			}
		}
	}

	private PushToTalkType type = PushToTalkType.Camera;
	private boolean         portrait;

	public PushToTalkButton(Context context) {
		super(context);
		// This is set before the setType call below because setType reads this field to pick the
		// portrait background.
		portrait = true;
		getTextView().setText(R.string.RS_PUSH_TO_TALK);
		getTextView().setTextSize(17.5f);
		setType(type);
	}

	public void applyStyle(PushToTalkType type, boolean portrait) {
		this.type = type;
		// The portrait argument only picks the background here and is not stored, so a later
		// setType falls back to the field.
		this.setBackgroundResource(portrait ? this.type.resourceBackgroundDrawableP() : this.type.resourceBackgroundDrawableL());
		this.getImageView().setImageResource(this.type.resourceIconDrawable());
		this.getTextView().setTextColor(getResources().getColorStateList(this.type.resourceTextColor()));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape, undefined included, counts as portrait.
		portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
		applyStyle(type, portrait);
	}

	public void setType(PushToTalkType type) {
		applyStyle(type, portrait);
	}
}
