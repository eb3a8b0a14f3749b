/*
 * Declares the chainable setters a controller uses to configure the foreign chat message model,
 * each returning the builder so calls can be strung together. They cover identity, layout, span
 * size, lifecycle and visibility listeners, and the fields message, isDJ and the three click
 * listeners that bind reads. Listener types name EpoxyModelChatMessageGroupForeign_ together with
 * the Holder of EpoxyModelChatMessageGroupForeign, so callbacks receive the concrete model and its
 * looked-up views.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.Message;

public interface EpoxyModelChatMessageGroupForeignBuilder {
  /**
   * The id overloads accept numbers, strings or a mix of both; the resulting id is how the
   * controller matches this item across rebuilds.
   */
  EpoxyModelChatMessageGroupForeignBuilder id(long id);

  EpoxyModelChatMessageGroupForeignBuilder id(long id1, long id2);

  EpoxyModelChatMessageGroupForeignBuilder id(CharSequence key);

  EpoxyModelChatMessageGroupForeignBuilder id(CharSequence key1, CharSequence... key2);

  EpoxyModelChatMessageGroupForeignBuilder id(CharSequence key, long id);

  EpoxyModelChatMessageGroupForeignBuilder id(Number... ids);

  /**
   * Overrides the model's default layout resource; the chosen layout must contain the view IDs
   * that Holder looks up.
   */
  EpoxyModelChatMessageGroupForeignBuilder layout(int layoutRes);

  EpoxyModelChatMessageGroupForeignBuilder onBind(
      OnModelBoundListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener);

  EpoxyModelChatMessageGroupForeignBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener);

  EpoxyModelChatMessageGroupForeignBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener);

  EpoxyModelChatMessageGroupForeignBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener);

  EpoxyModelChatMessageGroupForeignBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Sets the message that bind reads for header, body, timestamp and span handling; it must be
   * non-null before the model is bound.
   */
  EpoxyModelChatMessageGroupForeignBuilder message(Message message);

  /**
   * Selects the header color: primary when true, black otherwise.
   */
  EpoxyModelChatMessageGroupForeignBuilder isDJ(boolean isDJ);

  /**
   * Each click listener has two overloads: one taking a listener that also receives the model, and
   * one taking a plain View.OnClickListener.
   */
  EpoxyModelChatMessageGroupForeignBuilder clickListenerUsername(
      OnModelClickListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener);

  EpoxyModelChatMessageGroupForeignBuilder clickListenerUsername(View.OnClickListener listener);

  EpoxyModelChatMessageGroupForeignBuilder clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener);

  /**
   * Used for long presses on the message body in both plain and spanned modes.
   */
  EpoxyModelChatMessageGroupForeignBuilder clickListenerCopyMessage(View.OnClickListener listener);

  EpoxyModelChatMessageGroupForeignBuilder clickListenerOutside(
      OnModelClickListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener);

  /**
   * Used for row taps and for short taps on a plain-text body.
   */
  EpoxyModelChatMessageGroupForeignBuilder clickListenerOutside(View.OnClickListener listener);
}
