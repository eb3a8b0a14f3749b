/*
 * Represents a native ad slot among scrollable list items.
 */
package com.pelralia.android.model;

import com.pelralia.android.model.base.IScrollable;

public class AdMobNativeAd implements IScrollable {
    @Override
    public String getId() {
        // The id includes the current time in milliseconds, so two calls made at different moments
        // return different ids.
        return AdMobNativeAd.class.getSimpleName() + System.currentTimeMillis();
    }
}
