/*
 * Declares the fluent setters for a gallery image model: the picture, a left and a right click
 * listener, the id variants, layout, span size and the lifecycle callbacks. Each method returns
 * the builder, so calls can be chained in one expression.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.ProfilePicture;

/**
 * A builder interface for epoxy models containing a setter for each attribute set by
 * {@link EpoxyModelGalleryImage}.
 */
public interface EpoxyModelGalleryImageBuilder {
  /**
   * Sets the picture that bind loads into the image view.
   */
  EpoxyModelGalleryImageBuilder image(ProfilePicture image);

  /**
   * Typed form: the callback receives the model and its holder, not just the tapped view.
   */
  EpoxyModelGalleryImageBuilder clickListenerLeft(
      OnModelClickListener<EpoxyModelGalleryImage_, EpoxyModelGalleryImage.Holder> clickListenerLeft);

  /**
   * Plain form: the listener is used on the left tap area as given.
   */
  EpoxyModelGalleryImageBuilder clickListenerLeft(
      View.OnClickListener clickListenerLeft);

  EpoxyModelGalleryImageBuilder clickListenerRight(
      OnModelClickListener<EpoxyModelGalleryImage_, EpoxyModelGalleryImage.Holder> clickListenerRight);

  EpoxyModelGalleryImageBuilder clickListenerRight(
      View.OnClickListener clickListenerRight);

  /**
   * The id variants derive the model's id from one or two numbers, a string, or a string combined
   * with numbers or more strings; the id identifies the model when the list is diffed.
   */
  EpoxyModelGalleryImageBuilder id(long id);

  EpoxyModelGalleryImageBuilder id(long id1, long id2);

  EpoxyModelGalleryImageBuilder id(CharSequence key);

  EpoxyModelGalleryImageBuilder id(CharSequence key, long id);

  EpoxyModelGalleryImageBuilder id(CharSequence key, CharSequence... otherKeys);

  EpoxyModelGalleryImageBuilder id(Number... ids);

  /**
   * Replaces the default item layout resource for this model.
   */
  EpoxyModelGalleryImageBuilder layout(int layoutRes);

  /**
   * Lets the model choose its own span count in a grid.
   */
  EpoxyModelGalleryImageBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * Called after the model is bound to its holder.
   */
  EpoxyModelGalleryImageBuilder onBind(
      OnModelBoundListener<EpoxyModelGalleryImage_, EpoxyModelGalleryImage.Holder> listener);

  /**
   * Called after the holder is unbound.
   */
  EpoxyModelGalleryImageBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelGalleryImage_, EpoxyModelGalleryImage.Holder> listener);

  /**
   * Receives visibility state changes for the model's view.
   */
  EpoxyModelGalleryImageBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelGalleryImage_, EpoxyModelGalleryImage.Holder> listener);

  /**
   * Receives the visible fractions and pixel sizes of the model's view.
   */
  EpoxyModelGalleryImageBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelGalleryImage_, EpoxyModelGalleryImage.Holder> listener);
}
