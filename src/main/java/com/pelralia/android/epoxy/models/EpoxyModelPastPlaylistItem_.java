/*
 * Concrete Epoxy model for a past playlist item that holds the optional bind, unbind and
 * visibility callbacks, offers chainable setters for them and for the inherited fields, and wraps
 * the base lifecycle hooks to call those callbacks. Every setter calls onMutation before writing.
 * addTo records the model's state through addWithDebugValidation, and the pre-bind and post-bind
 * checks compare against that record. equals and hashCode define that state: playlistItem counts
 * by value, but each listener counts only by whether it is set, so swapping one listener for
 * another leaves the model equal and the checks quiet.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.pelralia.android.R;
import com.pelralia.android.model.feeditems.PastPlaybackItem;

/**
 * Generated file. Do not modify!
 */
public class EpoxyModelPastPlaylistItem_ extends EpoxyModelPastPlaylistItem
        implements GeneratedModel<EpoxyModelPastPlaylistItem.Holder>, EpoxyModelPastPlaylistItemBuilder {
  /**
   * Optional callbacks stay null until their setter is called and return to null on reset, and the
   * lifecycle overrides below skip each one while it is null.
   */
  private OnModelBoundListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // The controller takes the model first, and only then does the base record its state for the
    // later handlePreBind and handlePostBind checks.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelPastPlaylistItem.Holder object, final int position) {
    // This check runs before binding: if hashCode now differs from the value recorded in addTo, a
    // setter ran after the model was added, and the base reports it with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelPastPlaylistItem.Holder object, int position) {
    // The bound listener runs before the check, so a listener that changes the model during the
    // bind call is caught with the second message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelPastPlaylistItem_ onBind(
      OnModelBoundListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener) {
    // This call lets the base model flag writes made once the model belongs to a controller, and
    // every setter below opens the same way.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelPastPlaylistItem.Holder object) {
    // The base class unbinds first, so the unbind listener sees the holder afterwards.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelPastPlaylistItem_ onUnbind(
      OnModelUnboundListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EpoxyModelPastPlaylistItem.Holder object) {
    // Both visibility callbacks notify their listener before the base model's own handling.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelPastPlaylistItem_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EpoxyModelPastPlaylistItem.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelPastPlaylistItem_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * EpoxyModel field
   * <br>
   */
  @Override
  public EpoxyModelPastPlaylistItem_ playlistItem(PastPlaybackItem playlistItem) {
    // A null item is allowed, and equals and hashCode both treat null as a value of its own.
    onMutation();
    this.playlistItem = playlistItem;
    return this;
  }

  public PastPlaybackItem playlistItem() {
    return playlistItem;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ clickListenerPlay(
      OnModelClickListener<EpoxyModelPastPlaylistItem_, EpoxyModelPastPlaylistItem.Holder> clickListener) {
    onMutation();
    // A null listener clears the field; otherwise the model-aware listener is wrapped to fit the
    // View.OnClickListener field the base class holds, with a new wrapper made on every call.
    if (clickListener == null) {
      this.clickListenerPlay = null;
    } else {
      this.clickListenerPlay = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ clickListenerPlay(View.OnClickListener clickListenerPlay) {
    onMutation();
    // The listener is stored as given, without wrapping, and passing null clears it.
    this.clickListenerPlay = clickListenerPlay;
    return this;
  }

  public View.OnClickListener clickListenerPlay() {
    return clickListenerPlay;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ id(long id) {
    // Each id, layout, spanSizeOverride, show and hide override only delegates to the base and
    // returns this typed as the concrete model, so a chain keeps access to the setters above.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelPastPlaylistItem_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelPastPlaylistItem.Holder createNewHolder() {
    // A fresh Holder is created each time the base model asks for one.
    return new EpoxyModelPastPlaylistItem.Holder();
  }

  @Override
  public EpoxyModelPastPlaylistItem_ reset() {
    // Every field set in this class returns to null before the base resets its own state.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.playlistItem = null;
    this.clickListenerPlay = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelPastPlaylistItem_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelPastPlaylistItem_ that = (EpoxyModelPastPlaylistItem_) o;
    // Listeners compare only by presence: two models with different non-null listeners are equal,
    // so a newly built lambda alone does not make Epoxy's diff treat the item as changed.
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
    // playlistItem is the only field compared by value, and two nulls count as equal.
    if (playlistItem != null ? !playlistItem.equals(that.playlistItem) : that.playlistItem != null) {
      return false;
    }
    if ((clickListenerPlay == null) != (that.clickListenerPlay == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // This mirrors equals: each listener adds 1 when set and 0 when null, and playlistItem adds
    // its own hash. For example, with only the bound listener set and a null item, the six terms
    // after super are 1, 0, 0, 0, 0 and 0.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (playlistItem != null ? playlistItem.hashCode() : 0);
    result = 31 * result + (clickListenerPlay != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The base model's description is appended after the closing brace.
    return "EpoxyModelPastPlaylistItem_{"
        + "playlistItem=" + playlistItem
        + ", clickListenerPlay=" + clickListenerPlay
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used only when layout() was never called, and the model then inflates
    // scrollable_featuredplaylistitem.
    return R.layout.scrollable_featuredplaylistitem;
  }
}
