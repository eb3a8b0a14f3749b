/*
 * Describes one gallery image row for an Epoxy list: it holds a ProfilePicture, separate left and
 * right click listeners, and optional bound, unbound and visibility listeners, all set through
 * chained setters that return this. Each setter calls onMutation before writing, and handlePreBind
 * and handlePostBind re-check the model's state, so a change made after addTo or during bind is
 * reported with a message. equals and hashCode compare the image by value but every listener only
 * by whether it is set. Because of that, swapping one non-null listener for another does not count
 * as a change when models are compared.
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
import com.pelralia.android.model.ProfilePicture;

public class EpoxyModelGalleryImage_ extends EpoxyModelGalleryImage
    implements GeneratedModel<com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder>, EpoxyModelGalleryImageBuilder {
  /**
   * Optional callbacks that stay null until registered; reset clears them, and equality looks only
   * at whether each one is set.
   */
  private OnModelBoundListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  protected com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder createNewHolder() {
    return new com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.scrollable_galleryimage;
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The model is added to the controller first, then passed to addWithDebugValidation, whose
    // state the later validateStateHasNotChangedSinceAdded calls check against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder,
      final com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder object, final int position) {
    // Fails with this message if any setter ran between addTo and this bind, before the holder is
    // filled in.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder object,
      int position) {
    // The bound listener runs before the second check, so a listener that mutates the model is
    // also caught as a change during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Register a listener for the attach event.<br>
   * This will be called after the model is bound to a view.
   */
  @Override
  public EpoxyModelGalleryImage_ onBind(
      OnModelBoundListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> listener) {
    // onMutation runs before the field is written, so a change to a model that has already been
    // added is reported before any state changes; every setter below follows the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder object) {
    // The base unbind runs before the unbound listener, so the listener sees the holder after the
    // base class has finished with it.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  /**
   * Register a listener for the detach event.<br>
   * This method will be called when this model has been unbound from the view.
   */
  @Override
  public EpoxyModelGalleryImage_ onUnbind(
      OnModelUnboundListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder object) {
    // The listener hears of the state change before the base class handles it; the same order is
    // used in onVisibilityChanged.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  /**
   * Register a listener for visibility state changes.<br>
   * This will be called when the visibility state of the bound model changes.
   */
  @Override
  public EpoxyModelGalleryImage_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeightPx, int visibleWidthPx,
      com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeightPx, visibleWidthPx);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeightPx, visibleWidthPx, object);
  }

  /**
   * Register a listener for visibility changes.<br>
   * This will be called when the visibility of the bound model changes.
   */
  @Override
  public EpoxyModelGalleryImage_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ image(ProfilePicture image) {
    onMutation();
    this.image = image;
    return this;
  }

  public ProfilePicture image() {
    return this.image;
  }

  @Override
  public EpoxyModelGalleryImage_ clickListenerLeft(OnModelClickListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> clickListener) {
    onMutation();
    // Null clears the field; otherwise the model-aware listener is wrapped into a
    // View.OnClickListener, so both overloads write the same field and whichever is called last
    // wins.
    if (clickListener == null) {
        this.clickListenerLeft = null;
    } else {
        this.clickListenerLeft = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ clickListenerLeft(View.OnClickListener clickListenerLeft) {
    onMutation();
    // A plain View listener is stored as given and replaces any wrapped listener set earlier.
    this.clickListenerLeft = clickListenerLeft;
    return this;
  }

  public View.OnClickListener clickListenerLeft() {
    return clickListenerLeft;
  }

  @Override
  public EpoxyModelGalleryImage_ clickListenerRight(OnModelClickListener<EpoxyModelGalleryImage_, com.pelralia.android.epoxy.models.EpoxyModelGalleryImage.Holder> clickListener) {
    onMutation();
    if (clickListener == null) {
        this.clickListenerRight = null;
    } else {
        this.clickListenerRight = new WrappedEpoxyModelClickListener<>(clickListener);
    }
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ clickListenerRight(View.OnClickListener clickListenerRight) {
    onMutation();
    this.clickListenerRight = clickListenerRight;
    return this;
  }

  public View.OnClickListener clickListenerRight() {
    return clickListenerRight;
  }

  @Override
  public EpoxyModelGalleryImage_ id(long id) {
    // Each id, layout, span and show/hide overload only delegates to the base class and narrows
    // the return type, so a chain of calls keeps access to image and the click-listener setters.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback) {
    super.spanSizeOverride(spanSizeOverrideCallback);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ hide() {
    super.hide();
    return this;
  }

  @Override
  public EpoxyModelGalleryImage_ reset() {
    // Every field declared here is cleared before the base reset runs, returning the model to its
    // unset state.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.image = null;
    this.clickListenerLeft = null;
    this.clickListenerRight = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof EpoxyModelGalleryImage_)) return false;
    // Base model state is compared first; the checks below only add this model's own fields.
    if (!super.equals(o)) return false;
    EpoxyModelGalleryImage_ that = (EpoxyModelGalleryImage_) o;
    // Listeners are compared by presence only: two models with different non-null listeners and
    // the same image are equal, so changing only a listener does not make the models differ.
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
    // The image is the one field compared by value, through ProfilePicture.equals, with two nulls
    // counting as equal.
    if (image != null ? !image.equals(that.image) : that.image != null) {
      return false;
    }
    if ((clickListenerLeft == null) != (that.clickListenerLeft == null)) {
      return false;
    }
    if ((clickListenerRight == null) != (that.clickListenerRight == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals, with 1 or 0 for each listener's presence and the image's own hash. With
    // every field null, each of the seven steps multiplies by 31 and adds 0, so the result is the
    // base hash times 31 to the seventh power, wrapping as int arithmetic does.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (image != null ? image.hashCode() : 0);
    result = 31 * result + (clickListenerLeft != null ? 1 : 0);
    result = 31 * result + (clickListenerRight != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints this model's image and the two click listeners, then appends the base class's own
    // text.
    return "EpoxyModelGalleryImage_{" +
        "image=" + image +
        ", clickListenerLeft=" + clickListenerLeft +
        ", clickListenerRight=" + clickListenerRight +
        "}" + super.toString();
  }
}
