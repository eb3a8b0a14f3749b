/*
 * Concrete Epoxy model for the basic profile information card. It adds chainable setters,
 * lifecycle listener hooks, value equality and a default layout to
 * EpoxyModelBasicProfileInformation, which holds myProfileInformation, clickListenerEditProfile
 * and clickListenerMyPlaydProfessional. Every setter calls onMutation before writing a field and
 * returns this, so a controller can chain calls while building the model. Once the model is added,
 * addTo records its state, and the pre- and post-bind hooks check that the state is unchanged.
 * Unbind and visibility callbacks reach both the optional listeners stored here and the superclass
 * handling.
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
import com.pelralia.android.model.MyProfileInformation;

public class EpoxyModelBasicProfileInformation_ extends EpoxyModelBasicProfileInformation
    implements GeneratedModel<EpoxyModelBasicProfileInformation.Holder>, EpoxyModelBasicProfileInformationBuilder {
  /**
   * Optional callback fired from handlePostBind after each bind, with null meaning none; only
   * whether it is set, not which object it is, counts in equals and hashCode.
   */
  private OnModelBoundListener<EpoxyModelBasicProfileInformation_, Holder> onModelBoundListener;

  private OnModelUnboundListener<EpoxyModelBasicProfileInformation_, Holder> onModelUnboundListener;

  private OnModelVisibilityStateChangedListener<EpoxyModelBasicProfileInformation_, Holder> onModelVisibilityStateChangedListener;

  private OnModelVisibilityChangedListener<EpoxyModelBasicProfileInformation_, Holder> onModelVisibilityChangedListener;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final Holder object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final Holder object, final int position) {
    // The bound listener fires first and the state is checked afterwards, so a change made by the
    // listener or by bind itself is caught with the second message.
    if (onModelBoundListener != null) {
      onModelBoundListener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelBasicProfileInformation_ onBind(
      OnModelBoundListener<EpoxyModelBasicProfileInformation_, Holder> listener) {
    // onMutation must come before the write, because it is the library's check that rejects
    // changes once the model has been added to a controller; every setter below follows the same
    // order.
    onMutation();
    this.onModelBoundListener = listener;
    return this;
  }

  @Override
  public void unbind(Holder object) {
    // The listener is notified only after the superclass has finished its own unbind work.
    super.unbind(object);
    if (onModelUnboundListener != null) {
      onModelUnboundListener.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelBasicProfileInformation_ onUnbind(
      OnModelUnboundListener<EpoxyModelBasicProfileInformation_, Holder> listener) {
    onMutation();
    this.onModelUnboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final Holder object) {
    // Here the listener runs before the superclass, the reverse of the order in unbind.
    if (onModelVisibilityStateChangedListener != null) {
      onModelVisibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelBasicProfileInformation_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelBasicProfileInformation_, Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final Holder object) {
    if (onModelVisibilityChangedListener != null) {
      onModelVisibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelBasicProfileInformation_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelBasicProfileInformation_, Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener = listener;
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ myProfileInformation(
      MyProfileInformation myProfileInformation) {
    onMutation();
    this.myProfileInformation = myProfileInformation;
    return this;
  }

  public MyProfileInformation myProfileInformation() {
    return myProfileInformation;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ clickListenerEditProfile(
      OnModelClickListener<EpoxyModelBasicProfileInformation_, Holder> listener) {
    onMutation();
    if (listener == null) {
      this.clickListenerEditProfile = null;
    } else {
      this.clickListenerEditProfile = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ clickListenerEditProfile(
      View.OnClickListener clickListenerEditProfile) {
    onMutation();
    this.clickListenerEditProfile = clickListenerEditProfile;
    return this;
  }

  public View.OnClickListener clickListenerEditProfile() {
    return clickListenerEditProfile;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ clickListenerMyPlaydProfessional(
      OnModelClickListener<EpoxyModelBasicProfileInformation_, Holder> listener) {
    onMutation();
    if (listener == null) {
      this.clickListenerMyPlaydProfessional = null;
    } else {
      this.clickListenerMyPlaydProfessional = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ clickListenerMyPlaydProfessional(
      View.OnClickListener clickListenerMyPlaydProfessional) {
    onMutation();
    this.clickListenerMyPlaydProfessional = clickListenerMyPlaydProfessional;
    return this;
  }

  public View.OnClickListener clickListenerMyPlaydProfessional() {
    return clickListenerMyPlaydProfessional;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ show() {
    super.show();
    return this;

  }

  @Override
  public EpoxyModelBasicProfileInformation_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelBasicProfileInformation_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected Holder createNewHolder() {
    return new Holder();
  }

  @Override
  public EpoxyModelBasicProfileInformation_ reset(){
    onModelBoundListener = null;
    onModelUnboundListener = null;
    onModelVisibilityStateChangedListener = null;
    onModelVisibilityChangedListener = null;
    myProfileInformation = null;
    clickListenerEditProfile = null;
    clickListenerMyPlaydProfessional = null;
    super.reset();
    return this;

  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelBasicProfileInformation_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelBasicProfileInformation_ that = (EpoxyModelBasicProfileInformation_) o;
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
    if (myProfileInformation != null ? !myProfileInformation.equals(that.myProfileInformation) : that.myProfileInformation != null) {
      return false;
    }
    if ((clickListenerEditProfile == null) != (that.clickListenerEditProfile == null)) {
      return false;
    }
    if ((clickListenerMyPlaydProfessional == null) != (that.clickListenerMyPlaydProfessional == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (myProfileInformation != null ? myProfileInformation.hashCode() : 0);
    result = 31 * result + (clickListenerEditProfile != null ? 1 : 0);
    result = 31 * result + (clickListenerMyPlaydProfessional != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "EpoxyModelBasicProfileInformation_{" +
        "myProfileInformation=" + myProfileInformation +
        ", clickListenerEditProfile=" + clickListenerEditProfile +
        ", clickListenerMyPlaydProfessional=" + clickListenerMyPlaydProfessional +
        "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.scrollable_profilefeed_basicinfo;
  }
}
