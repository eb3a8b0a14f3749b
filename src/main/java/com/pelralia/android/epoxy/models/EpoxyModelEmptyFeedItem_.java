/*
 * Adds chainable setters, lifecycle listener hooks, equality and a default layout to the empty
 * feed item model. Every setter calls onMutation before storing its value and returns this, so
 * calls chain on the concrete type. Bind, unbind and visibility callbacks first pass the event to
 * whichever listener was set, then run the inherited behaviour. Around binding, the model checks
 * that it has not changed since it was added to a controller. Equality and hashing look only at
 * whether each listener is set, plus the size value and the superclass state.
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

public class EpoxyModelEmptyFeedItem_ extends EpoxyModelEmptyFeedItem
    implements GeneratedModel<EpoxyModelEmptyFeedItem.Holder>, EpoxyModelEmptyFeedItemBuilder {
  /**
   * Optional callbacks, null until set through the matching setter; for equality only their
   * presence matters, not which object they are.
   */
  private OnModelBoundListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Registers the model only after the superclass has added it, so the later
    // validateStateHasNotChangedSinceAdded calls have a baseline to compare with.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelEmptyFeedItem.Holder object, final int position) {
    // Runs before the view is bound, so a change made between adding and binding is reported with
    // this message and the adapter position.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelEmptyFeedItem.Holder object, int position) {
    // The bound listener runs before the second check, so a listener that changes the model during
    // binding is caught by it.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelEmptyFeedItem_ onBind(
      OnModelBoundListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener) {
    // onMutation comes before the assignment so Epoxy can reject a change to a model that is
    // already added to a controller.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelEmptyFeedItem.Holder object) {
    super.unbind(object);
    // The unbound listener sees the holder after the superclass has finished its own unbind work.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelEmptyFeedItem_ onUnbind(
      OnModelUnboundListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelEmptyFeedItem.Holder object) {
    // The listener is told first; the superclass handler then receives the same state and holder.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelEmptyFeedItem_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelEmptyFeedItem.Holder object) {
    // Forwards the visible fraction (height and width percentages) and the visible pixel sizes
    // unchanged to the listener.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelEmptyFeedItem_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelEmptyFeedItem_, EpoxyModelEmptyFeedItem.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ size(Size size) {
    onMutation();
    // size is a field of the superclass; only this setter goes through onMutation, while the
    // size() getter below has no side effects.
    this.size = size;
    return this;
  }

  public Size size() {
    return size;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ id(long id) {
    // Each id overload delegates to the superclass and returns this typed as the subclass, so
    // chaining keeps access to size and the listener setters.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelEmptyFeedItem.Holder createNewHolder() {
    // Each new view gets a fresh, empty holder for the superclass to fill.
    return new EpoxyModelEmptyFeedItem.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used when no layout(int) was set on the model.
    return R.layout.scrollable_empty;
  }

  @Override
  public EpoxyModelEmptyFeedItem_ reset() {
    // Clears every listener and size before super.reset(), so a reused model keeps none of its
    // earlier configuration.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    size = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof EpoxyModelEmptyFeedItem_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelEmptyFeedItem_ that = (EpoxyModelEmptyFeedItem_) o;
    // Compares only whether each listener is null; swapping one non-null listener for another does
    // not make two models unequal.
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
    // Null-aware comparison: two null sizes are equal; otherwise Size.equals decides.
    if (size != null ? !size.equals(that.size) : that.size != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds 1 or 0. With base hash h, only the bound listener set and
    // size null, the result is 28629151·h + 923521 (int arithmetic, may wrap).
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (size != null ? size.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Shows only size, followed by the superclass's own string.
    return "EpoxyModelEmptyFeedItem_{" +
        "size=" + size +
        "}" + super.toString();
  }
}
