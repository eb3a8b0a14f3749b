/*
 * Declares the fluent setup surface for the album-art grid model, with identity, the grid of
 * bitmap drawables, layout, lifecycle and visibility listeners typed to EpoxyModelAlbumArtGrid_
 * and its Holder, and span sizing. Every method returns the builder so setup calls chain.
 */
package com.pelralia.android.epoxy.models;

import android.graphics.drawable.BitmapDrawable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.AlbumArtGrid;

public interface EpoxyModelAlbumArtGridBuilder {
  EpoxyModelAlbumArtGridBuilder id(long id);

  EpoxyModelAlbumArtGridBuilder id(long id1, long id2);

  EpoxyModelAlbumArtGridBuilder id(CharSequence key);

  EpoxyModelAlbumArtGridBuilder id(CharSequence key, long id);

  EpoxyModelAlbumArtGridBuilder id(CharSequence key, CharSequence... otherKeys);

  EpoxyModelAlbumArtGridBuilder id(Number... ids);

  /**
   * Bind walks this grid to fill up to four cells, so it should be set before the model is bound.
   */
  EpoxyModelAlbumArtGridBuilder image(AlbumArtGrid<BitmapDrawable> image);

  EpoxyModelAlbumArtGridBuilder layout(int layoutRes);

  EpoxyModelAlbumArtGridBuilder onBind(
      OnModelBoundListener<EpoxyModelAlbumArtGrid_, EpoxyModelAlbumArtGrid.Holder> listener);

  EpoxyModelAlbumArtGridBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelAlbumArtGrid_, EpoxyModelAlbumArtGrid.Holder> listener);

  EpoxyModelAlbumArtGridBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelAlbumArtGrid_, EpoxyModelAlbumArtGrid.Holder> listener);

  EpoxyModelAlbumArtGridBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelAlbumArtGrid_, EpoxyModelAlbumArtGrid.Holder> listener);

  EpoxyModelAlbumArtGridBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
}
