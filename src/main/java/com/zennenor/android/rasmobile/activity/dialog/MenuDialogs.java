/*
 * Shows a titled single-choice list of the caller's strings through DialogManager and hands row
 * clicks straight to the caller's listener with the row index.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager.DialogProvider;
import com.matrixnetwork.android.matrixvideo.R;

public class MenuDialogs {

	public static void show(final Context context, final String[] items, final DialogInterface.OnClickListener listener) {


		DialogManager.getInstance().show(new DialogProvider() {
			@Override
			public Dialog createDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle(context.getString(R.string.RS_MENU));
				// Row clicks go only to the caller's listener; nothing here closes the dialog on a
				// row click, while Cancel below does.
				builder.setSingleChoiceItems(items, items.length, listener);
				builder.setNegativeButton(context.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				return builder.create();
			}
		});

	}
}
