/*
 * Concrete Loop model with fluent setters that store the loop and three click listeners. Each
 * setter calls onMutation before changing anything and returns this, so calls chain. The bind and
 * unbind hooks forward to optional lifecycle listeners, and bind is wrapped in checks that the
 * model's state has not changed since it was added. equals and hashCode compare the loop by value
 * but every listener only by whether it is set. Swapping one non-null listener for another
 * therefore leaves the model equal, and diffing will not rebind for that change alone.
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
import com.pelralia.android.model.loops.Loop;

/**
 * @see com.airbnb.epoxy.EpoxyModel
 */
public class EpoxyModelLoop_ extends EpoxyModelLoop implements GeneratedModel<EpoxyModelLoop.Holder>, EpoxyModelLoopBuilder {
  /**
   * Optional lifecycle listeners, set through onBind, onUnbind and the two visibility setters and
   * cleared by reset.
   */
  private OnModelBoundListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Adding with debug validation records the model's state at this point, and the later
    // validateStateHasNotChangedSinceAdded calls compare against that record.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelLoop.Holder object, final int position) {
    // Fails with this message if the model's state differs from what was recorded when it was
    // added, catching setters called between addTo and bind.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
        }

  @Override
  public void handlePostBind(final EpoxyModelLoop.Holder object, int position) {
    // The bound listener runs before the second check, so a change made by the listener itself is
    // reported the same way as one made by bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelLoop_ onBind(
      OnModelBoundListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener) {
    // onMutation runs before the field is written, so the base model sees the change while the old
    // state is still in place; the other setters follow the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
        }

  @Override
  public void unbind(EpoxyModelLoop.Holder object) {
    // super.unbind disposes the album-art subscription before the unbind listener is notified.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelLoop_ onUnbind(
      OnModelUnboundListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
        }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EpoxyModelLoop.Holder object) {
    // The listener hears the new state before the base implementation handles it;
    // onVisibilityChanged below uses the same order.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelLoop_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
        }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth,
      final EpoxyModelLoop.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelLoop_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
        }

  @Override
  public EpoxyModelLoop_ loop(Loop loop) {
    // The loop takes part in equals and hashCode by value, so setting an equal Loop leaves the
    // model equal for diffing.
    onMutation();
    this.loop = loop;
    return this;
  }

  public Loop loop() {
    return this.loop;
  }

  @Override
  public EpoxyModelLoop_ clickListenerBack(
      OnModelClickListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> clickListenerBack) {
    onMutation();
    // Null clears the listener. Otherwise the model-aware listener is wrapped into a
    // View.OnClickListener so bind can set it directly on the view.
    if (clickListenerBack == null) {
      this.clickListenerBack = null;
    } else {
      this.clickListenerBack = new WrappedEpoxyModelClickListener<>(clickListenerBack);
    }
    return this;
  }

  @Override
  public EpoxyModelLoop_ clickListenerBack(View.OnClickListener clickListenerBack) {
    onMutation();
    // A plain listener is stored as is. Both overloads write the same field, so whichever is
    // called last wins.
    this.clickListenerBack = clickListenerBack;
    return this;
  }

  public View.OnClickListener clickListenerBack() {
    return this.clickListenerBack;
  }

  @Override
  public EpoxyModelLoop_ clickListenerExitLoop(
      OnModelClickListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> clickListenerExitLoop) {
    onMutation();
    if (clickListenerExitLoop == null) {
      this.clickListenerExitLoop = null;
    } else {
      this.clickListenerExitLoop = new WrappedEpoxyModelClickListener<>(clickListenerExitLoop);
    }
    return this;
  }

  @Override
  public EpoxyModelLoop_ clickListenerExitLoop(View.OnClickListener clickListenerExitLoop) {
    onMutation();
    this.clickListenerExitLoop = clickListenerExitLoop;
    return this;
  }

  public View.OnClickListener clickListenerExitLoop() {
    return this.clickListenerExitLoop;
  }

  @Override
  public EpoxyModelLoop_ clickListenerProfile(
      OnModelClickListener<EpoxyModelLoop_, EpoxyModelLoop.Holder> clickListenerProfile) {
    onMutation();
    if (clickListenerProfile == null) {
      this.clickListenerProfile = null;
    } else {
      this.clickListenerProfile = new WrappedEpoxyModelClickListener<>(clickListenerProfile);
    }
    return this;
  }

  @Override
  public EpoxyModelLoop_ clickListenerProfile(View.OnClickListener clickListenerProfile) {
    onMutation();
    this.clickListenerProfile = clickListenerProfile;
    return this;
  }

  public View.OnClickListener clickListenerProfile() {
    return this.clickListenerProfile;
  }

  @Override
  public EpoxyModelLoop_ id(long id) {
    // Each id overload delegates to the base and only narrows the return type, so a chain can keep
    // calling this class's setters.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelLoop_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelLoop_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelLoop_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelLoop_ id(CharSequence key, CharSequence... keys) {
    super.id(key, keys);
    return this;
  }

  @Override
  public EpoxyModelLoop_ id(CharSequence key, long key2) {
    super.id(key, key2);
    return this;
  }

  @Override
  public EpoxyModelLoop_ layout(@LayoutRes int layoutRes) {
    // Overrides the layout that getDefaultLayout supplies.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelLoop_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback) {
    super.spanSizeOverride(spanSizeOverrideCallback);
    return this;
  }

  @Override
  public EpoxyModelLoop_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelLoop_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelLoop_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelLoop.Holder createNewHolder() {
    // A fresh Holder for each inflated view; its bindView fills the view fields.
    return new EpoxyModelLoop.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used when no layout is set; every view id the Holder looks up must exist in this layout.
    return R.layout.scrollable_loop;
  }

  @Override
  public EpoxyModelLoop_ reset() {
    // Clears every field this class adds before super.reset clears the base state, so a reset
    // model carries no old loop or listeners into equals or hashCode.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.loop = null;
    this.clickListenerBack = null;
    this.clickListenerExitLoop = null;
    this.clickListenerProfile = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
     if (o == this) return true;
     if (!(o instanceof EpoxyModelLoop_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelLoop_ that = (EpoxyModelLoop_) o;
    // Each lifecycle and click listener is compared only by null versus non-null, so two models
    // holding different non-null listeners still pass these checks.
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
    // The loop is the one field compared by value, through Loop.equals; two null loops count as
    // equal.
    if (loop != null ? !loop.equals(that.loop) : that.loop != null) {
      return false;
    }
    if ((clickListenerBack == null) != (that.clickListenerBack == null)) {
      return false;
    }
    if ((clickListenerExitLoop == null) != (that.clickListenerExitLoop == null)) {
      return false;
    }
    if ((clickListenerProfile == null) != (that.clickListenerProfile == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: each listener adds 1 or 0, the loop adds its own hash, and every step first
    // multiplies by 31. Example: base hash 0, no lifecycle listeners, loop hash 5, only
    // clickListenerBack set. The result stays 0 through the four listener steps, the loop gives 5,
    // the back listener gives 31*5+1=156, then 4836, then 149916.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (loop != null ? loop.hashCode() : 0);
    result = 31 * result + (clickListenerBack != null ? 1 : 0);
    result = 31 * result + (clickListenerExitLoop != null ? 1 : 0);
    result = 31 * result + (clickListenerProfile != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the loop and the three click listeners, then appends the base model's string; the
    // lifecycle listeners are left out.
    return "EpoxyModelLoop_{"
        + "loop=" + loop
        + ", clickListenerBack=" + clickListenerBack
        + ", clickListenerExitLoop=" + clickListenerExitLoop
        + ", clickListenerProfile=" + clickListenerProfile
        + "}"
        + super.toString();
  }
}
