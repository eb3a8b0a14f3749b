/*
 * Declares the chainable setters for configuring a chat-message-me model. Each method returns the
 * builder, so calls can be chained. There are six id overloads, layout and span-size overrides,
 * four lifecycle-listener setters, the message, and two overloads for each click listener. The
 * OnModelClickListener overloads give the callback the model and its holder; the
 * View.OnClickListener overloads take a plain view callback.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.Message;

public interface EpoxyModelChatMessageMeBuilder {
    /**
     * The id overloads accept numbers, strings or mixes of them to give the model its identity for
     * diffing.
     */
    EpoxyModelChatMessageMeBuilder id(long id);

    EpoxyModelChatMessageMeBuilder id(long id1, long id2);

    EpoxyModelChatMessageMeBuilder id(CharSequence key);

    EpoxyModelChatMessageMeBuilder id(CharSequence key1, CharSequence... key2);

    EpoxyModelChatMessageMeBuilder id(CharSequence key, long id);

    EpoxyModelChatMessageMeBuilder id(Number... ids);

    EpoxyModelChatMessageMeBuilder layout(int layoutRes);

    /**
     * The callbacks are typed to EpoxyModelChatMessageMe_ and its Holder, so they receive the
     * concrete model.
     */
    EpoxyModelChatMessageMeBuilder onBind(OnModelBoundListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelBoundListener);

    EpoxyModelChatMessageMeBuilder onUnbind(OnModelUnboundListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelUnboundListener);

    EpoxyModelChatMessageMeBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelVisibilityStateChangedListener);

    EpoxyModelChatMessageMeBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> onModelVisibilityChangedListener);

    EpoxyModelChatMessageMeBuilder message(Message message);

    /**
     * The typed overload receives the model and holder as well as the clicked view.
     */
    EpoxyModelChatMessageMeBuilder clickListenerOutside(OnModelClickListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> clickListenerOutside);

    EpoxyModelChatMessageMeBuilder clickListenerOutside(View.OnClickListener clickListenerOutside);

    EpoxyModelChatMessageMeBuilder clickListenerCopyMessage(OnModelClickListener<EpoxyModelChatMessageMe_, EpoxyModelChatMessageMe.Holder> clickListenerCopyMessage);

    EpoxyModelChatMessageMeBuilder clickListenerCopyMessage(View.OnClickListener clickListenerCopyMessage);

    /**
     * Lets the model set its own span size in a grid layout.
     */
    EpoxyModelChatMessageMeBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
