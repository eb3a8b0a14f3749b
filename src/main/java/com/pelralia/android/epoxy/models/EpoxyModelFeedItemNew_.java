/*
 * Adds to the feed-item model chainable setters for the feed item, the profile and play click
 * listeners and four bind and visibility listeners, and builds the holder with the
 * scrollable_feeditem_new layout. Every setter calls onMutation before writing, and the pre-bind
 * and post-bind hooks check that the model's state did not change after it was added or during the
 * bind. equals and hashCode compare feedItem by value but each listener only by whether it is set.
 * So replacing one non-null listener with another does not make the model count as changed when
 * models are compared. reset clears every field here before the base reset runs.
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
import com.pelralia.android.model.feeditems.FeedItem;

public class EpoxyModelFeedItemNew_ extends EpoxyModelFeedItemNew implements GeneratedModel<EpoxyModelFeedItemNew.Holder>, EpoxyModelFeedItemNewBuilder {
  /**
   * Optional callbacks, each null until its setter is called; bind, unbind and the visibility
   * hooks skip a null one.
   */
  private OnModelBoundListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // The base add runs first; addWithDebugValidation then registers the model so that later state
    // checks have a starting point.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, EpoxyModelFeedItemNew.Holder object,
                            final int position) {
    // Runs before the view is bound and rejects the bind if a setter changed the model after it
    // was added to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(EpoxyModelFeedItemNew.Holder holder, int position) {
    // The bound listener runs before the second check, so a listener that changes the model is
    // caught by that check.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelFeedItemNew_ onBind(
      OnModelBoundListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> listener) {
    // onMutation comes before the assignment, so a change to a model already added is reported
    // before any field is touched; the other setters follow the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelFeedItemNew.Holder holder) {
    // The base unbind completes before the listener is told the holder is released.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public EpoxyModelFeedItemNew_ onUnbind(
      OnModelUnboundListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelFeedItemNew.Holder holder) {
    // The listener is notified before the base handler, with the model passed as its first
    // argument.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public EpoxyModelFeedItemNew_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
                                  int visibleHeight, int visibleWidth, EpoxyModelFeedItemNew.Holder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      // The visibility figures are passed to the listener unchanged before the base handler sees
      // them.
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public EpoxyModelFeedItemNew_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ feedItem(FeedItem feedItem) {
    // feedItem is the only field that equals and hashCode compare by value, so setting an equal
    // item leaves the model unchanged for comparison.
    onMutation();
    this.feedItem = feedItem;
    return this;
  }

  public FeedItem feedItem() {
    return feedItem;
  }

  @Override
  public EpoxyModelFeedItemNew_ clickListenerProfile(
      OnModelClickListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> listener) {
    onMutation();
    // A null listener clears the field instead of being wrapped, so null stays null for the
    // presence checks in equals and hashCode.
    if (listener == null) {
      this.clickListenerProfile = null;
    } else {
      // The wrapper adapts the model-aware listener to a plain View.OnClickListener, which is the
      // type the field stores.
      this.clickListenerProfile = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ clickListenerProfile(View.OnClickListener listener) {
    onMutation();
    // A plain listener is stored as given, with no wrapping.
    this.clickListenerProfile = listener;
    return this;
  }

  public View.OnClickListener clickListenerProfile() {
    return clickListenerProfile;
  }

  @Override
  public EpoxyModelFeedItemNew_ clickListenerPlay(
      OnModelClickListener<EpoxyModelFeedItemNew_, EpoxyModelFeedItemNew.Holder> listener) {
    onMutation();
    if (listener == null) {
      this.clickListenerPlay = null;
    } else {
      this.clickListenerPlay = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ clickListenerPlay(View.OnClickListener listener) {
    onMutation();
    this.clickListenerPlay = listener;
    return this;
  }

  public View.OnClickListener clickListenerPlay() {
    return clickListenerPlay;
  }

  @Override
  public EpoxyModelFeedItemNew_ id(long id) {
    // Each id overload delegates to the base and returns this subtype so that calls can still be
    // chained.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ id(CharSequence key1, CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelFeedItemNew_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelFeedItemNew.Holder createNewHolder() {
    // Each holder is new and has no views yet.
    return new EpoxyModelFeedItemNew.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used when layout was not set, and gives the view the item is bound to.
    return R.layout.scrollable_feeditem_new;
  }

  @Override
  public EpoxyModelFeedItemNew_ reset() {
    // Listeners, feed item and click listeners are cleared here before the base reset, so the
    // model is returned to the state it had when it was created.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    feedItem = null;
    clickListenerProfile = null;
    clickListenerPlay = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // A model of any other class is never equal, even with the same field values.
    if (!(o instanceof EpoxyModelFeedItemNew_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelFeedItemNew_ that = (EpoxyModelFeedItemNew_) o;
    // Listeners count only by presence; two models that each have a bound listener match even if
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
    // Compared with feedItem's own equals; two null items match.
    if (feedItem != null ? !feedItem.equals(that.feedItem) : that.feedItem != null) {
      return false;
    }
    if ((clickListenerProfile == null) != (that.clickListenerProfile == null)) {
      return false;
    }
    if ((clickListenerPlay == null) != (that.clickListenerPlay == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: each listener adds only 1 or 0, and feedItem adds its own hash. For example,
    // if the base hash is 7, a bound listener is set and the next three listeners are null, the
    // first four steps give 7*31+1=218, then 6758, 209498 and 6494438.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (feedItem != null ? feedItem.hashCode() : 0);
    result = 31 * result + (clickListenerProfile != null ? 1 : 0);
    result = 31 * result + (clickListenerPlay != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The four lifecycle listeners are left out of the text; the click listeners are printed with
    // their own toString.
    return "EpoxyModelFeedItemNew_{" +
        "feedItem=" + feedItem +
        ", clickListenerProfile=" + clickListenerProfile +
        ", clickListenerPlay=" + clickListenerPlay +
        "}" + super.toString();
  }
}
