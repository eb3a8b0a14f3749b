/*
 * Declares the chained setters that configure the link-preview chat row model before it is added
 * to an Epoxy list. Each method sets one value and returns the builder, so calls can be strung
 * together in any order. The id overloads give the row its identity, and the attribute setters
 * mirror the model's annotated fields. The listener overloads accept either a plain
 * View.OnClickListener or an OnModelClickListener that receives the model and its Holder. The
 * remaining methods hook into bind, unbind, visibility and span size.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Message;

import io.reactivex.Observable;

public interface EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder {
  /**
   * Each id form is reduced by Epoxy to a single long id. That id must stay unique and stable
   * across rebuilds so diffing can match old rows to new ones.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder id(@androidx.annotation.Nullable CharSequence key);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder id(@androidx.annotation.Nullable CharSequence key,
      long secondaryKey);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder id(@androidx.annotation.Nullable CharSequence key,
      @androidx.annotation.Nullable CharSequence... otherKeys);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder id(long id);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder id(long id1, long id2);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder id(@androidx.annotation.Nullable Number... key);

  /**
   * Replaces the layout resource named in the model class annotation.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder layout(@LayoutRes int layoutRes);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder message(Message message);

  /**
   * Chooses the header colour in bind: the primary colour when true, black otherwise.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder isDJ(boolean isDJ);

  /**
   * Only the first value emitted is shown when the row binds; later emissions are ignored.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder linkMetaData(Observable<LinkMetaData> linkMetaData);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerUsername(
      View.OnClickListener clickListenerUsername);

  /**
   * This form passes the model and holder along with the click, so the handler can reach the bound
   * message without capturing it.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerUsername(
      OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> clickListenerUsername);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerCopyMessage(
      View.OnClickListener clickListenerCopyMessage);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> clickListenerCopyMessage);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerLink(
      View.OnClickListener clickListenerLink);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerLink(
      OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> clickListenerLink);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerOutside(
      View.OnClickListener clickListenerOutside);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder clickListenerOutside(
      OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> clickListenerOutside);

  /**
   * Lets the row take a custom number of grid spans.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder spanSizeOverride(
      @androidx.annotation.Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Called after the model has bound a holder, for extra setup on the views.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder onBind(
      OnModelBoundListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> listener);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> listener);

  /**
   * Visibility callbacks fire only when the list has a visibility tracker attached.
   */
  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> listener);

  EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> listener);
}
