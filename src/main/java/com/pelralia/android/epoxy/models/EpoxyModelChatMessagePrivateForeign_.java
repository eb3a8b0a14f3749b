/*
 * Wraps the private foreign chat message model with chainable setters for the message, two click
 * listeners and four lifecycle listeners, and wires those listeners into Epoxy's bind, unbind and
 * visibility callbacks. Every setter calls onMutation before writing its field. addTo registers
 * the model with debug validation, and handlePreBind and handlePostBind then check that nothing
 * changed after it was added. equals and hashCode compare the message by value but each listener
 * only by whether it is set, so Epoxy's diffing rebinds on new message content but not when one
 * non-null listener replaces another.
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
import com.pelralia.android.model.Message;

public class EpoxyModelChatMessagePrivateForeign_ extends EpoxyModelChatMessagePrivateForeign implements GeneratedModel<EpoxyModelChatMessagePrivateForeign.Holder>, EpoxyModelChatMessagePrivateForeignBuilder {
  /**
   * Called from handlePostBind after the holder is bound; null means no callback.
   */
  private OnModelBoundListener<EpoxyModelChatMessagePrivateForeign_, Holder> onModelBoundListener;

  private OnModelUnboundListener<EpoxyModelChatMessagePrivateForeign_, Holder> onModelUnboundListener;

  private OnModelVisibilityStateChangedListener<EpoxyModelChatMessagePrivateForeign_, Holder> onModelVisibilityStateChangedListener;

  private OnModelVisibilityChangedListener<EpoxyModelChatMessagePrivateForeign_, Holder> onModelVisibilityChangedListener;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's state at add time so the later validateStateHasNotChangedSinceAdded
    // calls have something to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final Holder object, final int position) {
    // Runs before bind and reports with this message if any setter altered the model after addTo.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final Holder object, int position) {
    // The listener runs before the second check, so a listener that changes the model during bind
    // is also reported.
    if (onModelBoundListener != null) {
      onModelBoundListener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ onBind(
      OnModelBoundListener<EpoxyModelChatMessagePrivateForeign_, Holder> listener) {
    // onMutation runs before the field is assigned, so a model that is already added and frozen is
    // rejected before its state differs.
    onMutation();
    this.onModelBoundListener = listener;
    return this;
  }

  @Override
  public void unbind(Holder object) {
    // The superclass unbind runs first, so the listener sees the holder after the base cleanup.
    super.unbind(object);
    if (onModelUnboundListener != null) {
      onModelUnboundListener.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessagePrivateForeign_, Holder> listener) {
    onMutation();
    this.onModelUnboundListener = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, Holder object) {
    // The listener is told about the new state before the superclass handles it.
    if (onModelVisibilityStateChangedListener != null) {
      onModelVisibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessagePrivateForeign_, Holder> listener
      ) {
    onMutation();
    this.onModelVisibilityStateChangedListener = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, Holder object) {
    if (onModelVisibilityChangedListener != null) {
      onModelVisibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessagePrivateForeign_, Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener = listener;
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeign_, Holder> listener) {
    onMutation();
    // Null clears the listener; otherwise the WrappedEpoxyModelClickListener wrapper lets the
    // callback receive this model and its holder along with the clicked view.
    if (listener == null) {
      this.clickListenerCopyMessage = null;
    } else {
      this.clickListenerCopyMessage = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ clickListenerCopyMessage(
      View.OnClickListener clickListenerCopyMessage) {
    onMutation();
    // The plain view listener is stored unwrapped and replaces any wrapped listener set through
    // the other overload.
    this.clickListenerCopyMessage = clickListenerCopyMessage;
    return this;
  }

  public View.OnClickListener clickListenerCopyMessage() {
    return clickListenerCopyMessage;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ clickListenerOutside(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeign_, Holder> listener) {
    onMutation();
    if (listener == null) {
      this.clickListenerOutside = null;
    } else {
      this.clickListenerOutside = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ clickListenerOutside(
      View.OnClickListener clickListenerOutside) {
    onMutation();
    this.clickListenerOutside = clickListenerOutside;
    return this;
  }

  public View.OnClickListener clickListenerOutside() {
    return clickListenerOutside;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ message(Message message) {
    onMutation();
    // The message takes part in equals and hashCode by value, so a different message makes Epoxy
    // rebind this row.
    this.message = message;
    return this;
  }

  public Message message() {
    return message;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ id(long id) {
    // Like the other id, layout, span and visibility overloads, this delegates to the superclass
    // and returns this with the subclass type, so chaining keeps access to the setters above.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ id(CharSequence key1, CharSequence... keys2) {
    super.id(key1, keys2);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ id(CharSequence key, long key2) {
    super.id(key, key2);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected Holder createNewHolder() {
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used unless layout(int) sets another one.
    return R.layout.scrollable_message_private_foreign;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeign_ reset() {
    // Clears every field this model adds, both listeners and message, before the superclass reset
    // clears the base state.
    this.onModelBoundListener = null;
    this.onModelUnboundListener = null;
    this.onModelVisibilityStateChangedListener = null;
    this.onModelVisibilityChangedListener = null;
    this.clickListenerCopyMessage = null;
    this.clickListenerOutside = null;
    this.message = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof EpoxyModelChatMessagePrivateForeign_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelChatMessagePrivateForeign_ that = (EpoxyModelChatMessagePrivateForeign_) o;
    // Listeners are compared only by presence, so a fresh lambda on each build does not make two
    // models unequal or trigger a rebind.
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
    if ((clickListenerCopyMessage == null) != (that.clickListenerCopyMessage == null)) {
      return false;
    }
    if ((clickListenerOutside == null) != (that.clickListenerOutside == null)) {
      return false;
    }
    // The message is compared with Message.equals; a null message equals only another null
    // message.
    if (message != null ? !message.equals(that.message) : that.message != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds 1 if set and 0 if not, so with a superclass hash h and
    // only this listener set, the result here is 31*h+1.
    result = 31 * result + (onModelBoundListener != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (clickListenerCopyMessage != null ? 1 : 0);
    result = 31 * result + (clickListenerOutside != null ? 1 : 0);
    result = 31 * result + (message != null ? message.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The lifecycle listeners are left out; only the click listeners and message are printed,
    // followed by the superclass string.
    return "EpoxyModelChatMessagePrivateForeign_{"
        + "clickListenerCopyMessage=" + clickListenerCopyMessage
        + ", clickListenerOutside=" + clickListenerOutside
        + ", message=" + message
        + "}"
        + super.toString();
  }
}
