/*
 * Declares how a selectable profile image model is set up before it is added to a controller: a
 * profile picture and two boolean flags, a click handler in plain or model-aware form, an id in
 * six forms, a layout, four lifecycle listeners and a span size callback. The listener types name
 * EpoxyModelSelectableProfileImage_ and its Holder, so callbacks receive the concrete model and
 * its views without casting.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.ProfilePicture;

/**
 * Chainable setters for EpoxyModelSelectableProfileImage_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelSelectableProfileImageBuilder {
    EpoxyModelSelectableProfileImageBuilder profilePicture(ProfilePicture profilePicture);

    EpoxyModelSelectableProfileImageBuilder selected(boolean selected);

    EpoxyModelSelectableProfileImageBuilder principal(boolean principal);

    /**
     * The plain form sees only the clicked view; the model-aware form below also receives the
     * model, its holder and the adapter position.
     */
    EpoxyModelSelectableProfileImageBuilder clickListener(View.OnClickListener clickListener);

    EpoxyModelSelectableProfileImageBuilder clickListener(OnModelClickListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> clickListener);

    /**
     * Each id form reduces its arguments to the model's single long id, and the controller needs
     * an id on every model to match items between builds.
     */
    EpoxyModelSelectableProfileImageBuilder id(long id);

    EpoxyModelSelectableProfileImageBuilder id(long id1, long id2);

    EpoxyModelSelectableProfileImageBuilder id(CharSequence key);

    EpoxyModelSelectableProfileImageBuilder id(CharSequence key, long id);

    EpoxyModelSelectableProfileImageBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelSelectableProfileImageBuilder id(Number... ids);

    EpoxyModelSelectableProfileImageBuilder layout(int layoutRes);

    EpoxyModelSelectableProfileImageBuilder onBind(OnModelBoundListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener);

    EpoxyModelSelectableProfileImageBuilder onUnbind(OnModelUnboundListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener);

    EpoxyModelSelectableProfileImageBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener);

    EpoxyModelSelectableProfileImageBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelSelectableProfileImage_, EpoxyModelSelectableProfileImage.Holder> listener);

    /**
     * The callback decides how many grid spans this item takes when the list uses a grid layout.
     */
    EpoxyModelSelectableProfileImageBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
