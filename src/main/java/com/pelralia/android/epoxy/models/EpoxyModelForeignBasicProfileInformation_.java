/*
 * Holds a foreign user's profile information and two click listeners, subscribe and message, for
 * one list row, and adds optional bound, unbound and visibility callbacks on top of the parent
 * model. Every setter calls onMutation before writing a field and returns the same instance, so
 * calls can be chained, and a model already added to a controller is guarded against change. addTo
 * records the model's hashCode, and the pre-bind and post-bind hooks recompute it, which is why
 * equals and hashCode cover every field. Listeners count toward equality only by whether they are
 * set, while the profile information is compared by value.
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
import com.pelralia.android.model.ForeignProfileInformation;

public class EpoxyModelForeignBasicProfileInformation_ extends EpoxyModelForeignBasicProfileInformation implements GeneratedModel<EpoxyModelForeignBasicProfileInformation.Holder>, EpoxyModelForeignBasicProfileInformationBuilder {
  /**
   * Optional lifecycle callbacks, set through onBind, onUnbind and the two visibility setters;
   * each stays null until set and is cleared again by reset.
   */
  private OnModelBoundListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the hashCode at the moment of adding and rejects adding the same model twice, so the
    // bind hooks below have a reference value to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelForeignBasicProfileInformation.Holder object, final int position) {
    // Runs before bind: if any field changed after addTo, the recomputed hashCode no longer
    // matches the recorded one, and the message names that window.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelForeignBasicProfileInformation.Holder object, final int position) {
    // The bound callback runs after the parent's bind; the check that follows also catches a field
    // changed by this callback.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ onBind(
      OnModelBoundListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> listener) {
    // onMutation comes first so that setting a listener on a model already added to a controller
    // is caught before the field changes.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelForeignBasicProfileInformation.Holder object) {
    // The parent unbinds the holder first, so the callback sees a holder that is already unbound.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ onUnbind(
      OnModelUnboundListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final EpoxyModelForeignBasicProfileInformation.Holder object) {
    // The callback is notified before the parent handles the new state.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelForeignBasicProfileInformation.Holder object) {
    // Passes the visible fractions and pixel sizes to the callback unchanged, then to the parent.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ foreignProfileInformation(
      ForeignProfileInformation foreignProfileInformation) {
    onMutation();
    // Stored by reference; equals and hashCode use this object's own equals and hashCode, so
    // changing it after adding shows up in the bind checks.
    this.foreignProfileInformation = foreignProfileInformation;
    return this;
  }

  public ForeignProfileInformation foreignProfileInformation() {
    return foreignProfileInformation;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ clickListenerSubscribe(
      OnModelClickListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> listener) {
    onMutation();
    // A null listener clears the field; otherwise it is wrapped into a View.OnClickListener that
    // passes this model and its holder to the typed callback.
    if (listener == null) {
      this.clickListenerSubscribe = null;
    } else {
      this.clickListenerSubscribe = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ clickListenerSubscribe(
      View.OnClickListener listener) {
    onMutation();
    // Stores the plain listener as given, replacing any wrapped one set through the other
    // overload.
    this.clickListenerSubscribe = listener;
    return this;
  }

  public View.OnClickListener clickListenerSubscribe() {
    return clickListenerSubscribe;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ clickListenerMessage(
      OnModelClickListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> listener) {
    onMutation();
    if (listener == null) {
      this.clickListenerMessage = null;
    } else {
      this.clickListenerMessage = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ clickListenerMessage(
      View.OnClickListener listener) {
    onMutation();
    this.clickListenerMessage = listener;
    return this;
  }

  public View.OnClickListener clickListenerMessage() {
    return clickListenerMessage;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ id(long id) {
    // The id overloads only delegate to the parent and narrow the return type, so chained calls
    // keep access to this class's setters.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ id(Number... arg0) {
    super.id(arg0);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ id(long arg0, long arg1) {
    super.id(arg0, arg1);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ id(CharSequence arg0) {
    super.id(arg0);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ id(CharSequence arg0, CharSequence... arg1) {
    super.id(arg0, arg1);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ id(CharSequence arg0, long arg1) {
    super.id(arg0, arg1);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ layout(int arg0) {
    // Overrides the resource from getDefaultLayout for this model only.
    super.layout(arg0);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback arg0) {
    super.spanSizeOverride(arg0);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ show() {
    // show, show(boolean) and hide delegate to the parent and narrow the return type for chaining.
    super.show();
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelForeignBasicProfileInformation.Holder createNewHolder() {
    // Creates an empty holder; its views are looked up only once it is attached to an inflated
    // item view.
    return new EpoxyModelForeignBasicProfileInformation.Holder();
  }

  @Override
  public EpoxyModelForeignBasicProfileInformation_ reset() {
    // Clears every field of this class first, then lets the parent reset its own state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    foreignProfileInformation = null;
    clickListenerSubscribe = null;
    clickListenerMessage = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Only instances of exactly this model type can be equal, so a parent-class instance never
    // matches.
    if (!(o instanceof EpoxyModelForeignBasicProfileInformation_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelForeignBasicProfileInformation_ that = (EpoxyModelForeignBasicProfileInformation_) o;
    // Listeners are compared only by being set or not: replacing one non-null listener with
    // another leaves two models equal, so a diff does not rebind for that change alone.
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
    // Null-safe value comparison: two null values match, and one null against one set value does
    // not.
    if (foreignProfileInformation != null ? !foreignProfileInformation.equals(that.foreignProfileInformation) : that.foreignProfileInformation != null) {
      return false;
    }
    if ((clickListenerSubscribe == null) != (that.clickListenerSubscribe == null)) {
      return false;
    }
    if ((clickListenerMessage == null) != (that.clickListenerMessage == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each term multiplies the running value by 31 and adds a field's share; for example, with
    // parent hash h, only the message listener set and null profile information, the result is
    // h·31^7 + 1.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (foreignProfileInformation != null ? foreignProfileInformation.hashCode() : 0);
    result = 31 * result + (clickListenerSubscribe != null ? 1 : 0);
    result = 31 * result + (clickListenerMessage != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the profile information and both click listeners, then appends the parent's text; the
    // four lifecycle callbacks are left out.
    return "EpoxyModelForeignBasicProfileInformation_{"
        + "foreignProfileInformation=" + foreignProfileInformation
        + ", clickListenerSubscribe=" + clickListenerSubscribe
        + ", clickListenerMessage=" + clickListenerMessage
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Used whenever layout was not set to another resource.
    return R.layout.scrollable_profilefeed_basicinfo_foreignuser;
  }
}
