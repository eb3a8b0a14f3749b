/*
 * Declares chainable setters for the time-period divider model: four lifecycle listeners, the
 * header text, the outside click listener, and EpoxyModel's id, layout and span-size settings.
 * Each setter returns the builder so calls can be chained, and the listener types are tied to the
 * EpoxyModelChatTimeperiodDivider_ model and its Holder.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A builder interface for creating {@link EpoxyModel}s
 */
public interface EpoxyModelChatTimeperiodDividerBuilder {
  EpoxyModelChatTimeperiodDividerBuilder onBind(
      OnModelBoundListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener);

  EpoxyModelChatTimeperiodDividerBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener);

  EpoxyModelChatTimeperiodDividerBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener);

  EpoxyModelChatTimeperiodDividerBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener);

  // Attributes
  EpoxyModelChatTimeperiodDividerBuilder headerInput(String headerInput);

  /**
   * The OnModelClickListener form gives the callback the model and its Holder; the overload below
   * takes a plain Android View.OnClickListener.
   */
  EpoxyModelChatTimeperiodDividerBuilder clickListenerOutside(
      OnModelClickListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> clickListenerOutside);

  EpoxyModelChatTimeperiodDividerBuilder clickListenerOutside(
      View.OnClickListener clickListenerOutside);

  // Methods from EpoxyModel

  EpoxyModelChatTimeperiodDividerBuilder id(long id);

  /**
   * The id overloads build one model id from numbers, strings or a mix; Epoxy's diffing needs ids
   * that are stable and unique among a controller's models.
   */
  EpoxyModelChatTimeperiodDividerBuilder id(long id1, long id2);

  EpoxyModelChatTimeperiodDividerBuilder id(CharSequence key);

  EpoxyModelChatTimeperiodDividerBuilder id(CharSequence key1, CharSequence... key2);

  EpoxyModelChatTimeperiodDividerBuilder id(CharSequence key, long id);

  EpoxyModelChatTimeperiodDividerBuilder id(Number... ids);

  EpoxyModelChatTimeperiodDividerBuilder layout(int layoutRes);

  EpoxyModelChatTimeperiodDividerBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
