/*
 * Wraps the loading-state feed widget model with the Epoxy plumbing it needs: optional bound,
 * unbound and visibility listeners, covariant builder setters, holder creation, the default layout
 * and value equality. Each listener setter calls onMutation before storing the listener, so the
 * Epoxy base class can catch changes made once the model sits in a controller. addTo and the pre-
 * and post-bind hooks then check that the model has not changed since it was added. Equality and
 * hash code depend only on whether each listener is set, not on which listener it is, so swapping
 * one non-null listener for another does not make Epoxy treat the model as changed.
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

public class EpoxyModelFeedWidgetExploreLocalStreamsLoading_ extends EpoxyModelFeedWidgetExploreLocalStreamsLoading implements GeneratedModel<EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder>, EpoxyModelFeedWidgetExploreLocalStreamsLoadingBuilder {
  /**
   * Each of the four listener fields is null until its setter runs and is cleared again by reset;
   * a null field means the matching callback is skipped.
   */
  private OnModelBoundListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_() {
    super();
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Adding through the debug-validation path gives the later
    // validateStateHasNotChangedSinceAdded checks a baseline to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder object,
      final int position) {
    // The message names the stage, so a failure shows whether the model changed before binding or
    // during it.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder object,
      int position) {
    // The bound listener runs after the base bind has filled the view, and the following check
    // also catches changes the listener itself made to the model.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ onBind(
      OnModelBoundListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener) {
    // onMutation runs before the field is written, so a change made after the model was added is
    // reported rather than silently applied.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder object) {
    // Base unbind runs first, so the listener is called only after the model's own unbind work is
    // done.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ onUnbind(
      OnModelUnboundListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder object) {
    // Unlike unbind, the listener here fires before the base class handles the new visibility
    // state.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth,
      EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeedWidgetExploreLocalStreamsLoading_, EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder createNewHolder() {
    // Epoxy asks for a new empty Holder for each created view and then fills it from that view.
    return new EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder();
  }

  @Override
  public EpoxyModelFeedWidgetExploreLocalStreamsLoading_ reset() {
    // Listeners are cleared before super.reset so that, together with the base state, the model
    // returns to the state of a fresh instance.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EpoxyModelFeedWidgetExploreLocalStreamsLoading_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelFeedWidgetExploreLocalStreamsLoading_ that = (EpoxyModelFeedWidgetExploreLocalStreamsLoading_) o;
    // Only presence is compared: two models that both have a bound listener are equal even when
    // the listener objects differ.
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
    return true;
  }

  @Override
  public int hashCode() {
    // Each set listener adds a 1 at its position; with base hash h and only the bound listener
    // set, the result is 31^4·h + 31^3.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The braces are empty because this model declares no attributes of its own; the base
    // description follows them.
    return "EpoxyModelFeedWidgetExploreLocalStreamsLoading_{"
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // This resource is used as the view layout unless layout(int) supplied another one.
    return R.layout.scrollable_feedwidget_explorelocalstreams_loading;
  }
}
