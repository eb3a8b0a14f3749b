/*
 * Declares the chainable setters used to configure a playlist row model before it joins an Epoxy
 * controller, and each setter returns the builder so calls can be chained. The listener types are
 * bound to EpoxyModelPlaylist_ and its Holder, so callbacks get the concrete model without a cast.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.spotify.model.SpotifyPlaylist;

/**
 * Builder interface for <b>EpoxyModelPlaylist</b><p>
 */
public interface EpoxyModelPlaylistBuilder {
    /**
     * The id overloads are alternative ways to derive the model's stable identity from numbers or
     * strings.
     */
    EpoxyModelPlaylistBuilder id(long id);

    EpoxyModelPlaylistBuilder id(long id1, long id2);

    EpoxyModelPlaylistBuilder id(CharSequence key);

    EpoxyModelPlaylistBuilder id(CharSequence key, long id);

    EpoxyModelPlaylistBuilder id(CharSequence key, CharSequence... otherKeys);

    EpoxyModelPlaylistBuilder id(Number... ids);

    EpoxyModelPlaylistBuilder layout(int layoutRes);

    EpoxyModelPlaylistBuilder onBind(OnModelBoundListener<EpoxyModelPlaylist_, EpoxyModelPlaylist.Holder> listener);

    EpoxyModelPlaylistBuilder onUnbind(OnModelUnboundListener<EpoxyModelPlaylist_, EpoxyModelPlaylist.Holder> listener);

    EpoxyModelPlaylistBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelPlaylist_, EpoxyModelPlaylist.Holder> listener);

    EpoxyModelPlaylistBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelPlaylist_, EpoxyModelPlaylist.Holder> listener);

    EpoxyModelPlaylistBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    EpoxyModelPlaylistBuilder spotifyPlaylist(SpotifyPlaylist spotifyPlaylist);

    /**
     * The click setter has two forms: a listener that receives the model and holder, and a plain
     * view listener.
     */
    EpoxyModelPlaylistBuilder clickListener(OnModelClickListener<EpoxyModelPlaylist_, EpoxyModelPlaylist.Holder> clickListener);

    EpoxyModelPlaylistBuilder clickListener(View.OnClickListener clickListener);
}
