/*
 * Epoxy model for a featured playlist row that adds chainable setters, lifecycle and visibility
 * listener hooks, and debug validation to EpoxyModelFeaturedPlaylistItem. Each setter calls
 * onMutation() first, writes a field (some of them the parent's), and returns this so calls can
 * chain with the concrete type. When the model is added to a controller it records its state, and
 * it checks that state again before and after binding. The optional bound, unbound and visibility
 * listeners run around the parent's own handling. equals and hashCode compare playlistItem by
 * value but compare each listener only by whether it is set.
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
import com.pelralia.android.model.feeditems.FeaturedPlaylistItem;

/**
 * Methods declared by EpoxyModelFeaturedPlaylistItemBuilder are implemented here with the
 * covariant return type, so chaining keeps the concrete model type.
 */
public class EpoxyModelFeaturedPlaylistItem_ extends EpoxyModelFeaturedPlaylistItem
    implements GeneratedModel<EpoxyModelFeaturedPlaylistItem.Holder>, EpoxyModelFeaturedPlaylistItemBuilder {
  /**
   * Optional callbacks held only by this model: each stays null until its builder method sets it,
   * and every call site null-checks it first.
   */
  private OnModelBoundListener<EpoxyModelFeaturedPlaylistItem_, Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelFeaturedPlaylistItem_, Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelFeaturedPlaylistItem_, Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelFeaturedPlaylistItem_, Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public EpoxyModelFeaturedPlaylistItem_() {
    super();
  }

  @Override
  public void addTo(EpoxyController controllerToAddTo) {
    super.addTo(controllerToAddTo);
    // This runs after super.addTo, so the model is already in the controller when its current
    // state is recorded for the checks in handlePreBind and handlePostBind.
    addWithDebugValidation(controllerToAddTo);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final Holder object, final int position) {
    // This throws with the given message if a field that feeds hashCode changed after addTo. For
    // example, setting clickListenerPlay from null to a listener trips it, but replacing one
    // non-null listener with another does not.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final Holder object, int position) {
    // The bound listener runs before the second check, so a listener that mutates the model during
    // binding is reported with the message below.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ onBind(
      OnModelBoundListener<EpoxyModelFeaturedPlaylistItem_, Holder> listener) {
    // onMutation() comes before the assignment so Epoxy can refuse the change when the model
    // already belongs to a built list.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(Holder object) {
    // The parent's unbind runs first, so the listener sees the holder after the parent's own
    // cleanup.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ onUnbind(
      OnModelUnboundListener<EpoxyModelFeaturedPlaylistItem_, Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final Holder object) {
    // Unlike unbind, the listener is told first and the parent's handling follows.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelFeaturedPlaylistItem_, Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelFeaturedPlaylistItem_, Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ playlistItem(FeaturedPlaylistItem playlistItem) {
    // playlistItem is the only field compared by value in equals and hashCode, so setting an
    // unequal item makes Epoxy treat the model as changed.
    onMutation();
    this.playlistItem = playlistItem;
    return this;
  }

  public FeaturedPlaylistItem playlistItem() {
    return playlistItem;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ clickListenerPlay(
      OnModelClickListener<EpoxyModelFeaturedPlaylistItem_, Holder> clickListenerPlay_) {
    onMutation();
    // A null argument clears the listener. Otherwise the model-aware listener is wrapped so it can
    // be stored in the parent's View.OnClickListener field.
    if (clickListenerPlay_ == null) {
      this.clickListenerPlay = null;
    } else {
      this.clickListenerPlay = new WrappedEpoxyModelClickListener<>(clickListenerPlay_);
    }
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ clickListenerPlay(
      View.OnClickListener clickListenerPlay) {
    // The plain overload stores the listener unchanged, and null clears it.
    onMutation();
    this.clickListenerPlay = clickListenerPlay;
    return this;
  }

  public View.OnClickListener clickListenerPlay() {
    return clickListenerPlay;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ clickListenerShowComment(
      OnModelClickListener<EpoxyModelFeaturedPlaylistItem_, Holder> clickListenerShowComment_) {
    onMutation();
    // This follows the same null-or-wrap rule as clickListenerPlay.
    if (clickListenerShowComment_ == null) {
      this.clickListenerShowComment = null;
    } else {
      this.clickListenerShowComment = new WrappedEpoxyModelClickListener<>(clickListenerShowComment_);
    }
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ clickListenerShowComment(
      View.OnClickListener clickListenerShowComment) {
    onMutation();
    this.clickListenerShowComment = clickListenerShowComment;
    return this;
  }

  public View.OnClickListener clickListenerShowComment() {
    return clickListenerShowComment;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ clickListenerHideComment(
      OnModelClickListener<EpoxyModelFeaturedPlaylistItem_, Holder> clickListenerHideComment_) {
    onMutation();
    // This follows the same null-or-wrap rule as clickListenerPlay.
    if (clickListenerHideComment_ == null) {
      this.clickListenerHideComment = null;
    } else {
      this.clickListenerHideComment = new WrappedEpoxyModelClickListener<>(clickListenerHideComment_);
    }
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ clickListenerHideComment(
      View.OnClickListener clickListenerHideComment) {
    onMutation();
    this.clickListenerHideComment = clickListenerHideComment;
    return this;
  }

  public View.OnClickListener clickListenerHideComment() {
    return clickListenerHideComment;
  }

  /**
   * Each id overload delegates to EpoxyModel and only narrows the return type. Epoxy's diffing
   * uses the resulting id to match this model across builds.
   */
  @Override
  public EpoxyModelFeaturedPlaylistItem_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ layout(int layoutRes) {
    // This overrides the layout from getDefaultLayout for this instance only.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelFeaturedPlaylistItem.Holder createNewHolder() {
    // The Holder type comes from EpoxyModelFeaturedPlaylistItem, and a new one is made for each
    // view Epoxy creates.
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // This layout is used when layout(int) was not called.
    return R.layout.scrollable_featuredplaylistitem;
  }

  @Override
  public EpoxyModelFeaturedPlaylistItem_ reset() {
    // Every field this model sets, including the parent's playlistItem and click listeners, goes
    // back to null before super.reset() clears the base model state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    playlistItem = null;
    clickListenerPlay = null;
    clickListenerShowComment = null;
    clickListenerHideComment = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelFeaturedPlaylistItem_)) return false;
    // super.equals checks the base EpoxyModel properties before the fields here are compared.
    if (!super.equals(o)) return false;
    EpoxyModelFeaturedPlaylistItem_ that = (EpoxyModelFeaturedPlaylistItem_) o;
    // Listeners count only by presence, so two models with different non-null listeners are equal
    // and a fresh lambda on each build does not mark the model as changed.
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
    if (playlistItem != null ? !playlistItem.equals(that.playlistItem) : that.playlistItem != null) {
      return false;
    }
    if ((clickListenerPlay == null) != (that.clickListenerPlay == null)) {
      return false;
    }
    if ((clickListenerShowComment == null) != (that.clickListenerShowComment == null)) {
      return false;
    }
    if ((clickListenerHideComment == null) != (that.clickListenerHideComment == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // This mirrors equals: each listener adds 0 or 1, and only playlistItem adds its own hash.
    // Example: from base hash h, with all listeners null and playlistItem hash p, the value after
    // the playlistItem step is h*31^5 + p (int arithmetic wraps). Setting clickListenerPlay then
    // turns only its later 0 into 1.
    int _result = super.hashCode();
    _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    _result = 31 * _result + (playlistItem != null ? playlistItem.hashCode() : 0);
    _result = 31 * _result + (clickListenerPlay != null ? 1 : 0);
    _result = 31 * _result + (clickListenerShowComment != null ? 1 : 0);
    _result = 31 * _result + (clickListenerHideComment != null ? 1 : 0);
    return _result;
  }

  @Override
  public String toString() {
    // Only playlistItem and the three click listeners are printed, followed by the parent's text;
    // the four lifecycle listeners are left out.
    return "EpoxyModelFeaturedPlaylistItem_{"
        + "playlistItem=" + playlistItem
        + ", clickListenerPlay=" + clickListenerPlay
        + ", clickListenerShowComment=" + clickListenerShowComment
        + ", clickListenerHideComment=" + clickListenerHideComment
        + "}" + super.toString();
  }
}
