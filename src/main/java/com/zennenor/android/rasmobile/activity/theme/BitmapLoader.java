/*
 * Decodes a resource id into a Bitmap using the Resources that ResourceHolder must already hold.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    public static Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(ResourceHolder.getInstance().getResources(), resId);
    }
}
