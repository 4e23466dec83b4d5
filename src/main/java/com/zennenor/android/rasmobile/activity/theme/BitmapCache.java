/*
 * Memoises bitmaps per resource id; a miss decodes through BitmapLoader and stores the result for
 * later calls.
 */
package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class BitmapCache {

    private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    public Bitmap getBitmap(int resId) {

        Bitmap bitmap = bitmaps.get(resId);
        // A stored null decode result reads as a miss here, so that id is decoded again.
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = BitmapLoader.loadBitmap(resId);
        bitmaps.put(resId, bitmap);
        return bitmap;
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        bitmaps.clear();
    }
}
