/*
 * Adds Epoxy's bookkeeping to a bottom-of-list loading row that holds no data. Beyond
 * EpoxyModelListBottomLoading, it keeps only the id, layout, visibility and four optional
 * lifecycle listeners. Listener setters call onMutation, and addTo records the state that
 * handlePreBind and handlePostBind check. equals and hashCode compare the superclass fields plus
 * which listeners are set, and reset returns all four listeners to null.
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
 * Loading row at the bottom of a list. It has no attributes of its own.
 */
public class EpoxyModelListBottomLoading_ extends EpoxyModelListBottomLoading
        implements GeneratedModel<EpoxyModelListBottomLoading.Holder>, EpoxyModelListBottomLoadingBuilder {
    /**
     * Null until the matching setter runs; only the lifecycle callbacks in this class read them.
     */
    private OnModelBoundListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The state is recorded at add time, so the bind-time checks below can detect a mutation.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelListBottomLoading.Holder object,
            final int position) {
        // Fails the bind if a setter ran after addTo, and passes the position along for the
        // report.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelListBottomLoading.Holder object, int position) {
        // The bound listener runs before the check, so a listener that changes this model during
        // bind is reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelListBottomLoading_ onBind(
            OnModelBoundListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> listener) {
        // As with each listener setter here, onMutation runs first, so the call is valid only
        // while the model is still being built.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelListBottomLoading.Holder object) {
        super.unbind(object);
        // The unbound listener is told after the superclass has unbound the holder, which is the
        // reverse of the order the visibility callbacks use.
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelListBottomLoading_ onUnbind(
            OnModelUnboundListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> listener) {
        // Same pattern for the unbound listener; passing null removes it.
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelListBottomLoading.Holder object) {
        // The listener is notified before the superclass handler.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelListBottomLoading_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> listener) {
        // Passing null turns the state callback off, and the superclass handler still runs.
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelListBottomLoading.Holder object) {
        // Forwards the visible fractions and pixel sizes to the listener first, then to the
        // superclass.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelListBottomLoading_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelListBottomLoading_, EpoxyModelListBottomLoading.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Each id overload forwards to EpoxyModel and returns this class, so a chain can go on with
     * the listener setters declared here.
     */
    @Override
    public EpoxyModelListBottomLoading_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ layout(int layoutRes) {
        // Overrides the scrollable_list_bottomloading default for this instance only.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * These only change whether the row is shown; the model keeps its place and its id.
     */
    @Override
    public EpoxyModelListBottomLoading_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelListBottomLoading_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected EpoxyModelListBottomLoading.Holder createNewHolder() {
        return new EpoxyModelListBottomLoading.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no layout is set through layout(int).
        return R.layout.scrollable_list_bottomloading;
    }

    @Override
    public EpoxyModelListBottomLoading_ reset() {
        // Every listener and attribute goes back to its default before super.reset(), so a reused
        // instance carries no earlier state.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only instances of this class can be equal; the parent's fields are checked next by
        // super.equals.
        if (!(o instanceof EpoxyModelListBottomLoading_)) {
            return false;
        }
        // A false superclass result, for example a different id, ends the check before the
        // listeners are compared.
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelListBottomLoading_ that = (EpoxyModelListBottomLoading_) o;
        // Listeners count only by whether they are set, so a new lambda on each build is no
        // change.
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
        // With no data fields, two rows whose superclass fields match and that set the same
        // listeners are equal, so Epoxy's diff finds nothing to rebind.
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 when set and 0 when unset.
        int result = super.hashCode();
        // Worked example: with h as super.hashCode() and only the unbound listener set, the steps
        // give 31h, 961h + 1, 29791h + 31 and 923521h + 961, wrapping on int overflow.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The lifecycle listeners are left out, and the superclass description follows the
        // closing brace.
        return "EpoxyModelListBottomLoading_{" +
                "}" + super.toString();
    }
}
