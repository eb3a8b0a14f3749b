/*
 * Implements the builder on top of the parent chat-message model, adding fields for four lifecycle
 * and visibility listeners. Every setter calls onMutation before writing, so a model that has
 * already been added to a controller can be flagged when changed. addTo records a baseline, and
 * handlePreBind and handlePostBind check that the model's state still matches it. equals and
 * hashCode compare the message and link metadata by value but compare listeners only by whether
 * they are set. That way a fresh listener instance does not by itself make two models differ.
 * reset returns every field to null, and a fixed layout resource is used unless layout() overrides
 * it.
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
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Message;

import io.reactivex.Observable;

public class EpoxyModelChatMessagePrivateForeignSpotifyLink_ extends EpoxyModelChatMessagePrivateForeignSpotifyLink implements GeneratedModel<EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder>, EpoxyModelChatMessagePrivateForeignSpotifyLinkBuilder {
  /**
   * A null value in any of these four fields means that callback is skipped. They are read only in
   * the bind, unbind and visibility hooks below.
   */
  private OnModelBoundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder object,
      final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder object, int position) {
    OnModelBoundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener = onModelBoundListener_epoxyGeneratedModel;
    if (listener != null) {
      listener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ onBind(
      OnModelBoundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder holder) {
    super.unbind(holder);
    OnModelUnboundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener = onModelUnboundListener_epoxyGeneratedModel;
    if (listener != null) {
      listener.onModelUnbound(this, holder);
    }
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder object) {
    OnModelVisibilityStateChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    if (listener != null) {
      listener.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder object) {
    OnModelVisibilityChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null) {
      listener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ message(Message message) {
    onMutation();
    this.message = message;
    return this;
  }

  public Message message() {
    return message;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ linkMetaData(
      Observable<LinkMetaData> linkMetaData) {
    onMutation();
    this.linkMetaData = linkMetaData;
    return this;
  }

  public Observable<LinkMetaData> linkMetaData() {
    return linkMetaData;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ clickListenerLink(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> clickListener) {
    onMutation();
    if (clickListener == null) {
      clickListenerLink = null;
    } else {
      clickListenerLink = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ clickListenerLink(
      View.OnClickListener clickListener) {
    onMutation();
    this.clickListenerLink = clickListener;
    return this;
  }

  public View.OnClickListener clickListenerLink() {
    return clickListenerLink;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessagePrivateForeignSpotifyLink_, EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> clickListener) {
    onMutation();
    if (clickListener == null) {
      clickListenerCopyMessage = null;
    } else {
      clickListenerCopyMessage = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ clickListenerCopyMessage(
      View.OnClickListener clickListener) {
    onMutation();
    this.clickListenerCopyMessage = clickListener;
    return this;
  }

  public View.OnClickListener clickListenerCopyMessage() {
    return clickListenerCopyMessage;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ id(CharSequence key, CharSequence... keys) {
    super.id(key, keys);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder createNewHolder() {
    return new EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder();
  }

  @Override
  public EpoxyModelChatMessagePrivateForeignSpotifyLink_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    message = null;
    linkMetaData = null;
    clickListenerLink = null;
    clickListenerCopyMessage = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof EpoxyModelChatMessagePrivateForeignSpotifyLink_) {
      if (!super.equals(o)) return false;
      EpoxyModelChatMessagePrivateForeignSpotifyLink_ that = (EpoxyModelChatMessagePrivateForeignSpotifyLink_) o;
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
      if (message != null ? !message.equals(that.message) : that.message != null) {
        return false;
      }
      if (linkMetaData != null ? !linkMetaData.equals(that.linkMetaData) : that.linkMetaData != null) {
        return false;
      }
      if ((clickListenerLink == null) != (that.clickListenerLink == null)) {
        return false;
      }
      if ((clickListenerCopyMessage == null) != (that.clickListenerCopyMessage == null)) {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 or 0 to the hash, keeping it consistent with equals. For example, with
    // a parent hash h and only the bound listener set, this step gives 31h+1.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (message != null ? message.hashCode() : 0);
    result = 31 * result + (linkMetaData != null ? linkMetaData.hashCode() : 0);
    result = 31 * result + (clickListenerLink != null ? 1 : 0);
    result = 31 * result + (clickListenerCopyMessage != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The output lists the data and the two click listeners but omits the four lifecycle and
    // visibility listeners, then appends the parent's description.
    return "EpoxyModelChatMessagePrivateForeignSpotifyLink_{"
        + "message=" + message
        + ", linkMetaData=" + linkMetaData
        + ", clickListenerLink=" + clickListenerLink
        + ", clickListenerCopyMessage=" + clickListenerCopyMessage
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.scrollable_message_private_foreign_contentlink;
  }
}
