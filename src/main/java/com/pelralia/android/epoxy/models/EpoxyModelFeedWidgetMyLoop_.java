/*
 * Extends the feed-widget loop model with chainable setters that return this concrete type,
 * optional bound, unbound and visibility callbacks, and value equality used by Epoxy to decide
 * whether a row changed. Every attribute or listener setter calls onMutation before storing its
 * value, so Epoxy can reject changes made after the model was added. addTo registers the model for
 * that check, and handlePreBind and handlePostBind then compare against the state recorded there.
 * equals and hashCode compare observableLoop by value but the listeners only by whether they are
 * set.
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
import com.pelralia.android.model.loops.ObservableLoop;

public class EpoxyModelFeedWidgetMyLoop_ extends EpoxyModelFeedWidgetMyLoop implements GeneratedModel<EpoxyModelFeedWidgetMyLoop.Holder>, EpoxyModelFeedWidgetMyLoopBuilder {
  /**
   * Optional callbacks, null when not set; each is invoked only from the matching lifecycle method
   * below and is cleared by reset.
   */
  private OnModelBoundListener<EpoxyModelFeedWidgetMyLoop_, Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelFeedWidgetMyLoop_, Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetMyLoop_, Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelFeedWidgetMyLoop_, Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The model is added to the controller first, then its current attribute state is recorded so
    // that later changes can be detected against it.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final Holder object,
      final int position) {
    // Fails the bind if any attribute was changed after addTo, because the diff already used the
    // old values.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final Holder object, int position) {
    // The bound listener runs after the base bind, and the state is checked again afterwards, so a
    // listener that mutates the model during bind is caught.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ onBind(
      OnModelBoundListener<EpoxyModelFeedWidgetMyLoop_, Holder> listener) {
    // onMutation comes before the assignment so that setting a listener on a model already added
    // is detected rather than silently applied.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(Holder object) {
    // Base unbind runs before the listener, so the listener sees the holder after the model has
    // released it.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ onUnbind(
      OnModelUnboundListener<EpoxyModelFeedWidgetMyLoop_, Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final Holder object) {
    // The listener is notified before the base class handles the new visibility state.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetMyLoop_, Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final Holder object) {
    // The listener gets the same percentages and pixel sizes that are then passed on to the base
    // class.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeedWidgetMyLoop_, Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * observableLoop takes part in equals and hashCode, so replacing it with an unequal loop makes
   * the diff rebind this row.
   */
  @Override
  public EpoxyModelFeedWidgetMyLoop_ observableLoop(ObservableLoop observableLoop) {
    onMutation();
    this.observableLoop = observableLoop;
    return this;
  }

  /**
   * Plain getter; it does not call onMutation, so reading never trips the change check.
   */
  public ObservableLoop observableLoop() {
    return this.observableLoop;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ clickListener(
      OnModelClickListener<EpoxyModelFeedWidgetMyLoop_, Holder> listener) {
    onMutation();
    // A null listener clears the click handler. Otherwise the model-aware listener is wrapped so
    // that it can be stored in the plain View.OnClickListener field.
    if (listener == null) {
      this.clickListener = null;
    } else {
      this.clickListener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ clickListener(View.OnClickListener clickListener) {
    onMutation();
    // Stored as given, with no wrapping; null also clears it.
    this.clickListener = clickListener;
    return this;
  }

  public View.OnClickListener clickListener() {
    return this.clickListener;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ id(long id) {
    // Each id overload delegates to the base model and returns this typed model so calls can be
    // chained.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ id(CharSequence key1, CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected Holder createNewHolder() {
    // Holder fields are filled by the Holder itself when Epoxy attaches it to a view.
    return new Holder();
  }

  @Override
  public EpoxyModelFeedWidgetMyLoop_ reset() {
    // Clears every listener and attribute owned here before the base reset, leaving the model as
    // if newly created.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.observableLoop = null;
    this.clickListener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelFeedWidgetMyLoop_)) {
      return false;
    }
    // Base equality covers state kept by the base model before the fields of this class are
    // compared.
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelFeedWidgetMyLoop_ that = (EpoxyModelFeedWidgetMyLoop_) o;
    // Listeners are compared only by presence. Replacing one non-null listener with another
    // therefore counts as no change, and the row is not rebound.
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
    if (observableLoop != null ? !observableLoop.equals(that.observableLoop) : that.observableLoop != null) {
      return false;
    }
    // Same presence-only rule for the click listener, matching the 1 or 0 it contributes to
    // hashCode.
    if ((clickListener == null) != (that.clickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals field by field so equal models hash alike. For example, if only clickListener
    // is set, the last step adds 1 to 31 times the running value.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (observableLoop != null ? observableLoop.hashCode() : 0);
    result = 31 * result + (clickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Listeners other than clickListener are left out of the text, and the base model's
    // description is appended after the closing brace.
    return "EpoxyModelFeedWidgetMyLoop_{" +
        "observableLoop=" + observableLoop +
        ", clickListener=" + clickListener +
        "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Layout used when layout(int) was not called.
    return R.layout.scrollable_feedwidget_myloopitem;
  }
}
