/*
 * Declares the chainable setters that EpoxyModelFeedWidgetFeaturedUsers_ implements. username and
 * profileImage fill the text and the picture, and the two clickListener overloads accept either a
 * plain listener or a model-typed one. The remaining methods reach Epoxy's id, layout, lifecycle
 * listener and span size settings.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Chainable setters for EpoxyModelFeedWidgetFeaturedUsers_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelFeedWidgetFeaturedUsersBuilder {
    EpoxyModelFeedWidgetFeaturedUsersBuilder username(String username);

    /**
     * Takes the picture's address as a string, which bind hands to DisplayToolkit for loading.
     */
    EpoxyModelFeedWidgetFeaturedUsersBuilder profileImage(String profileImage);

    EpoxyModelFeedWidgetFeaturedUsersBuilder clickListener(View.OnClickListener clickListener);

    /**
     * The implementation wraps the typed listener, so both overloads end up in the same field.
     */
    EpoxyModelFeedWidgetFeaturedUsersBuilder clickListener(OnModelClickListener<EpoxyModelFeedWidgetFeaturedUsers_, EpoxyModelFeedWidgetFeaturedUsers.Holder> clickListener);

    /**
     * Each id overload reduces its arguments to one long id. It must differ between the users in
     * one carousel for Epoxy to tell their items apart.
     */
    EpoxyModelFeedWidgetFeaturedUsersBuilder id(long id);

    EpoxyModelFeedWidgetFeaturedUsersBuilder id(long id1, long id2);

    EpoxyModelFeedWidgetFeaturedUsersBuilder id(CharSequence key);

    EpoxyModelFeedWidgetFeaturedUsersBuilder id(CharSequence key, long id);

    EpoxyModelFeedWidgetFeaturedUsersBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelFeedWidgetFeaturedUsersBuilder id(Number... ids);

    /**
     * Replaces the default layout that the implementation returns when none is set.
     */
    EpoxyModelFeedWidgetFeaturedUsersBuilder layout(int layoutRes);

    EpoxyModelFeedWidgetFeaturedUsersBuilder onBind(OnModelBoundListener<EpoxyModelFeedWidgetFeaturedUsers_, EpoxyModelFeedWidgetFeaturedUsers.Holder> listener);

    EpoxyModelFeedWidgetFeaturedUsersBuilder onUnbind(OnModelUnboundListener<EpoxyModelFeedWidgetFeaturedUsers_, EpoxyModelFeedWidgetFeaturedUsers.Holder> listener);

    EpoxyModelFeedWidgetFeaturedUsersBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelFeedWidgetFeaturedUsers_, EpoxyModelFeedWidgetFeaturedUsers.Holder> listener);

    EpoxyModelFeedWidgetFeaturedUsersBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelFeedWidgetFeaturedUsers_, EpoxyModelFeedWidgetFeaturedUsers.Holder> listener);

    EpoxyModelFeedWidgetFeaturedUsersBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
