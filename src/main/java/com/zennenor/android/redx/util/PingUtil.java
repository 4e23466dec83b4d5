package com.zennenor.android.redx.util;

import java.io.IOException;

/**
 * Reachability check that runs the system ping binary.
 */
public class PingUtil {
	private static final String logTag = "b";

	public static boolean isOnline() {
		// Uses a single fixed public address as the test for being online.
		return ping("8.8.8.8");
	}

	/**
	 * Synchronized, so only one ping process runs at a time. It returns true only on exit status
	 * 0.
	 */
	public synchronized static boolean ping(String ipaddress) {
		boolean result = false;
		int status = 0;

		try {
			// Pass the address as a single argument so it cannot add ping options
			Process process = Runtime.getRuntime().exec(new String[] { "/system/bin/ping", "-c", "1", ipaddress });
			
			status = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (status == 0) {
			result = true;
		}

		return result;
	}
}
