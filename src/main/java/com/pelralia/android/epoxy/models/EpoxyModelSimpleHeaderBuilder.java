package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Builder for generating a class implementing {@link com.airbnb.epoxy.EpoxyModel} based on a subclass.
 */
public interface EpoxyModelSimpleHeaderBuilder {
    /**
     * Set attribute for subclass field 'headerInput'
     */
    EpoxyModelSimpleHeaderBuilder headerInput(String headerInput);

    /**
     * Set attribute for subclass field 'showDivider'
     */
    EpoxyModelSimpleHeaderBuilder showDivider(boolean showDivider);

    /**
     * Set a listener that will be run when the model is bound to a view.
     */
    EpoxyModelSimpleHeaderBuilder onBind(
        OnModelBoundListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener);

    /**
     * Set a listener that will be run when the model is unbound from a view.
     */
    EpoxyModelSimpleHeaderBuilder onUnbind(
        OnModelUnboundListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener);

    /**
     * Set a listener that will be run when the view becomes visible on the screen.
     */
    EpoxyModelSimpleHeaderBuilder onVisibilityChanged(
        OnModelVisibilityChangedListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener);

    /**
     * Set a listener that will be run when a view's visibility state changes.
     */
    EpoxyModelSimpleHeaderBuilder onVisibilityStateChanged(
        OnModelVisibilityStateChangedListener<EpoxyModelSimpleHeader_, EpoxyModelSimpleHeader.Holder> listener);

    /**
     * Layout resource for this model.
     */
    EpoxyModelSimpleHeaderBuilder layout(int layoutRes);

    /**
     * This sets a per-model span size callback that the controller's grid layout uses.
     */
    EpoxyModelSimpleHeaderBuilder spanSizeOverride(
        EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    /**
     * A value of zero or below leaves the layout's text size in place when bound.
     */
    EpoxyModelSimpleHeaderBuilder textSize(float textSize);

    /**
     * Only values above zero are applied at bind. The default of -1 leaves the view's color as it
     * is.
     */
    EpoxyModelSimpleHeaderBuilder textColor(int textColor);

    /**
     * This follows the same rule as textColor, but the color is set on the divider background.
     */
    EpoxyModelSimpleHeaderBuilder dividerColor(int dividerColor);

    /**
     * Each id overload returns the builder for chaining. A model keeps a single id, whichever
     * overload last set it.
     */
    EpoxyModelSimpleHeaderBuilder id(long id);

    EpoxyModelSimpleHeaderBuilder id(long id1, long id2);

    EpoxyModelSimpleHeaderBuilder id(CharSequence key);

    EpoxyModelSimpleHeaderBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelSimpleHeaderBuilder id(CharSequence key1, long id1);

    EpoxyModelSimpleHeaderBuilder id(Number... ids);
}
