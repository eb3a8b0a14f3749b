/*
 * Extends the header model with chainable setters for five display fields and four optional
 * lifecycle listeners. Each setter calls onMutation before it writes, so the Epoxy base model can
 * catch changes made after the model was added. addTo registers the model and records its state,
 * and handlePreBind and handlePostBind compare against that record to find edits made after adding
 * or during bind. equals and hashCode cover every display field but only whether each listener is
 * present, so content changes make the model differ while swapping one non-null listener for
 * another does not.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.R;

public class EpoxyModelSimpleHeader_ extends EpoxyModelSimpleHeader implements GeneratedModel<EpoxyModelSimpleHeader.Holder>, EpoxyModelSimpleHeaderBuilder {
  /**
   * Optional callbacks, where null means none is set; only whether each is null takes part in
   * equals and hashCode.
   */
  private OnModelBoundListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Captures the model's state right after the base add, giving the bind-time checks below their
    // baseline.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelSimpleHeader.Holder object, final int position) {
    // Fails with this message if any field counted in hashCode changed after addTo, for example
    // calling textSize(14f) after the model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EpoxyModelSimpleHeader.Holder object, int position) {
    // The bound listener runs before the check, so a listener that edits this model is reported as
    // a change during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelSimpleHeader_ onBind(
      OnModelBoundListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(EpoxyModelSimpleHeader.Holder object) {
    // Base unbind runs first, and the unbound listener is called after it with the same holder.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public EpoxyModelSimpleHeader_ onUnbind(
      OnModelUnboundListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelSimpleHeader.Holder object) {
    // The listener is notified before the base implementation, which is the reverse of unbind's
    // order.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public EpoxyModelSimpleHeader_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelSimpleHeader.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EpoxyModelSimpleHeader_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ headerInput(String headerInput) {
    // Null is accepted; equals treats two null headers as equal and hashCode counts a null header
    // as 0.
    onMutation();
    this.headerInput = headerInput;
    return this;
  }

  public String headerInput() {
    return headerInput;
  }

  @Override
  public EpoxyModelSimpleHeader_ showDivider(boolean showDivider) {
    onMutation();
    this.showDivider = showDivider;
    return this;
  }

  public boolean showDivider() {
    return showDivider;
  }

  @Override
  public EpoxyModelSimpleHeader_ dividerColor(int dividerColor) {
    onMutation();
    this.dividerColor = dividerColor;
    return this;
  }

  public int dividerColor() {
    return dividerColor;
  }

  @Override
  public EpoxyModelSimpleHeader_ textColor(int textColor) {
    onMutation();
    this.textColor = textColor;
    return this;
  }

  public int textColor() {
    return textColor;
  }

  @Override
  public EpoxyModelSimpleHeader_ textSize(float textSize) {
    onMutation();
    this.textSize = textSize;
    return this;
  }

  public float textSize() {
    return textSize;
  }

  @Override
  public EpoxyModelSimpleHeader_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ id(CharSequence key1, CharSequence... key2s) {
    super.id(key1, key2s);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelSimpleHeader_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelSimpleHeader.Holder createNewHolder() {
    // Creates a fresh EpoxyModelSimpleHeader.Holder for each new item view.
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used whenever layout(int) has not set another resource.
    return R.layout.scrollable_simpleheader;
  }

  @Override
  public EpoxyModelSimpleHeader_ reset() {
    // Clears every listener and display field to its Java default before the base reset runs.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.headerInput = null;
    this.showDivider = false;
    this.dividerColor = 0;
    this.textColor = 0;
    this.textSize = 0;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Requires the same model type and equal base fields before any header field is compared.
    if (!(o instanceof EpoxyModelSimpleHeader_)) return false;
    if (!super.equals(o)) return false;
    EpoxyModelSimpleHeader_ that = (EpoxyModelSimpleHeader_) o;
    // Listeners compare by presence only, so two models with different non-null bound listeners
    // are still equal.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if (headerInput != null ? !headerInput.equals(that.headerInput) : that.headerInput != null) return false;
    if (showDivider != that.showDivider) return false;
    if (dividerColor != that.dividerColor) return false;
    if (textColor != that.textColor) return false;
    // Float.compare counts NaN as equal to itself and tells 0.0f apart from -0.0f, unlike ==.
    if (Float.compare(that.textSize, textSize) != 0) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 or 0, matching the presence-only check in equals.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (headerInput != null ? headerInput.hashCode() : 0);
    result = 31 * result + (showDivider ? 1 : 0);
    result = 31 * result + dividerColor;
    result = 31 * result + textColor;
    // Both 0.0f and -0.0f add 0 here, because -0.0f != +0.0f is false; a value such as 1.0f adds
    // Float.floatToIntBits(1.0f) instead.
    result = 31 * result + (textSize != +0.0f ? Float.floatToIntBits(textSize) : 0);
    return result;
  }

  @Override
  public String toString() {
    // Listeners are left out, and the base model's string is appended after the header fields.
    return "EpoxyModelSimpleHeader_{" +
        "headerInput=" + headerInput +
        ", showDivider=" + showDivider +
        ", dividerColor=" + dividerColor +
        ", textColor=" + textColor +
        ", textSize=" + textSize +
        "}" + super.toString();
  }
}
