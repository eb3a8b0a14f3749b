/*
 * Declares the setters a controller chains while building the loops carousel loading placeholder:
 * the Epoxy id overloads, layout, four lifecycle and visibility listeners and a grid span
 * override. The callback types use the Holder that EpoxyModelFeedWidgetLoopLoading inherits from
 * EpoxyModelFeedWidgetExploreLocalStreamsLoading.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Chainable setters for the loops carousel loading placeholder. It takes no data.
 */
public interface EpoxyModelFeedWidgetLoopLoadingBuilder {
    /**
     * Each id overload sets the one id Epoxy matches across builds. Keeping the same id between
     * builds lets Epoxy treat the placeholder as the same item.
     */
    EpoxyModelFeedWidgetLoopLoadingBuilder id(long id);

    EpoxyModelFeedWidgetLoopLoadingBuilder id(long id1, long id2);

    EpoxyModelFeedWidgetLoopLoadingBuilder id(CharSequence key);

    EpoxyModelFeedWidgetLoopLoadingBuilder id(CharSequence key, long id);

    EpoxyModelFeedWidgetLoopLoadingBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelFeedWidgetLoopLoadingBuilder id(Number... ids);

    /**
     * A layout given here replaces the model's default one.
     */
    EpoxyModelFeedWidgetLoopLoadingBuilder layout(int layoutRes);

    EpoxyModelFeedWidgetLoopLoadingBuilder onBind(OnModelBoundListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener);

    EpoxyModelFeedWidgetLoopLoadingBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener);

    EpoxyModelFeedWidgetLoopLoadingBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener);

    EpoxyModelFeedWidgetLoopLoadingBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener);

    EpoxyModelFeedWidgetLoopLoadingBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
