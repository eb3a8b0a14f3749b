/*
 * Concrete Epoxy model for the explore local-streams row. It extends
 * EpoxyModelExploreLocalStreams, holds the feed item and three click listeners set through chained
 * setters, and adds optional bind, unbind and visibility callbacks. Every setter calls onMutation
 * before writing, which lets Epoxy detect a change made after the model was added to a controller.
 * handlePreBind and handlePostBind then check that the state recorded at add time still matches.
 * equals and hashCode compare feedItem by value but compare listeners only by whether they are
 * null, so swapping one non-null listener for another does not make Epoxy rebind the row.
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
import com.pelralia.android.model.feeditems.FeedItem;

public class EpoxyModelExploreLocalStreams_ extends EpoxyModelExploreLocalStreams
    implements GeneratedModel<EpoxyModelExploreLocalStreams.Holder>, EpoxyModelExploreLocalStreamsBuilder {
  /**
   * Optional callbacks run from handlePostBind, unbind, onVisibilityStateChanged and
   * onVisibilityChanged; each stays null until its setter is called, and each call site checks for
   * null before invoking it.
   */
  private OnModelBoundListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The superclass adds the model to the controller first; addWithDebugValidation then records
    // the model's state, so the later checks in handlePreBind and handlePostBind have a baseline
    // to compare against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  @SuppressWarnings({ "unchecked", "DeprecatedIsStillUsed" })
  public void handlePreBind(final EpoxyViewHolder holder,
      EpoxyModelExploreLocalStreams.Holder object, final int position) {
    // Runs before the view is bound and fails if the model differs from the state recorded in
    // addTo, for example after feedItem(...) is called on a model already added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  @SuppressWarnings({ "unchecked", "DeprecatedIsStillUsed" })
  public void handlePostBind(final EpoxyModelExploreLocalStreams.Holder object, int position) {
    // The bound listener runs after the holder is bound; the state is then checked again, so a
    // setter called inside bind or inside this listener is also caught.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelExploreLocalStreams_ onBind(
      OnModelBoundListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener) {
    // onMutation comes before the assignment, so a model that is already added is flagged rather
    // than silently changed; the same pattern is used by every setter below.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  @SuppressWarnings({ "unchecked", "DeprecatedIsStillUsed" })
  public void unbind(EpoxyModelExploreLocalStreams.Holder holder) {
    // The superclass unbind runs first and the unbound listener is notified afterwards with the
    // same holder.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public EpoxyModelExploreLocalStreams_ onUnbind(
      OnModelUnboundListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      EpoxyModelExploreLocalStreams.Holder object) {
    // The registered listener is notified before the superclass handler, for both visibility
    // callbacks.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelExploreLocalStreams_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelExploreLocalStreams.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelExploreLocalStreams_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ feedItem(FeedItem feedItem) {
    // feedItem is the only attribute compared by value in equals and hashCode, so replacing it
    // with an unequal item makes Epoxy treat the model as changed and rebind it.
    onMutation();
    this.feedItem = feedItem;
    return this;
  }

  public FeedItem feedItem() {
    return feedItem;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ clickListenerBack(
      OnModelClickListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> clickListenerBack) {
    onMutation();
    // A null OnModelClickListener clears the field. A non-null one is wrapped in
    // WrappedEpoxyModelClickListener, so both overloads can store their listener in the same
    // View.OnClickListener field.
    if (clickListenerBack == null) {
      this.clickListenerBack = null;
    } else {
      this.clickListenerBack = new WrappedEpoxyModelClickListener<>(clickListenerBack);
    }
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ clickListenerBack(
      android.view.View.OnClickListener clickListenerBack) {
    onMutation();
    // This overload stores the plain listener as given, with no wrapping; passing null clears it.
    this.clickListenerBack = clickListenerBack;
    return this;
  }

  public android.view.View.OnClickListener clickListenerBack() {
    return clickListenerBack;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ clickListenerProfile(
      OnModelClickListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> clickListenerProfile) {
    onMutation();
    if (clickListenerProfile == null) {
      this.clickListenerProfile = null;
    } else {
      this.clickListenerProfile = new WrappedEpoxyModelClickListener<>(clickListenerProfile);
    }
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ clickListenerProfile(
      android.view.View.OnClickListener clickListenerProfile) {
    onMutation();
    this.clickListenerProfile = clickListenerProfile;
    return this;
  }

  public android.view.View.OnClickListener clickListenerProfile() {
    return clickListenerProfile;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ clickListenerGoToStream(
      OnModelClickListener<EpoxyModelExploreLocalStreams_, EpoxyModelExploreLocalStreams.Holder> clickListenerGoToStream) {
    onMutation();
    if (clickListenerGoToStream == null) {
      this.clickListenerGoToStream = null;
    } else {
      this.clickListenerGoToStream = new WrappedEpoxyModelClickListener<>(clickListenerGoToStream);
    }
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ clickListenerGoToStream(
      android.view.View.OnClickListener clickListenerGoToStream) {
    onMutation();
    this.clickListenerGoToStream = clickListenerGoToStream;
    return this;
  }

  public android.view.View.OnClickListener clickListenerGoToStream() {
    return clickListenerGoToStream;
  }

  /**
   * Each id, layout, span and visibility override below delegates to EpoxyModel and only narrows
   * the return type, so chained calls keep access to this class's setters.
   */
  @Override
  public EpoxyModelExploreLocalStreams_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ id(CharSequence key1, CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback) {
    super.spanSizeOverride(spanSizeOverrideCallback);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelExploreLocalStreams_ hide() {
    super.hide();
    return this;
  }

  @Override
  @SuppressWarnings({ "unchecked", "DeprecatedIsStillUsed" })
  protected EpoxyModelExploreLocalStreams.Holder createNewHolder() {
    // Epoxy calls this for each new view; the empty Holder it returns is filled when its views are
    // bound.
    return new EpoxyModelExploreLocalStreams.Holder();
  }

  @Override
  public EpoxyModelExploreLocalStreams_ reset() {
    // Clears this class's fields before super.reset, so the model goes back to its initial state;
    // a field added to this class needs clearing here as well as handling in equals, hashCode and
    // toString.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.feedItem = null;
    this.clickListenerBack = null;
    this.clickListenerProfile = null;
    this.clickListenerGoToStream = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof EpoxyModelExploreLocalStreams_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelExploreLocalStreams_ that = (EpoxyModelExploreLocalStreams_) o;
    // Listeners are compared only by presence. For example, model A with clickListenerBack x and
    // model B with clickListenerBack y both pass this check, because neither is null.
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
    // This is a null-safe value comparison: two null items are equal, and one null and one
    // non-null item are not.
    if (feedItem != null ? !feedItem.equals(that.feedItem) : that.feedItem != null) {
      return false;
    }
    if ((clickListenerBack == null) != (that.clickListenerBack == null)) {
      return false;
    }
    if ((clickListenerProfile == null) != (that.clickListenerProfile == null)) {
      return false;
    }
    if ((clickListenerGoToStream == null) != (that.clickListenerGoToStream == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 or 0, which matches the presence check in equals. For example, with a
    // super hash h and only the bound listener set, result is 31*h+1 after this line.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (feedItem != null ? feedItem.hashCode() : 0);
    result = 31 * result + (clickListenerBack != null ? 1 : 0);
    result = 31 * result + (clickListenerProfile != null ? 1 : 0);
    result = 31 * result + (clickListenerGoToStream != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The four callback fields are left out; only feedItem and the three click listeners are
    // printed, followed by the superclass string.
    return "EpoxyModelExploreLocalStreams_{"
        + "feedItem=" + feedItem
        + ", clickListenerBack=" + clickListenerBack
        + ", clickListenerProfile=" + clickListenerProfile
        + ", clickListenerGoToStream=" + clickListenerGoToStream
        + "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used unless layout(...) sets a different one.
    return R.layout.scrollable_localstream;
  }
}
