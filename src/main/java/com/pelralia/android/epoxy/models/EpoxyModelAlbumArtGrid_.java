/*
 * Concrete, instantiable form of the grid model. It stores the grid and optional lifecycle
 * listeners, routes the library's bind, unbind and visibility callbacks to those listeners, and
 * defines equality for list diffing. Each setter calls onMutation before writing so a change after
 * the model was added can be detected. handlePreBind and handlePostBind recheck that state around
 * each bind. The fields compared in equals and hashCode decide when two builds count as the same
 * row.
 */
package com.pelralia.android.epoxy.models;

import android.graphics.drawable.BitmapDrawable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.R;
import com.pelralia.android.model.AlbumArtGrid;

public class EpoxyModelAlbumArtGrid_ extends EpoxyModelAlbumArtGrid implements GeneratedModel<EpoxyModelAlbumArtGrid.Holder>, EpoxyModelAlbumArtGridBuilder {
  /**
   * Each listener is optional: it stays null until its setter is called and is cleared again by
   * reset.
   */
  private OnModelBoundListener<EpoxyModelAlbumArtGrid_, Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EpoxyModelAlbumArtGrid_, Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EpoxyModelAlbumArtGrid_, Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<EpoxyModelAlbumArtGrid_, Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;


  @Override
  public void addTo(EpoxyController controller) {
    // Registration with the controller comes first, then the debug validation hook that the later
    // state checks rely on.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final Holder object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);

  }

  @Override
  public void handlePostBind(final Holder object, int position) {
    // The bound listener runs after bind has filled the holder, and the state check follows it. A
    // listener that changes the model therefore fails that check.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelAlbumArtGrid_ onBind(
      OnModelBoundListener<EpoxyModelAlbumArtGrid_, Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(Holder object) {
    // The parent unbind runs first, so the unbound listener receives a holder whose cells are
    // already released and hidden.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelAlbumArtGrid_ onUnbind(
      OnModelUnboundListener<EpoxyModelAlbumArtGrid_, Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, Holder object) {
    // Unlike unbind, the listener runs here before the parent's handling.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelAlbumArtGrid_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelAlbumArtGrid_, Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelAlbumArtGrid_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelAlbumArtGrid_, Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * This layout is used when layout(int) was not called. It must contain every view id that
   * Holder.bindView looks up.
   */
  @Override
  protected int getDefaultLayout() {
    return R.layout.scrollable_albumart_grid;
  }

  /** Sets the attribute {@code image} for this model. */
  @Override
  public EpoxyModelAlbumArtGrid_ image(AlbumArtGrid<BitmapDrawable> image) {
    // Replacing the grid counts as a mutation. The new value takes effect at the next bind and
    // changes equals and hashCode.
    onMutation();
    this.image = image;
    return this;
  }

  public AlbumArtGrid<BitmapDrawable> image() {
    return this.image;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelAlbumArtGrid_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback) {
    super.spanSizeOverride(callback);
    return this;
  }

  /** Show this model in the view and allow it to take up space. */
  @Override
  public EpoxyModelAlbumArtGrid_ show() {
    super.show();
    return this;
  }

  /** Show this model in the view and allow it to take up space. */
  @Override
  public EpoxyModelAlbumArtGrid_ show(boolean show) {
    super.show(show);
    return this;
  }

  /** Hide this model from the view and do not allow it to take up space. */
  @Override
  public EpoxyModelAlbumArtGrid_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelAlbumArtGrid.Holder createNewHolder() {
    // Each created view gets a fresh holder, which the library fills through bindView before bind
    // uses it.
    return new EpoxyModelAlbumArtGrid.Holder();
  }

  @Override
  public EpoxyModelAlbumArtGrid_ reset() {
    // Clears every listener and the grid, then lets the parent reset its own state, so a reused
    // model carries nothing over.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.image = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelAlbumArtGrid_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelAlbumArtGrid_ that = (EpoxyModelAlbumArtGrid_) o;
    // Listeners count only by presence: two models holding different non-null listeners are equal.
    // A new listener instance alone therefore does not make the models differ.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // The grid is compared with its own equals, and null matches only null.
    if (image != null ? !image.equals(that.image) : that.image != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds only 1 or 0. For example, with parent hash h and only the
    // bound listener set, the four steps give 31^4·h + 31^3 before the image term is folded in.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (image != null ? image.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Describes only the grid, followed by the parent's description.
    return "EpoxyModelAlbumArtGrid_{" +
        "image=" + image +
        "}" + super.toString();
  }
}
