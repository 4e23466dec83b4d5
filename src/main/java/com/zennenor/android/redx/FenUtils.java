package com.zennenor.android.redx;

/**
 * FEN (relay-free) connection checks on NAT types as RCore reports them (1 open internet, 2 full
 * cone, 3 restricted cone, 4 port restricted cone, 5 symmetric, 6 symmetric UDP firewall, 7 UDP
 * blocked).
 */
public class FenUtils {

	/**
	 * A FEN connection can traverse open internet and cone NATs only.
	 */
	public static boolean isFenAvailable(int natType) {
		// Types 5 to 7, and anything outside 1 to 7 such as 0, return false.
		return natType >= 1 && natType <= 4;
	}
}
