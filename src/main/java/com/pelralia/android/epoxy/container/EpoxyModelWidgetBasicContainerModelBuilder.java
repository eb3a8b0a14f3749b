/*
 * Declares the chainable setters a caller uses to configure a container model before adding it to
 * an Epoxy controller. Every method returns the builder, so calls can be strung together.
 * EpoxyModelWidgetBasicContainerModel_ implements each one and returns itself.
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
 * @see EpoxyModelWidgetBasicContainer
 * @see EpoxyModelWidgetBasicContainerModel_
 */
public interface EpoxyModelWidgetBasicContainerModelBuilder {
    EpoxyModelWidgetBasicContainerModelBuilder hasFixedSize(boolean hasFixedSize);

    EpoxyModelWidgetBasicContainerModelBuilder id(long id);

    EpoxyModelWidgetBasicContainerModelBuilder id(long id1, long id2);

    EpoxyModelWidgetBasicContainerModelBuilder id(CharSequence key);

    EpoxyModelWidgetBasicContainerModelBuilder id(CharSequence key1, long id2);

    EpoxyModelWidgetBasicContainerModelBuilder id(CharSequence key1, CharSequence... key2);

    EpoxyModelWidgetBasicContainerModelBuilder id(Number... ids);

    /**
     * Shares an exclusive slot with numViewsToShowOnScreen: setting either one resets the other to
     * zero.
     */
    EpoxyModelWidgetBasicContainerModelBuilder initialPrefetchItemCount(int initialPrefetchItemCount);

    /**
     * This setter is required. The implementation rejects a null list, and addTo throws if this
     * setter was never called.
     */
    EpoxyModelWidgetBasicContainerModelBuilder models(List<? extends EpoxyModel<?>> models);

    EpoxyModelWidgetBasicContainerModelBuilder numViewsToShowOnScreen(float numViewsToShowOnScreen);

    EpoxyModelWidgetBasicContainerModelBuilder onBind(OnModelBoundListener<EpoxyModelWidgetBasicContainerModel_, EpoxyModelWidgetBasicContainer> listener);

    EpoxyModelWidgetBasicContainerModelBuilder onUnbind(OnModelUnboundListener<EpoxyModelWidgetBasicContainerModel_, EpoxyModelWidgetBasicContainer> listener);

    EpoxyModelWidgetBasicContainerModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelWidgetBasicContainerModel_, EpoxyModelWidgetBasicContainer> listener);

    EpoxyModelWidgetBasicContainerModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelWidgetBasicContainerModel_, EpoxyModelWidgetBasicContainer> listener);

    /**
     * Only one of padding, paddingDp and paddingRes takes effect. Each call clears the other two,
     * so the last one called wins.
     */
    EpoxyModelWidgetBasicContainerModelBuilder padding(Carousel.Padding padding);

    EpoxyModelWidgetBasicContainerModelBuilder paddingDp(int paddingDp);

    EpoxyModelWidgetBasicContainerModelBuilder paddingRes(int paddingRes);

    EpoxyModelWidgetBasicContainerModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
