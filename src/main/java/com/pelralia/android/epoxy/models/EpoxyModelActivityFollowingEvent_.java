/*
 * Concrete Epoxy model for the follower-event row. It supplies the layout and Holder factory that
 * the abstract model lacks. Its fluent setters report each change through onMutation, and it calls
 * optional bound, unbound and visibility listeners around the base behaviour. equals and hashCode
 * compare the ActivityNewFollower by value but compare listeners only by whether they are set, so
 * diffing rebinds a row when its data changes, not when a new listener instance is supplied. Debug
 * validation checks that the model is not changed after it has been added to a controller.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.LayoutRes;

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
import com.pelralia.android.model.ActivityNewFollower;

public class EpoxyModelActivityFollowingEvent_ extends EpoxyModelActivityFollowingEvent
    implements GeneratedModel<EpoxyModelActivityFollowingEvent.Holder>, EpoxyModelActivityFollowingEventBuilder {
  /**
   * These are optional lifecycle listeners. Each stays null until set and is skipped while null.
   */
  private OnModelBoundListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // After the base class adds the model, this lets the controller's debug validation record the
    // model's state for the later validateStateHasNotChangedSinceAdded checks.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelActivityFollowingEvent.Holder object, final int position) {
    // Runs before bind, so a setter called after the model was added to the controller is reported
    // when debug validation is on.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelActivityFollowingEvent.Holder object,
      final int position) {
    // The listener runs after bind completes. The state is validated again afterwards, so changes
    // made inside bind or inside the listener are also caught.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ onBind(
      OnModelBoundListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener) {
    // Each setter calls onMutation before storing its value, so changing a model that is already
    // added to a controller can be reported.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelActivityFollowingEvent.Holder object) {
    // The base unbind disposes the row's subscriptions before the external listener receives the
    // holder.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ onUnbind(
      OnModelUnboundListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(final int visibilityState,
      final EpoxyModelActivityFollowingEvent.Holder object) {
    // The external visibility listener is called before the base implementation.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EpoxyModelActivityFollowingEvent.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ activityNewFollower(ActivityNewFollower activityNewFollower) {
    onMutation();
    this.activityNewFollower = activityNewFollower;
    return this;
  }

  public ActivityNewFollower activityNewFollower() {
    return activityNewFollower;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ clickListenerProfile(
      OnModelClickListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> value) {
    onMutation();
    // A null model listener clears the field instead of wrapping null.
    if (value == null) {
      this.clickListenerProfile = null;
    } else {
      // The wrapper adapts the model-aware listener to the View.OnClickListener type that bind
      // installs on the root view.
      this.clickListenerProfile = new WrappedEpoxyModelClickListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder>(value);
    }
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ clickListenerProfile(
      View.OnClickListener clickListenerProfile) {
    onMutation();
    // This overwrites any listener set through the other overload, because both write the same
    // field.
    this.clickListenerProfile = clickListenerProfile;
    return this;
  }

  public View.OnClickListener clickListenerProfile() {
    return clickListenerProfile;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ clickListenerSubscribe(
      OnModelClickListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> value) {
    onMutation();
    if (value == null) {
      this.clickListenerSubscribe = null;
    } else {
      // The stored wrapper is what the action button's single-click handler invokes after it
      // disables the button.
      this.clickListenerSubscribe = new WrappedEpoxyModelClickListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder>(value);
    }
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ clickListenerSubscribe(
      View.OnClickListener clickListenerSubscribe) {
    onMutation();
    this.clickListenerSubscribe = clickListenerSubscribe;
    return this;
  }

  public View.OnClickListener clickListenerSubscribe() {
    return clickListenerSubscribe;
  }

  /**
   * These overrides only forward to EpoxyModel and narrow the return type, so a chain keeps access
   * to this class's setters.
   */
  @Override
  public EpoxyModelActivityFollowingEvent_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelActivityFollowingEvent.Holder createNewHolder() {
    // Epoxy calls this for each new item view, and Holder.bindView then finds the child views.
    return new EpoxyModelActivityFollowingEvent.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used unless layout(int) overrides it.
    return R.layout.scrollable_activity_followingevent;
  }

  @Override
  public EpoxyModelActivityFollowingEvent_ reset() {
    // Clears every listener and data field of this class and its parent model, and then the base
    // state, so the instance can be reused as a fresh model.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.activityNewFollower = null;
    this.clickListenerProfile = null;
    this.clickListenerSubscribe = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The instanceof check rejects other model types before the base comparison runs.
    if (!(o instanceof EpoxyModelActivityFollowingEvent_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelActivityFollowingEvent_ that = (EpoxyModelActivityFollowingEvent_) o;
    // Listeners are compared only on being set or null. A row rebuilt with a fresh lambda stays
    // equal and is not rebound, but adding or removing a listener counts as a change.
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
    // The data object is the only field compared by value, through ActivityNewFollower.equals.
    if (activityNewFollower != null ? !activityNewFollower.equals(that.activityNewFollower) : that.activityNewFollower != null) {
      return false;
    }
    if ((clickListenerProfile == null) != (that.clickListenerProfile == null)) {
      return false;
    }
    if ((clickListenerSubscribe == null) != (that.clickListenerSubscribe == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 or 0, which matches equals. For example, two models that differ only in
    // which lambda they hold get the same hash, because each adds 1 in that slot.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (activityNewFollower != null ? activityNewFollower.hashCode() : 0);
    result = 31 * result + (clickListenerProfile != null ? 1 : 0);
    result = 31 * result + (clickListenerSubscribe != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The listeners print through their own toString, and the base model's description is appended
    // at the end.
    return "EpoxyModelActivityFollowingEvent_{"
        + "activityNewFollower=" + activityNewFollower
        + ", clickListenerProfile=" + clickListenerProfile
        + ", clickListenerSubscribe=" + clickListenerSubscribe
        + "}"
        + super.toString();
  }
}
