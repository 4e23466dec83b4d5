/*
 * Runs the steps of a PasswordFlow on the shared lock screen, with the starting password chosen by
 * LOCK_MODE. Done sets the flow's new state as the result code. For modes 0 and 1, a success
 * (state 5) turns the lock on with the flow's password; for mode 2 it turns the lock off and
 * clears the password.
 */
package com.zennenor.android.rasmobile.activity.password;

import android.os.Bundle;

import com.zennenor.android.rasmobile.data.AppSettings;

public class PasswordLockResetActivity extends PasswordLockBaseActivity {

	private int lockMode = 0;
	private PasswordFlow verifier = null;

	@Override
	public boolean isPasswordCheckEnabled() {
		return true;
	}

	@Override
	protected void onPasswordSubmitted() {
		final int newState = verifier.onPasswordEntered(initHeader());
		setResult(newState);

		if (newState == 5) {
			// update lock settings
			if ((this.lockMode == 0) || (this.lockMode == 1)) {
				AppSettings.getInstance().setUsePasswordLock(true);
				AppSettings.getInstance().setPassword(verifier.getPassword());
			} else {
				AppSettings.getInstance().setUsePasswordLock(false);
				AppSettings.getInstance().setPassword("");
			}
			finish();
		} else if (newState == 2) {
			updateTexts(this.lockMode, newState);
			verifier = new PasswordFlow("");
		} else {
			// next step in same mode
			updateTexts(this.lockMode, newState);
		}
	}

	@Override
	protected void onCancelPressed() {
		final int newState = verifier.getState();
		setResult(newState);
		// State 1 restarts the flow; any other state ends with RESULT_OK, which replaces the state
		// set just above.
		if (newState == 1) {
			// start over from the first step
			verifier = new PasswordFlow("");
			updateTexts(this.lockMode, verifier.getState());
		} else {
			// finish
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be present and LOCK_MODE must be 0, 1 or 2, because the verifier is used
		// right after.
		this.lockMode = this.getIntent().getExtras().getInt("LOCK_MODE");
		if ((this.lockMode == 0) || (this.lockMode == 1))
			this.verifier = new PasswordFlow("");
		else if (this.lockMode == 2) {
			this.verifier = new PasswordFlow(AppSettings.getInstance().getPassword());
		}
		updateTexts(this.lockMode, this.verifier.getState());
	}

}
