package com.zennenor.android.rasmobile.activity.dialog;

import android.content.Context;

/**
 * Notice shown on start to PACOM users who have the companion app, when no site waits for
 * two-factor verification.
 */
public class NotifyDialog extends PushDialog {

	/**
	 * Same single OK button and dismissal rules as PushDialog.
	 */
	public NotifyDialog(Context context) {
		super(context);
	}
}
