/*
 * Extends the selectable profile-image model with chainable setters for its picture, selected and
 * principal flags and click listener, plus optional bound, unbound and visibility listeners that
 * fire around the base class callbacks. Each setter calls onMutation before changing a field, so
 * Epoxy can catch changes made after the model was added to a controller. addTo records the
 * model's state, and handlePreBind and handlePostBind then check that the state is unchanged.
 * equals and hashCode decide whether Epoxy sees the model as changed, and they compare listeners
 * only by whether each one is set.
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
import com.pelralia.android.model.ProfilePicture;

public class EpoxyModelSelectableProfileImage_ extends EpoxyModelSelectableProfileImage
        implements GeneratedModel<EpoxyModelSelectableProfileImage.Holder>, EpoxyModelSelectableProfileImageBuilder {
    /**
     * Optional callbacks, null until their setter is called and set back to null by reset; each
     * one is checked for null before it is invoked.
     */
    private OnModelBoundListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Records the model's state when it is added, so the validation calls in handlePreBind and
        // handlePostBind have a baseline to compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder,
            final EpoxyModelSelectableProfileImage.Holder object, final int position) {
        // Runs before the view is bound and fails if any attribute was changed between addTo and
        // now, with the position included for context.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelSelectableProfileImage.Holder holder, int position) {
        // The bound listener runs before the validation check, so a listener that changes the
        // model during binding is caught by the message below.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelSelectableProfileImage_ onBind(
            OnModelBoundListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelSelectableProfileImage.Holder holder) {
        // The base unbind runs first, and the optional listener is notified afterwards with this
        // model and the holder.
        super.unbind(holder);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
        }
    }

    @Override
    public EpoxyModelSelectableProfileImage_ onUnbind(
            OnModelUnboundListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState,
            EpoxyModelSelectableProfileImage.Holder holder) {
        // The listener is told first, and only then does the base class get the new visibility
        // state.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, holder);
    }

    @Override
    public EpoxyModelSelectableProfileImage_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelSelectableProfileImage.Holder holder) {
        // Passes both the percentages and the pixel sizes through, but with a different argument
        // order from the base call below.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    @Override
    public EpoxyModelSelectableProfileImage_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ profilePicture(ProfilePicture profilePicture) {
        // onMutation comes before the assignment, so a forbidden change is reported before any
        // field is altered.
        onMutation();
        this.profilePicture = profilePicture;
        return this;
    }

    public ProfilePicture profilePicture() {
        return profilePicture;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ selected(boolean selected) {
        onMutation();
        this.selected = selected;
        return this;
    }

    public boolean selected() {
        return selected;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ principal(boolean principal) {
        onMutation();
        this.principal = principal;
        return this;
    }

    public boolean principal() {
        return principal;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ clickListener(OnModelClickListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> clickListener) {
        onMutation();
        // A null argument clears the stored listener. Otherwise the model-aware listener is
        // wrapped as a View.OnClickListener, so both overloads store into the same field.
        if (clickListener == null) {
            this.clickListener = null;
        } else {
            this.clickListener = new WrappedEpoxyModelClickListener<>(clickListener);
        }
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ clickListener(View.OnClickListener clickListener) {
        // The plain listener is stored as given, replacing any wrapped listener set through the
        // other overload.
        onMutation();
        this.clickListener = clickListener;
        return this;
    }

    public View.OnClickListener clickListener() {
        return clickListener;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ id(long id) {
        // Each id overload hands off to the base model and returns this subclass type, so chained
        // calls keep access to the setters above.
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ id(CharSequence key1, long id1) {
        super.id(key1, id1);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ layout(int layoutRes) {
        // Sets a custom layout. Without it, getDefaultLayout at the end of the class supplies the
        // layout.
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ spanSizeOverride(
            EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelSelectableProfileImage_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected EpoxyModelSelectableProfileImage.Holder createNewHolder() {
        // A fresh holder has no views yet; its fields are filled when Epoxy binds it to an
        // inflated item view.
        return new EpoxyModelSelectableProfileImage.Holder();
    }

    @Override
    public EpoxyModelSelectableProfileImage_ reset() {
        // Returns every attribute to its default: listeners and the picture to null, both flags to
        // false. The base model state is cleared last by super.reset.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.profilePicture = null;
        this.selected = false;
        this.principal = false;
        this.clickListener = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EpoxyModelSelectableProfileImage_)) return false;
        // Base model fields such as id and layout are compared first, and any difference there
        // ends the check.
        if (!super.equals(o)) return false;
        EpoxyModelSelectableProfileImage_ that = (EpoxyModelSelectableProfileImage_) o;
        // Listeners count only by presence. Two models with different non-null listener instances
        // still compare equal, so replacing one listener with another does not mark the model as
        // changed.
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
        // Null-safe comparison: two null pictures are equal, and a null picture never equals a
        // non-null one. Otherwise ProfilePicture.equals decides.
        if (profilePicture != null ? !profilePicture.equals(that.profilePicture) : that.profilePicture != null) {
            return false;
        }
        if (selected != that.selected) {
            return false;
        }
        if (principal != that.principal) {
            return false;
        }
        // Like the lifecycle listeners, the click listener affects equality only by being present
        // or absent.
        if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals, so models that compare equal share a hash. Each listener adds 1 when set
        // and 0 when not, rather than its own hash. For example, with only the click listener set,
        // the last three steps add 0 for selected, 0 for principal and 1 for the listener.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        // The picture's own hashCode is used, and 0 when it is null, matching the null handling in
        // equals.
        result = 31 * result + (profilePicture != null ? profilePicture.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (principal ? 1 : 0);
        result = 31 * result + (clickListener == null ? 0 : 1);
        return result;
    }

    @Override
    public String toString() {
        // The attributes are listed first and the base model's toString is appended. The four
        // lifecycle listeners are left out.
        return "EpoxyModelSelectableProfileImage_{" +
                "profilePicture=" + profilePicture +
                ", selected=" + selected +
                ", principal=" + principal +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }

    @Override
    protected int getDefaultLayout() {
        // Used whenever no layout was set through layout(int).
        return R.layout.scrollable_selectableprofileimage;
    }
}
