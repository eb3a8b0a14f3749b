/*
 * Builder interface listing the chainable setters that a controller uses to configure an
 * EpoxyModelFeaturedPlaylistItem. It covers ids, layout, bind and visibility callbacks, span size,
 * the playlist item and three click listeners. Every method returns the builder, so the calls can
 * be chained. Each click listener has two forms: one takes a plain View.OnClickListener, and the
 * other takes an OnModelClickListener that also receives the model, the holder and the position.
 */
package com.pelralia.android.epoxy.models;

import androidx.annotation.LayoutRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.feeditems.FeaturedPlaylistItem;

/**
 * A Builder interface to ease constructing {@link EpoxyModelFeaturedPlaylistItem} within an {@link com.airbnb.epoxy.EpoxyController}
 */
public interface EpoxyModelFeaturedPlaylistItemBuilder {
  /**
   * The id overloads accept a numeric id, a string key, or combinations of them; Epoxy uses the
   * resulting id to match a model with its earlier version when it diffs lists.
   */
  EpoxyModelFeaturedPlaylistItemBuilder id(long id);

  EpoxyModelFeaturedPlaylistItemBuilder id(CharSequence key);

  EpoxyModelFeaturedPlaylistItemBuilder id(CharSequence key, long id);

  EpoxyModelFeaturedPlaylistItemBuilder id(CharSequence key, CharSequence... other);

  EpoxyModelFeaturedPlaylistItemBuilder id(Number... ids);

  EpoxyModelFeaturedPlaylistItemBuilder id(long id1, long id2);

  /**
   * Set this if you want to use the same layout for different models.
   *
   * @param layoutRes Layout resource id
   * @return this
   */
  EpoxyModelFeaturedPlaylistItemBuilder layout(@LayoutRes int layoutRes);

  /**
   * Callbacks are typed with EpoxyModelFeaturedPlaylistItem_ and its Holder, so a listener
   * receives the concrete model and the views it was bound to.
   */
  EpoxyModelFeaturedPlaylistItemBuilder onBind(
      OnModelBoundListener<EpoxyModelFeaturedPlaylistItem_, EpoxyModelFeaturedPlaylistItem.Holder> callback);

  EpoxyModelFeaturedPlaylistItemBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelFeaturedPlaylistItem_, EpoxyModelFeaturedPlaylistItem.Holder> callback);

  EpoxyModelFeaturedPlaylistItemBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeaturedPlaylistItem_, EpoxyModelFeaturedPlaylistItem.Holder> callback);

  EpoxyModelFeaturedPlaylistItemBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeaturedPlaylistItem_, EpoxyModelFeaturedPlaylistItem.Holder> callback);

  /**
   * The callback decides how many grid spans this row occupies.
   */
  EpoxyModelFeaturedPlaylistItemBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Supplies the data that EpoxyModelFeaturedPlaylistItem.bind reads directly, so it has to be
   * non-null before the model is bound.
   */
  EpoxyModelFeaturedPlaylistItemBuilder playlistItem(FeaturedPlaylistItem playlistItem);

  /**
   * This form receives the model, the holder and the adapter position in addition to the clicked
   * view.
   */
  EpoxyModelFeaturedPlaylistItemBuilder clickListenerShowComment(
      OnModelClickListener<EpoxyModelFeaturedPlaylistItem_, EpoxyModelFeaturedPlaylistItem.Holder> clickListenerShowComment);

  EpoxyModelFeaturedPlaylistItemBuilder clickListenerShowComment(
      android.view.View.OnClickListener clickListenerShowComment);

  EpoxyModelFeaturedPlaylistItemBuilder clickListenerHideComment(
      OnModelClickListener<EpoxyModelFeaturedPlaylistItem_, EpoxyModelFeaturedPlaylistItem.Holder> clickListenerHideComment);

  EpoxyModelFeaturedPlaylistItemBuilder clickListenerHideComment(
      android.view.View.OnClickListener clickListenerHideComment);

  /**
   * bind calls clickListenerPlay and clickListenerShowComment directly, without null checks, so
   * both need to be set before the row is bound.
   */
  EpoxyModelFeaturedPlaylistItemBuilder clickListenerPlay(
      OnModelClickListener<EpoxyModelFeaturedPlaylistItem_, EpoxyModelFeaturedPlaylistItem.Holder> clickListenerPlay);

  EpoxyModelFeaturedPlaylistItemBuilder clickListenerPlay(
      android.view.View.OnClickListener clickListenerPlay);
}
