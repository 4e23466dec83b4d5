// Stand-in for the native SDK's encryptor (REncryptor): real Base64 (standard alphabet, no line
// breaks) and AES-256 (key = SHA-256 of the key text, CBC with PKCS5 padding, IV = MD5 of the key
// text, Base64 output). Failures give null, as the wrapper expects.
package stubs.redx;

import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.util.REncryptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(value = REncryptor.class, isInAndroidSdk = false)
public class ShadowREncryptor {

	@Implementation
	protected static RString encodeWithBase64(RString src) {
		return rstring(Base64.getEncoder().encodeToString(src.toString().getBytes(StandardCharsets.UTF_8)));
	}

	@Implementation
	protected static RString decodeWithBase64(RString src) {
		try {
			return rstring(new String(Base64.getDecoder().decode(src.toString().trim()), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Implementation
	protected static RString encryptByAES256(RString src, RString key) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(src.toString().getBytes(StandardCharsets.UTF_8));
			return rstring(Base64.getEncoder().encodeToString(out));
		} catch (Exception e) {
			return null;
		}
	}

	@Implementation
	protected static RString decryptByAES256(RString src, RString key) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(src.toString().trim()));
			return rstring(new String(out, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, RString key) throws Exception {
		byte[] keyBytes = key.toString().getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyBytes), "AES"),
				new IvParameterSpec(MessageDigest.getInstance("MD5").digest(keyBytes)));
		return cipher;
	}

	private static RString rstring(String value) {
		RString result = new RString();
		result.setString(value);
		return result;
	}
}
