/*
 * Declares chainable setters for the loading placeholder model: the id overloads, layout, span
 * size and the four lifecycle listeners. There are no data setters because that model binds no
 * item.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder {

    /**
     * Every id overload folds its arguments into a single long id, and giving each placeholder its
     * own key keeps two of them from sharing an id.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder id(CharSequence key);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder id(CharSequence key, long id);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder id(long id);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder id(long id, long id2);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder id(CharSequence key, CharSequence... otherKeys);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder id(Number... ids);

    /**
     * Overrides the layout the model would otherwise inflate.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder layout(int layoutRes);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * onBind and onUnbind receive the model typed as
     * EpoxyModelFeedWidgetExploreLocalStreamsLoading_ together with its holder.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder onBind(OnModelBoundListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener);

    /**
     * onVisibilityStateChanged reports state changes such as visible or focused, while
     * onVisibilityChanged reports the visible percentages and pixel sizes.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener);

    EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener);
}
