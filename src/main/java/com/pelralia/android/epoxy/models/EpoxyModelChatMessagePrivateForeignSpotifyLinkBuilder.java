/*
 * Defines a fluent builder for one chat-message list model, where every setter returns the builder
 * so calls can be chained. A caller supplies the message, a stream of link metadata and two click
 * listeners. It can also set the model's Epoxy identity, layout and span size, and register bind,
 * unbind and visibility callbacks.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Message;

import io.reactivex.Observable;

public interface EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder {
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder message(Message message);

  /**
   * The link metadata is taken as an RxJava Observable rather than a plain value.
   */
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder linkMetaData(
      Observable<LinkMetaData> linkMetaData);

  /**
   * The model-aware listener receives the clicked model and its holder. The View.OnClickListener
   * overload below sets the same listener, so whichever is called last wins.
   */
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder clickListenerLink(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> clickListener);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder clickListenerLink(
      View.OnClickListener clickListener);

  /**
   * The two overloads mirror the clickListenerLink pair and likewise replace each other.
   */
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> clickListener);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder clickListenerCopyMessage(
      View.OnClickListener clickListener);

  /**
   * Each id overload sets the identity Epoxy uses to match this model across rebuilds, so the same
   * message should get the same id every time.
   */
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder id(CharSequence key, long id);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder id(long id);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder id(CharSequence key, CharSequence... keys);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder id(Number... ids);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder id(long id1, long id2);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder id(CharSequence key);

  /**
   * Overrides the default layout resource the model would otherwise inflate.
   */
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder layout(int layoutRes);

  /**
   * Lets a grid layout ask the model how many spans it should occupy.
   */
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * These four registrations attach lifecycle and visibility callbacks that receive the concrete
   * model type and its holder.
   */
  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder onBind(
      OnModelBoundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener);

  EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener);
}
