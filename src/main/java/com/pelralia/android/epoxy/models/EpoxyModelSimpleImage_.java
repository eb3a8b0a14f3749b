/*
 * Holds the state of one image tile in an Epoxy list and guards it. addTo records the model with
 * the controller, and the pre-bind and post-bind hooks then check that nothing changed after that
 * point. Each setter calls onMutation() before writing a field and returns this, so calls chain
 * while the library can flag late changes. equals and hashCode compare imageUrl by value but
 * listeners only by whether they are set, and the controller relies on them to decide whether a
 * tile must be rebound. reset() clears every field so that one instance can be set up again.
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

/**
 * Model for one image tile.
 */
public class EpoxyModelSimpleImage_ extends EpoxyModelSimpleImage
        implements GeneratedModel<EpoxyModelSimpleImage.Holder>, EpoxyModelSimpleImageBuilder {
    /**
     * Each lifecycle callback stays null until its setter below is called, and every hook that
     * calls one checks for null first.
     */
    private OnModelBoundListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The state is recorded at add time, so the bind-time checks below can detect a mutation.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Runs before the tile is bound. The check throws with this message and the adapter position
     * if hashCode() differs from the value recorded by addTo, so a changed imageUrl is caught, but
     * swapping one non-null listener for another is not.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelSimpleImage.Holder object,
            final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelSimpleImage.Holder object, int position) {
        // The bound listener runs before the check, so a listener that changes this model during
        // bind is reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * onMutation() comes before the assignment, so a change to a model already added is flagged
     * before the field is touched; passing null removes the listener.
     */
    @Override
    public EpoxyModelSimpleImage_ onBind(
            OnModelBoundListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The unbound listener runs after the superclass has unbound the holder, the reverse of the
     * visibility hooks, which notify their listener first.
     */
    @Override
    public void unbind(EpoxyModelSimpleImage.Holder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelSimpleImage_ onUnbind(
            OnModelUnboundListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelSimpleImage.Holder object) {
        // The listener is notified before the superclass handler.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelSimpleImage_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * As with the state hook, the listener gets the visible fractions and pixel sizes before the
     * superclass handler does.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelSimpleImage.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelSimpleImage_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Null is allowed and is what reset() restores; equals compares this field by value, so
     * setting an equal URL string again does not count as a change.
     */
    @Override
    public EpoxyModelSimpleImage_ imageUrl(String imageUrl) {
        onMutation();
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Plain getter with no onMutation() call, so reading the URL is allowed at any time.
     */
    public String imageUrl() {
        return imageUrl;
    }

    @Override
    public EpoxyModelSimpleImage_ clickListener(
            OnModelClickListener<EpoxyModelSimpleImage_, EpoxyModelSimpleImage.Holder> clickListener) {
        onMutation();
        // A null clears the listener. Any other value is wrapped, so the field always holds a
        // View.OnClickListener.
        if (clickListener == null) {
            this.clickListener = null;
        } else {
            this.clickListener = new WrappedEpoxyModelClickListener<>(clickListener);
        }
        return this;
    }

    /**
     * Stores the listener unwrapped. Because equals only notes whether a listener is set,
     * replacing it with another non-null listener does not mark the tile as changed.
     */
    @Override
    public EpoxyModelSimpleImage_ clickListener(View.OnClickListener clickListener) {
        onMutation();
        this.clickListener = clickListener;
        return this;
    }

    public View.OnClickListener clickListener() {
        return clickListener;
    }

    /**
     * The id overloads only delegate to EpoxyModel and narrow the return type to
     * EpoxyModelSimpleImage_, so chained calls keep access to this class's setters.
     */
    @Override
    public EpoxyModelSimpleImage_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    /**
     * The given resource replaces the one returned by getDefaultLayout().
     */
    @Override
    public EpoxyModelSimpleImage_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * show and hide also delegate and return this, only so that the chain keeps this class's type.
     */
    @Override
    public EpoxyModelSimpleImage_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelSimpleImage_ hide() {
        super.hide();
        return this;
    }

    /**
     * Called by the library when a new view is created for this model; each call returns a fresh,
     * empty holder.
     */
    @Override
    protected EpoxyModelSimpleImage.Holder createNewHolder() {
        return new EpoxyModelSimpleImage.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no layout is set through layout(int).
        return R.layout.scrollable_simpleimage;
    }

    @Override
    public EpoxyModelSimpleImage_ reset() {
        // Every listener and attribute goes back to its default before super.reset(), so a reused
        // instance carries no earlier state.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.imageUrl = null;
        this.clickListener = null;
        super.reset();
        return this;
    }

    /**
     * Identity, type and superclass state are checked first; super.equals covers the EpoxyModel
     * state such as the id.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EpoxyModelSimpleImage_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelSimpleImage_ that = (EpoxyModelSimpleImage_) o;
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
        // Two null URLs are equal, a null and a non-null URL are not, and otherwise String.equals
        // decides.
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) {
            return false;
        }
        // A wrapped model-aware listener and a plain one compare equal here as long as both are
        // set.
        if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 when set and 0 when unset.
        int result = super.hashCode();
        // Example: if super.hashCode() were 0 and only the bound listener were set, that 1 is
        // multiplied by 31 five more times, giving 31^5 = 28629151.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The lifecycle listeners are left out, and the superclass description follows the
        // closing brace.
        return "EpoxyModelSimpleImage_{" +
                "imageUrl=" + imageUrl +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }
}
