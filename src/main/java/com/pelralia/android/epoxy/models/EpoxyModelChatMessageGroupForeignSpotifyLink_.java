/*
 * Defines a chat-message Epoxy model that adds fluent setters, optional lifecycle listeners and
 * value-based equality to EpoxyModelChatMessageGroupForeignSpotifyLink. Every setter calls
 * onMutation before writing, so Epoxy can refuse changes to a model that is already in a
 * controller. addTo records the model's state, and the pre-bind and post-bind hooks check it,
 * which catches changes made between adding and binding or during binding. Bind, unbind and
 * visibility events are passed to optional listeners kept in four fields. equals and hashCode
 * compare message, isDJ and linkMetaData by value but every listener only by whether it is set, so
 * Epoxy's diffing does not treat a new listener instance as a content change.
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

public class EpoxyModelChatMessageGroupForeignSpotifyLink_
        extends EpoxyModelChatMessageGroupForeignSpotifyLink
        implements GeneratedModel<EpoxyModelChatMessageGroupForeignSpotifyLink.Holder>, EpoxyModelChatMessageGroupForeignSpotifyLinkBuilder {

    /**
     * The four lifecycle listeners below are optional. They are set through onBind, onUnbind and
     * the two visibility setters, and reset sets them to null. equals and hashCode only check
     * whether each one is null.
     */
    private OnModelBoundListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;


    @Override
    public void addTo(EpoxyController controller) {
        // The model is added to the controller first. addWithDebugValidation then records its
        // current state, which the validateStateHasNotChangedSinceAdded calls in the bind hooks
        // compare against.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final Holder object, final int position) {
        // Fails if any setter changed the model after addTo and before Epoxy bound it; the message
        // text tells this case apart from a change made during bind.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final Holder object, int position) {
        // The bound listener runs before the check on the next statement, so a listener that
        // mutates the model during the bind call is caught there.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ onBind(
            OnModelBoundListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> listener
    ) {
        // onMutation comes before the assignment so that Epoxy can reject the change if the model
        // has already been added to a controller; the same order is used by every setter in this
        // class.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(Holder object) {
        // The superclass unbind runs first and the listener is told afterwards, which is the
        // opposite order to the visibility callbacks below.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ onUnbind(
            OnModelUnboundListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> listener
    ) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, Holder object) {
        // The user listener sees the new visibility state before the superclass handler does.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(
                    this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> listener
    ) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, Holder object) {
        // The listener receives the visible fractions and the pixel sizes in the same order in
        // which the superclass later receives them.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(
                    this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight,
                    visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight,
                visibleWidth, object);
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder> listener
    ) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Returns the stored field as it is, so if it was set through the OnModelClickListener
     * overload, the result is the WrappedEpoxyModelClickListener and not the listener that was
     * passed in.
     */
    public View.OnClickListener clickListenerUsername() {
        return clickListenerUsername;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerUsername(OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder > listener) {
        onMutation();
        // A null listener clears the field. Any other listener is wrapped as a
        // View.OnClickListener, so one field can serve both overloads.
        if (listener == null) {
            this.clickListenerUsername = null;
        } else {
            this.clickListenerUsername = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerUsername(View.OnClickListener clickListenerUsername) {
        // The plain View.OnClickListener overload stores the listener without wrapping it, so it
        // does not receive the model or the holder.
        onMutation();
        this.clickListenerUsername = clickListenerUsername;
        return this;
    }

    public View.OnClickListener clickListenerLink() {
        return clickListenerLink;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerLink(OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder > listener) {
        onMutation();
        // This follows the same null-or-wrap rule as the username listener. Each of the four click
        // listeners is handled independently.
        if (listener == null) {
            this.clickListenerLink = null;
        } else {
            this.clickListenerLink = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerLink(View.OnClickListener clickListenerLink) {
        onMutation();
        this.clickListenerLink = clickListenerLink;
        return this;
    }

    public View.OnClickListener clickListenerCopyMessage() {
        return clickListenerCopyMessage;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerCopyMessage(OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder > listener) {
        onMutation();
        // If null is passed, the copy-message listener is cleared. A non-null value changes only
        // whether the listener is set, which is all that equals and hashCode check.
        if (listener == null) {
            this.clickListenerCopyMessage = null;
        } else {
            this.clickListenerCopyMessage = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerCopyMessage(View.OnClickListener clickListenerCopyMessage) {
        onMutation();
        this.clickListenerCopyMessage = clickListenerCopyMessage;
        return this;
    }

    public View.OnClickListener clickListenerOutside() {
        return clickListenerOutside;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerOutside(OnModelClickListener<EpoxyModelChatMessageGroupForeignSpotifyLink_, Holder > listener) {
        onMutation();
        // This follows the same null-or-wrap rule as the other click listeners. Replacing one
        // non-null outside listener with another leaves equals and hashCode unchanged.
        if (listener == null) {
            this.clickListenerOutside = null;
        } else {
            this.clickListenerOutside = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ clickListenerOutside(View.OnClickListener clickListenerOutside) {
        onMutation();
        this.clickListenerOutside = clickListenerOutside;
        return this;
    }

    public Message message() {
        return message;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ message(Message message) {
        // Message is part of equality through its own equals, so setting a message that compares
        // unequal to the old one makes Epoxy see a changed model.
        onMutation();
        this.message = message;
        return this;
    }

    public boolean isDJ() {
        return isDJ;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ isDJ(boolean isDJ) {
        // Changing isDJ changes both equals and hashCode. Worked example: two models that differ
        // only in this flag get hash codes 31 apart, because the 1 or 0 added for the flag is
        // multiplied by 31 once more when linkMetaData is folded in.
        onMutation();
        this.isDJ = isDJ;
        return this;
    }

    public Observable<LinkMetaData> linkMetaData() {
        return linkMetaData;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ linkMetaData(Observable<LinkMetaData> linkMetaData) {
        // The Observable is compared with its own equals in equals and hashCode.
        onMutation();
        this.linkMetaData = linkMetaData;
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ id(long id) {
        // Each id overload hands the work to the superclass and returns this class's type, so
        // chained calls can go on to this model's setters.
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ id(CharSequence key, CharSequence... keys) {
        super.id(key, keys);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ layout(
            int layoutRes) {
        // Replaces the layout that getDefaultLayout would otherwise supply.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ spanSizeOverride(
            EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        // The callback given here is stored by the superclass, which uses it to decide how many
        // grid spans this model takes up.
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.scrollable_message_group_foreign_contentlink;
    }

    @Override
    public EpoxyModelChatMessageGroupForeignSpotifyLink_ reset() {
        // reset puts every field declared here back to its default value, with null for objects
        // and false for isDJ, before the superclass clears its own state. This lets the instance
        // be configured again from scratch.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        clickListenerUsername = null;
        clickListenerLink = null;
        clickListenerCopyMessage = null;
        clickListenerOutside = null;
        message = null;
        isDJ = false;
        linkMetaData = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only instances of this class can be equal to it. The superclass check then compares the
        // state the superclass keeps.
        if (!(o instanceof EpoxyModelChatMessageGroupForeignSpotifyLink_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelChatMessageGroupForeignSpotifyLink_ that = (EpoxyModelChatMessageGroupForeignSpotifyLink_) o;
        // Each listener is compared only by whether it is null. Lambdas created anew on each build
        // would otherwise make every model look changed and force Epoxy to rebind it.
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
        if ((clickListenerLink == null) != (that.clickListenerLink == null)) {
            return false;
        }
        if ((clickListenerCopyMessage == null) != (that.clickListenerCopyMessage == null)) {
            return false;
        }
        if ((clickListenerOutside == null) != (that.clickListenerOutside == null)) {
            return false;
        }
        // A null message equals only another null message. Otherwise Message.equals decides.
        if (message != null ? !message.equals(that.message) : that.message != null) {
            return false;
        }
        if (isDJ != that.isDJ) {
            return false;
        }
        // The same null rule as for message applies to linkMetaData.
        if (linkMetaData != null ? !linkMetaData.equals(that.linkMetaData) : that.linkMetaData != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This matches equals field by field, so models that are equal always have the same hash.
        // Each listener adds only 1 or 0, depending on whether it is set.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (clickListenerUsername != null ? 1 : 0);
        result = 31 * result + (clickListenerLink != null ? 1 : 0);
        result = 31 * result + (clickListenerCopyMessage != null ? 1 : 0);
        result = 31 * result + (clickListenerOutside != null ? 1 : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (isDJ ? 1 : 0);
        result = 31 * result + (linkMetaData != null ? linkMetaData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The output includes the four click listeners and the three data fields but leaves out
        // the lifecycle listeners, then appends the superclass's own string.
        return "EpoxyModelChatMessageGroupForeignSpotifyLink_{"
                + "clickListenerUsername=" + clickListenerUsername
                + ", clickListenerLink=" + clickListenerLink
                + ", clickListenerCopyMessage=" + clickListenerCopyMessage
                + ", clickListenerOutside=" + clickListenerOutside
                + ", message=" + message
                + ", isDJ=" + isDJ
                + ", linkMetaData=" + linkMetaData
                + "}"
                + super.toString();
    }
}
