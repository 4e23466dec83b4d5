/*
 * Interface declaring show, hide and refresh operations, each without arguments.
 */
package com.zennenor.android.rasmobile.activity.command;

public interface Navigator {
	public void show();
	public void hide();
	public void refresh();
}
