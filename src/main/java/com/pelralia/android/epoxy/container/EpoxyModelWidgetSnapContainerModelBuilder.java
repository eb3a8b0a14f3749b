/*
 * Declares the chainable setters for the Epoxy model that shows an EpoxyModelWidgetSnapContainer.
 * Every method returns this same builder type, so calls can be strung together in one expression.
 * The setters cover the child item models, ids, span size, lifecycle and visibility listeners, and
 * carousel layout options such as prefetch count, items per screen and padding.
 */
package com.pelralia.android.epoxy.container;

import com.airbnb.epoxy.Carousel;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import java.util.List;

/**
 * Mixin interface for EpoxyModelWidgetSnapContainerModel_ builder methods.
 */
public interface EpoxyModelWidgetSnapContainerModelBuilder {

    /**
     * Supplies the child models that the carousel displays as its items.
     */
    EpoxyModelWidgetSnapContainerModelBuilder models(List<? extends EpoxyModel<?>> models);

    /**
     * These id overloads accept a key given as text, as numbers, or as text with extra parts. What
     * id each combination produces is left to the implementing model.
     */
    EpoxyModelWidgetSnapContainerModelBuilder id(CharSequence key);

    EpoxyModelWidgetSnapContainerModelBuilder id(CharSequence key, long secondaryKey);

    EpoxyModelWidgetSnapContainerModelBuilder id(long id);

    EpoxyModelWidgetSnapContainerModelBuilder id(long id1, long id2);

    EpoxyModelWidgetSnapContainerModelBuilder id(Number... ids);

    EpoxyModelWidgetSnapContainerModelBuilder id(CharSequence p0, CharSequence... p1);

    EpoxyModelWidgetSnapContainerModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback p0);

    /**
     * The listener's second type argument is the snap container itself, so it receives the real
     * view and can, for example, call setSnapHelperCallback on it.
     */
    EpoxyModelWidgetSnapContainerModelBuilder onBind(OnModelBoundListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener);

    EpoxyModelWidgetSnapContainerModelBuilder onUnbind(OnModelUnboundListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener);

    /**
     * Receives visibility state changes for the model's view, while onVisibilityChanged below
     * receives visibility measurements.
     */
    EpoxyModelWidgetSnapContainerModelBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener);

    EpoxyModelWidgetSnapContainerModelBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener);

    EpoxyModelWidgetSnapContainerModelBuilder initialPrefetchItemCount(int initialPrefetchItemCount);

    EpoxyModelWidgetSnapContainerModelBuilder hasFixedSize(boolean hasFixedSize);

    /**
     * A float, so a fractional count such as 1.5 leaves part of the next item visible on screen.
     */
    EpoxyModelWidgetSnapContainerModelBuilder numViewsToShowOnScreen(float numViewsToShowOnScreen);

    /**
     * The three padding setters take a dp value, a dimension resource id, or a Carousel.Padding
     * object.
     */
    EpoxyModelWidgetSnapContainerModelBuilder paddingDp(int paddingDp);

    EpoxyModelWidgetSnapContainerModelBuilder paddingRes(int p0);

    EpoxyModelWidgetSnapContainerModelBuilder padding(Carousel.Padding p0);
}
