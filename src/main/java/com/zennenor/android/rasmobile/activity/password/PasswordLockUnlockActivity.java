package com.zennenor.android.rasmobile.activity.password;

import android.os.Bundle;

import com.zennenor.android.rasmobile.data.AppSettings;

public class PasswordLockUnlockActivity extends PasswordLockBaseActivity {

	/**
	 * Static, so it is shared by every instance and a second unlock screen closes itself while one
	 * is showing.
	 */
	private static boolean unlockActive = false;

	public static boolean isUnlockActive() {
		return unlockActive;
	}

	private static boolean goBackOnCancel = false;

	public static void clearGoBackOnCancel(){
		goBackOnCancel = false;
	}

	private PasswordFlow verifier = null;

	@Override
	public boolean isPasswordCheckEnabled() {
		return false;
	}

	@Override
	protected void onPasswordSubmitted() {
		final int newState = verifier.onPasswordEntered(initHeader());
		setResult(newState);

		// Any state other than 5 counts as a failed attempt: vibrate and prompt again in mode 3.
		if (newState == 5) {
			finish();
		} else {
			// vibrate and ask for input again if wrong password was entered
			vibrate();
			updateTexts(3, verifier.getState());
		}
	}

	@Override
	protected void onCancelPressed() {
		setResult(verifier.getState());
		// With goBackOnCancel set, cancel returns to the calling screen; otherwise the whole task
		// moves to the background so the app stays locked.
		if(goBackOnCancel) finish();
		else moveTaskToBack(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not stop the code below from running, so return right after it.
		if (unlockActive) {
			finish();
			return;
		}
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The flag is static, so it is read after the duplicate check; onDestroy resets it.
			goBackOnCancel = bundle.getBoolean("LOCK_OPTION_ENABLE_GO_BACK_TO_THE_LAST_ACTIVITY_IF_CANCELED");
		}
		unlockActive = true;

		this.verifier = new PasswordFlow(AppSettings.getInstance().getPassword());
		updateTexts(3, this.verifier.getState());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (verifier != null) {
			unlockActive = false;
			clearGoBackOnCancel();
		}
	}
}
