/*
 * The interface lists the chainable setters for configuring an EpoxyModelFeedWidgetMyLoop before
 * it is added. Each setter returns the builder so calls can be chained. The setters cover ids,
 * layout, span size, the click listener, the observable loop whose moodlist drives the row, and
 * the four lifecycle callbacks.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.loops.ObservableLoop;

/**
 * A builder interface for {@link EpoxyModelFeedWidgetMyLoop}
 */
public interface EpoxyModelFeedWidgetMyLoopBuilder {

  /**
   * The id overloads offer different ways to give the model its identity: numbers, strings, or a
   * mix of the two.
   */
  EpoxyModelFeedWidgetMyLoopBuilder id(long id);

  EpoxyModelFeedWidgetMyLoopBuilder id(long key1, long key2);

  EpoxyModelFeedWidgetMyLoopBuilder id(CharSequence key);

  EpoxyModelFeedWidgetMyLoopBuilder id(CharSequence key1, CharSequence... key2);

  EpoxyModelFeedWidgetMyLoopBuilder id(CharSequence key1, long key2);

  EpoxyModelFeedWidgetMyLoopBuilder id(Number... value);

  EpoxyModelFeedWidgetMyLoopBuilder layout(int layoutRes);

  EpoxyModelFeedWidgetMyLoopBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanOverride);

  /**
   * Two click forms: this one receives the model and holder, while the plain View.OnClickListener
   * overload below does not.
   */
  EpoxyModelFeedWidgetMyLoopBuilder clickListener(
      OnModelClickListener<EpoxyModelFeedWidgetMyLoop_, EpoxyModelFeedWidgetMyLoop.Holder> listener);

  EpoxyModelFeedWidgetMyLoopBuilder clickListener(View.OnClickListener listener);

  /**
   * Must be set before binding, because bind subscribes to this loop's moodlist without a null
   * check.
   */
  EpoxyModelFeedWidgetMyLoopBuilder observableLoop(ObservableLoop observableLoop);

  /**
   * onBind, onUnbind and the two visibility setters each register one callback typed to the
   * concrete model class.
   */
  EpoxyModelFeedWidgetMyLoopBuilder onBind(
      OnModelBoundListener<EpoxyModelFeedWidgetMyLoop_, EpoxyModelFeedWidgetMyLoop.Holder> listener);

  EpoxyModelFeedWidgetMyLoopBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelFeedWidgetMyLoop_, EpoxyModelFeedWidgetMyLoop.Holder> listener);

  EpoxyModelFeedWidgetMyLoopBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetMyLoop_, EpoxyModelFeedWidgetMyLoop.Holder> listener);

  EpoxyModelFeedWidgetMyLoopBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeedWidgetMyLoop_, EpoxyModelFeedWidgetMyLoop.Holder> listener);
}
