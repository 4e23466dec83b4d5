package com.zennenor.android.redx;

/**
 * FEN (the name server's relayed connection) needs a NAT that lets a peer reach this side: the open
 * internet or one of the cone NATs (types 1 to 4, as NatDiscoveryActivity lists them).
 */
public class FenUtils {
	public static boolean isFenAvailable(int natType) {
		return natType >= 1 && natType <= 4;
	}
}
