/*
 * Concrete model for one featured playlist card, adding to the abstract card the setters, listener
 * hooks and value semantics that Epoxy needs. Each setter calls onMutation before writing. addTo
 * records the state, and handlePreBind and handlePostBind check that it has not changed since, so
 * the data must be fixed before the model is added to a controller. equals and hashCode compare
 * the playlist item by value and each listener only by whether it is set, which lets the
 * controller diff models across rebuilds. reset returns an instance to its initial state.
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
import com.pelralia.android.model.feeditems.FeaturedPlaylistWidget;

/**
 * Model for one card of the featured playlists carousel.
 */
public class EpoxyModelFeedWidgetFeaturedPlaylists_ extends EpoxyModelFeedWidgetFeaturedPlaylists
        implements GeneratedModel<EpoxyModelFeedWidgetFeaturedPlaylists.Holder>, EpoxyModelFeedWidgetFeaturedPlaylistsBuilder {
    /**
     * Lifecycle listeners, null when unset. The chainable methods set them, reset clears them, and
     * equals looks only at whether each one is null.
     */
    private OnModelBoundListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The state is recorded at add time, so the bind-time checks below can detect a mutation.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Runs before bind. If any setter changed the model after addTo, the check reports it with
     * this message and the position.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelFeedWidgetFeaturedPlaylists.Holder object,
            final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelFeedWidgetFeaturedPlaylists.Holder object, int position) {
        // The bound listener runs before the check, so a listener that changes this model during
        // bind is reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ onBind(
            OnModelBoundListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener) {
        // onMutation runs before the field is written, so a change to a model already added to a
        // controller is refused before the new listener is stored.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The superclass unbind runs first, then the listener is given the holder that is being
     * detached.
     */
    @Override
    public void unbind(EpoxyModelFeedWidgetFeaturedPlaylists.Holder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ onUnbind(
            OnModelUnboundListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelFeedWidgetFeaturedPlaylists.Holder object) {
        // The listener is notified before the superclass handler.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // The listener receives this model first, then the holder and the state code from
            // Epoxy.
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Forwards the visible percentages and pixel sizes to the listener first, then to the
     * superclass.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelFeedWidgetFeaturedPlaylists.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The item is compared with its own equals. Passing an equal item on a rebuild counts as no
     * change, while a different item makes the controller rebind this card.
     */
    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ featuredPlaylistItem(FeaturedPlaylistWidget featuredPlaylistItem) {
        onMutation();
        this.featuredPlaylistItem = featuredPlaylistItem;
        return this;
    }

    /**
     * Returns the stored item, which is null before the setter runs or after reset.
     */
    public FeaturedPlaylistWidget featuredPlaylistItem() {
        return featuredPlaylistItem;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ clickListener(
            OnModelClickListener<EpoxyModelFeedWidgetFeaturedPlaylists_, EpoxyModelFeedWidgetFeaturedPlaylists.Holder> clickListener) {
        onMutation();
        // A null clears the listener. Any other value is wrapped, so the field always holds a
        // View.OnClickListener.
        if (clickListener == null) {
            // A null here makes this card equal to another card that has no click listener.
            this.clickListener = null;
        } else {
            this.clickListener = new WrappedEpoxyModelClickListener<>(clickListener);
        }
        return this;
    }

    /**
     * Stored as given, so a null clears any listener, and bind then passes that null on to
     * DisplayToolkit for the root view.
     */
    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ clickListener(View.OnClickListener clickListener) {
        onMutation();
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Returns whatever is stored; after the typed overload that is the wrapper, not the listener
     * that was passed in.
     */
    public View.OnClickListener clickListener() {
        return clickListener;
    }

    /**
     * The id, layout, span and visibility overrides only delegate to the superclass and narrow the
     * return type, so a chain keeps access to this class's own setters.
     */
    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ hide() {
        super.hide();
        return this;
    }

    /**
     * A new holder starts empty; its views are found in bindView when Epoxy attaches it to an
     * inflated item.
     */
    @Override
    protected EpoxyModelFeedWidgetFeaturedPlaylists.Holder createNewHolder() {
        return new EpoxyModelFeedWidgetFeaturedPlaylists.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no layout is set through layout(int).
        return R.layout.scrollable_feedwidget_featuredplaylist;
    }

    @Override
    public EpoxyModelFeedWidgetFeaturedPlaylists_ reset() {
        // Every listener and attribute goes back to its default before super.reset(), so a reused
        // instance carries no earlier state.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.featuredPlaylistItem = null;
        this.clickListener = null;
        super.reset();
        return this;
    }

    /**
     * Two cards are equal when the superclass attributes match, the playlist items are equal, and
     * each listener is set on both or on neither.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A model of any other type is never equal, even if it has the same id.
        if (!(o instanceof EpoxyModelFeedWidgetFeaturedPlaylists_)) {
            return false;
        }
        // The superclass check runs before the field checks, so models with different ids or
        // layouts fail here.
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelFeedWidgetFeaturedPlaylists_ that = (EpoxyModelFeedWidgetFeaturedPlaylists_) o;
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
        // Null on both sides counts as equal; null on only one side does not.
        if (featuredPlaylistItem != null ? !featuredPlaylistItem.equals(that.featuredPlaylistItem) : that.featuredPlaylistItem != null) {
            return false;
        }
        // As with the lifecycle listeners, only presence counts, so swapping one click listener
        // for another still gives an equal model.
        if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 when set and 0 when unset.
        int result = super.hashCode();
        // Each step multiplies by 31, and int overflow wraps. With a superclass hash of 0 and no
        // item, setting only the click listener gives 1, and setting only the bound listener gives
        // 31^5 = 28629151.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        // The item's hash is used directly, so its hashCode must agree with its equals for diffing
        // to work.
        result = 31 * result + (featuredPlaylistItem != null ? featuredPlaylistItem.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The lifecycle listeners are left out, and the superclass description follows the
        // closing brace.
        return "EpoxyModelFeedWidgetFeaturedPlaylists_{" +
                "featuredPlaylistItem=" + featuredPlaylistItem +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }
}
