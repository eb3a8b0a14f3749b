/*
 * Declares the chainable setters that a controller uses to configure a typing-event row. The only
 * row attribute is the username; the other methods set the id, the layout, the lifecycle listeners
 * and the grid span. The model that implements this interface returns itself from each method, so
 * a row can be described in one expression.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Chainable setters for EpoxyModelTypingEvent_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelTypingEventBuilder {
    /**
     * This is the only content attribute; bind formats it into the typing message.
     */
    EpoxyModelTypingEventBuilder username(String username);

    /**
     * Each id overload gives the row its identity in the diff, so successive typing rows need
     * distinct ids in one build.
     */
    EpoxyModelTypingEventBuilder id(long id);

    EpoxyModelTypingEventBuilder id(long id1, long id2);

    EpoxyModelTypingEventBuilder id(CharSequence key);

    EpoxyModelTypingEventBuilder id(CharSequence key, long id);

    EpoxyModelTypingEventBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelTypingEventBuilder id(Number... ids);

    /**
     * Any replacement layout must still contain a text view with id text for the Holder to find.
     */
    EpoxyModelTypingEventBuilder layout(int layoutRes);

    /**
     * The listener callbacks receive the concrete model type, so they can read the username back.
     */
    EpoxyModelTypingEventBuilder onBind(OnModelBoundListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener);

    EpoxyModelTypingEventBuilder onUnbind(OnModelUnboundListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener);

    EpoxyModelTypingEventBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener);

    EpoxyModelTypingEventBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelTypingEvent_, EpoxyModelTypingEvent.Holder> listener);

    EpoxyModelTypingEventBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
