package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Notice shown on start to PACOM users who have the companion app, when a site waits for
 * two-factor verification. Only its button dismisses it.
 */
public class PushDialog extends Dialog {

	public PushDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Together with the empty onBackPressed, only the OK button can close it.
		setCanceledOnTouchOutside(false);

		Button okButton = new Button(context);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(okButton);
	}

	/**
	 * Left empty so the back key does not cancel the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}
