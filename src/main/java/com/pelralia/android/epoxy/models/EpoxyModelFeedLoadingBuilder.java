/*
 * Declares the chainable setters for the loading-row model: six id overloads, layout, span size
 * override, and listeners for bind, unbind, visibility state and visibility changes. Each returns
 * the builder, so the calls chain.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface EpoxyModelFeedLoadingBuilder {
  EpoxyModelFeedLoadingBuilder id(long id);

  EpoxyModelFeedLoadingBuilder id(long id1, long id2);

  EpoxyModelFeedLoadingBuilder id(CharSequence key);

  EpoxyModelFeedLoadingBuilder id(CharSequence key1, CharSequence... keys);

  EpoxyModelFeedLoadingBuilder id(CharSequence key1, long key2);

  EpoxyModelFeedLoadingBuilder id(Number... ids);

  EpoxyModelFeedLoadingBuilder layout(int layoutRes);

  EpoxyModelFeedLoadingBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  /**
   * The listener types name the concrete loading model and its Holder, so a callback receives
   * those types without a cast.
   */
  EpoxyModelFeedLoadingBuilder onBind(
      OnModelBoundListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener);

  EpoxyModelFeedLoadingBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener);

  EpoxyModelFeedLoadingBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener);

  EpoxyModelFeedLoadingBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener);
}
