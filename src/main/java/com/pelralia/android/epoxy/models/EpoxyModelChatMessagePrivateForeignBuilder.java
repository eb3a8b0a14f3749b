/*
 * Declares the chainable setters for the foreign chat message model: each returns the builder, so
 * a caller can set the message, both click listeners, the id, the layout and the lifecycle
 * listeners in one expression. Each click listener comes in two forms: a plain
 * View.OnClickListener, and an OnModelClickListener typed on EpoxyModelChatMessagePrivateForeign_
 * and its Holder, which also receives the model and holder.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.Message;

/**
 * Interface to ease the creation of models using a builder style.
 */
public interface EpoxyModelChatMessagePrivateForeignBuilder {
  /**
   * The View form receives only the clicked view.
   */
  EpoxyModelChatMessagePrivateForeignBuilder clickListenerCopyMessage(
      View.OnClickListener clickListenerCopyMessage);

  /**
   * This form's listener is typed to the underscore model and Holder, so it can read the model
   * that was bound when the click happened.
   */
  EpoxyModelChatMessagePrivateForeignBuilder clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeign_, EpoxyModelChatMessagePrivateForeign.Holder> clickListener);

  EpoxyModelChatMessagePrivateForeignBuilder clickListenerOutside(
      View.OnClickListener clickListenerOutside);

  EpoxyModelChatMessagePrivateForeignBuilder clickListenerOutside(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeign_, EpoxyModelChatMessagePrivateForeign.Holder> clickListener);

  /**
   * The message shown in the row; its span and readable time decide what bind displays.
   */
  EpoxyModelChatMessagePrivateForeignBuilder message(Message message);

  /**
   * Overloads for Epoxy's stable id: a number, several numbers, a pair of longs, a string key,
   * several keys, or a key combined with a number.
   */
  EpoxyModelChatMessagePrivateForeignBuilder id(long id);

  EpoxyModelChatMessagePrivateForeignBuilder id(Number... ids);

  EpoxyModelChatMessagePrivateForeignBuilder id(long id1, long id2);

  EpoxyModelChatMessagePrivateForeignBuilder id(CharSequence key);

  EpoxyModelChatMessagePrivateForeignBuilder id(CharSequence key1, CharSequence... keys);

  EpoxyModelChatMessagePrivateForeignBuilder id(CharSequence key, long id);

  EpoxyModelChatMessagePrivateForeignBuilder layout(int layoutRes);

  /**
   * Lifecycle hooks called when the row is bound, unbound or changes visibility.
   */
  EpoxyModelChatMessagePrivateForeignBuilder onBind(
      OnModelBoundListener<EpoxyModelChatMessagePrivateForeign_, EpoxyModelChatMessagePrivateForeign.Holder> onModelBoundListener);

  EpoxyModelChatMessagePrivateForeignBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessagePrivateForeign_, EpoxyModelChatMessagePrivateForeign.Holder> onModelUnboundListener);

  EpoxyModelChatMessagePrivateForeignBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessagePrivateForeign_, EpoxyModelChatMessagePrivateForeign.Holder> onModelVisibilityStateChangedListener);

  EpoxyModelChatMessagePrivateForeignBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessagePrivateForeign_, EpoxyModelChatMessagePrivateForeign.Holder> onModelVisibilityChangedListener);

  /**
   * Lets a grid layout give this row its own span size.
   */
  EpoxyModelChatMessagePrivateForeignBuilder spanSizeOverride(
      com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
