/*
 * Lists preset names numbered from 1 in a dialog shown through DialogManager; choosing one passes
 * its zero-based index to the listener and closes the dialog, while Cancel only closes it.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager.DialogProvider;
import com.matrixnetwork.android.matrixvideo.R;

public class PresetDialog {

	private static String TAG = "j";
	private static boolean DEBUG;

	public static void show(final Context context, final String[] preset, final OnPresetSelectedListener listener) {

		// Sized from preset before the provider runs, so a null array throws here, before
		// DialogManager is asked to show anything.
		final String[] temp = new String[preset.length];

		DialogManager.getInstance().show(new DialogProvider() {
			@Override
			public Dialog createDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(context.getString(R.string.RS_PRESET));
				
				for (int i = 0; i < preset.length; i++) {
					// Each label is the one-based position, a dot and the trimmed name: element 0
					// " Studio " becomes "1. Studio".
					temp[i] = (i + 1) + ". " + preset[i].toString().trim();
				}
				
				builder.setItems(temp,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the row index, so it equals the shown number minus one.
								listener.onSelected(which);
								dialog.dismiss();
							}
						});
				
				builder.setNegativeButton(context.getString(R.string.RS_CANCEL),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (DEBUG) Log.i(TAG, "CANCEL button clicked");
									dialog.dismiss();
								}
							});
				
				return builder.create();
			}
		});

	}

	public interface OnPresetSelectedListener {
		public void onSelected(int which);
	}
}
