// Stand-in for Firebase's FirebaseInstanceId (not on Maven Central). The token is made on this
// device: a random identifier, created once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}
}
