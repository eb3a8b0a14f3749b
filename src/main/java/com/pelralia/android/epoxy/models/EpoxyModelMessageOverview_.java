/*
 * The concrete model a controller creates and configures through chained setters. Every setter
 * calls onMutation before writing, so a change made after the model was added is rejected.
 * handlePreBind and handlePostBind repeat that state check around bind, and handlePostBind also
 * fires the optional bound listener. The optional listeners live in private fields and are called
 * from the unbind and visibility callbacks. equals and hashCode compare the conversation by value
 * but listeners only by presence, which decides whether a row counts as changed.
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
import com.pelralia.android.model.Conversation;

public class EpoxyModelMessageOverview_ extends EpoxyModelMessageOverview implements GeneratedModel<EpoxyModelMessageOverview.Holder>, EpoxyModelMessageOverviewBuilder {
  private OnModelBoundListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the state that the later validateStateHasNotChangedSinceAdded checks compare
    // against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder holder, EpoxyModelMessageOverview.Holder object,
      final int position) {
    // Fails if the model's state now differs from what was recorded when it was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(EpoxyModelMessageOverview.Holder object, int position) {
    // The bound listener runs after bind, and the following check catches a change made by either
    // bind or this listener.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public EpoxyModelMessageOverview_ onBind(
      OnModelBoundListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelMessageOverview.Holder object) {
    // The base unbind disposes the row's subscriptions before the unbound listener receives the
    // holder.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public EpoxyModelMessageOverview_ onUnbind(
      OnModelUnboundListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelMessageOverview.Holder object) {
    // The listener runs before the base handler, and onVisibilityChanged below uses the same
    // order.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  public EpoxyModelMessageOverview_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelMessageOverview.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  public EpoxyModelMessageOverview_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ conversation(Conversation conversation) {
    // The conversation takes part in equals and hashCode, so it has to be set before the model is
    // added.
    onMutation();
    this.conversation = conversation;
    return this;
  }

  public Conversation conversation() {
    return this.conversation;
  }

  @Override
  public EpoxyModelMessageOverview_ clickListenerMessage(
      OnModelClickListener<EpoxyModelMessageOverview_, EpoxyModelMessageOverview.Holder> listener) {
    onMutation();
    // A null listener clears the field; otherwise it is wrapped as a View.OnClickListener so bind
    // can attach it straight to the row root.
    if(listener == null)
      this.clickListenerMessage = null;
    else
    this.clickListenerMessage = new WrappedEpoxyModelClickListener<>(listener);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ clickListenerMessage(View.OnClickListener clickListener) {
    onMutation();
    // Overwrites any listener set through the model-typed overload, since both write the same
    // field.
    this.clickListenerMessage = clickListener;
    return this;
  }

  public View.OnClickListener clickListenerMessage() {
    return this.clickListenerMessage;
  }

  @Override
  public EpoxyModelMessageOverview_ id(long id) {
    // Each id, layout, span and visibility override only forwards to the base and narrows the
    // return type, so a chain keeps this class's own setters in reach.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ id(CharSequence key, CharSequence... keys) {
    super.id(key, keys);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelMessageOverview_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelMessageOverview.Holder createNewHolder() {
    // Returns an empty holder whose views are filled in later by bindView.
    return new EpoxyModelMessageOverview.Holder();
  }

  @Override
  public EpoxyModelMessageOverview_ reset() {
    // Nulls every field of this class before the base reset, so a reused model carries nothing
    // from its previous setup.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.conversation = null;
    this.clickListenerMessage = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelMessageOverview_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelMessageOverview_ that = (EpoxyModelMessageOverview_) o;
    // Listeners count only as present or absent: two models holding different non-null listeners
    // compare equal, so swapping one listener for another does not mark the row as changed.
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
    // The conversation is compared through Conversation.equals; a null conversation equals only
    // another null.
    if (conversation != null ? !conversation.equals(that.conversation) : that.conversation != null) {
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
    // Mirrors equals: each listener adds 1 if set and 0 if not. For example, with only a click
    // listener set, the final step computes 31 * result + 1, and the conversation contributes its
    // own hashCode.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (conversation != null ? conversation.hashCode() : 0);
    result = 31 * result + (clickListenerMessage != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "EpoxyModelMessageOverview_{" +
        "conversation=" + conversation +
        ", clickListenerMessage=" + clickListenerMessage +
        "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // The layout used when layout() is never called on this model.
    return R.layout.scrollable_messageoverview;
  }
}
