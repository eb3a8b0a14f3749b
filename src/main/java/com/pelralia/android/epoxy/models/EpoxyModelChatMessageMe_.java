/*
 * Wraps the chat message model for the local user's own messages with Epoxy's builder and
 * lifecycle plumbing. Setters store the message and click listeners for the inherited bind to use.
 * Optional bound, unbound and visibility listeners are kept here and called around the base
 * implementations, and equals and hashCode define what counts as a change when Epoxy diffs models.
 * Every setter calls onMutation before writing, so the model must be fully set up before addTo
 * hands it to a controller; Epoxy then checks at bind time that its hash has not moved.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.pelralia.android.R;

public class EpoxyModelChatMessageMe_ extends EpoxyModelChatMessageMe
    implements GeneratedModel<EpoxyModelChatMessageMe.Holder>, EpoxyModelChatMessageMeBuilder {
  /**
   * Optional callbacks set through onBind, onUnbind and the two visibility setters; null means
   * none, and reset clears all four.
   */
  private OnModelBoundListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The base add runs first, then debug validation records the model's state so later changes
    // can be detected.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelChatMessageMe.Holder object, final int position) {
    // Runs before each bind; with debug validation on, Epoxy compares the current hash with the
    // one taken at addTo, so a setter called after adding fails here with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelChatMessageMe.Holder object, final int position) {
    // The bound listener runs after the view is bound, so it sees a holder that is already filled
    // in.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    // Checked again after the listener, which catches a listener that changes the model while it
    // is being bound.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelChatMessageMe_ onBind(
      OnModelBoundListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> listener) {
    // onMutation comes before the write, as in every setter here, so a change to a model already
    // added to a controller is flagged instead of going unseen.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelChatMessageMe.Holder object) {
    // The base unbind runs before the listener is told, so the listener sees a holder the model
    // has already released.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelChatMessageMe_ onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelChatMessageMe.Holder object) {
    // The listener is notified before the base handling; the visibility-changed override below
    // keeps the same order.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelChatMessageMe_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelChatMessageMe.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelChatMessageMe_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> clickListener) {
    onMutation();
    // Null clears the listener; otherwise the model-aware listener is wrapped into a plain
    // View.OnClickListener that passes the bound model, holder and position to clickListener when
    // a click happens.
    if (clickListener == null) {
      this.clickListenerCopyMessage = null;
    } else {
      this.clickListenerCopyMessage = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ clickListenerCopyMessage(
      android.view.View.OnClickListener clickListenerCopyMessage) {
    onMutation();
    // Stores the plain listener as given, without wrapping.
    this.clickListenerCopyMessage = clickListenerCopyMessage;
    return this;
  }

  public View.OnClickListener clickListenerCopyMessage() {
    return clickListenerCopyMessage;
  }

  @Override
  public EpoxyModelChatMessageMe_ clickListenerOutside(
      OnModelClickListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> clickListener) {
    onMutation();
    if (clickListener == null) {
      this.clickListenerOutside = null;
    } else {
      this.clickListenerOutside = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ clickListenerOutside(
      android.view.View.OnClickListener clickListenerOutside) {
    onMutation();
    this.clickListenerOutside = clickListenerOutside;
    return this;
  }

  public View.OnClickListener clickListenerOutside() {
    return clickListenerOutside;
  }

  @Override
  public EpoxyModelChatMessageMe_ message(com.pelralia.android.model.Message message) {
    // A changed message changes equals and hashCode, so Epoxy rebinds the row when the message
    // content differs.
    onMutation();
    this.message = message;
    return this;
  }

  public com.pelralia.android.model.Message message() {
    return message;
  }

  /**
   * Each id overload only narrows the return type to this class so builder chains keep their type;
   * the id rules themselves live in the base.
   */
  @Override
  public EpoxyModelChatMessageMe_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ id(CharSequence key1, CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ spanSizeOverride(
      com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMe_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelChatMessageMe.Holder createNewHolder() {
    // One new holder is made for each view Epoxy inflates for this model.
    return new EpoxyModelChatMessageMe.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used unless layout(int) sets another one.
    return R.layout.scrollable_message_me;
  }

  @Override
  public EpoxyModelChatMessageMe_ reset() {
    // Clears every field this class and its setters own before the base reset, so a reused model
    // starts empty.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.clickListenerCopyMessage = null;
    this.clickListenerOutside = null;
    this.message = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Only another instance of this class can be equal, and the base fields must match first.
    if (!(o instanceof EpoxyModelChatMessageMe_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelChatMessageMe_ that = (EpoxyModelChatMessageMe_) o;
    // Listeners count only by whether they are set, not by identity. A model rebuilt with a fresh
    // lambda still equals the old one, so Epoxy does not rebind just for a new listener object,
    // but setting or clearing a listener does count as a change.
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
    if ((clickListenerCopyMessage == null) != (that.clickListenerCopyMessage == null)) {
      return false;
    }
    if ((clickListenerOutside == null) != (that.clickListenerOutside == null)) {
      return false;
    }
    // The message is the only field compared by value, through Message.equals, and two nulls count
    // as equal.
    if (message != null ? !message.equals(that.message) : that.message != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds 1 if set and 0 if not. Two models that differ only in
    // which lambda is set for clickListenerOutside both compute 31 * result + 1 at that step and
    // hash alike; int overflow simply wraps.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (clickListenerCopyMessage != null ? 1 : 0);
    result = 31 * result + (clickListenerOutside != null ? 1 : 0);
    result = 31 * result + (message != null ? message.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The bound, unbound and visibility listeners are left out of the text, and the base string is
    // appended after the closing brace.
    return "EpoxyModelChatMessageMe_{" +
        "clickListenerCopyMessage=" + clickListenerCopyMessage +
        ", clickListenerOutside=" + clickListenerOutside +
        ", message=" + message +
        "}" + super.toString();
  }
}
