/*
 * Extends EpoxyModelChatMessageGroupForeign with chainable setters for the message, the isDJ flag,
 * three click listeners and four lifecycle listeners. Each setter calls onMutation before writing
 * its field, so Epoxy can reject changes to a model already added to a controller. Around each
 * bind, the state is checked against what it was when the model was added. equals and hashCode
 * compare message and isDJ by value but listeners only by whether they are set. Replacing one
 * non-null listener with another therefore does not count as a change when Epoxy diffs models.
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

/**
 * Implements the builder interface so a controller can configure the model through chained calls,
 * each returning this concrete type.
 */
public class EpoxyModelChatMessageGroupForeign_ extends EpoxyModelChatMessageGroupForeign implements GeneratedModel<EpoxyModelChatMessageGroupForeign.Holder>, EpoxyModelChatMessageGroupForeignBuilder {
  /**
   * Called from handlePostBind after each bind; null means no callback.
   */
  private OnModelBoundListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> onModelUnboundListener_epoxyGeneratedModel;

  /**
   * Receives visibility-state events before the superclass handles them.
   */
  private OnModelVisibilityStateChangedListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Receives visibility percentages and pixel sizes before the superclass handles them.
   */
  private OnModelVisibilityChangedListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after the superclass has registered the model with the controller, so the debug check
    // sees the state at the moment of adding.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, EpoxyModelChatMessageGroupForeign.Holder object,
      final int position) {
    // Fails the bind if anything changed after the model was added; Epoxy does this check when
    // debug validation is on.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(EpoxyModelChatMessageGroupForeign.Holder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      // The listener runs before the second validation, so a listener that changes the model
      // during binding is also caught.
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ onBind(
      OnModelBoundListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener) {
    // onMutation comes before the write, so an illegal change is refused before the field is
    // touched.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(Holder holder) {
    // The superclass unbinds first, so the listener sees the holder after the base model has
    // released it.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ onUnbind(
      OnModelUnboundListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, EpoxyModelChatMessageGroupForeign.Holder holder) {
    // The user listener runs before the superclass handler.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EpoxyModelChatMessageGroupForeign.Holder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ clickListenerUsername(
      OnModelClickListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> clickListenerUsername) {
    onMutation();
    // Null clears the listener. Otherwise the typed callback is wrapped in a View.OnClickListener
    // that passes the model, its holder and the clicked view to it.
    if (clickListenerUsername == null) {
      this.clickListenerUsername = null;
    } else {
      this.clickListenerUsername = new WrappedEpoxyModelClickListener<>(clickListenerUsername);
    };
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ clickListenerUsername(
      View.OnClickListener clickListenerUsername) {
    onMutation();
    // A plain View listener is stored as given, without wrapping.
    this.clickListenerUsername = clickListenerUsername;
    return this;
  }

  /**
   * Returns the stored listener, which is the wrapper if the typed overload was used.
   */
  public View.OnClickListener clickListenerUsername() {
    return clickListenerUsername;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ clickListenerCopyMessage(
      OnModelClickListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> clickListenerCopyMessage) {
    onMutation();
    if (clickListenerCopyMessage == null) {
      this.clickListenerCopyMessage = null;
    } else {
      this.clickListenerCopyMessage = new WrappedEpoxyModelClickListener<>(clickListenerCopyMessage);
    };
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ clickListenerCopyMessage(
      View.OnClickListener clickListenerCopyMessage) {
    onMutation();
    this.clickListenerCopyMessage = clickListenerCopyMessage;
    return this;
  }

  public View.OnClickListener clickListenerCopyMessage() {
    return clickListenerCopyMessage;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ clickListenerOutside(
      OnModelClickListener<EpoxyModelChatMessageGroupForeign_, EpoxyModelChatMessageGroupForeign.Holder> clickListenerOutside) {
    onMutation();
    if (clickListenerOutside == null) {
      this.clickListenerOutside = null;
    } else {
      this.clickListenerOutside = new WrappedEpoxyModelClickListener<>(clickListenerOutside);
    };
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ clickListenerOutside(
      View.OnClickListener clickListenerOutside) {
    onMutation();
    this.clickListenerOutside = clickListenerOutside;
    return this;
  }

  public View.OnClickListener clickListenerOutside() {
    return clickListenerOutside;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ message(Message message) {
    onMutation();
    // Value-compared in equals, so a Message that is not equal marks the model as changed.
    this.message = message;
    return this;
  }

  public Message message() {
    return message;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ isDJ(boolean isDJ) {
    onMutation();
    this.isDJ = isDJ;
    return this;
  }

  public boolean isDJ() {
    return isDJ;
  }

  /**
   * Each id overload delegates to the superclass and only narrows the return type so chaining
   * keeps this class.
   */
  @Override
  public EpoxyModelChatMessageGroupForeign_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ layout(int layoutRes) {
    // Overrides the layout that getDefaultLayout would supply.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ show() {
    super.show();
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected EpoxyModelChatMessageGroupForeign.Holder createNewHolder() {
    // Returns a fresh holder whose views are bound later from the inflated item view.
    return new EpoxyModelChatMessageGroupForeign.Holder();
  }

  @Override
  public EpoxyModelChatMessageGroupForeign_ reset() {
    // Every field, including the lifecycle listeners, goes back to its default before the
    // superclass resets its own state, so a reused model carries nothing from its last use.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.clickListenerUsername = null;
    this.clickListenerCopyMessage = null;
    this.clickListenerOutside = null;
    this.message = null;
    this.isDJ = false;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Rejects other model classes before any field is read, so the cast below cannot fail.
    if (!(o instanceof EpoxyModelChatMessageGroupForeign_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    EpoxyModelChatMessageGroupForeign_ that = (EpoxyModelChatMessageGroupForeign_) o;
    // Only presence is compared. Two models with different non-null listeners are equal here, so a
    // new listener alone will not make Epoxy rebind.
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
    if ((clickListenerUsername == null) != (that.clickListenerUsername == null)) {
      return false;
    }
    if ((clickListenerCopyMessage == null) != (that.clickListenerCopyMessage == null)) {
      return false;
    }
    if ((clickListenerOutside == null) != (that.clickListenerOutside == null)) {
      return false;
    }
    // Null-safe: two null messages are equal, and null never equals a non-null message.
    if (message != null ? !message.equals(that.message) : that.message != null) {
      return false;
    }
    if (isDJ != that.isDJ) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: listeners add only 1 or 0. For example, with everything else equal, isDJ
    // true gives 31*r + 1 and false gives 31*r + 0 in the last step.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (clickListenerUsername != null ? 1 : 0);
    result = 31 * result + (clickListenerCopyMessage != null ? 1 : 0);
    result = 31 * result + (clickListenerOutside != null ? 1 : 0);
    result = 31 * result + (message != null ? message.hashCode() : 0);
    result = 31 * result + (isDJ ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the click listeners, message and flag, then appends the superclass text; the four
    // lifecycle listeners are left out.
    return "EpoxyModelChatMessageGroupForeign_{" +
        "clickListenerUsername=" + clickListenerUsername +
        ", clickListenerCopyMessage=" + clickListenerCopyMessage +
        ", clickListenerOutside=" + clickListenerOutside +
        ", message=" + message +
        ", isDJ=" + isDJ +
        "}" + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // Layout used when layout(int) was never called.
    return R.layout.scrollable_message_group_foreign;
  }
}
