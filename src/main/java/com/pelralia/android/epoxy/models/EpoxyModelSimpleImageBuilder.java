/*
 * Fluent interface for configuring an EpoxyModelSimpleImage_: its id, layout, span size, lifecycle
 * listeners, image URL and click handler. Each method returns the builder so calls can chain. The
 * six id overloads accept numeric keys, string keys or a mix of both to identify the model.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface EpoxyModelSimpleImageBuilder {
  EpoxyModelSimpleImageBuilder id(long id);

  EpoxyModelSimpleImageBuilder id(Number... ids);

  EpoxyModelSimpleImageBuilder id(CharSequence key);

  EpoxyModelSimpleImageBuilder id(long id, long id2);

  EpoxyModelSimpleImageBuilder id(CharSequence key, long id);

  EpoxyModelSimpleImageBuilder id(CharSequence key1, CharSequence... key2s);

  EpoxyModelSimpleImageBuilder onBind(
      OnModelBoundListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onBind);

  EpoxyModelSimpleImageBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onUnbind);

  EpoxyModelSimpleImageBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onVisibilityChanged);

  EpoxyModelSimpleImageBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onVisibilityStateChanged);

  EpoxyModelSimpleImageBuilder layout(int layoutRes);

  EpoxyModelSimpleImageBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  EpoxyModelSimpleImageBuilder imageUrl(String imageUrl);

  EpoxyModelSimpleImageBuilder clickListener(View.OnClickListener clickListener);

  /**
   * This second click setter takes a model-aware listener typed to EpoxyModelSimpleImage_ and its
   * Holder, instead of a plain View listener.
   */
  EpoxyModelSimpleImageBuilder clickListener(
      OnModelClickListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> clickListener);
}
