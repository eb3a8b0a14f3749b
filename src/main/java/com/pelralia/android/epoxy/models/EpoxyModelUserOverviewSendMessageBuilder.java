package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.UserOverview;

/**
 * A builder interface to generate the prototype overload methods.
 *
 */
public interface EpoxyModelUserOverviewSendMessageBuilder {
  /**
   * @param id
   */
  EpoxyModelUserOverviewSendMessageBuilder id(long id);

  /**
   * @param ids
   */
  EpoxyModelUserOverviewSendMessageBuilder id(Number... ids);

  /**
   * @param id1
   * @param id2
   */
  EpoxyModelUserOverviewSendMessageBuilder id(long id1, long id2);

  /**
   * @param key
   */
  EpoxyModelUserOverviewSendMessageBuilder id(CharSequence key);

  /**
   * @param key
   * @param id
   */
  EpoxyModelUserOverviewSendMessageBuilder id(CharSequence key, long id);

  /**
   * @param key
   * @param otherKeys
   */
  EpoxyModelUserOverviewSendMessageBuilder id(CharSequence key, CharSequence... otherKeys);

  /**
   * @param layoutRes
   * @return this for chaining config.
   */
  EpoxyModelUserOverviewSendMessageBuilder layout(int layoutRes);

  /**
   * Add a listener that will be called when this model is bound to a view.
   *
   * @param listener Will be notified when the model is bound.
   * @return this, for chaining config.
   */
  EpoxyModelUserOverviewSendMessageBuilder onBind(OnModelBoundListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener);

  /**
   * Add a listener that will be called when this model is unbound from a view.
   *
   * @param listener Will be notified when the model is unbound.
   * @return this, for chaining config.
   */
  EpoxyModelUserOverviewSendMessageBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener);

  /**
   * Add a listener that will be called when this model's visibility changes.
   * <p>
   * Visibility is defined by {@link androidx.recyclerview.widget.RecyclerView.ViewHolder#itemView}'s
   * location on screen. When any change occurs in the view's visibility this will be called.
   * </p>
   *
   * @param listener Will be notified when the model's view is visible or hidden.
   * @return this, for chaining config.
   */
  EpoxyModelUserOverviewSendMessageBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener);

  /**
   * Add a listener that will be called when this model's visibility state changes.
   * <p>
   * Visibility is defined by {@link androidx.recyclerview.widget.RecyclerView.ViewHolder#itemView}'s
   * location on screen. When the view gets completely on screen or completely off screen this will be called.
   * </p>
   *
   * @param listener Will be notified when the model's view becomes fully visible or invisible.
   * @return this, for chaining config.
   */
  EpoxyModelUserOverviewSendMessageBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener);

  /**
   * @param spanSizeOverride
   * @see EpoxyModelUserOverviewSendMessage#spanSizeOverride(com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback)
   */
  EpoxyModelUserOverviewSendMessageBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  /**
   * @param userOverview
   * @see EpoxyModelUserOverviewSendMessage#userOverview
   */
  EpoxyModelUserOverviewSendMessageBuilder userOverview(UserOverview userOverview);

  /**
   * @param clickListenerSendMessage
   * @see EpoxyModelUserOverviewSendMessage#clickListenerSendMessage
   */
  EpoxyModelUserOverviewSendMessageBuilder clickListenerSendMessage(
      OnModelClickListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> clickListenerSendMessage);

  /**
   * @param clickListenerSendMessage
   * @see EpoxyModelUserOverviewSendMessage#clickListenerSendMessage
   */
  EpoxyModelUserOverviewSendMessageBuilder clickListenerSendMessage(
      View.OnClickListener clickListenerSendMessage);
}
