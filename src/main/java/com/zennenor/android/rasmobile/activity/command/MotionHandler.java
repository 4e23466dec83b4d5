/*
 * Abstract base for handlers that take motion commands and key events, report results through a
 * ResultCallback, and map key codes to command codes.
 */
package com.zennenor.android.rasmobile.activity.command;

import com.zennenor.android.redx.RMotionCommand;

@SuppressWarnings("WeakerAccess")
public abstract class MotionHandler {

	public abstract boolean onMotion(RMotionCommand command);
	public abstract boolean onKey(int keyCode, boolean longPress, ResultCallback callback);
	public abstract boolean onKeyUp(int keyCode, boolean longPress, ResultCallback callback);
	public abstract boolean isActive();

	// Translates a key code into its motion command code; 0 when the key is not mapped.
	public int mapKeyCode(int keyCode) {
		int ch = 0;

		// Keys 0 to 7 map to consecutive codes in order, so 3 gives 11213314; keys 10 and 11 map
		// in reverse order, and 8 and 9 give 0.
		switch (keyCode) {
			case 0:
				ch = 11213311;
				break;
			case 1:
				ch = 11213312;
				break;
			case 2:
				ch = 11213313;
				break;
			case 3:
				ch = 11213314;
				break;
			case 4:
				ch = 11213315;
				break;
			case 5:
				ch = 11213316;
				break;
			case 6:
				ch = 11213317;
				break;
			case 7:
				ch = 11213318;
				break;

			case 10:
				ch = 11213332;
				break;
			case 11:
				ch = 11213331;
				break;
		}

		return ch;
	}

	private int index = -1;
	/**
	 * flags stays -1 until setFlags is called.
	 */
	private int flags = -1;
	public void setIndex(int index) {
		this.index = index;
	}

	public abstract void setListener(ResultCallback callback);

	public int getFlags() {
		return flags;
	}

	public void setFlags(int value) {
		flags = value;
	}
}
