/*
 * An Epoxy model for one row that holds a UserOverview and a send-message click listener, binds
 * through EpoxyModelUserOverviewSubscription.Holder and inflates
 * R.layout.scrollable_useroverview_sendmessage unless another layout is set. Callers chain the
 * fluent setters to fill the attributes, ids and optional lifecycle listeners, then call addTo on
 * an EpoxyController. Each attribute and listener setter calls onMutation before assigning, and
 * the bind hooks compare the model's hash against the one recorded when it was added, so all
 * setting must be done before addTo. equals and hashCode drive Epoxy's diffing: userOverview is
 * compared by value and every listener only by whether it is set.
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
import com.pelralia.android.model.UserOverview;

public class EpoxyModelUserOverviewSendMessage_ extends EpoxyModelUserOverviewSendMessage implements GeneratedModel<EpoxyModelUserOverviewSubscription.Holder>, EpoxyModelUserOverviewSendMessageBuilder {
    /**
     * Optional lifecycle callbacks, each set by its fluent setter below, fired by the matching
     * hook and cleared by reset.
     */
    private OnModelBoundListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the model's hash at the time it is added, which handlePreBind and handlePostBind
        // later compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder viewHolder, final EpoxyModelUserOverviewSubscription.Holder object, final int position) {
        // If any attribute changed after addTo, the hash no longer matches and Epoxy's debug
        // validation reports it with this message and the position, instead of binding stale
        // content.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelUserOverviewSubscription.Holder object, int position) {
        // The bound listener runs after the view is bound, and the hash is checked again
        // afterwards, so a bind or listener that changes attributes is reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ onBind(
            OnModelBoundListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        // onMutation comes before the assignment so Epoxy can reject a change to a model that is
        // already added; every setter below follows the same order.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelUserOverviewSubscription.Holder object) {
        // The superclass unbind runs first, so the listener sees the holder after the model's own
        // cleanup.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ onUnbind(OnModelUnboundListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelUserOverviewSubscription.Holder object) {
        // Unlike unbind, the listener hears of the new state before the superclass handles it.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, EpoxyModelUserOverviewSubscription.Holder object) {
        // The listener gets the raw percentages and pixel sizes first, then the superclass handles
        // the same values.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ userOverview(UserOverview userOverview) {
        onMutation();
        this.userOverview = userOverview;
        return this;
    }

    public UserOverview userOverview() {
        return userOverview;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ clickListenerSendMessage(
            OnModelClickListener<EpoxyModelUserOverviewSendMessage_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        onMutation();
        // A null listener clears the field; otherwise the OnModelClickListener is wrapped into a
        // View.OnClickListener, so one field holds the value of either overload.
        if (listener == null) {
            this.clickListenerSendMessage = null;
        } else {
            this.clickListenerSendMessage = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ clickListenerSendMessage(View.OnClickListener clickListenerSendMessage) {
        onMutation();
        // The plain listener is stored as is and replaces any wrapped one.
        this.clickListenerSendMessage = clickListenerSendMessage;
        return this;
    }

    public View.OnClickListener clickListenerSendMessage() {
        return clickListenerSendMessage;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ id(long id) {
        // The id, layout, span and show or hide overrides only delegate to EpoxyModel and narrow
        // the return type, so a chain keeps this class's setters.
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ id(CharSequence key1, CharSequence... key2) {
        super.id(key1, key2);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected EpoxyModelUserOverviewSubscription.Holder createNewHolder() {
        // Each holder starts empty; Holder.bindView fills its view fields.
        return new EpoxyModelUserOverviewSubscription.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used only when no layout was set with layout(int).
        return R.layout.scrollable_useroverview_sendmessage;
    }

    @Override
    public EpoxyModelUserOverviewSendMessage_ reset() {
        // Clears this class's attributes and listeners before super.reset clears the base state,
        // so the instance can be reused as if new.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.userOverview = null;
        this.clickListenerSendMessage = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact model type and the base fields are checked before any field of that is read.
        if (!(o instanceof EpoxyModelUserOverviewSendMessage_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelUserOverviewSendMessage_ that = (EpoxyModelUserOverviewSendMessage_) o;
        // Listeners are compared only as set or unset: two models holding different non-null
        // listeners are equal, so swapping a listener alone does not mark the row as changed.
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
        // userOverview is the one attribute compared by value, through UserOverview.equals; two
        // nulls count as equal.
        if (userOverview != null ? !userOverview.equals(that.userOverview) : that.userOverview != null) {
            return false;
        }
        if ((clickListenerSendMessage == null) != (that.clickListenerSendMessage == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals, each listener adding 1 if set and 0 if not. Example: with a base hash of
        // 0 and only the bound listener set, that 1 is multiplied by 31 five more times, giving
        // 28629151; int overflow wraps silently.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (userOverview != null ? userOverview.hashCode() : 0);
        result = 31 * result + (clickListenerSendMessage != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the two attributes are printed, followed by the base class's string; the lifecycle
        // listeners are left out.
        return "EpoxyModelUserOverviewSendMessage_{" +
                "userOverview=" + userOverview +
                ", clickListenerSendMessage=" + clickListenerSendMessage +
                "}" + super.toString();
    }
}
