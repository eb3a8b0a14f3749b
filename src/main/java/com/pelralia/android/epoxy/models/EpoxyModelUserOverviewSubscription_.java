/*
 * Concrete model for a user row with profile and subscribe actions. Each setter calls onMutation
 * before it stores the UserOverview, the profile or subscribe click listener, or one of four
 * lifecycle listeners. When the controller adds the model, its state is recorded. Each later bind
 * is checked before it runs and again after the bound listener has run, to confirm that nothing
 * has changed since the add. equals and hashCode compare the UserOverview by value and every
 * listener only by whether it is set, which decides whether the diff rebinds the row. reset
 * returns all fields to their defaults.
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

/**
 * Model for one user row with a subscribe button, in a layout (and so a view type) of its own.
 */
public class EpoxyModelUserOverviewSubscription_ extends EpoxyModelUserOverviewSubscription
        implements GeneratedModel<EpoxyModelUserOverviewSubscription.Holder>, EpoxyModelUserOverviewSubscriptionBuilder {
    /**
     * Called after each bind with the model, its holder and the position. It is null until onBind
     * sets it.
     */
    private OnModelBoundListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> onModelBoundListener_epoxyGeneratedModel;
    /**
     * Called from unbind, after the base unbind has finished.
     */
    private OnModelUnboundListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> onModelUnboundListener_epoxyGeneratedModel;
    /**
     * Receives the integer visibility state that reaches onVisibilityStateChanged.
     */
    private OnModelVisibilityStateChangedListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    /**
     * Receives the visible fractions and pixel sizes that reach onVisibilityChanged.
     */
    private OnModelVisibilityChangedListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The state is recorded at add time, so the bind-time checks below can detect a mutation.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Fails if any setter ran between addTo and this bind, using the state that addTo recorded.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelUserOverviewSubscription.Holder object,
            final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelUserOverviewSubscription.Holder object, int position) {
        // The bound listener runs before the check, so a listener that changes this model during
        // bind is reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ onBind(
            OnModelBoundListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        // Setting a lifecycle listener is checked like any attribute, because equals looks at
        // whether the listener is present.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelUserOverviewSubscription.Holder object) {
        // Unlike the bound listener, which runs after bind, this listener runs only once the base
        // unbind has completed.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ onUnbind(
            OnModelUnboundListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelUserOverviewSubscription.Holder object) {
        // The listener is notified before the superclass handler.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelUserOverviewSubscription.Holder object) {
        // The listener gets the same fractions and pixel sizes first, and the superclass handler
        // gets them after it.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ userOverview(UserOverview userOverview) {
        // onMutation comes before the write, so a change to a model that was already added is
        // caught before the field changes.
        onMutation();
        // Equality uses UserOverview.equals, so the diff notices a change in the user data only if
        // that method does.
        this.userOverview = userOverview;
        return this;
    }

    /**
     * The getters do not call onMutation, so reading is allowed at any time.
     */
    public UserOverview userOverview() {
        return userOverview;
    }

    /**
     * The profile overloads share one field, so whichever is called last decides the listener. The
     * wrapped form gives the callback this model, its view and the clicked position.
     */
    @Override
    public EpoxyModelUserOverviewSubscription_ clickListenerProfile(
            OnModelClickListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> clickListenerProfile) {
        onMutation();
        // A null clears the listener. Any other value is wrapped, so the field always holds a
        // View.OnClickListener.
        if (clickListenerProfile == null) {
            this.clickListenerProfile = null;
        } else {
            this.clickListenerProfile = new WrappedEpoxyModelClickListener<>(clickListenerProfile);
        }
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ clickListenerProfile(View.OnClickListener clickListenerProfile) {
        onMutation();
        // A plain listener is stored without wrapping. Since equals checks only presence, a new
        // non-null listener leaves the row equal.
        this.clickListenerProfile = clickListenerProfile;
        return this;
    }

    public View.OnClickListener clickListenerProfile() {
        return clickListenerProfile;
    }

    /**
     * Works like the profile overloads, but writes the subscribe listener, which is a separate
     * field. Setting one listener never clears the other.
     */
    @Override
    public EpoxyModelUserOverviewSubscription_ clickListenerSubscribe(
            OnModelClickListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> clickListenerSubscribe) {
        onMutation();
        // A null clears the listener. Any other value is wrapped, so the field always holds a
        // View.OnClickListener.
        if (clickListenerSubscribe == null) {
            this.clickListenerSubscribe = null;
        } else {
            this.clickListenerSubscribe = new WrappedEpoxyModelClickListener<>(clickListenerSubscribe);
        }
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ clickListenerSubscribe(View.OnClickListener clickListenerSubscribe) {
        onMutation();
        // A plain listener is stored as given, and swapping one non-null listener for another is
        // invisible to equals.
        this.clickListenerSubscribe = clickListenerSubscribe;
        return this;
    }

    public View.OnClickListener clickListenerSubscribe() {
        return clickListenerSubscribe;
    }

    /**
     * The id overloads delegate to the superclass and return this typed as the concrete model, so
     * a chain can go on with row setters.
     */
    @Override
    public EpoxyModelUserOverviewSubscription_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * show, show(boolean) and hide delegate and return this for chaining.
     */
    @Override
    public EpoxyModelUserOverviewSubscription_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ hide() {
        super.hide();
        return this;
    }

    /**
     * One holder is created for each inflated view, and bind reuses it.
     */
    @Override
    protected EpoxyModelUserOverviewSubscription.Holder createNewHolder() {
        return new EpoxyModelUserOverviewSubscription.Holder();
    }

    /**
     * A layout of its own gives this row its own view type, so its views are not recycled into
     * rows with other layouts.
     */
    @Override
    protected int getDefaultLayout() {
        // Used when no layout is set through layout(int).
        return R.layout.scrollable_useroverview_subscription;
    }

    @Override
    public EpoxyModelUserOverviewSubscription_ reset() {
        // Every listener and attribute goes back to its default before super.reset(), so a reused
        // instance carries no earlier state.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        // The defaults are: no user data and neither click listener.
        this.userOverview = null;
        this.clickListenerProfile = null;
        this.clickListenerSubscribe = null;
        super.reset();
        return this;
    }

    /**
     * Equal means the same model type, equal base state, the same listeners present, equal user
     * data and the same presence of both click listeners.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A non-model object or a model of another type is never equal. A subclass instance can be
        // equal, because of instanceof.
        if (!(o instanceof EpoxyModelUserOverviewSubscription_)) {
            return false;
        }
        // Base state such as the id is compared before any field here, so different ids make the
        // rows unequal at once.
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelUserOverviewSubscription_ that = (EpoxyModelUserOverviewSubscription_) o;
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
        // Compares the user data by value; a null UserOverview matches only another null.
        if (userOverview != null ? !userOverview.equals(that.userOverview) : that.userOverview != null) {
            return false;
        }
        // Each click listener counts only by presence. For example, a row with a profile listener
        // but no subscribe listener is unequal to a row that has both.
        if ((clickListenerProfile == null) != (that.clickListenerProfile == null)) {
            return false;
        }
        if ((clickListenerSubscribe == null) != (that.clickListenerSubscribe == null)) {
            return false;
        }
        return true;
    }

    /**
     * For example, with base hash h, only the subscribe listener set and a null UserOverview, the
     * result is 31^7·h + 1, while a row with neither listener gives 31^7·h.
     */
    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 when set and 0 when unset.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (userOverview != null ? userOverview.hashCode() : 0);
        result = 31 * result + (clickListenerProfile != null ? 1 : 0);
        result = 31 * result + (clickListenerSubscribe != null ? 1 : 0);
        return result;
    }

    /**
     * The UserOverview appears through its own toString, and the two click listeners appear
     * through theirs.
     */
    @Override
    public String toString() {
        // The lifecycle listeners are left out, and the superclass description follows the
        // closing brace.
        return "EpoxyModelUserOverviewSubscription_{" +
                "userOverview=" + userOverview +
                ", clickListenerProfile=" + clickListenerProfile +
                ", clickListenerSubscribe=" + clickListenerSubscribe +
                "}" + super.toString();
    }
}
