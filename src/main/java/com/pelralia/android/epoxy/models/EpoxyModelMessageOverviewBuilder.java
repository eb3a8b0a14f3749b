/*
 * Declares the chained setters a controller uses to configure one conversation row; every method
 * returns the builder, so calls can be strung together. Identity, layout, span size, lifecycle
 * listeners, the Conversation and the tap handler are all supplied this way before the model is
 * added.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.Conversation;

public interface EpoxyModelMessageOverviewBuilder {
  /**
   * The id overloads build the row's stable identity from numbers, strings or a mix of both.
   */
  EpoxyModelMessageOverviewBuilder id(long id);

  EpoxyModelMessageOverviewBuilder id(long id1, long id2);

  EpoxyModelMessageOverviewBuilder id(CharSequence key);

  EpoxyModelMessageOverviewBuilder id(CharSequence key, long id);

  EpoxyModelMessageOverviewBuilder id(CharSequence key, CharSequence... otherKeys);

  EpoxyModelMessageOverviewBuilder id(Number... ids);

  EpoxyModelMessageOverviewBuilder layout(int layoutRes);

  EpoxyModelMessageOverviewBuilder onBind(
      OnModelBoundListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener);

  EpoxyModelMessageOverviewBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener);

  EpoxyModelMessageOverviewBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener);

  EpoxyModelMessageOverviewBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener);

  EpoxyModelMessageOverviewBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  EpoxyModelMessageOverviewBuilder conversation(Conversation conversation);

  /**
   * This overload takes a listener typed to the model and its holder; the next one takes a plain
   * view listener, and both set the same click handler.
   */
  EpoxyModelMessageOverviewBuilder clickListenerMessage(
      OnModelClickListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener);

  EpoxyModelMessageOverviewBuilder clickListenerMessage(View.OnClickListener clickListener);
}
