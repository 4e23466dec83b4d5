/*
 * Offers connection modes in a single-choice dialog shown through DialogManager and passes the
 * picked ConnectType to the listener. Each ConnectType carries an integer equal to its row index,
 * so fromInteger turns the clicked position straight back into the enum. toStringTranslated gives
 * each row its label from OemStrings or a string resource. Cancel only closes the dialog and never
 * calls the listener.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.rasmobile.OemHelper.OemStrings;
import com.matrixnetwork.android.matrixvideo.R;

@SuppressWarnings("WeakerAccess")
public class ConnectDialog {

	private static String TAG = "c";
	private static boolean debug = false;

	public enum ConnectType {
		WATCH(0),
		SEARCH(1),
		CALL(2),
		CANCEL(3);

		private int _value = 0;

		ConnectType(int value) {
			_value = value;
		}

		/**
		 * CANCEL has no case here and translates to an empty string.
		 */
		public String toStringTranslated(Context context) {
			String translation = "";
			switch (_value) {
				case 0: // WATCH
					translation = OemStrings.getLiveLabel();
					break;
				case 1: // SEARCH
					translation = OemStrings.getSearchLabel();
					break;
				case 2: // CALL
					translation = context.getString(R.string.RS_MAKE_A_CALL);
					break;
			}
			return translation;
		}

		/**
		 * Any value other than 0, 1 or 2, negative ones included, maps to CANCEL.
		 */
		public static ConnectType fromInteger(int value) {
			switch (value) {
				case 0:
					return WATCH;
				case 1:
					return SEARCH;
				case 2:
					return CALL;
			}
			return CANCEL;
		}
	}

	public interface Listener {
		void onSelect(ConnectType type);
	}

	public static void show(final Context context, final Listener listener) {
		DialogManager.getInstance().show(new DialogManager.DialogProvider() {
			@Override
			public Dialog createDialog() {
				Resources resources = context.getResources();

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle(resources.getString(R.string.RS_CONNECT));

				// Row order must follow the ConnectType values because the clicked index goes
				// through fromInteger; row 2 exists only in the longer list and becomes CALL.
				CharSequence[] items = new CharSequence[]{
						ConnectType.WATCH.toStringTranslated(context),
						ConnectType.SEARCH.toStringTranslated(context)};

				CharSequence[] items_1 = new CharSequence[]{
						ConnectType.WATCH.toStringTranslated(context),
						ConnectType.SEARCH.toStringTranslated(context),
						ConnectType.CALL.toStringTranslated(context)
				};
				// The CALL entry is offered only where the device supports it.
				final CharSequence[] csItems = (OemChecks.isIdisKoreaSdk8() ? items_1 : items);

				alertDialogBuilder.setSingleChoiceItems(csItems, csItems.length, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context, csItems[which], Toast.LENGTH_SHORT).show();
						// The listener is called without a null check, so show needs a non-null
						// Listener.
						listener.onSelect(ConnectType.fromInteger(which));
						dialog.dismiss();
					}
				});

				alertDialogBuilder.setNegativeButton(context.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (debug)
							Log.i(TAG, "CANCEL button clicked");
						dialog.dismiss();
					}
				});
				Dialog dialog = alertDialogBuilder.create();
				return dialog;
			}
		});
	}
}
