/*
 * Declares the fluent setters a controller uses to configure a link-message row. Every method
 * returns the builder, so calls can be chained, and the model's concrete class implements it.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Message;

import io.reactivex.Observable;

public interface EpoxyModelChatMessageMeSpotifyLinkBuilder {
    /**
     * The id overloads set the model's stable id in Epoxy's list. The forms taking several values
     * combine them into a single id.
     */
    EpoxyModelChatMessageMeSpotifyLinkBuilder id(long p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder id(long p0, long p1);

    EpoxyModelChatMessageMeSpotifyLinkBuilder id(CharSequence p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder id(CharSequence p0, long p1);

    EpoxyModelChatMessageMeSpotifyLinkBuilder id(CharSequence p0, CharSequence... p1);

    EpoxyModelChatMessageMeSpotifyLinkBuilder id(Number... p0);

    /**
     * Sets a layout resource other than the model's default.
     */
    EpoxyModelChatMessageMeSpotifyLinkBuilder layout(int p0);

    /**
     * The four listener setters register callbacks that run on bind, on unbind and when the row's
     * visibility changes, each receiving the model and its holder.
     */
    EpoxyModelChatMessageMeSpotifyLinkBuilder onBind(OnModelBoundListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder onUnbind(OnModelUnboundListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback p0);

    /**
     * Sets the message whose text and time the row displays.
     */
    EpoxyModelChatMessageMeSpotifyLinkBuilder message(Message p0);

    /**
     * Sets the stream whose first value fills the preview description and image.
     */
    EpoxyModelChatMessageMeSpotifyLinkBuilder linkMetaData(Observable<LinkMetaData> p0);

    /**
     * Each click listener has two forms. The OnModelClickListener form is wrapped so that the
     * callback also receives the model and its holder, and the View.OnClickListener form is stored
     * as given.
     */
    EpoxyModelChatMessageMeSpotifyLinkBuilder clickListenerLink(OnModelClickListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder clickListenerLink(View.OnClickListener p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder clickListenerCopyMessage(OnModelClickListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder clickListenerCopyMessage(View.OnClickListener p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder clickListenerOutside(OnModelClickListener<EpoxyModelChatMessageMeSpotifyLink_, EpoxyModelChatMessageMeSpotifyLink.Holder> p0);

    EpoxyModelChatMessageMeSpotifyLinkBuilder clickListenerOutside(View.OnClickListener p0);
}
