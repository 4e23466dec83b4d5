/*
 * Keeps at most one dialog on screen through a lazily created singleton; callers pass a provider
 * whose dialog is built only when nothing tracked is showing.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Dialog;

public class DialogManager {

	private DialogManager() {
	}

	private static final class InstanceHolder {
		private static final DialogManager INSTANCE = new DialogManager();
	}

	public static final DialogManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private Dialog dialog = null;

	/**
	 * Returns false without calling the provider while the tracked dialog shows; a closed one is
	 * dropped first, and a null provider also yields false.
	 */
	public synchronized boolean show(DialogProvider provider) {
		if (dialog != null && dialog.isShowing())
			return false;

		if (dialog != null && !dialog.isShowing())
			dismiss();

		if (provider != null) {
			dialog = provider.createDialog();
			dialog.show();
			return true;
		}

		return false;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = null;
	}

	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}

		return false;
	}

	public interface DialogProvider {
		public Dialog createDialog();
	}
}
