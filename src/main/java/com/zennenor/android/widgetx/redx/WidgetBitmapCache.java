/*
 * Decodes each of three status drawables on first request and keeps it in a static field, so later
 * calls return that same Bitmap instead of decoding it again.
 */
package com.zennenor.android.widgetx.redx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.matrixnetwork.android.matrixvideo.R;

/**
 * Cache bitmap status image
 */
public class WidgetBitmapCache {

    /**
     * Stays null until the first request. The context passed on that call supplies the resources,
     * and contexts passed on later calls are not used.
     */
    private static Bitmap cachedNoVideo = null;

    private static Bitmap cachedNetworkError = null;

    private static Bitmap cachedDeprecated = null;


    // Retrieve image asset
    public static Bitmap getNoVideoBitmap(Context context) {
        if (cachedNoVideo == null) {
            cachedNoVideo = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_video);
        }
        return cachedNoVideo;
    }

    // Retrieve image asset
    public static Bitmap getNetworkErrorBitmap(Context context) {
        if (cachedNetworkError == null) {
            cachedNetworkError = BitmapFactory.decodeResource(context.getResources(), R.drawable.network_error);
        }
        return cachedNetworkError;
    }

    // Retrieve image asset
    public static Bitmap getDeprecatedBitmap(Context context) {
        if (cachedDeprecated == null) {
            cachedDeprecated = BitmapFactory.decodeResource(context.getResources(), R.drawable.deprecated);
        }
        return cachedDeprecated;
    }
}
