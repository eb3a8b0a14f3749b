/*
 * Declares how callers configure the empty spacer row: its Size, an id built from one of several
 * key forms, an optional layout, span sizing, and bound, unbound and visibility callbacks. The
 * callback types name EpoxyModelEmptyFeedItem_ and its Holder, so listeners are typed on that
 * concrete model rather than on the abstract base.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Chainable setters for the empty spacer row. Every method returns the builder.
 */
public interface EpoxyModelEmptyFeedItemBuilder {
    /**
     * EpoxyModelEmptyFeedItem.bind switches on this value: unset keeps the layout's own width and
     * height, SMALL keeps the width with a 16dp height, and ZERO sets both to 0.
     */
    EpoxyModelEmptyFeedItemBuilder size(EpoxyModelEmptyFeedItem.Size size);

    EpoxyModelEmptyFeedItemBuilder id(long id);

    EpoxyModelEmptyFeedItemBuilder id(long id1, long id2);

    EpoxyModelEmptyFeedItemBuilder id(CharSequence key);

    EpoxyModelEmptyFeedItemBuilder id(CharSequence key, long id);

    EpoxyModelEmptyFeedItemBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelEmptyFeedItemBuilder id(Number... ids);

    EpoxyModelEmptyFeedItemBuilder layout(int layoutRes);

    EpoxyModelEmptyFeedItemBuilder onBind(OnModelBoundListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener);

    EpoxyModelEmptyFeedItemBuilder onUnbind(OnModelUnboundListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener);

    EpoxyModelEmptyFeedItemBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener);

    EpoxyModelEmptyFeedItemBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener);

    EpoxyModelEmptyFeedItemBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
