/*
 * Builds and binds a feed-item row in an Epoxy list by extending EpoxyModelBasicFeedItemLight with
 * chainable setters for the feed item, two click listeners and four lifecycle listeners. Each
 * setter calls onMutation before writing, so Epoxy can detect changes made after the model was
 * added to a controller. addTo registers the model for debug validation, which handlePreBind and
 * handlePostBind then check. Bind, unbind and visibility callbacks invoke the stored listener
 * alongside the superclass behavior. equals and hashCode compare the feed item by value but
 * listeners only by whether they are set, which is what Epoxy's diffing sees.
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

public class EpoxyModelBasicFeedItemLight_ extends EpoxyModelBasicFeedItemLight
    implements GeneratedModel<EpoxyModelBasicFeedItemLight.Holder>, EpoxyModelBasicFeedItemLightBuilder {
  /**
   * These four optional callbacks are set through onBind, onUnbind and the two visibility setters;
   * while one is null, its event is passed on without a callback.
   */
  private OnModelBoundListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> onModelBoundListener;

  private OnModelUnboundListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> onModelUnboundListener;

  private OnModelVisibilityStateChangedListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> onModelVisibilityStateChangedListener;

  private OnModelVisibilityChangedListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> onModelVisibilityChangedListener;

  @Override
  public void addTo(EpoxyController controller) {
    // The model is added first, and then its current state is recorded so the bind-time checks
    // have something to compare against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      EpoxyModelBasicFeedItemLight.Holder object, final int position) {
    // This check fails if any setter changed the model between addTo and binding.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(EpoxyModelBasicFeedItemLight.Holder object,
      int position) {
    // The bound listener runs before the second check, so a listener or bind step that changes the
    // model is also reported.
    if (onModelBoundListener != null) {
      onModelBoundListener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ onBind(
      OnModelBoundListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener) {
    // onMutation comes before the write so a change to a model already added to a controller is
    // caught rather than silently diverging from what Epoxy diffed.
    onMutation();
    this.onModelBoundListener = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelBasicFeedItemLight.Holder object) {
    // Superclass unbinding finishes before the unbound listener sees the holder.
    super.unbind(object);
    if (onModelUnboundListener != null) {
      onModelUnboundListener.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ onUnbind(
      OnModelUnboundListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener) {
    onMutation();
    this.onModelUnboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      EpoxyModelBasicFeedItemLight.Holder object) {
    // The listener is notified before the superclass handles the new visibility state; the same
    // order is used for percentage visibility below.
    if (onModelVisibilityStateChangedListener != null) {
      onModelVisibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelBasicFeedItemLight.Holder object) {
    if (onModelVisibilityChangedListener != null) {
      onModelVisibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener = listener;
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ feedItem(FeedItem feedItem) {
    // feedItem takes part in equals and hashCode, so replacing it with an unequal item makes Epoxy
    // treat the model as changed and rebind it.
    onMutation();
    this.feedItem = feedItem;
    return this;
  }

  public FeedItem feedItem() {
    return this.feedItem;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ clickListenerPlay(
      OnModelClickListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> clickPlay) {
    onMutation();
    // A null argument clears the listener, while a model-aware listener is wrapped so it can be
    // stored as a plain View.OnClickListener.
    if (clickPlay == null) {
      this.clickListenerPlay = null;
    } else {
      this.clickListenerPlay = new WrappedEpoxyModelClickListener<>(clickPlay);
    }
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ clickListenerPlay(View.OnClickListener clickPlay) {
    // This overload stores the given listener unchanged, with no wrapping.
    onMutation();
    this.clickListenerPlay = clickPlay;
    return this;
  }

  public View.OnClickListener clickListenerPlay() {
    return this.clickListenerPlay;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ clickListenerLiveListener(
      OnModelClickListener<EpoxyModelBasicFeedItemLight_, EpoxyModelBasicFeedItemLight.Holder> clickPlay) {
    onMutation();
    // This mirrors clickListenerPlay: null clears the listener, and anything else is wrapped.
    if (clickPlay == null) {
      this.clickListenerLiveListener = null;
    } else {
      this.clickListenerLiveListener = new WrappedEpoxyModelClickListener<>(clickPlay);
    }
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ clickListenerLiveListener(
      View.OnClickListener clickPlay) {
    onMutation();
    this.clickListenerLiveListener = clickPlay;
    return this;
  }

  public View.OnClickListener clickListenerLiveListener() {
    return this.clickListenerLiveListener;
  }

  /**
   * Each id, layout, span and visibility overload delegates to EpoxyModel and returns this typed
   * as the subclass, so chained calls keep access to the feed-item setters.
   */
  @Override
  public EpoxyModelBasicFeedItemLight_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelBasicFeedItemLight.Holder createNewHolder() {
    // A fresh holder is created for each new view, and the binding code fills it.
    return new EpoxyModelBasicFeedItemLight.Holder();
  }

  @Override
  public EpoxyModelBasicFeedItemLight_ reset() {
    // Every field this subclass adds is cleared before the superclass resets its own state, which
    // returns the model to a blank builder.
    this.onModelBoundListener = null;
    this.onModelUnboundListener = null;
    this.onModelVisibilityStateChangedListener = null;
    this.onModelVisibilityChangedListener = null;
    this.feedItem = null;
    this.clickListenerPlay = null;
    this.clickListenerLiveListener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelBasicFeedItemLight_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelBasicFeedItemLight_ that = (EpoxyModelBasicFeedItemLight_) o;
    // Listeners are compared only by whether they are set, so swapping one non-null listener for
    // another does not count as a change and triggers no rebind.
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
    // The feed item is the one field compared by value, and two null items count as equal.
    if (feedItem != null ? !feedItem.equals(that.feedItem) : that.feedItem != null) {
      return false;
    }
    if ((clickListenerPlay == null) != (that.clickListenerPlay == null)) {
      return false;
    }
    if ((clickListenerLiveListener == null) != (that.clickListenerLiveListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Each set listener adds 1 and each unset one adds 0, matching equals; for example, with
    // nothing set, the result is the superclass hash multiplied by 31 seven times.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (feedItem != null ? feedItem.hashCode() : 0);
    result = 31 * result + (clickListenerPlay != null ? 1 : 0);
    result = 31 * result + (clickListenerLiveListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Listeners appear through their own toString output, and the superclass description is
    // appended after the closing brace.
    return "EpoxyModelBasicFeedItemLight_{"
        + "feedItem=" + feedItem
        + ", clickListenerPlay=" + clickListenerPlay
        + ", clickListenerLiveListener=" + clickListenerLiveListener
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Epoxy falls back to this layout when layout() was never called on the model.
    return R.layout.scrollable_feeditem_light;
  }
}
