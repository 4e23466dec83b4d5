/*
 * Shows a single-choice list of DeviceType entries through DialogManager and reports the pick to a
 * Listener. Row labels come from DeviceType.translation in enum order, and fromInteger turns the
 * clicked row back into its type. The item, Cancel and dismiss handlers share a chosen flag, so a
 * dismissal that follows a pick or Cancel produces no extra onDismiss call.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressWarnings("unused,WeakerAccess")
public class DeviceTypeDialog {

	private static String TAG = "a";
	private static boolean debug = false;

	public interface Listener {
		void onCancel();
		void onDismiss();
		void onCamera();
	}

	/**
	 * Declaration order fixes both the row order and the numbers fromInteger accepts; any other
	 * number gives null.
	 */
	public enum DeviceType
	{
		Camera,
		NVR;

		public String translation(Context context) {
			String typeName = "";
			switch (this) {
				case Camera:
					typeName = context.getString(R.string.RS_CAMERA);
					break;
				case NVR:
					typeName = "NVR";
					break;
			}
			return typeName;
		}

		public static DeviceType fromInteger(int val) {
			switch (val) {
				case 0:
					return Camera;
				case 1:
					return NVR;
			}
			return null;
		}
	}

	public static void show(final Context context, final Listener listener) {
		DialogManager.getInstance().show(new DialogManager.DialogProvider() {
			private boolean chosen = false;
			@Override
			@TargetApi(17)
			public Dialog createDialog() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle(context.getString(R.string.RS_AUDIO));

				DeviceType[] values = DeviceType.values();
				String[] items = new String[values.length];
				for (int i=0; i<values.length; i++)
					items[i] = values[i].translation(context);

				// A checked index of -1 leaves every row unselected at first.
				alertDialogBuilder.setSingleChoiceItems(items, -1, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only two rows exist, so type is never null here; Camera reports onCamera
						// and the other row reports onCancel.
						DeviceType type = DeviceType.fromInteger(which);
						if ( type == DeviceType.Camera ) {
							listener.onCamera();
							chosen = true;
						} else if ( type == DeviceType.NVR ) {
							listener.onCancel();
							chosen = true;
						}
						dialog.dismiss();
					}
				});

				alertDialogBuilder.setNegativeButton(context.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if ( debug )
							Log.i(TAG, "CANCEL button clicked");
						// chosen keeps the dismiss listener from reporting onDismiss a second time.
						if ( listener != null )
							listener.onDismiss();
						chosen = true;
						dialog.dismiss();
					}
				});

				// The dismiss listener is attached only on API 17 and later, so on earlier
				// releases Back calls no listener method.
				if ( DeviceUtils.isAtLeastJellyBeanMr1() ) {
					alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if ( listener != null ) {
								if ( !chosen )
									listener.onDismiss();
							}
						}
					});
				}

				Dialog dialog = alertDialogBuilder.create();
				return dialog;
			}
		});
	}
}
