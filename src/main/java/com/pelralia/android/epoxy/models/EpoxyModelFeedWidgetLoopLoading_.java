/*
 * A loading-placeholder feed model gains four optional callbacks here: bound, unbound,
 * visibility-state and visibility-change. It also gains chainable setters that return this
 * concrete type, and checks that the model is not altered once added to a controller. Each
 * callback setter calls onMutation before storing, so the base model can reject changes made after
 * the model was added. The bind hooks re-validate state before and after binding. equals and
 * hashCode look only at whether each callback is present, not which one, so replacing one listener
 * with another does not make two models differ.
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

public class EpoxyModelFeedWidgetLoopLoading_ extends EpoxyModelFeedWidgetLoopLoading
    implements GeneratedModel<EpoxyModelFeedWidgetLoopLoading.Holder>, EpoxyModelFeedWidgetLoopLoadingBuilder {
  /**
   * Optional callback run after each bind; null means no callback. Only onBind sets it and reset
   * clears it.
   */
  private OnModelBoundListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo runs first, and then addWithDebugValidation records the state the model was
    // added with, which the later validateStateHasNotChangedSinceAdded calls compare against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, EpoxyModelFeedWidgetLoopLoading.Holder object,
      final int position) {
    // Runs before the view is bound, so any change made between adding the model and binding it is
    // reported with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(EpoxyModelFeedWidgetLoopLoading.Holder object, int position) {
    // The bound listener sees the freshly bound holder; validation runs after it, so a listener
    // that mutates the model is caught as a change during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ onBind(
      OnModelBoundListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener) {
    // Flagging the mutation before storing the listener means an attempt to set it after the model
    // is in a controller is caught before the field changes.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelFeedWidgetLoopLoading.Holder object) {
    // The parent's unbind runs before the listener, so the listener sees the holder after the
    // parent's own cleanup.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ onUnbind(
          OnModelUnboundListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelFeedWidgetLoopLoading.Holder object) {
    // Here the order is reversed from unbind: the listener is notified first, then the parent's
    // handling runs.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth,
                                  EpoxyModelFeedWidgetLoopLoading.Holder object) {
    // Forwards the visible fractions and pixel sizes unchanged, with this model and its holder,
    // before the parent's handling.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeedWidgetLoopLoading_, EpoxyModelFeedWidgetLoopLoading.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * Each id overload only delegates to the base model and returns this, so chained calls keep the
   * concrete type instead of falling back to the base model type.
   */
  @Override
  public EpoxyModelFeedWidgetLoopLoading_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ id(CharSequence key1, CharSequence... keys2) {
    super.id(key1, keys2);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  /**
   * Overrides the layout from getDefaultLayout for this instance; chaining as with the id
   * overloads.
   */
  @Override
  public EpoxyModelFeedWidgetLoopLoading_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  /**
   * show, show(boolean) and hide only delegate visibility to the base model and return this for
   * chaining.
   */
  @Override
  public EpoxyModelFeedWidgetLoopLoading_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelFeedWidgetLoopLoading.Holder createNewHolder() {
    // Called by the base model when a new view needs a holder; the holder is empty until the base
    // model binds it to a view.
    return new EpoxyModelFeedWidgetLoopLoading.Holder();
  }

  @Override
  public EpoxyModelFeedWidgetLoopLoading_ reset() {
    // The four listeners are cleared before the base reset, so a reused instance starts with no
    // callbacks as well as default base state.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Any object that is not this subclass is unequal, even one of the parent type.
    if (!(o instanceof EpoxyModelFeedWidgetLoopLoading_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelFeedWidgetLoopLoading_ that = (EpoxyModelFeedWidgetLoopLoading_) o;
    // Only presence is compared: two models that each have a bound listener are equal here even if
    // the listeners differ.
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
    int result = super.hashCode();
    // Mirrors equals by folding a 1 or 0 per listener. With base hash h and only the bound
    // listener set, the steps give 31h+1, then 961h+31, 29791h+961 and finally 923521h+29791.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The braces are empty because the added fields are listeners, which are left out of the text;
    // the base model's text follows.
    return "EpoxyModelFeedWidgetLoopLoading_{"
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Layout used when no layout(int) override was given.
    return R.layout.scrollable_feedwidget_loopitem_loading;
  }
}
