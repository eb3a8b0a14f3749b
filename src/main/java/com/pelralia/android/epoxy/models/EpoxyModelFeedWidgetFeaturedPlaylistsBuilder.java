/*
 * Declares the chainable setters that EpoxyModelFeedWidgetFeaturedPlaylists_ implements, so the
 * code that builds the carousel can configure a card in one expression. Two setters fill the
 * card's data fields. The rest reach Epoxy's id, layout, lifecycle listener and span size
 * settings.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.feeditems.FeaturedPlaylistWidget;

/**
 * Chainable setters for EpoxyModelFeedWidgetFeaturedPlaylists_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelFeedWidgetFeaturedPlaylistsBuilder {
    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder featuredPlaylistItem(FeaturedPlaylistWidget featuredPlaylistItem);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder clickListener(View.OnClickListener clickListener);

    /**
     * Takes a listener typed to this model and its holder. The implementation wraps it so that it
     * can be stored in the same field as a plain View.OnClickListener.
     */
    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder clickListener(OnModelClickListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> clickListener);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder id(long id);

    /**
     * The id overloads combine numbers or strings into the single long id that Epoxy uses to tell
     * models apart across rebuilds, so each card needs a distinct combination.
     */
    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder id(long id1, long id2);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder id(CharSequence key);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder id(CharSequence key, long id);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder id(Number... ids);

    /**
     * Replaces the default layout that the implementation returns when none is set.
     */
    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder layout(int layoutRes);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder onBind(OnModelBoundListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener);

    EpoxyModelFeedWidgetFeaturedPlaylistsBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
