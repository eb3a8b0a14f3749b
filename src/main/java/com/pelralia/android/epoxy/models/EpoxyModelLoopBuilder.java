package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.loops.Loop;

/**
 * Builder interface for {@link com.pelralia.android.epoxy.models.EpoxyModelLoop_}.
 */
public interface EpoxyModelLoopBuilder {

  /**
   * unique identifier
   *
   * @param key first identifier
   */
  EpoxyModelLoopBuilder id(long key);

  /**
   * unique identifier
   * @param key1 first identifier
   * @param key2 second identifier
   */
  EpoxyModelLoopBuilder id(long key1, long key2);

  /**
   * unique identifier
   *
   * @param key first identifier
   */
  EpoxyModelLoopBuilder id(CharSequence key);

  /**
   * unique identifier
   *
   * @param key first identifier
   * @param keys others to append
   */
  EpoxyModelLoopBuilder id(CharSequence key, CharSequence... keys);

  /**
   * unique identifier
   *
   * @param key first identifier
   */
  EpoxyModelLoopBuilder id(CharSequence key, long id);

  /**
   * unique identifier
   *
   * @param ids unique identifiers
   */
  EpoxyModelLoopBuilder id(Number... ids);

  /**
   * Change the layout that will be used for this model
   *
   * @param layoutRes New layout resource to use in the view holder
   */
  EpoxyModelLoopBuilder layout(@LayoutRes int layoutRes);

  /**
   * The loop takes part in equals, so setting an unequal loop makes Epoxy rebind the view.
   */
  EpoxyModelLoopBuilder loop(Loop loop);

  /**
   * This variant also receives the model, the holder and the clicked view. Passing null removes
   * the listener.
   */
  EpoxyModelLoopBuilder clickListenerBack(OnModelClickListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> clickListenerBack);

  /**
   * A plain listener is stored as is. Passing null removes the listener.
   */
  EpoxyModelLoopBuilder clickListenerBack(View.OnClickListener clickListenerBack);

  /**
   * This is bound to the clickViewLeave view. The same wrapping and null rules apply as for the
   * back listener.
   */
  EpoxyModelLoopBuilder clickListenerExitLoop(OnModelClickListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> clickListenerExitLoop);

  EpoxyModelLoopBuilder clickListenerExitLoop(View.OnClickListener clickListenerExitLoop);

  /**
   * This is bound to the profile image view. Replacing one non-null listener with another does not
   * count as a change, so the view is not rebound.
   */
  EpoxyModelLoopBuilder clickListenerProfile(OnModelClickListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> clickListenerProfile);

  EpoxyModelLoopBuilder clickListenerProfile(View.OnClickListener clickListenerProfile);

  /**
   * Register a listener to be invoked when this model is bound to a view.
   *
   * @param listener invoked after the model has been bound
   */
  EpoxyModelLoopBuilder onBind(OnModelBoundListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener);

  /**
   * Register a listener to be invoked when this model is unbound from a view.
   *
   * @param listener Model will be unbound after its removed from the adapter, so you can use this
   *                 to cleanup any listeners that were set on it.
   */
  EpoxyModelLoopBuilder onUnbind(OnModelUnboundListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener);

  /**
   * Register a listener to invoke when this model has had its visibility state changed (i.e. became
   * "visible" or "impression" or was a duplicate impression.
   * <p>
   * The object passed to the listener is only guaranteed to be valid for the duration of the
   * callback. After that it will be cleared and should not be referenced.
   */
  EpoxyModelLoopBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener);

  /**
   * Register a listener to invoke when this model has had its visibility to the user changed. Use
   * this when you want to track when a model is fully visible vs not at all.
   * <p>
   * The object passed to the listener is only guaranteed to be valid for the duration of the
   * callback. After that it will be cleared and should not be referenced.
   */
  EpoxyModelLoopBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener);

  /**
   * Override the amount of spans this model will take in a
   * {@link androidx.recyclerview.widget.GridLayoutManager}.
   */
  EpoxyModelLoopBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
