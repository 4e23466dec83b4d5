/*
 * Single-method interface for objects that expose an Android Handler.
 */
package com.zennenor.android.rasmobile.activity.command;

import android.os.Handler;

public interface HandlerProvider {
	public Handler getHandler();
}
