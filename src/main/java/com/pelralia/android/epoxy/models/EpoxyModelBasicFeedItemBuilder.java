/*
 * Chainable setup interface for EpoxyModelBasicFeedItem_: every method returns the builder, so
 * calls can be chained to set listener hooks, ids, the feed item, the three click listeners, the
 * layout and the span size.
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

public interface EpoxyModelBasicFeedItemBuilder {
  EpoxyModelBasicFeedItemBuilder onBind(
      OnModelBoundListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener);

  EpoxyModelBasicFeedItemBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener);

  EpoxyModelBasicFeedItemBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener);

  EpoxyModelBasicFeedItemBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener);

  /**
   * The id overloads accept different key types, from a single long to a key combined with other
   * values.
   */
  EpoxyModelBasicFeedItemBuilder id(long id);

  EpoxyModelBasicFeedItemBuilder id(long id1, long id2);

  EpoxyModelBasicFeedItemBuilder id(CharSequence key);

  EpoxyModelBasicFeedItemBuilder id(CharSequence key1, long id2);

  EpoxyModelBasicFeedItemBuilder id(CharSequence key1, CharSequence... keys);

  EpoxyModelBasicFeedItemBuilder id(Number... ids);

  /**
   * The feed item has to be set before the model is bound, because bind reads nearly every view's
   * content from it.
   */
  EpoxyModelBasicFeedItemBuilder feedItem(FeedItem feedItem);

  /**
   * Each click listener has two forms: a plain View.OnClickListener, or an Epoxy
   * OnModelClickListener whose callback also gets the model and the adapter position.
   */
  EpoxyModelBasicFeedItemBuilder clickListenerPlay(View.OnClickListener clickListenerPlay);

  EpoxyModelBasicFeedItemBuilder clickListenerPlay(
      OnModelClickListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> clickListenerPlay);

  EpoxyModelBasicFeedItemBuilder clickListenerProfile(View.OnClickListener clickListenerProfile);

  EpoxyModelBasicFeedItemBuilder clickListenerProfile(
      OnModelClickListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> clickListenerProfile);

  EpoxyModelBasicFeedItemBuilder clickListenerLiveListener(
      View.OnClickListener clickListenerLiveListener);

  EpoxyModelBasicFeedItemBuilder clickListenerLiveListener(
      OnModelClickListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> clickListenerLiveListener);

  /**
   * A layout set here replaces the default, and it needs every id the Holder looks up in bindView;
   * a missing id leaves that field null for bind to use.
   */
  EpoxyModelBasicFeedItemBuilder layout(int layoutRes);

  EpoxyModelBasicFeedItemBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
