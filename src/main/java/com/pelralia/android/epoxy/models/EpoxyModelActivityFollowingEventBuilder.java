/*
 * Fluent setter interface for the follower-event model. Every method returns the builder so calls
 * can be chained, and EpoxyModelActivityFollowingEvent_ implements it by returning itself. It
 * covers the row's data and click listeners, Epoxy ids, layout, lifecycle and visibility
 * listeners, and span size.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.ActivityNewFollower;

public interface EpoxyModelActivityFollowingEventBuilder {

  EpoxyModelActivityFollowingEventBuilder activityNewFollower(
      ActivityNewFollower activityNewFollower);

  EpoxyModelActivityFollowingEventBuilder clickListenerProfile(
      View.OnClickListener clickListenerProfile);

  /**
   * This overload takes a model-aware click listener. The implementation wraps it in a
   * WrappedEpoxyModelClickListener and stores it in the same View.OnClickListener field as the
   * plain overload.
   */
  EpoxyModelActivityFollowingEventBuilder clickListenerProfile(
      OnModelClickListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> clickListenerProfile);

  EpoxyModelActivityFollowingEventBuilder clickListenerSubscribe(
      View.OnClickListener clickListenerSubscribe);

  EpoxyModelActivityFollowingEventBuilder clickListenerSubscribe(
      OnModelClickListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> clickListenerSubscribe);

  /**
   * Each id overload forwards to the matching EpoxyModel id method, so the two models with equal
   * ids are treated as the same row.
   */
  EpoxyModelActivityFollowingEventBuilder id(long id);

  EpoxyModelActivityFollowingEventBuilder id(long id1, long id2);

  EpoxyModelActivityFollowingEventBuilder id(CharSequence key);

  EpoxyModelActivityFollowingEventBuilder id(CharSequence key, long id);

  EpoxyModelActivityFollowingEventBuilder id(CharSequence key, CharSequence... otherKeys);

  EpoxyModelActivityFollowingEventBuilder id(Number... ids);

  /**
   * Overrides the default layout, which the implementation sets to
   * scrollable_activity_followingevent.
   */
  EpoxyModelActivityFollowingEventBuilder layout(@LayoutRes int layoutRes);

  /**
   * The bound listener runs after bind, from handlePostBind in the implementation. The unbound
   * listener runs after the model's own unbind has disposed its subscriptions.
   */
  EpoxyModelActivityFollowingEventBuilder onBind(
      OnModelBoundListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener);

  EpoxyModelActivityFollowingEventBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener);

  EpoxyModelActivityFollowingEventBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener);

  EpoxyModelActivityFollowingEventBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelActivityFollowingEvent_, EpoxyModelActivityFollowingEvent.Holder> listener);

  /**
   * Lets a grid layout give this row a custom span size.
   */
  EpoxyModelActivityFollowingEventBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
