/*
 * Declares the chainable setters used to configure the feed item model; each returns the builder
 * so that calls can follow one another. The id overloads accept numbers, character sequences or
 * combinations of them as the model's identity. The two click attributes each accept either a
 * plain View.OnClickListener or an OnModelClickListener typed on EpoxyModelBasicFeedItemLight_ and
 * its Holder. The remaining methods set the layout, the span size and the bind, unbind and
 * visibility callbacks.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.feeditems.FeedItem;

/**
 * A Epoxy Interface
 */
public interface EpoxyModelBasicFeedItemLightBuilder {
    EpoxyModelBasicFeedItemLightBuilder id(long id);

    /**
     * Takes two numbers together as one identity.
     */
    EpoxyModelBasicFeedItemLightBuilder id(
            long id1, long id2);

    EpoxyModelBasicFeedItemLightBuilder id(@Nullable CharSequence id);

    EpoxyModelBasicFeedItemLightBuilder id(
            @Nullable CharSequence id, long id2);

    /**
     * Takes a key plus any number of further keys as one identity.
     */
    EpoxyModelBasicFeedItemLightBuilder id(@Nullable CharSequence key,
                                           @Nullable CharSequence... otherKeys);

    EpoxyModelBasicFeedItemLightBuilder id(@Nullable Number... keys);

    /**
     * Sets the item whose streams bind() subscribes to.
     */
    EpoxyModelBasicFeedItemLightBuilder feedItem(FeedItem feedItem);

    /**
     * This form also receives the model and Holder when the view is clicked.
     */
    EpoxyModelBasicFeedItemLightBuilder clickListenerPlay(OnModelClickListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> clickListener);

    EpoxyModelBasicFeedItemLightBuilder clickListenerPlay(View.OnClickListener clickListener);

    EpoxyModelBasicFeedItemLightBuilder clickListenerLiveListener(OnModelClickListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> clickListener);

    EpoxyModelBasicFeedItemLightBuilder clickListenerLiveListener(View.OnClickListener clickListener);

    /**
     * Sets the layout resource inflated for this model.
     */
    EpoxyModelBasicFeedItemLightBuilder layout(@LayoutRes int layoutRes);

    EpoxyModelBasicFeedItemLightBuilder spanSizeOverride(
            @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * The listener is typed on EpoxyModelBasicFeedItemLight_ and its Holder; onUnbind below takes
     * the same types.
     */
    EpoxyModelBasicFeedItemLightBuilder onBind(
            OnModelBoundListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener
    );

    EpoxyModelBasicFeedItemLightBuilder onUnbind(
            OnModelUnboundListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener
    );

    /**
     * Receives changes in visibility state; onVisibilityChanged below has the same types.
     */
    EpoxyModelBasicFeedItemLightBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener
    );

    EpoxyModelBasicFeedItemLightBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener
    );
}
