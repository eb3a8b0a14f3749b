package com.pelralia.android.epoxy.container;

import android.content.Context;
import android.graphics.Rect;

import com.airbnb.epoxy.Carousel;

public class EpoxyModelFeedWidgetContainerStoryLike extends Carousel {

    /**
     * Extends from {@link Carousel} with nested scrolling disabled.
     *
     * @param context Current context view
     */
    public EpoxyModelFeedWidgetContainerStoryLike(Context context) {
        super(context);
        // Stops this row's scrolls from being passed to a nested-scrolling parent, such as an
        // enclosing vertical feed.
        setNestedScrollingEnabled(false);
    }

    // No snap helper, so items scroll freely
    @Override
    protected SnapHelperFactory getSnapHelperFactory() {
        // Null replaces Carousel's default snap helper factory, so none is attached.
        return null;
    }

    // Report focus as handled so children are not given focus
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }
}
