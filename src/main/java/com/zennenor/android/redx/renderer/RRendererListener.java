/*
 * Callbacks the native renderer makes through JNI, one for each rendering outcome: a camera's
 * render status, a finished screen capture, a texture update that succeeded or failed, and a
 * stream's dewarp info.
 */
package com.zennenor.android.redx.renderer;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Receives the rendering events of {@link RRenderer}.
 */
@JNIimplement
public interface RRendererListener
{
	@JNIimplement
	public void onRenderStatusLoaded(int cameraId, int status);

	@JNIimplement
	public void onScreenCaptured(int captureId, long pixelAddr, int byteSize, RSize size);

	@JNIimplement
	public void onTextureUpdateFailed(int textureId);

	@JNIimplement
	public void onTextureUpdated(int textureId);

	@JNIimplement
	public void onVideoDewarpInfoLoaded(int streamId, RVideoDewarpInfo info);
}
