/*
 * Implements the link-message model's builder by storing each value in its fields. Every setter
 * calls onMutation first, so Epoxy can refuse changes to a model already added to a controller.
 * The bind, unbind and visibility hooks call the optional listeners around the base behaviour.
 * Before and after binding, the model checks that its state has not changed since it was added.
 * equals and hashCode, which Epoxy uses to decide whether a row changed, compare the message and
 * the metadata stream by value but the listeners only by presence.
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

@SuppressWarnings({"unchecked", "NullableProblems"})
public class EpoxyModelChatMessageMeSpotifyLink_ extends EpoxyModelChatMessageMeSpotifyLink implements GeneratedModel<EpoxyModelChatMessageMeSpotifyLink.Holder>, EpoxyModelChatMessageMeSpotifyLinkBuilder {
  // These lifecycle listeners are optional, and a null value skips the matching callback.
  private OnModelBoundListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelChatMessageMeSpotifyLink.Holder object, final int position) {
    // Runs before the bind in the base class and fails if a setter changed the model after it was
    // added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelChatMessageMeSpotifyLink.Holder object, final int position) {
    // The bound listener runs after the base bind has filled the views. The check after it then
    // catches changes made by that bind or by the listener.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ onBind(
      OnModelBoundListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelChatMessageMeSpotifyLink.Holder object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EpoxyModelChatMessageMeSpotifyLink.Holder object) {
    // The listener is called before the base class handles the new visibility state.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EpoxyModelChatMessageMeSpotifyLink.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ message(Message message) {
    onMutation();
    this.message = message;
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  // The getters return the stored values without any side effects.
  public Message message() {
    return this.message;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ linkMetaData(Observable<LinkMetaData> linkMetaData) {
    onMutation();
    this.linkMetaData = linkMetaData;
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  public Observable<LinkMetaData> linkMetaData() {
    return this.linkMetaData;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ clickListenerLink(
      OnModelClickListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> clickListener) {
    onMutation();
    if(clickListener == null) {
      this.clickListenerLink = null;
    } else {
      this.clickListenerLink = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ clickListenerLink(View.OnClickListener clickListener) {
    onMutation();
    this.clickListenerLink = clickListener;
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  public View.OnClickListener clickListenerLink() {
    return this.clickListenerLink;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> clickListener) {
    onMutation();
    if(clickListener == null) {
      this.clickListenerCopyMessage = null;
    } else {
      this.clickListenerCopyMessage = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ clickListenerCopyMessage(
      View.OnClickListener clickListener) {
    onMutation();
    this.clickListenerCopyMessage = clickListener;
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  public View.OnClickListener clickListenerCopyMessage() {
    return this.clickListenerCopyMessage;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ clickListenerOutside(
      OnModelClickListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> clickListener) {
    onMutation();
    if(clickListener == null) {
      this.clickListenerOutside = null;
    } else {
      this.clickListenerOutside = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ clickListenerOutside(
      View.OnClickListener clickListener) {
    onMutation();
    this.clickListenerOutside = clickListener;
    return EpoxyModelChatMessageMeSpotifyLink_.this;
  }

  public View.OnClickListener clickListenerOutside() {
    return this.clickListenerOutside;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.scrollable_message_me_contentlink;
  }

  @Override
  protected Holder createNewHolder() {
    return new Holder();
  }

  @Override
  public EpoxyModelChatMessageMeSpotifyLink_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.message = null;
    this.linkMetaData = null;
    this.clickListenerLink = null;
    this.clickListenerCopyMessage = null;
    this.clickListenerOutside = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EpoxyModelChatMessageMeSpotifyLink_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelChatMessageMeSpotifyLink_ that = (EpoxyModelChatMessageMeSpotifyLink_) o;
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
    // The message and the metadata stream are compared with their own equals methods, and two
    // nulls count as equal.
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
    if ((clickListenerOutside == null) != (that.clickListenerOutside == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (message != null ? message.hashCode() : 0);
    result = 31 * result + (linkMetaData != null ? linkMetaData.hashCode() : 0);
    result = 31 * result + (clickListenerLink != null ? 1 : 0);
    result = 31 * result + (clickListenerCopyMessage != null ? 1 : 0);
    result = 31 * result + (clickListenerOutside != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "EpoxyModelChatMessageMeSpotifyLink_{"
        + "message=" + message
        + ", linkMetaData=" + linkMetaData
        + ", clickListenerLink=" + clickListenerLink
        + ", clickListenerCopyMessage=" + clickListenerCopyMessage
        + ", clickListenerOutside=" + clickListenerOutside
        + "}"
        + super.toString();
  }
}
