/*
 * Declares how a play button row model is set up: a click handler in plain or model-aware form, an
 * id in six forms, a layout, four lifecycle listeners and a span size callback. The click handler
 * is the only row-specific setting. Listener types name EpoxyModelSimplePlayButton_ and its
 * Holder, so callbacks get the concrete model.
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
 * Chainable setters for EpoxyModelSimplePlayButton_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelSimplePlayButtonBuilder {
    EpoxyModelSimplePlayButtonBuilder clickListener(View.OnClickListener clickListener);

    /**
     * The model-aware form also receives the model, its holder, the clicked view and the adapter
     * position, while the plain form above sees only the view.
     */
    EpoxyModelSimplePlayButtonBuilder clickListener(OnModelClickListener<EpoxyModelSimplePlayButton_, EpoxyModelSimplePlayButton.Holder> clickListener);

    EpoxyModelSimplePlayButtonBuilder id(long id);

    EpoxyModelSimplePlayButtonBuilder id(long id1, long id2);

    EpoxyModelSimplePlayButtonBuilder id(CharSequence key);

    EpoxyModelSimplePlayButtonBuilder id(CharSequence key, long id);

    EpoxyModelSimplePlayButtonBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelSimplePlayButtonBuilder id(Number... ids);

    EpoxyModelSimplePlayButtonBuilder layout(int layoutRes);

    /**
     * The model-aware listener types let one listener serve many rows, because it reads the model
     * it is handed rather than capturing a single row.
     */
    EpoxyModelSimplePlayButtonBuilder onBind(OnModelBoundListener<EpoxyModelSimplePlayButton_, EpoxyModelSimplePlayButton.Holder> listener);

    EpoxyModelSimplePlayButtonBuilder onUnbind(OnModelUnboundListener<EpoxyModelSimplePlayButton_, EpoxyModelSimplePlayButton.Holder> listener);

    EpoxyModelSimplePlayButtonBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelSimplePlayButton_, EpoxyModelSimplePlayButton.Holder> listener);

    EpoxyModelSimplePlayButtonBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelSimplePlayButton_, EpoxyModelSimplePlayButton.Holder> listener);

    EpoxyModelSimplePlayButtonBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
