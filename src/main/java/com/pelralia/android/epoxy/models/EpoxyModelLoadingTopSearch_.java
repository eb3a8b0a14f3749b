/*
 * Configures and drives the loading row shown at the top of a search list, holding the searched
 * username and four optional lifecycle listeners. Callers chain setters while building the
 * controller, and each setter calls onMutation before it stores anything. addTo records the
 * model's state, then handlePreBind and handlePostBind compare against it, so a change after
 * adding throws. equals and hashCode cover the username and whether each listener is set, which is
 * what both Epoxy's diffing and those state checks read. reset clears every field so the instance
 * can be configured again.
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
 * Model for the loading row at the top of a search list.
 */
public class EpoxyModelLoadingTopSearch_ extends EpoxyModelLoadingTopSearch
        implements GeneratedModel<EpoxyModelLoadingTopSearch.Holder>, EpoxyModelLoadingTopSearchBuilder {
    /**
     * Optional callbacks where null means no notification; only their presence enters equals and
     * hashCode.
     */
    private OnModelBoundListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The state is recorded at add time, so the bind-time checks below can detect a mutation.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelLoadingTopSearch.Holder object,
            final int position) {
        // Runs before bind: a hashCode that differs from the one recorded in addTo means a setter
        // ran after the model was added, and Epoxy throws with this message and the position.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelLoadingTopSearch.Holder object, int position) {
        // The bound listener runs before the check, so a listener that changes this model during
        // bind is reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        // This second check uses the same recorded value, so a change made by the bound listener
        // or by bind itself fails here even when the pre-bind check passed.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelLoadingTopSearch_ onBind(
            OnModelBoundListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener) {
        // onMutation comes before the assignment, so when Epoxy rejects a change to an already
        // added model the field keeps its old value.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelLoadingTopSearch.Holder object) {
        // The superclass unbind runs first, so the listener sees the holder after the model's own
        // unbind work.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelLoadingTopSearch_ onUnbind(
            OnModelUnboundListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelLoadingTopSearch.Holder object) {
        // The listener is notified before the superclass handler.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelLoadingTopSearch_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelLoadingTopSearch.Holder object) {
        // As with the visibility state callback, the listener hears of the change before the
        // superclass handler.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelLoadingTopSearch_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ searchedUsername(String searchedUsername) {
        onMutation();
        // Null is allowed; it matches a null username in equals and adds 0 to hashCode.
        this.searchedUsername = searchedUsername;
        return this;
    }

    /**
     * Plain getter that is not part of the builder interface; it returns null after reset or when
     * no username was set.
     */
    public String searchedUsername() {
        return searchedUsername;
    }

    /**
     * Each id, layout and span override only delegates and returns this typed as the concrete
     * model, so a chain started with id keeps access to searchedUsername and the listener setters.
     */
    @Override
    public EpoxyModelLoadingTopSearch_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * show, show(boolean) and hide change the shown flag kept by the superclass, with the same
     * chaining return as the id overloads.
     */
    @Override
    public EpoxyModelLoadingTopSearch_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected EpoxyModelLoadingTopSearch.Holder createNewHolder() {
        // Each new view gets its own Holder instance, so holders are never shared between rows.
        return new EpoxyModelLoadingTopSearch.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no layout is set through layout(int).
        return R.layout.scrollable_loadingtopsearch;
    }

    @Override
    public EpoxyModelLoadingTopSearch_ reset() {
        // Every listener and attribute goes back to its default before super.reset(), so a reused
        // instance carries no earlier state.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.searchedUsername = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The check uses instanceof rather than comparing classes, so a subclass instance can also
        // pass here.
        if (!(o instanceof EpoxyModelLoadingTopSearch_)) {
            return false;
        }
        // The superclass compares its own fields first; a mismatch there ends the check before any
        // field of this class is read.
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelLoadingTopSearch_ that = (EpoxyModelLoadingTopSearch_) o;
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
        // Null-safe comparison: two nulls are equal, a null against a value is not, and non-null
        // names compare with String.equals, so "abc" and "ABC" differ.
        if (searchedUsername != null ? !searchedUsername.equals(that.searchedUsername) : that.searchedUsername != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 when set and 0 when unset.
        int result = super.hashCode();
        // Example: with super.hashCode() of 1 and nothing set, each of the five steps multiplies
        // by 31 and adds 0, giving 31^5 = 28629151; setting only the bound listener makes the
        // first step 31*1+1 = 32 and the total 32*31^4 = 29552672.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (searchedUsername != null ? searchedUsername.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The lifecycle listeners are left out, and the superclass description follows the
        // closing brace.
        return "EpoxyModelLoadingTopSearch_{" +
                "searchedUsername=" + searchedUsername +
                "}" + super.toString();
    }
}
