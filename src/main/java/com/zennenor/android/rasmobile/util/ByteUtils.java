package com.zennenor.android.rasmobile.util;

import java.util.Base64;

/**
 * Base64 (standard alphabet, no line breaks) over byte arrays. With a null destination only the
 * length is returned, so the caller can size the array; otherwise the result is written into the
 * destination and the number of bytes written is returned.
 */
public class ByteUtils {

	public static int encodeBase64(byte[] dst, byte[] src) {
		byte[] encoded = Base64.getEncoder().encode(src);
		if (dst != null) {
			// dst must hold at least the returned length; call once with null to learn the size.
			System.arraycopy(encoded, 0, dst, 0, encoded.length);
		}
		return encoded.length;
	}

	/**
	 * Input that is not Base64 decodes to nothing (0 bytes).
	 */
	public static int decodeBase64(byte[] dst, byte[] src) {
		byte[] decoded;
		try {
			// ISO-8859-1 maps each byte to one char, so no byte changes before trimming.
			// Surrounding whitespace and line ends are dropped.
			decoded = Base64.getDecoder().decode(new String(src, "ISO-8859-1").trim());
		} catch (Exception e) {
			return 0;
		}
		if (dst != null) {
			System.arraycopy(decoded, 0, dst, 0, decoded.length);
		}
		return decoded.length;
	}
}
