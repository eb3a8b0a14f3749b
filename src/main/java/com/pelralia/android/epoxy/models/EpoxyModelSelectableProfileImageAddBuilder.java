/*
 * Declares the chainable setters for the add-picture tile model: two forms of click listener,
 * Epoxy's id forms, a layout override, four lifecycle listeners and a span size callback.
 * EpoxyModelSelectableProfileImageAdd_ implements each one and returns itself typed as the
 * concrete model.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Chainable setters for EpoxyModelSelectableProfileImageAdd_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelSelectableProfileImageAddBuilder {
    /**
     * A plain View.OnClickListener is kept as given.
     */
    EpoxyModelSelectableProfileImageAddBuilder clickListener(View.OnClickListener clickListener);

    /**
     * A model-aware listener receives the model with each click; the implementation wraps it into
     * a View.OnClickListener, and null clears it.
     */
    EpoxyModelSelectableProfileImageAddBuilder clickListener(OnModelClickListener<EpoxyModelSelectableProfileImageAdd_, EpoxyModelSelectableProfileImageAdd.Holder> clickListener);

    /**
     * Each id form sets the one id Epoxy diffs by; a later id call replaces an earlier one.
     */
    EpoxyModelSelectableProfileImageAddBuilder id(long id);

    EpoxyModelSelectableProfileImageAddBuilder id(long id1, long id2);

    EpoxyModelSelectableProfileImageAddBuilder id(CharSequence key);

    EpoxyModelSelectableProfileImageAddBuilder id(CharSequence key, long id);

    EpoxyModelSelectableProfileImageAddBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelSelectableProfileImageAddBuilder id(Number... ids);

    /**
     * Overrides the default layout the model otherwise falls back to.
     */
    EpoxyModelSelectableProfileImageAddBuilder layout(int layoutRes);

    EpoxyModelSelectableProfileImageAddBuilder onBind(OnModelBoundListener<EpoxyModelSelectableProfileImageAdd_, EpoxyModelSelectableProfileImageAdd.Holder> listener);

    EpoxyModelSelectableProfileImageAddBuilder onUnbind(OnModelUnboundListener<EpoxyModelSelectableProfileImageAdd_, EpoxyModelSelectableProfileImageAdd.Holder> listener);

    EpoxyModelSelectableProfileImageAddBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelSelectableProfileImageAdd_, EpoxyModelSelectableProfileImageAdd.Holder> listener);

    EpoxyModelSelectableProfileImageAddBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelSelectableProfileImageAdd_, EpoxyModelSelectableProfileImageAdd.Holder> listener);

    EpoxyModelSelectableProfileImageAddBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
