/*
 * Process-wide singleton holding one bitmap per widget id in a BitmapPool capped at 1536 * 1024
 * bytes (1.5 MiB) of RGB_565 pixels; both lookups delegate to that pool.
 */
package com.zennenor.android.widgetx.data;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class BitmapCache {
    private BitmapPool pool = new BitmapPool(1536 * 1024, Bitmap.Config.RGB_565);
    private SparseArray<Bitmap> sparseBitmaps = new SparseArray<Bitmap>();
    
    public static BitmapCache getInstance() {
        return BitmapCacheHolder.INSTANCE;
    }
    
    public Bitmap get(int widgetId) {
        return pool.get(widgetId);
    }
    
    public Bitmap getOrCreate(int widgetId, int width, int height) {
        return pool.getOrCreate(widgetId, width, height);
    }
    
    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * under the JVM's class-initialization locking.
     */
    private static final class BitmapCacheHolder {
        private static final BitmapCache INSTANCE = new BitmapCache();
    }
    
    private BitmapCache() {
    }
    
}
