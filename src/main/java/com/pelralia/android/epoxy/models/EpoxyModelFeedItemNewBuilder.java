/*
 * Declares the chainable setters for the EpoxyModelFeedItemNew row: ids, layout, feed item, the
 * two click listeners, and the lifecycle and visibility callbacks, each returning the builder so
 * calls chain.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.feeditems.FeedItem;

/**
 * Model builder for {@link com.pelralia.android.epoxy.models.EpoxyModelFeedItemNew}
 */
public interface EpoxyModelFeedItemNewBuilder {

    /**
     * The id overloads derive one model id from the given numbers or strings, and Epoxy's diffing
     * matches rows by that id.
     */
    EpoxyModelFeedItemNewBuilder id(long id);

    EpoxyModelFeedItemNewBuilder id(long id1, long id2);

    EpoxyModelFeedItemNewBuilder id(CharSequence key);

    EpoxyModelFeedItemNewBuilder id(CharSequence key1, CharSequence... key2);

    EpoxyModelFeedItemNewBuilder id(CharSequence key, long id);

    EpoxyModelFeedItemNewBuilder id(Number... ids);

    EpoxyModelFeedItemNewBuilder layout(int layoutRes);

    /**
     * This supplies the FeedItem that bind reads, so it must be set before the model is bound.
     */
    EpoxyModelFeedItemNewBuilder feedItem(FeedItem feedItem);

    EpoxyModelFeedItemNewBuilder clickListenerPlay(View.OnClickListener clickListenerPlay);

    /**
     * Each click setter takes either a plain View.OnClickListener or an OnModelClickListener typed
     * to EpoxyModelFeedItemNew_ and its Holder.
     */
    EpoxyModelFeedItemNewBuilder clickListenerPlay(OnModelClickListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> clickListenerPlay);

    EpoxyModelFeedItemNewBuilder clickListenerProfile(View.OnClickListener clickListenerProfile);

    EpoxyModelFeedItemNewBuilder clickListenerProfile(OnModelClickListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> clickListenerProfile);

    /**
     * Lifecycle callbacks receive the model and its Holder on bind and on unbind.
     */
    EpoxyModelFeedItemNewBuilder onBind(OnModelBoundListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelBoundListener);

    EpoxyModelFeedItemNewBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelUnboundListener);

    EpoxyModelFeedItemNewBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelVisibilityStateChangedListener);

    EpoxyModelFeedItemNewBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelVisibilityChangedListener);

    /**
     * This lets the row override how many grid spans it takes.
     */
    EpoxyModelFeedItemNewBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback);

}
