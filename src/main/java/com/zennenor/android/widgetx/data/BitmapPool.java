/*
 * Keeps bitmaps in an LRU cache keyed by int and bounded by total byte size, plus a set of soft
 * references to bitmaps that have left the cache so their memory can be reused. getOrCreate first
 * asks findReusable for a fitting bitmap, creates one only if none fits, and then stores the
 * result in the cache. Whenever the cache evicts, replaces or removes an entry, entryRemoved
 * paints it black and adds it to the reusable set. The set is synchronized, and findReusable also
 * locks it for the whole scan.
 */
package com.zennenor.android.widgetx.data;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.zennenor.android.rasmobile.util.DeviceUtils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public final class BitmapPool {
    private static final String TAG = "a";

    private Set<SoftReference<Bitmap>> reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    private LruCache<Integer, Bitmap> cache = null;
    private Bitmap.Config config = null;
    
    /**
     * ARGB_8888 gives 4 bytes, RGB_565 and ARGB_4444 give 2, and every other config, including
     * ALPHA_8, gives 1.
     */
    public static int bytesPerPixel(final Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
            
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
            
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
            
        } else if (config == Bitmap.Config.ALPHA_8) {
        }
        return 1;
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int byteSize(final Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        if (DeviceUtils.isAtLeastKitKat()) {
            return bitmap.getAllocationByteCount();
        }
        if (DeviceUtils.isAtLeastHoneycombMr1()) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    
    private void initCache(final int maxSize, final Bitmap.Config config) {
        cache = new LruCache<Integer, Bitmap>(maxSize){
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                final int size = byteSize(value);
                // A zero size is counted as 1 so that every entry still counts toward the limit.
                return size == 0? 1 : size;
            }

            // evicted bitmaps are cleared and kept for reuse
            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                // Runs for evictions, replacements and removals alike; the bitmap is painted
                // opaque black before it goes into the reusable set.
                oldValue.eraseColor(0xff000000);
                reusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }
    
    public BitmapPool(final int maxSize, final Bitmap.Config config) {
        this.config = config;
        initCache(maxSize, config);
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canReuse(final Bitmap bitmap, final int width, final int height, final Bitmap.Config config) {
        if (bitmap == null) {
            return false;
        }
        
        boolean result = false;
        if (DeviceUtils.isAtLeastKitKat()) {
            final int byteCount = bitmap.getAllocationByteCount();
            final int size = width * height * bytesPerPixel(config);
            result = byteCount >= size;
            
        } else if (DeviceUtils.isAtLeastIceCreamSandwich()) {
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                result = true;
            }
        }
        return result;
    }
    
    public Bitmap get(final int key) {
        return cache.get(key);
    }

    @SuppressLint("NewApi")
    protected Bitmap findReusable(final int width, final int height) {
        synchronized (reusableBitmaps) {
            Bitmap reusable = null;
            if (!reusableBitmaps.isEmpty()) {
                for (Iterator<SoftReference<Bitmap>> it = reusableBitmaps.iterator();it.hasNext();) {
                    // Entries whose soft reference was cleared by the garbage collector, and
                    // immutable bitmaps, are dropped from the set as the scan meets them.
                    final Bitmap bitmap = it.next().get();
                    if (bitmap != null && bitmap.isMutable()) {
                        if (canReuse(bitmap, width, height, config)) {
                            if (DeviceUtils.isAtLeastKitKat()) {
                                // On KitKat a larger bitmap of another size is cleared and
                                // reconfigured in place to the requested size and the pool's
                                // config.
                                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                                    bitmap.eraseColor(0xff000000);
                                    bitmap.reconfigure(width, height, config);
                                }
                            }
                            // Taken out of the set so the same bitmap cannot be handed to two
                            // callers.
                            it.remove();
                            reusable = bitmap;
                            break;
                        }
                    } else {
                        it.remove();
                    }
                }
            }
            return reusable;
        }
    }

    public Bitmap getOrCreate(final int key, final int width, final int height) {
        Bitmap reusable = findReusable(width, height);
        if (reusable == null) {
            reusable = Bitmap.createBitmap(width, height, config);
        }
        // A bitmap larger than the whole cache cannot be stored: the key's old entry is removed,
        // which sends it to the reusable set, and the new bitmap is returned uncached. With the
        // 1.5 MiB limit, a 1024 x 1024 RGB_565 bitmap (2 MiB) takes this path.
        if (byteSize(reusable) > cache.maxSize()) {
            cache.remove(key);
            return reusable;
        }
        // put may evict older entries, or the key's previous bitmap, into the reusable set; the
        // following get returns the stored bitmap and marks it as the most recently used.
        cache.put(key, reusable);
        return cache.get(key);
    }

}
