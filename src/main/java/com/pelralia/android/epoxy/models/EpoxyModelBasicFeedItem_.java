/*
 * Extends the feed-item model with chainable setters, optional bound, unbound and visibility
 * callbacks, and equality based on its fields. Each property setter calls onMutation() before
 * writing, and the bind hooks call validateStateHasNotChangedSinceAdded, so properties are meant
 * to be set before addTo hands the model to a controller. Click listeners can be given as plain
 * View.OnClickListener or as model-aware OnModelClickListener, which is wrapped before storing.
 * equals and hashCode compare feedItem by value but every listener only by whether it is set.
 * reset clears every field declared here, then delegates to the parent.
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
import com.pelralia.android.model.feeditems.FeedItem;

/**
 * Generated file. Do not modify! Used as a vehicle to take over the backing of the
 * {@link EpoxyModelBasicFeedItem} implementation, and inject built-in model
 * behavior into it.
 */
public class EpoxyModelBasicFeedItem_ extends EpoxyModelBasicFeedItem
        implements GeneratedModel<EpoxyModelBasicFeedItem.Holder>, EpoxyModelBasicFeedItemBuilder {
    /**
     * Lifecycle callbacks stay null until set through onBind, onUnbind, onVisibilityStateChanged
     * or onVisibilityChanged; equals and hashCode see only whether each one is null.
     */
    private OnModelBoundListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> onBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> onUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> onVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> onVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The parent registers the model with the controller first; addWithDebugValidation then
        // records the state that the pre-bind and post-bind checks compare against.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder,
            final EpoxyModelBasicFeedItem.Holder object, final int position) {
        // Nothing is bound here; this only confirms the model is unchanged since addTo, with
        // position used in the error report.
        validateStateHasNotChangedSinceAdded(
                "The model was changed between being added to the controller and being bound.",
                position);
    }

    @Override
    public void handlePostBind(final EpoxyModelBasicFeedItem.Holder object, final int position) {
        // The bound listener runs before the check below, so a listener that changes the model's
        // fields is reported as a change during bind.
        if (onBoundListener_epoxyGeneratedModel != null) {
            onBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelBasicFeedItem_ onBind(
            OnModelBoundListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener) {
        // Setting a callback counts as a mutation, because its presence takes part in equals and
        // hashCode.
        onMutation();
        this.onBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelBasicFeedItem.Holder object) {
        // The parent's unbind runs first, so the unbound listener sees the holder after the parent
        // has finished with it.
        super.unbind(object);
        if (onUnboundListener_epoxyGeneratedModel != null) {
            onUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelBasicFeedItem_ onUnbind(
            OnModelUnboundListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener) {
        onMutation();
        this.onUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState,
            EpoxyModelBasicFeedItem.Holder object) {
        // The user listener is told before the parent handles the new visibility state.
        if (onVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelBasicFeedItem_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener) {
        onMutation();
        this.onVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelBasicFeedItem.Holder object) {
        // The listener gets the same percentages and pixel sizes that are then forwarded to the
        // parent, with the model and holder first.
        if (onVisibilityChangedListener_epoxyGeneratedModel != null) {
            onVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelBasicFeedItem_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener) {
        onMutation();
        this.onVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ feedItem(FeedItem feedItem) {
        onMutation();
        this.feedItem = feedItem;
        return this;
    }

    /**
     * Plain read with no mutation check, safe to call after the model is added.
     */
    public FeedItem feedItem() {
        return feedItem;
    }

    @Override
    public EpoxyModelBasicFeedItem_ clickListenerProfile(
            OnModelClickListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener) {
        onMutation();
        // A null listener clears the field; any other listener is wrapped into a
        // View.OnClickListener that forwards the click along with this model.
        if (listener == null) {
            this.clickListenerProfile = null;
        } else {
            this.clickListenerProfile = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    /**
     * This overload stores the given listener unchanged, and null clears it as in the model-aware
     * form.
     */
    @Override
    public EpoxyModelBasicFeedItem_ clickListenerProfile(
            View.OnClickListener clickListenerProfile) {
        onMutation();
        this.clickListenerProfile = clickListenerProfile;
        return this;
    }

    public View.OnClickListener clickListenerProfile() {
        return clickListenerProfile;
    }

    /**
     * Same wrap-or-clear rule as clickListenerProfile, applied to the play listener.
     */
    @Override
    public EpoxyModelBasicFeedItem_ clickListenerPlay(
            OnModelClickListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener) {
        onMutation();
        if (listener == null) {
            this.clickListenerPlay = null;
        } else {
            this.clickListenerPlay = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    /**
     * Stored without wrapping, so the handler receives only the clicked View.
     */
    @Override
    public EpoxyModelBasicFeedItem_ clickListenerPlay(View.OnClickListener clickListenerPlay) {
        onMutation();
        this.clickListenerPlay = clickListenerPlay;
        return this;
    }

    public View.OnClickListener clickListenerPlay() {
        return clickListenerPlay;
    }

    /**
     * Same wrap-or-clear rule, applied to the live listener field.
     */
    @Override
    public EpoxyModelBasicFeedItem_ clickListenerLiveListener(
            OnModelClickListener<EpoxyModelBasicFeedItem_, EpoxyModelBasicFeedItem.Holder> listener) {
        onMutation();
        if (listener == null) {
            this.clickListenerLiveListener = null;
        } else {
            this.clickListenerLiveListener = new WrappedEpoxyModelClickListener<>(listener);
        }
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ clickListenerLiveListener(
            View.OnClickListener clickListenerLiveListener) {
        // Stored without wrapping; null clears it.
        onMutation();
        this.clickListenerLiveListener = clickListenerLiveListener;
        return this;
    }

    public View.OnClickListener clickListenerLiveListener() {
        return clickListenerLiveListener;
    }

    /**
     * The id overloads only delegate to the parent and narrow the return type so calls can be
     * chained.
     */
    @Override
    public EpoxyModelBasicFeedItem_ id(long id) {
        super.id(id);
        return this;
    }

    /**
     * Each number is passed to the parent, which combines them into the single model id.
     */
    @Override
    public EpoxyModelBasicFeedItem_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    /**
     * One key plus any number of further keys, combined by the parent into the model id.
     */
    @Override
    public EpoxyModelBasicFeedItem_ id(CharSequence key1, CharSequence... keys2) {
        super.id(key1, keys2);
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    /**
     * An explicit layout replaces the value from getDefaultLayout.
     */
    @Override
    public EpoxyModelBasicFeedItem_ layout(int layout) {
        super.layout(layout);
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ spanSizeOverride(
            EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        // The callback decides how many grid spans this item takes; the parent stores it.
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    /**
     * Visibility setters delegate to the parent and return this model for chaining.
     */
    @Override
    public EpoxyModelBasicFeedItem_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelBasicFeedItem_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected EpoxyModelBasicFeedItem.Holder createNewHolder() {
        // A new, empty Holder is created for each view; its fields are filled when the parent
        // binds it to that view.
        return new EpoxyModelBasicFeedItem.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used only when layout(int) was not called.
        return R.layout.scrollable_feeditem;
    }

    @Override
    public EpoxyModelBasicFeedItem_ reset() {
        // Every field declared here is cleared before the parent resets its own state, leaving the
        // model as freshly built.
        this.onBoundListener_epoxyGeneratedModel = null;
        this.onUnboundListener_epoxyGeneratedModel = null;
        this.onVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onVisibilityChangedListener_epoxyGeneratedModel = null;
        this.feedItem = null;
        this.clickListenerProfile = null;
        this.clickListenerPlay = null;
        this.clickListenerLiveListener = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Same instance short-circuits; otherwise the other object must be this type and equal in
        // the parent's state.
        if (this == o) return true;
        if (!(o instanceof EpoxyModelBasicFeedItem_)) return false;
        if (!super.equals(o)) return false;

        EpoxyModelBasicFeedItem_ that = (EpoxyModelBasicFeedItem_) o;

        // Listeners count only by presence: two models whose clickListenerPlay values are
        // different non-null objects still compare equal, so replacing one listener with another
        // does not register as a change.
        if ((onBoundListener_epoxyGeneratedModel == null) != (that.onBoundListener_epoxyGeneratedModel == null)) return false;
        if ((onUnboundListener_epoxyGeneratedModel == null) != (that.onUnboundListener_epoxyGeneratedModel == null)) return false;
        if ((onVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
        if ((onVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
        // Null-safe value comparison: both null is equal, one null is unequal, otherwise
        // feedItem.equals decides.
        if (feedItem != null ? !feedItem.equals(that.feedItem) : that.feedItem != null) return false;
        if ((clickListenerProfile == null) != (that.clickListenerProfile == null)) return false;
        if ((clickListenerPlay == null) != (that.clickListenerPlay == null)) return false;
        if ((clickListenerLiveListener == null) != (that.clickListenerLiveListener == null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals so equal models hash alike: each step multiplies by 31 and adds 1 for a
        // set listener or 0 for an unset one, while feedItem adds its own hash. With parent hash h
        // and only the bound listener set, the first step gives 31*h+1 and each later unset
        // listener adds 0 after multiplying.
        int result = super.hashCode();
        result = 31 * result + (onBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (feedItem != null ? feedItem.hashCode() : 0);
        result = 31 * result + (clickListenerProfile != null ? 1 : 0);
        result = 31 * result + (clickListenerPlay != null ? 1 : 0);
        result = 31 * result + (clickListenerLiveListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists feedItem and the three click listeners but not the lifecycle callbacks, then
        // appends the parent's string.
        return "EpoxyModelBasicFeedItem_{" +
                "feedItem=" + feedItem +
                ", clickListenerProfile=" + clickListenerProfile +
                ", clickListenerPlay=" + clickListenerPlay +
                ", clickListenerLiveListener=" + clickListenerLiveListener +
                "}" + super.toString();
    }
}
