package com.zennenor.android.redx.util;

public class HexUtil {
	private static final String logTag = "c";
	
	/**
	 * Hexadecimal number to int.
	 * 
	 * @param c
	 *            hexadecimal number character
	 * 
	 * @return int
	 */
	public static int hexDigitValue(char c) {
		// Only 0-9 and upper-case A-F map correctly; 'a' gives 42. The result is masked to 8 bits.
		int value = c >= '0' && c <= '9' ? c - '0' : c - 'A' + 0xA;

		return value & 0XFF;
	}
	
	public static String toHexString(byte value) {
		// The byte is formatted as two upper-case hex digits, so a negative byte such as -1 gives
		// "FF".
		return String.format("%02X", value);
	}
}
