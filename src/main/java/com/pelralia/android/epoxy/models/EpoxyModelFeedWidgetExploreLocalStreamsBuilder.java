/*
 * Declares chainable setters for the explore-local-streams widget model: identity, layout, span
 * size, the displayed item, the click handler and the lifecycle listeners. Each setter returns the
 * builder so calls can be strung together.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;

public interface EpoxyModelFeedWidgetExploreLocalStreamsBuilder {

    /**
     * Each id overload derives one long id from its arguments, so the same inputs always give the
     * same id and models can be matched across rebuilds.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsBuilder id(CharSequence key);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder id(CharSequence key, long id);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder id(long id);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder id(long id, long id2);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder id(CharSequence key, CharSequence... otherKeys);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder id(Number... ids);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder layout(int layoutRes);

    /**
     * The callback decides how many grid spans the item occupies.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * Sets the item that bind reads; it must not be null when the model is bound.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsBuilder cityItem(ExploreLocalStreamsWidget cityItem);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder clickListener(View.OnClickListener clickListener);

    /**
     * An alternative to the plain View listener whose callback also receives the model, so the
     * handler can tell which item was clicked.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsBuilder clickListener(OnModelClickListener<EpoxyModelFeedWidgetExploreLocalStreams_, EpoxyModelFeedWidgetExploreLocalStreams.Holder> clickListener);

    /**
     * The listener generics name EpoxyModelFeedWidgetExploreLocalStreams_, so callbacks receive
     * that model type together with its holder.
     */
    EpoxyModelFeedWidgetExploreLocalStreamsBuilder onBind(OnModelBoundListener<EpoxyModelFeedWidgetExploreLocalStreams_, EpoxyModelFeedWidgetExploreLocalStreams.Holder> listener);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedWidgetExploreLocalStreams_, EpoxyModelFeedWidgetExploreLocalStreams.Holder> listener);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetExploreLocalStreams_, EpoxyModelFeedWidgetExploreLocalStreams.Holder> listener);

    EpoxyModelFeedWidgetExploreLocalStreamsBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelFeedWidgetExploreLocalStreams_, EpoxyModelFeedWidgetExploreLocalStreams.Holder> listener);
}
