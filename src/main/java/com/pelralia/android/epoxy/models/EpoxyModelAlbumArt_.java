/*
 * Epoxy model for an album art row that adds listener hooks, a chainable image setter and
 * value-based equality on top of EpoxyModelAlbumArt. Every setter calls onMutation before it
 * writes, and addTo, handlePreBind and handlePostBind pass through the base model's validation, so
 * a model should be fully configured before addTo and left unchanged afterwards. The four listener
 * fields are filled through the chainable methods and called from bind, unbind and the two
 * visibility callbacks. equals and hashCode drive Epoxy's diffing, which decides whether a row is
 * rebound.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.R;
import com.pelralia.android.model.AlbumArt;

public class EpoxyModelAlbumArt_ extends EpoxyModelAlbumArt implements GeneratedModel<EpoxyModelAlbumArt.Holder>, EpoxyModelAlbumArtBuilder {
  /**
   * Each listener slot is null until its setter is called, and a null slot means no callback;
   * equals and hashCode look only at whether a slot is set, never at which listener it holds.
   */
  private OnModelBoundListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo runs first; addWithDebugValidation then gives the later
    // validateStateHasNotChangedSinceAdded calls their point of comparison.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder holder, EpoxyModelAlbumArt.Holder object, int position) {
    // Runs before the bind itself and fails with this message if the model differs from its state
    // when it was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(EpoxyModelAlbumArt.Holder object, int position) {
    // The check comes after the bound listener, so a change made during the bind or by that
    // listener is reported with the second message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public EpoxyModelAlbumArt_ onBind(
      OnModelBoundListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener) {
    // onMutation runs before the field is written, letting Epoxy report a change to a model that
    // is already added to a controller.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelAlbumArt.Holder object) {
    // The base unbind runs before the unbound listener is notified with the same holder.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public EpoxyModelAlbumArt_ onUnbind(
      OnModelUnboundListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelAlbumArt.Holder object) {
    // Here the listener is notified first and the base handling follows, the reverse of the order
    // in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  public EpoxyModelAlbumArt_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelAlbumArt.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  public EpoxyModelAlbumArt_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelAlbumArt_, EpoxyModelAlbumArt.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * Null is accepted; equals then treats two models with null images as equal on this field.
   */
  public EpoxyModelAlbumArt_ image(AlbumArt image) {
    onMutation();
    this.image = image;
    return this;
  }

  public AlbumArt image() {
    return this.image;
  }

  /**
   * Each id, layout, span and show or hide overload only delegates to the base model and narrows
   * the return type, so a chain can continue with image and the listener setters.
   */
  @Override
  public EpoxyModelAlbumArt_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ id(Number... _epoxyIdHashCodes) {
    super.id(_epoxyIdHashCodes);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ id(CharSequence key, CharSequence... _epoxyIdHashCodes) {
    super.id(key, _epoxyIdHashCodes);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelAlbumArt_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelAlbumArt.Holder createNewHolder() {
    // Returns a new, empty Holder each time it is called.
    return new EpoxyModelAlbumArt.Holder();
  }

  @Override
  public EpoxyModelAlbumArt_ reset() {
    // reset skips onMutation and clears every field this class adds before the base reset runs, so
    // all five end up null.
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
    // instanceof rejects other model classes, including a plain EpoxyModelAlbumArt that is not
    // this subclass.
    if (!(o instanceof EpoxyModelAlbumArt_)) {
      return false;
    }
    if (!super.equals(o)) return false;
    EpoxyModelAlbumArt_ that = (EpoxyModelAlbumArt_) o;
    // Comparing only nullness means swapping one non-null listener for another leaves two models
    // equal, so diffing sees no change from that swap alone.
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
    if (image != null ? !image.equals(that.image) : that.image != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Follows equals: each listener slot adds 1 if set and 0 if not. With a base hash of 7, only
    // the bound listener set and a null image: 7*31+1=218, then 6758, 209498, 6494438 and finally
    // 201327578.
    int _result = super.hashCode();
    _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (image != null ? image.hashCode() : 0);
    return _result;
  }

  @Override
  public String toString() {
    // Only the image is printed, followed by the base model's text; the listeners are left out.
    return "EpoxyModelAlbumArt_{" +
        "image=" + image +
        "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Layout Epoxy uses when layout(int) has not set one.
    return R.layout.scrollable_albumart;
  }
}
