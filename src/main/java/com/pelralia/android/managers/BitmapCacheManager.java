package com.pelralia.android.managers;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.pelralia.android.managers.base.IBitmapCacheManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * In-memory LRU bitmap cache. Reads and writes go through the executor and lock on the cache.
 */
public class BitmapCacheManager implements IBitmapCacheManager {
    private final LruCache<String, Bitmap> bitmapMemoryCache;
    private ExecutorService executorService;

    public BitmapCacheManager(ExecutorService executorService) {
        this.executorService = executorService;

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Capacity is in kilobytes: a 256 MB heap gives 262144 KB, so the cache holds 32768 KB of
        // bitmaps.
        bitmapMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

    }

    /**
     * Asynchronous: a get right after cache may miss. Null keys or bitmaps are ignored, and an
     * existing entry is never replaced.
     */
    @Override
    public void cache(String key, Bitmap bitmap) {
        executorService.submit(() -> {

            if(key == null || bitmap == null)
                return;

            synchronized (bitmapMemoryCache) {
                if (bitmapMemoryCache.get(key) == null)
                    bitmapMemoryCache.put(key, bitmap);
            }
        });

    }

    @Override
    public Future<Bitmap> get(String key) {
        // A null key or a missing entry completes the future with null.
        return executorService.submit(() -> {
            if(key == null)
                return null;

            synchronized (bitmapMemoryCache) {
                return bitmapMemoryCache.get(key); //This is null if it is not contained.
            }
        });
    }

    @Override
    public void clearCache() {
        // Runs on the caller's thread, so caches still queued on the executor can land after the
        // clear.
        synchronized (bitmapMemoryCache) {
            bitmapMemoryCache.evictAll();
        }
    }

}
