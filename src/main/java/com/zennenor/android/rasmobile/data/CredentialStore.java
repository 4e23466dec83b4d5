/*
 * Holds one process-wide copy of the web login's user ID, password and auto-login flag, loaded
 * from and saved to the app's private preferences file named after the package. load and save move
 * data between those preferences and the held copy, passing the password through REncryptor with
 * the OEM upper name as the key argument. setCredentials and getCredentials copy field by field
 * under the same lock, so no caller ever holds a reference to the internal object.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennenor.android.rasmobile.OemHelper.OemChecks;
import com.zennenor.android.redx.util.REncryptor;

public final class CredentialStore {
	public static class Credentials {
		public String userId = "";
		public String password = "";
		public boolean autoLogin = false;
	}
	
	private final Credentials credentials = new Credentials();

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
	 * makes that happen once even across threads.
	 */
	private static final class InstanceHolder {
		private static final CredentialStore INSTANCE = new CredentialStore();
	}

	public static final CredentialStore getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private CredentialStore() {}

	public void load (Context ctx) {
		synchronized (this) {
			SharedPreferences sf = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);

			credentials.userId = sf.getString("NSOK_WEB_USERID", "");

			String encodedPassword = sf.getString("NSOK_WEB_PASSWORD", "");
			// An absent or empty stored value skips decryption and yields an empty password.
			if (!encodedPassword.isEmpty()) {
				credentials.password = REncryptor.decryptAES256(encodedPassword, OemChecks.getOemUpperName());
			} else {
				credentials.password = "";
			}
			
			credentials.autoLogin = sf.getBoolean("NSOK_WEB_AUTO_LOGIN", false);
		}
	}

	public void save (Context ctx) {
		synchronized (this) {
			String encodedPassword = REncryptor.encryptAES256(credentials.password, OemChecks.getOemUpperName());
			SharedPreferences sf = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor sfEdit = sf.edit();

			sfEdit.putString("NSOK_WEB_USERID", credentials.userId);
			sfEdit.putString("NSOK_WEB_PASSWORD", encodedPassword);
			sfEdit.putBoolean("NSOK_WEB_AUTO_LOGIN", credentials.autoLogin);

			// commit writes before returning, so save blocks its caller until the preferences are
			// on disk.
			sfEdit.commit();
		}
	}
	
	public final void setCredentials (Credentials credentials) {
		synchronized (this) {
			this.credentials.userId = credentials.userId;
			this.credentials.password = credentials.password;
			this.credentials.autoLogin = credentials.autoLogin;
		}
	}
	
	public final Credentials getCredentials () {
		Credentials credentials;
		synchronized (this) {
			credentials = new Credentials();
			credentials.userId = this.credentials.userId;
			credentials.password = this.credentials.password;
			credentials.autoLogin = this.credentials.autoLogin;
		}
		return credentials;
	}
}
