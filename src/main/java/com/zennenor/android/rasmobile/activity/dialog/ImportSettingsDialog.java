/*
 * Asks, through the shared DialogManager, whether imported settings should be appended or should
 * replace the existing ones. Tapping a row shows its label in a toast, reports the row index to
 * the listener and closes the dialog. When another managed dialog is already showing, the call
 * does nothing.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager.DialogProvider;
import com.matrixnetwork.android.matrixvideo.R;

public class ImportSettingsDialog {

	private static String TAG = "l";
	private static boolean DEBUG;

	public static void show(final Context context, final OnImportChoiceListener listener) {

		DialogManager.getInstance().show(new DialogProvider() {
			@Override
			public Dialog createDialog() {
				Resources resources = context.getResources();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(resources.getString(R.string.RS_IMPORT_SETTINGS_CONFIRM));

				// Row order fixes the index the listener gets: 0 append, 1 replace, 2 cancel;
				// picking the cancel row is still reported to the listener as 2.
				final CharSequence[] items = {
						resources.getString(R.string.RS_APPEND),
						resources.getString(R.string.RS_REPLACE),
						resources.getString(R.string.RS_CANCEL) };

				// The checked index is items.length, a position past the last row (3 for these
				// three rows).
				builder.setSingleChoiceItems(items, items.length,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(context, items[which],
										Toast.LENGTH_SHORT).show();
								listener.onChoice(which);
								dialog.dismiss();
							}
				});
				
				// The Cancel button only closes the dialog and never calls the listener.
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

	public interface OnImportChoiceListener {
		public void onChoice(int which);
	}
}
