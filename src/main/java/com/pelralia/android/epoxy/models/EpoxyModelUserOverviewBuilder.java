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
public interface EpoxyModelUserOverviewBuilder {
  /**
   * @param id
   */
  EpoxyModelUserOverviewBuilder id(long id);

  /**
   * @param ids
   */
  EpoxyModelUserOverviewBuilder id(Number... ids);

  /**
   * @param id1
   * @param id2
   */
  EpoxyModelUserOverviewBuilder id(long id1, long id2);

  /**
   * @param key
   */
  EpoxyModelUserOverviewBuilder id(CharSequence key);

  /**
   * @param key
   * @param otherKeys
   */
  EpoxyModelUserOverviewBuilder id(CharSequence key, CharSequence... otherKeys);

  /**
   * @param key
   * @param id
   */
  EpoxyModelUserOverviewBuilder id(CharSequence key, long id);

  /**
   * @param layoutRes
   * @return this for chaining config.
   */
  EpoxyModelUserOverviewBuilder layout(int layoutRes);

  /**
   * Add a listener that will be called when this model is bound to a view.
   *
   * @param listener Will be notified when the model is bound.
   * @return this, for chaining config.
   */
  EpoxyModelUserOverviewBuilder onBind(OnModelBoundListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener);

  /**
   * Add a listener that will be called when this model is unbound from a view.
   *
   * @param listener Will be notified when the model is unbound.
   * @return this, for chaining config.
   */
  EpoxyModelUserOverviewBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener);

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
  EpoxyModelUserOverviewBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener);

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
  EpoxyModelUserOverviewBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> listener);

  /**
   * @param spanSizeOverride
   * @see EpoxyModelUserOverview#spanSizeOverride(com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback)
   */
  EpoxyModelUserOverviewBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  /**
   * @param userOverview
   * @see EpoxyModelUserOverview#userOverview
   */
  EpoxyModelUserOverviewBuilder userOverview(UserOverview userOverview);

  /**
   * @param clickListenerProfile
   * @see EpoxyModelUserOverview#clickListenerProfile
   */
  EpoxyModelUserOverviewBuilder clickListenerProfile(
      OnModelClickListener<EpoxyModelUserOverview_, EpoxyModelUserOverview.Holder> clickListenerProfile);

  /**
   * @param clickListenerProfile
   * @see EpoxyModelUserOverview#clickListenerProfile
   */
  EpoxyModelUserOverviewBuilder clickListenerProfile(View.OnClickListener clickListenerProfile);
}
