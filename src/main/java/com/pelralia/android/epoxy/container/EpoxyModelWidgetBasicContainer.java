/*
 * Gives feed widgets a carousel container whose items never receive focus passed down from the
 * carousel itself.
 */
package com.pelralia.android.epoxy.container;

import android.content.Context;
import android.graphics.Rect;

import com.airbnb.epoxy.Carousel;
import com.pelralia.android.util.toolkits.BasicToolkit;

/**
 * Horizontal Epoxy carousel with a white rounded background and Carousel's default snapping.
 */
public class EpoxyModelWidgetBasicContainer extends Carousel {

    public EpoxyModelWidgetBasicContainer(Context context) {
        super(context);
        this.setBackground(BasicToolkit.getDrawable(com.pelralia.android.R.drawable.rounded_rectangle_purewhite));
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning true reports that focus was taken without passing it to any child, so a focus
        // request on the carousel never lands on one of its items.
        return true;
    }
}
