/*
 * Declares the chainable setter contract for the explore local streams model, where every method
 * returns the builder so calls can be chained. It covers several ways to form the model's id, the
 * layout, the feed item and three click listeners, the four lifecycle listeners and the span size
 * override. Each click listener also has an overload that takes an OnModelClickListener typed with
 * the concrete model and its holder, instead of a plain View.OnClickListener.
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

public interface EpoxyModelExploreLocalStreamsBuilder {
  /**
   * The id overloads accept a number, two numbers, a string key, several keys, a key plus a
   * number, or a list of numbers.
   */
  EpoxyModelExploreLocalStreamsBuilder id(long id);

  EpoxyModelExploreLocalStreamsBuilder id(long id1, long id2);

  EpoxyModelExploreLocalStreamsBuilder id(CharSequence key);

  EpoxyModelExploreLocalStreamsBuilder id(CharSequence key1, CharSequence... key2);

  EpoxyModelExploreLocalStreamsBuilder id(CharSequence key, long id);

  EpoxyModelExploreLocalStreamsBuilder id(Number... ids);

  EpoxyModelExploreLocalStreamsBuilder layout(int layoutRes);

  /**
   * The feed item supplies every value shown on the card and the observables for live updates.
   */
  EpoxyModelExploreLocalStreamsBuilder feedItem(FeedItem feedItem);

  EpoxyModelExploreLocalStreamsBuilder clickListenerProfile(View.OnClickListener clickListenerProfile);

  EpoxyModelExploreLocalStreamsBuilder clickListenerBack(View.OnClickListener clickListenerBack);

  EpoxyModelExploreLocalStreamsBuilder clickListenerGoToStream(View.OnClickListener clickListenerGoToStream);

  /**
   * The listener is typed with the concrete model and holder, so the callback receives both
   * without a cast.
   */
  EpoxyModelExploreLocalStreamsBuilder onBind(
      OnModelBoundListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener);

  EpoxyModelExploreLocalStreamsBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener);

  EpoxyModelExploreLocalStreamsBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener);

  EpoxyModelExploreLocalStreamsBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener);

  EpoxyModelExploreLocalStreamsBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  /**
   * Alternative to the View.OnClickListener form above; the callback is typed with the concrete
   * model and its holder.
   */
  EpoxyModelExploreLocalStreamsBuilder clickListenerBack(
      OnModelClickListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> clickListener);

  EpoxyModelExploreLocalStreamsBuilder clickListenerProfile(
      OnModelClickListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> clickListener);

  EpoxyModelExploreLocalStreamsBuilder clickListenerGoToStream(
      OnModelClickListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> clickListener);
}
