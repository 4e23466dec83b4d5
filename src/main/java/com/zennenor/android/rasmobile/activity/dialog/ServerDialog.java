/*
 * Shows a server settings form in an AlertDialog and returns the edited values through
 * Callback.onConfirm. show fills a ServerForm with the given host, port, id and password, and the
 * positive button, labelled with the title, reads them back and parses the port as an integer.
 * ServerForm is a scrolling vertical form with an address section (address, port, unity-port and
 * DVRNS boxes) and an account section (id and password). Both sections start hidden, and style
 * picks which become visible. Unlike the other dialogs here, it is shown directly with
 * builder.show rather than through DialogManager.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.matrixnetwork.android.matrixvideo.R;

public class ServerDialog {

	private static final String TAG = "d";

	public interface Callback {
		void onConfirm(String host, int port, boolean unityPort, boolean dvrns, String id, String password);
	}

	/**
	 * Any style other than 1, 2 or 3 hides every field, yet the values passed in are still loaded
	 * and handed back on confirm.
	 */
	public static void show(Context context, int style, String title, String host, int port, String id, String password,  Callback callback) {

		final ServerForm form = new ServerForm(context, style);
		form.setAddress(host);
		form.setPort(port);
		form.setUserId(id);
		form.setPassword(password);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		builder.setView(form);
		// AlertDialog buttons dismiss the dialog on click, so it closes even when the port fails
		// to parse and only the toast remains.
		builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String lclHost = form.getAddress();
				// An empty or non-numeric port shows a toast and the callback does not run.
				int    lclPort;
				try {
					lclPort = form.getPort();
				} catch (NumberFormatException e) {
					Toast.makeText(context, R.string.RS_INVALID_PORT, Toast.LENGTH_SHORT).show();
					return;
				}
				// Boxes read false when unchecked or hidden; the unity-port box shows only for
				// style 3.
				boolean lclUnityPort = form.isUnityPort();
				boolean lclDvrns = form.isDvrns();
				String lclId = form.getUserId();
				String lclPassword = form.getPassword();

				// When callback is null, confirming only closes the dialog.
				if ( callback != null )
					callback.onConfirm(lclHost, lclPort, lclUnityPort, lclDvrns, lclId, lclPassword);
			}
		});

		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Every field is built for every style and only visibility differs, so the getters always have
	 * a view to read.
	 */
	private static class ServerForm extends ScrollView {

		private EditText addressField = null;
		private EditText portField = null;
		private CheckBox dvrnsCheck = null;
		private CheckBox unityPortCheck = null;

		private EditText idField = null;
		private EditText passwordField = null;

		private LinearLayout addressLayout = null;
		private LinearLayout idLayout = null;


		public ServerForm(Context context, int style) {

			super(context);

			// Width fills the dialog and height follows the content; the inner layout scrolls when
			// the sections are taller than the dialog.
			setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout formLayout = new LinearLayout(context);
			formLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			formLayout.setOrientation(LinearLayout.VERTICAL);

			addView(formLayout);

			// Both sections start GONE, so only the ones that style turns on take up space.
			addressLayout = new LinearLayout(context);			addressLayout.setOrientation(LinearLayout.VERTICAL);			addressLayout.setVisibility(GONE);			formLayout.addView(addressLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));			idLayout      = new LinearLayout(context);			idLayout.setOrientation(LinearLayout.VERTICAL);			idLayout.setVisibility(GONE);

			formLayout.addView(idLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView addressLabel = new TextView(context);
			addressLabel.setText("Address");
			addressLayout.addView(addressLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			addressField = new EditText(context);
			addressField.setText("");
			addressField.setSingleLine();
			addressLayout.addView(addressField, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView portLabel = new TextView(context);
			portLabel.setText("Port");
			addressLayout.addView(portLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			portField = new EditText(context);
			portField.setSingleLine();
			// 8016 is only the initial text; show replaces it through setPort before the dialog
			// appears.
			portField.setText(String.valueOf(8016));
			addressLayout.addView(portField, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			unityPortCheck = new CheckBox(context);
			unityPortCheck.setChecked(false);
			unityPortCheck.setText("Use unity port");
			// The unity-port box sits in the address section but appears only for style 3, while
			// the DVRNS box appears whenever the address section does.
			unityPortCheck.setVisibility(GONE);

			addressLayout.addView(unityPortCheck);


			dvrnsCheck = new CheckBox(context);
			dvrnsCheck.setChecked(false);
			dvrnsCheck.setText("Use DVRNS");
			dvrnsCheck.setVisibility(GONE);

			addressLayout.addView(dvrnsCheck);

			TextView idLabel = new TextView(context);
			idLabel.setText("Id");
			idLayout.addView(idLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			idField = new EditText(context);
			idField.setSingleLine();
			idField.setText("");
			idLayout.addView(idField, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView passwordLabel = new TextView(context);
			passwordLabel.setText("Password");
			idLayout.addView(passwordLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			passwordField = new EditText(context);
			passwordField.setSingleLine();
			passwordField.setText("");

			idLayout.addView(passwordField, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// style 1: address only, 2: account only, 3: both
			if ( style == 1 || style == 3 ) {
				addressLayout.setVisibility(VISIBLE);
				dvrnsCheck.setVisibility(VISIBLE);
			}

			if ( style == 2 || style == 3 )
				idLayout.setVisibility(VISIBLE);

			if ( style == 3 )
				unityPortCheck.setVisibility(VISIBLE);
		}

		public String getAddress() { return addressField.getText().toString(); }
		public void  setAddress(String ip) { addressField.setText(ip); }
		public void  setPort(int port) { portField.setText(String.valueOf(port));  }
		/**
		 * Empty, non-numeric, space-padded (" 80") or out-of-int-range text throws
		 * NumberFormatException, which the positive button catches.
		 */
		public int   getPort() { return Integer.parseInt(portField.getText().toString()); }
		public void  setUserId(String id) { idField.setText(id); }
		public String getUserId() { return idField.getText().toString(); }
		public void  setPassword(String password) { passwordField.setText(password); }
		public String getPassword() { return passwordField.getText().toString(); }
		public boolean isUnityPort() { return unityPortCheck.isChecked(); }
		public boolean isDvrns() { return dvrnsCheck.isChecked(); }
	}
}
