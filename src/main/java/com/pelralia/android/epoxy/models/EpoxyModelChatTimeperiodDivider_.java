/*
 * Epoxy model for a chat time-period divider row that holds a header string and an outside-click
 * listener, plus optional bind, unbind and visibility callbacks. Every setter calls onMutation
 * before writing a field and returns this so calls can chain, and setters must run before the
 * model is added to a controller. When the row is shown, Epoxy calls handlePreBind, then the
 * parent's bind, then handlePostBind, and both handlers check that no field changed in between.
 * equals and hashCode drive Epoxy's diffing: the header is compared by value, while each listener
 * counts only as present or absent.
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

/**
 * Generated file. Do not modify! 
 */
public class EpoxyModelChatTimeperiodDivider_ extends EpoxyModelChatTimeperiodDivider
    implements GeneratedModel<EpoxyModelChatTimeperiodDivider.Holder>,
    EpoxyModelChatTimeperiodDividerBuilder {
  /**
   * Called with this model, its holder and the adapter position after each bind; null means no
   * callback.
   */
  private OnModelBoundListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Called after the parent's unbind; null means no callback.
   */
  private OnModelUnboundListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> onModelUnboundListener_epoxyGeneratedModel;

  /**
   * Receives Epoxy's visibility state codes for this row; null means no callback.
   */
  private OnModelVisibilityStateChangedListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Receives visible size and percentages for this row; null means no callback.
   */
  private OnModelVisibilityChangedListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The parent registers the model first, and then its current state is recorded so that
    // validateStateHasNotChangedSinceAdded can compare against it later.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final EpoxyModelChatTimeperiodDivider.Holder object, final int position) {
    // Runs before the view is bound, so a field changed after adding is reported with this message
    // rather than the one used during the bind call.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelChatTimeperiodDivider.Holder object,
      int position) {
    // The bound listener runs before the check, so a listener that changes this model is caught
    // with the "during the bind call" message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ onBind(
      OnModelBoundListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener) {
    // onMutation comes before the write so Epoxy can flag a change made after the model was added
    // to a controller.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelChatTimeperiodDivider.Holder object) {
    // The parent releases the holder first, and only then is the listener told.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ onUnbind(
      OnModelUnboundListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final EpoxyModelChatTimeperiodDivider.Holder object) {
    // The listener is notified before the parent's own handling of the state change.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final EpoxyModelChatTimeperiodDivider.Holder object) {
    // As with the state callback, the listener runs before the parent's handler.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ headerInput(String headerInput) {
    // The header takes part in equals by value, so a new header makes the diff rebind the row.
    onMutation();
    this.headerInput = headerInput;
    return this;
  }

  public String headerInput() {
    return this.headerInput;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ clickListenerOutside(
      OnModelClickListener<EpoxyModelChatTimeperiodDivider_, EpoxyModelChatTimeperiodDivider.Holder> clickListenerOutside) {
    onMutation();
    // Passing null clears the listener. Otherwise the wrapper adapts the model-aware listener into
    // a View.OnClickListener that also passes this model and its holder on each click.
    if (clickListenerOutside == null) {
      this.clickListenerOutside = null;
    } else {
      this.clickListenerOutside = new WrappedEpoxyModelClickListener<>(clickListenerOutside);
    }
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ clickListenerOutside(
      View.OnClickListener clickListenerOutside) {
    onMutation();
    // A plain listener is stored as given, with no wrapping.
    this.clickListenerOutside = clickListenerOutside;
    return this;
  }

  public View.OnClickListener clickListenerOutside() {
    return this.clickListenerOutside;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ id(long id) {
    // Each id overload only narrows the return type for chaining, and the id itself is kept by the
    // parent.
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ layout(int layoutRes) {
    // Overrides getDefaultLayout for this model only.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelChatTimeperiodDivider.Holder createNewHolder() {
    // A fresh holder whose views are looked up when Epoxy binds it to an item view.
    return new EpoxyModelChatTimeperiodDivider.Holder();
  }

  @Override
  public EpoxyModelChatTimeperiodDivider_ reset() {
    // Every field this class sets is cleared before the parent's reset, so a reset model starts
    // with no header, listeners or callbacks.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.headerInput = null;
    this.clickListenerOutside = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof EpoxyModelChatTimeperiodDivider_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelChatTimeperiodDivider_ that = (EpoxyModelChatTimeperiodDivider_) o;
    // Listeners are compared only by whether they are set. Two models with header "Today" and two
    // different non-null click listeners are equal, so swapping a listener alone does not cause a
    // rebind.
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
    // The header is compared in a null-safe way: two null headers match, but null and "" do not.
    if (headerInput != null ? !headerInput.equals(that.headerInput) : that.headerInput != null) {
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
    // Mirrors equals, with each listener adding 1 or 0. Starting from a parent hash of 0 with only
    // the bound listener set, the steps give 1, 31, 961, 29791, then 923521 plus the header's
    // hash, then 31 times that. Int overflow wraps.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (headerInput != null ? headerInput.hashCode() : 0);
    result = 31 * result + (clickListenerOutside != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Adds the header and click listener in front of the parent's own string.
    return "EpoxyModelChatTimeperiodDivider_{" +
        "headerInput=" + headerInput +
        ", clickListenerOutside=" + clickListenerOutside +
        "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Used when layout() was not called on this model.
    return R.layout.scrollable_chat_timeperiod_divider;
  }
}
