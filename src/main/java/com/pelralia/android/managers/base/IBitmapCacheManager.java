/*
 * Declares a bitmap cache keyed by string whose lookups return a Future, so a caller may wait or
 * poll for the bitmap.
 */
package com.pelralia.android.managers.base;

import android.graphics.Bitmap;

import java.util.concurrent.Future;

public interface IBitmapCacheManager {
    void cache(String key, Bitmap bitmap);
    Future<Bitmap> get(String key);
    void clearCache();
}
