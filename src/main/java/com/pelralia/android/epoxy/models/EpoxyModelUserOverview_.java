/*
 * Extends the user-overview Epoxy model with chainable setters, lifecycle callbacks and value
 * equality, so a controller can build it, bind it and compare it. Each setter calls onMutation
 * before it writes a field and returns this, so calls can be chained. addTo registers the model
 * with the controller. Binding then checks twice that the model has not changed since it was
 * added: once before the view is bound and once after the bound listener runs. equals and hashCode
 * compare userOverview by value, but compare each listener only by whether it is set, so a model
 * rebuilt with a fresh listener instance still counts as unchanged.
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
import com.pelralia.android.model.UserOverview;

public class EpoxyModelUserOverview_ extends EpoxyModelUserOverview implements GeneratedModel<EpoxyModelUserOverview.Holder>, EpoxyModelUserOverviewBuilder {
  /**
   * These four optional callbacks are invoked from the matching bind, unbind and visibility hooks
   * below, and each is set through the fluent method of the same name.
   */
  private OnModelBoundListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> onModelBoundListener;

  private OnModelUnboundListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> onModelUnboundListener;

  private OnModelVisibilityStateChangedListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> onModelVisibilityStateChangedListener;

  private OnModelVisibilityChangedListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> onModelVisibilityChangedListener;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // After super.addTo registers the model, this records its state so
    // validateStateHasNotChangedSinceAdded can later tell whether the model was changed after
    // being added.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, EpoxyModelUserOverview.Holder object,
      final int position) {
    // This runs before the view is bound and rejects a model whose fields changed after addTo; the
    // message names that stage so the two checks can be told apart.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelUserOverview.Holder object, int position) {
    if (onModelBoundListener != null) {
      onModelBoundListener.onModelBound(this, object, position);
    }
    // The check runs after the bound listener, so a listener that changes the model during binding
    // is reported with this second message.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public EpoxyModelUserOverview_ onBind(
      OnModelBoundListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener) {
    // onMutation lets Epoxy reject a change to a model that is already in a controller, so every
    // setter calls it before it writes anything.
    onMutation();
    this.onModelBoundListener = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelUserOverview.Holder object) {
    // The superclass unbind runs first, so the unbound listener sees the holder after the base
    // cleanup.
    super.unbind(object);
    if (onModelUnboundListener != null) {
      onModelUnboundListener.onModelUnbound(this, object);
    }
  }

  public EpoxyModelUserOverview_ onUnbind(
      OnModelUnboundListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener) {
    onMutation();
    this.onModelUnboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelUserOverview.Holder object) {
    if (onModelVisibilityStateChangedListener != null) {
      // The listener is notified before the superclass handles the same visibility event; the next
      // overload follows the same order.
      onModelVisibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  public EpoxyModelUserOverview_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelUserOverview.Holder object) {
    if (onModelVisibilityChangedListener != null) {
      onModelVisibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  public EpoxyModelUserOverview_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener = listener;
    return this;
  }

  public EpoxyModelUserOverview_ userOverview(UserOverview userOverview) {
    onMutation();
    // userOverview is the only data field in equals that is compared by value, so setting an equal
    // object keeps the model equal.
    this.userOverview = userOverview;
    return this;
  }

  public UserOverview userOverview() {
    return userOverview;
  }

  public EpoxyModelUserOverview_ clickListenerProfile(
      OnModelClickListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener) {
    onMutation();
    // Passing null clears the listener. Otherwise the model-aware listener is wrapped as a plain
    // View.OnClickListener, so the field has one type whichever overload was used.
    if (listener == null) {
      this.clickListenerProfile = null;
    } else {
      this.clickListenerProfile = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  public EpoxyModelUserOverview_ clickListenerProfile(
      View.OnClickListener clickListenerProfile) {
    onMutation();
    // This overload stores the plain listener as it is, with no wrapping.
    this.clickListenerProfile = clickListenerProfile;
    return this;
  }

  public View.OnClickListener clickListenerProfile() {
    return clickListenerProfile;
  }

  @Override
  public EpoxyModelUserOverview_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback) {
    super.spanSizeOverride(callback);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelUserOverview_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelUserOverview.Holder createNewHolder() {
    return new EpoxyModelUserOverview.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used unless layout(int) was called with another resource.
    return R.layout.scrollable_useroverview;
  }

  @Override
  public EpoxyModelUserOverview_ reset() {
    // Every field this class adds is cleared before super.reset, so a reused model starts empty.
    onModelBoundListener = null;
    onModelUnboundListener = null;
    onModelVisibilityStateChangedListener = null;
    onModelVisibilityChangedListener = null;
    userOverview = null;
    clickListenerProfile = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    } if (!(o instanceof EpoxyModelUserOverview_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelUserOverview_ that = (EpoxyModelUserOverview_) o;
    // Listeners are compared only by presence. Two models whose onBind lambdas differ but are both
    // non-null are equal, while a model with a bound listener differs from one without.
    if ((onModelBoundListener == null) != (that.onModelBoundListener == null)) {
      return false;
    }
    if ((onModelUnboundListener == null) != (that.onModelUnboundListener == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener == null) != (that.onModelVisibilityStateChangedListener == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener == null) != (that.onModelVisibilityChangedListener == null)) {
      return false;
    }
    if (userOverview != null ? !userOverview.equals(that.userOverview) : that.userOverview != null) {
      return false;
    }
    if ((clickListenerProfile == null) != (that.clickListenerProfile == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 or 0 in the same 31-multiplier chain as the other fields, matching
    // equals. For example, if only clickListenerProfile is set, the four listener steps add 0 and
    // the last step adds 1.
    result = 31 * result + (onModelBoundListener != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (userOverview != null ? userOverview.hashCode() : 0);
    result = 31 * result + (clickListenerProfile != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The four lifecycle listeners are left out of the text. Only userOverview and the click
    // listener appear, followed by the superclass string.
    return "EpoxyModelUserOverview_{"
        + "userOverview=" + userOverview
        + ", clickListenerProfile=" + clickListenerProfile
        + "}"
        + super.toString();
  }
}
