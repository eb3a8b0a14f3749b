/*
 * Epoxy model that shows one fixed layout and adds optional bound, unbound and visibility
 * listeners plus debug checks on top of EpoxyModelFeedLoading. Each listener setter calls
 * onMutation and then stores its callback. addTo records the model's state, and the pre-bind and
 * post-bind hooks check that this state has not changed since. Bind, unbind and visibility events
 * are passed to whichever listeners are set, while equals and hashCode count each listener only by
 * whether it is present.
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

/**
 * Implementing EpoxyModelFeedLoadingBuilder lets callers chain setters, and each override that
 * forwards to super returns this typed as EpoxyModelFeedLoading_ instead of the base model type.
 */
public class EpoxyModelFeedLoading_ extends EpoxyModelFeedLoading implements GeneratedModel<EpoxyModelFeedLoading.Holder>, EpoxyModelFeedLoadingBuilder {
    /**
     * Optional callbacks; each stays null until its setter is called, and reset clears it again.
     */
    private OnModelBoundListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> boundListener;
    private OnModelUnboundListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> unboundListener;
    private OnModelVisibilityStateChangedListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> visibilityStateChangedListener;
    private OnModelVisibilityChangedListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> visibilityChangedListener;

    @Override
    public void addTo(EpoxyController controller) {
        // super.addTo must run first so the model is added before addWithDebugValidation records
        // the controller and the model's current hash, which the validate calls in the bind hooks
        // compare against.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder viewHolder, final EpoxyModelFeedLoading.Holder object,
            final int position) {
        // Runs before bind and throws if the hash now differs from the one recorded in addTo,
        // which catches changes made after the model was handed to the controller.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelFeedLoading.Holder object, int position) {
        if (boundListener != null) {
            boundListener.onModelBound(this, object, position);
        }
        // Validation runs after the bound listener, so a listener that changes the model is
        // reported here as a change during bind.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelFeedLoading_ onBind(
            OnModelBoundListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener) {
        // onMutation runs before the assignment, so a model already added to a controller rejects
        // the change instead of silently altering what was diffed; the other listener setters
        // follow the same order.
        onMutation();
        this.boundListener = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelFeedLoading.Holder object) {
        // The listener is notified only after the parent's unbind has finished with the holder.
        super.unbind(object);
        if (unboundListener != null) {
            unboundListener.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelFeedLoading_ onUnbind(
            OnModelUnboundListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener) {
        onMutation();
        this.unboundListener = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelFeedLoading.Holder object) {
        if (visibilityStateChangedListener != null) {
            visibilityStateChangedListener.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelFeedLoading_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener) {
        onMutation();
        this.visibilityStateChangedListener = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelFeedLoading.Holder object) {
        if (visibilityChangedListener != null) {
            visibilityChangedListener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelFeedLoading_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelFeedLoading_, EpoxyModelFeedLoading.Holder> listener) {
        onMutation();
        this.visibilityChangedListener = listener;
        return this;
    }

    /**
     * These overloads only narrow the return type; EpoxyModel computes the id itself, so the same
     * key always yields the same id.
     */
    @Override
    public EpoxyModelFeedLoading_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ spanSizeOverride(
            EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelFeedLoading_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected EpoxyModelFeedLoading.Holder createNewHolder() {
        // Epoxy calls this when it needs a holder for a new view, so each view gets its own
        // instance.
        return new EpoxyModelFeedLoading.Holder();
    }

    @Override
    public EpoxyModelFeedLoading_ reset() {
        // Listeners are cleared before super.reset so the model returns to the state of a newly
        // built one.
        this.boundListener = null;
        this.unboundListener = null;
        this.visibilityStateChangedListener = null;
        this.visibilityChangedListener = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EpoxyModelFeedLoading_)) return false;
        if (!super.equals(o)) return false;
        EpoxyModelFeedLoading_ that = (EpoxyModelFeedLoading_) o;
        // Listeners count only by presence, not identity: two models whose listeners are different
        // non-null objects are equal, so replacing a listener alone does not make Epoxy see a
        // change, while adding or removing one does.
        if ((boundListener == null) != (that.boundListener == null)) return false;
        if ((unboundListener == null) != (that.unboundListener == null)) return false;
        if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) return false;
        return (visibilityChangedListener == null) == (that.visibilityChangedListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mirrors equals by folding in one flag per present listener; with base hash h and all
        // four set, the result is 923521·h + 30784 (31^4·h + 31^3 + 31^2 + 31 + 1), wrapping on
        // int overflow, and this value is what the debug validation compares.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
        result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The braces are empty because this class adds no printable attributes, and listeners are
        // left out.
        return "EpoxyModelFeedLoading_{"
                + "}"
                + super.toString();
    }

    @Override
    protected int getDefaultLayout() {
        // Used as the layout whenever layout(int) has not been called.
        return R.layout.scrollable_list_bottomloading;
    }
}
