/*
 * Declares the fluent setup surface for an album-art list model before it is added to a
 * controller. Every method returns the builder itself, so configuration calls chain in any order.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.AlbumArt;

public interface EpoxyModelAlbumArtBuilder {
  EpoxyModelAlbumArtBuilder id(long id);

  EpoxyModelAlbumArtBuilder id(long id1, long id2);

  EpoxyModelAlbumArtBuilder id(CharSequence key);

  EpoxyModelAlbumArtBuilder id(CharSequence key, long id);

  /**
   * Multi-part ids key a model by several values at once. Pass the same parts on every build so
   * the item keeps its identity.
   */
  EpoxyModelAlbumArtBuilder id(CharSequence key, CharSequence... otherKeys);

  EpoxyModelAlbumArtBuilder id(Number... ids);

  EpoxyModelAlbumArtBuilder image(AlbumArt image);

  EpoxyModelAlbumArtBuilder layout(int layoutRes);

  EpoxyModelAlbumArtBuilder onBind(
      OnModelBoundListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener);

  EpoxyModelAlbumArtBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener);

  EpoxyModelAlbumArtBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener);

  EpoxyModelAlbumArtBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener);

  EpoxyModelAlbumArtBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
}
