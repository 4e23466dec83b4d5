/*
 * Shows a single-choice camera list through DialogManager and reports the outcome to a Listener.
 * When pageSize exceeds 1 the items collapse into range labels, one for each page, so the row
 * passed to onSelect is a page index that the caller pairs with pageSize. The item, Cancel and
 * dismiss handlers share a chosen flag, so a dismissal that follows a pick or Cancel does not
 * report onCancel a second time.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zennenor.android.rasmobile.util.DeviceUtils;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressWarnings("unused, WeakerAccess")
public class CameraListDialog {

	private static String TAG = "b";
	private static boolean debug = false;

	public interface Listener {
		void onCancel();
		void onSelect(int index, int pageSize);
	}

	public static void show(final Context context, final int which, final int pageSize, String[] items, final Listener listener) {
		final CharSequence[] csItems = buildLabels(context, pageSize, items);

		DialogManager.getInstance().show(new DialogManager.DialogProvider() {
			private boolean chosen = false;

			@Override
			@TargetApi(17)
			public Dialog createDialog() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle(context.getString(R.string.RS_CAMERA_LIST));
				// The preselected row is the one holding camera which: which 5 with pageSize 4
				// preselects row 1, and with pageSize 1 the row is which itself.
				alertDialogBuilder.setSingleChoiceItems(csItems, which / pageSize, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, csItems[which], Toast.LENGTH_SHORT).show();
						if (listener != null)
							listener.onSelect(which, pageSize);
						chosen = true;
						dialog.dismiss();
					}
				});

				alertDialogBuilder.setNegativeButton(context.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (debug)
							Log.i(TAG, "CANCEL button clicked");
						if (listener != null)
							listener.onCancel();
						chosen = true;
						dialog.dismiss();
					}
				});

				// The dismiss listener is attached only on API 17 and later, so on earlier
				// releases closing with Back calls no listener method.
				if (DeviceUtils.isAtLeastJellyBeanMr1()) {
					alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Only a dismissal without a selection or Cancel (e.g. Back) reports onCancel.
							if (listener != null && !chosen)
								listener.onCancel();
						}
					});
				}

				Dialog dialog = alertDialogBuilder.create();
				return dialog;
			}
		});
	}

	private static CharSequence[] buildLabels(Context context, int pageSize, String[] items) {

		// Example: 10 cameras with pageSize 4 give 10 / 4 = 2 full pages plus 1 for the remainder,
		// so there are three labels covering 1~4, 5~8 and 9~12.
		if ( pageSize > 1 ) {
			int camCount = items.length;
			int remainder 	= camCount % pageSize;
			int nCount      = camCount / pageSize;
			if (remainder > 0)
				nCount++;

			String camNames[] = new String[nCount];
			for ( int i=0; i<nCount; i++ )
				camNames[i] = context.getString(R.string.RS_CAM) + (pageSize*i+1) + "~" + context.getString(R.string.RS_CAM) + (pageSize*(i+1));

			return camNames;
		} else {
			return items;
		}
	}
}
