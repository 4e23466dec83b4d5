/*
 * Callback that receives an integer result code together with a Bundle of extras.
 */
package com.zennenor.android.rasmobile.activity.command;

import android.os.Bundle;

public interface ResultCallback {
	void onResult(int code, Bundle extra);
}
