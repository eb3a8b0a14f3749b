/*
 * Declares the setters a controller chains while building a foreign-loop carousel item: the loop
 * to show, its click listener in two forms, the Epoxy id and layout, the lifecycle and visibility
 * callbacks, and a grid span override. EpoxyModelFeedWidgetForeignLoop_ implements each one and
 * narrows the return type to itself.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.loops.Loop;

/**
 * Chainable setters for EpoxyModelFeedWidgetForeignLoop_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelFeedWidgetForeignLoopBuilder {
    EpoxyModelFeedWidgetForeignLoopBuilder loop(Loop loop);

    EpoxyModelFeedWidgetForeignLoopBuilder clickListener(View.OnClickListener clickListener);

    /**
     * Takes a listener that also receives the model when its view is clicked. The implementation
     * wraps it into a View.OnClickListener, and null clears it.
     */
    EpoxyModelFeedWidgetForeignLoopBuilder clickListener(OnModelClickListener<EpoxyModelFeedWidgetForeignLoop_, EpoxyModelFeedWidgetForeignLoop.Holder> clickListener);

    /**
     * Each id overload turns its arguments into the model's single id, which Epoxy uses to match
     * models across builds. Items in one controller should not share an id.
     */
    EpoxyModelFeedWidgetForeignLoopBuilder id(long id);

    EpoxyModelFeedWidgetForeignLoopBuilder id(long id1, long id2);

    EpoxyModelFeedWidgetForeignLoopBuilder id(CharSequence key);

    EpoxyModelFeedWidgetForeignLoopBuilder id(CharSequence key, long id);

    EpoxyModelFeedWidgetForeignLoopBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelFeedWidgetForeignLoopBuilder id(Number... ids);

    EpoxyModelFeedWidgetForeignLoopBuilder layout(int layoutRes);

    EpoxyModelFeedWidgetForeignLoopBuilder onBind(OnModelBoundListener<EpoxyModelFeedWidgetForeignLoop_, EpoxyModelFeedWidgetForeignLoop.Holder> listener);

    EpoxyModelFeedWidgetForeignLoopBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedWidgetForeignLoop_, EpoxyModelFeedWidgetForeignLoop.Holder> listener);

    EpoxyModelFeedWidgetForeignLoopBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetForeignLoop_, EpoxyModelFeedWidgetForeignLoop.Holder> listener);

    EpoxyModelFeedWidgetForeignLoopBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelFeedWidgetForeignLoop_, EpoxyModelFeedWidgetForeignLoop.Holder> listener);

    /**
     * Lets a grid layout give this item a span other than the default.
     */
    EpoxyModelFeedWidgetForeignLoopBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
