package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * A Builder interface for constructing EpoxyModelListBottomLoading_ models.
 */
public interface EpoxyModelListBottomLoadingBuilder {

  /**
   * Set an id for this model.
   *
   * @param p0 Model id
   */
  EpoxyModelListBottomLoadingBuilder id(long p0);

  /** @see #id(long) */
  EpoxyModelListBottomLoadingBuilder id(long p0, long p1);

  /** @see #id(long) */
  EpoxyModelListBottomLoadingBuilder id(CharSequence p0);

  /** @see #id(long) */
  EpoxyModelListBottomLoadingBuilder id(CharSequence p0, long p1);

  /** @see #id(long) */
  EpoxyModelListBottomLoadingBuilder id(CharSequence p0, CharSequence... p1);

  /** @see #id(long) */
  EpoxyModelListBottomLoadingBuilder id(Number... p0);

  /**
   * Set the layout to use for this model.
   */
  EpoxyModelListBottomLoadingBuilder layout(int p0);

  /**
   * Register a listener for the attach event.<br> This will be called after the model is bound to a
   * view.
   */
  EpoxyModelListBottomLoadingBuilder onBind(
      OnModelBoundListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> p0);

  /**
   * Register a listener for the detach event.<br> This method will be called when this model has
   * been unbound from the view.
   */
  EpoxyModelListBottomLoadingBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> p0);

  /**
   * Register a listener for visibility changes.<br> This will be called when the visibility of the
   * bound model changes.
   */
  EpoxyModelListBottomLoadingBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> p0);

  /**
   * Register a listener for visibility state changes.<br> This will be called when the visibility
   * state of the bound model changes.
   */
  EpoxyModelListBottomLoadingBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> p0);

  /**
   * Sets a callback that decides how many grid spans this model occupies, in place of its default
   * span size. Like the other setters in this interface, it returns the builder so calls can be
   * chained. Pass the callback before the model is added to a controller, since setters change the
   * model's state and the later checks expect it to stay unchanged from then on.
   */
  EpoxyModelListBottomLoadingBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback p0);
}
