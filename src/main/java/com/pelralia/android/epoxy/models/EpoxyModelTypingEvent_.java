/*
 * Epoxy model that holds a username and four optional lifecycle listeners, supplies its holder and
 * default layout, and returns itself from each setter so calls can be chained. Each setter calls
 * onMutation before writing. addTo records the model through addWithDebugValidation so that
 * handlePreBind and handlePostBind can check its state has not changed since it was added. equals
 * and hashCode cover the username and whether each listener is set, which is the state those
 * checks compare.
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

public class EpoxyModelTypingEvent_ extends EpoxyModelTypingEvent
    implements GeneratedModel<EpoxyModelTypingEvent.Holder>, EpoxyModelTypingEventBuilder {
  /**
   * Optional; called after each bind with this model, the holder and the position. Only whether it
   * is set, not which listener it is, counts in equals and hashCode.
   */
  private OnModelBoundListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> boundListener;

  private OnModelUnboundListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> unboundListener;

  private OnModelVisibilityStateChangedListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> visibilityStateChangedListener;

  private OnModelVisibilityChangedListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> visibilityChangedListener;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's state at add time so the later validateStateHasNotChangedSinceAdded
    // calls have something to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelTypingEvent.Holder object, final int position) {
    // Runs before the holder is filled. The check fails if the state differs from when the model
    // was added, for example when username was set after addTo.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelTypingEvent.Holder object, final int position) {
    // The listener runs before the second check, so a listener that mutates this model is caught
    // by that check.
    if(boundListener != null)
        boundListener.onModelBound(this, object, position);
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelTypingEvent_ onBind(
      OnModelBoundListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener) {
    // Each setter calls onMutation first so Epoxy can reject changes to a model that has already
    // been added to a controller.
    onMutation();
    this.boundListener = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelTypingEvent.Holder object) {
    // The parent's unbind runs before the listener is told.
    super.unbind(object);
    if(unboundListener != null)
        unboundListener.onModelUnbound(this, object);
  }

  @Override
  public EpoxyModelTypingEvent_ onUnbind(
      OnModelUnboundListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener) {
    onMutation();
    this.unboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EpoxyModelTypingEvent.Holder object) {
    // Here the listener is notified before the parent's handling, the reverse of the order in
    // unbind.
    if(visibilityStateChangedListener != null)
      visibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelTypingEvent_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener) {
    onMutation();
    this.visibilityStateChangedListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EpoxyModelTypingEvent.Holder object) {
    if(visibilityChangedListener != null)
        visibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelTypingEvent_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener) {
    onMutation();
    this.visibilityChangedListener = listener;
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ username(String username) {
    onMutation();
    this.username = username;
    return this;
  }

  public String username() {
    return this.username;
  }

  @Override
  public EpoxyModelTypingEvent_ id(long id) {
    // The id overloads only forward to EpoxyModel and narrow the return type, so a chain keeps
    // access to this class's setters.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelTypingEvent_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelTypingEvent.Holder createNewHolder() {
    return new EpoxyModelTypingEvent.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used when layout(int) has not been called.
    return R.layout.scrollable_typingevent;
  }

  @Override
  public EpoxyModelTypingEvent_ reset() {
    // Clears this class's own fields before the parent's reset. A reset model has no listeners and
    // a null username.
    boundListener = null;
    unboundListener = null;
    visibilityStateChangedListener = null;
    visibilityChangedListener = null;
    username = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof EpoxyModelTypingEvent_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelTypingEvent_ that = (EpoxyModelTypingEvent_) o;
    // Listeners are compared only on whether they are set. Two models with different non-null
    // bound listeners are equal, so replacing one listener with another is not seen as a change.
    if ((boundListener == null) != (that.boundListener == null)) {
      return false;
    }
    if ((unboundListener == null) != (that.unboundListener == null)) {
      return false;
    }
    if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) {
      return false;
    }
    if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null)) {
      return false;
    }
    // Null-safe comparison: two null usernames are equal, and null against any string is not.
    if (username != null ? !username.equals(that.username) : that.username != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int _result = super.hashCode();
    // Each listener adds 1 or 0, matching equals. With parent hash h, only boundListener set and
    // username null, this line gives 31*h+1, and the next four lines each multiply that by 31 and
    // add 0.
    _result = 31 * _result + (boundListener != null ? 1 : 0);
    _result = 31 * _result + (unboundListener != null ? 1 : 0);
    _result = 31 * _result + (visibilityStateChangedListener != null ? 1 : 0);
    _result = 31 * _result + (visibilityChangedListener != null ? 1 : 0);
    _result = 31 * _result + (username != null ? username.hashCode() : 0);
    return _result;
  }

  @Override
  public String toString() {
    // Prints only the username, followed by the parent's string.
    return "EpoxyModelTypingEvent_{"
        + "username=" + username
        + "}"
        + super.toString();
  }
}
