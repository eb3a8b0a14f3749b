/*
 * Declares the chainable setup calls for a model that shows the non-snapping, story-like carousel.
 * Every method returns the builder, so calls can be chained in any order. Listener types tie
 * callbacks to the generated model class and to the carousel view itself.
 */
package com.pelralia.android.epoxy.container;

import com.airbnb.epoxy.Carousel;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import java.util.List;

public interface EpoxyModelFeedWidgetContainerStoryLikeModelBuilder {
    /**
     * The id overloads accept strings, longs, a string with a long, or a list of numbers, so a
     * caller can build the model's id from whatever keys it holds.
     */
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder id(CharSequence key);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder id(CharSequence key, long secondaryId);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder id(long id);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder id(long id1, long id2);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder id(CharSequence key, CharSequence... otherKeys);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder id(Number... ids);
    /**
     * The generic parameters give each bind, unbind and visibility callback both the model and the
     * carousel view.
     */
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder onBind(OnModelBoundListener<EpoxyModelFeedWidgetContainerStoryLikeModel_, EpoxyModelFeedWidgetContainerStoryLike> listener);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedWidgetContainerStoryLikeModel_, EpoxyModelFeedWidgetContainerStoryLike> listener);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelFeedWidgetContainerStoryLikeModel_, EpoxyModelFeedWidgetContainerStoryLike> listener);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetContainerStoryLikeModel_, EpoxyModelFeedWidgetContainerStoryLike> listener);
    /**
     * The count is a float, so a fraction such as 2.5 can be passed.
     */
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder numViewsToShowOnScreen(float numViewsToShowOnScreen);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder initialPrefetchItemCount(int initialPrefetchItemCount);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder models(List<? extends EpoxyModel<?>> models);
    /**
     * Padding can be given in dp, as a resource, or as a Carousel.Padding object.
     */
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder paddingDp(int paddingDp);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder paddingRes(int paddingRes);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder hasFixedSize(boolean hasFixedSize);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanCallback);
    EpoxyModelFeedWidgetContainerStoryLikeModelBuilder padding(Carousel.Padding padding);
}
