/*
 * Declares the chainable setters that configure a past playlist item model before it is added to
 * an Epoxy controller. Each call returns the builder, so calls can be strung together.
 * EpoxyModelPastPlaylistItem_ implements every method and writes the playlistItem and
 * clickListenerPlay fields it inherits.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.feeditems.PastPlaybackItem;

/**
 * Builder interface for <b>EpoxyModelPastPlaylistItem</b><p>
 */
public interface EpoxyModelPastPlaylistItemBuilder {
    /**
     * Each id overload is a different way to give the model its stable identity, and the
     * implementing class hands every one to the base model's matching id method.
     */
    EpoxyModelPastPlaylistItemBuilder id(long id);

    EpoxyModelPastPlaylistItemBuilder id(long id1, long id2);

    EpoxyModelPastPlaylistItemBuilder id(CharSequence key);

    EpoxyModelPastPlaylistItemBuilder id(CharSequence key, long id);

    EpoxyModelPastPlaylistItemBuilder id(CharSequence key, CharSequence... otherKeys);

    EpoxyModelPastPlaylistItemBuilder id(Number... ids);

    EpoxyModelPastPlaylistItemBuilder layout(int layoutRes);

    /**
     * The listener setters are typed on the concrete model and its Holder, so a callback receives
     * both without casting.
     */
    EpoxyModelPastPlaylistItemBuilder onBind(OnModelBoundListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener);

    EpoxyModelPastPlaylistItemBuilder onUnbind(OnModelUnboundListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener);

    EpoxyModelPastPlaylistItemBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener);

    EpoxyModelPastPlaylistItemBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener);

    EpoxyModelPastPlaylistItemBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    EpoxyModelPastPlaylistItemBuilder playlistItem(PastPlaybackItem playlistItem);

    /**
     * The implementing class wraps this model-aware listener into a plain View.OnClickListener,
     * while the next overload stores its listener as given.
     */
    EpoxyModelPastPlaylistItemBuilder clickListenerPlay(OnModelClickListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> clickListenerPlay);

    EpoxyModelPastPlaylistItemBuilder clickListenerPlay(View.OnClickListener clickListenerPlay);
}
