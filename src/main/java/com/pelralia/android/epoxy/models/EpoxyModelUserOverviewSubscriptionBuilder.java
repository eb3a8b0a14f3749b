/*
 * Fluent setter contract for the EpoxyModelUserOverviewSubscription model. Each method sets one
 * attribute, id, layout or lifecycle listener and returns the builder, so calls chain before the
 * model is added to a controller. The attribute setters match the fields userOverview,
 * clickListenerProfile and clickListenerSubscribe.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.UserOverview;

public interface EpoxyModelUserOverviewSubscriptionBuilder {

    /**
     * Each id overload builds the model's id from a different kind of key: a string, several
     * strings, a string with a number, numbers, or one or two longs.
     */
    EpoxyModelUserOverviewSubscriptionBuilder id(@Nullable CharSequence key);

    EpoxyModelUserOverviewSubscriptionBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... key2);

    EpoxyModelUserOverviewSubscriptionBuilder id(@Nullable CharSequence key, long id);

    EpoxyModelUserOverviewSubscriptionBuilder id(@Nullable Number... ids);

    /**
     * Replaces the model's default layout resource.
     */
    EpoxyModelUserOverviewSubscriptionBuilder layout(@LayoutRes int layoutRes);

    /**
     * Lets the callback decide how many grid spans the row takes.
     */
    EpoxyModelUserOverviewSubscriptionBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    EpoxyModelUserOverviewSubscriptionBuilder id(long id);

    EpoxyModelUserOverviewSubscriptionBuilder id(long id1, long id2);

    EpoxyModelUserOverviewSubscriptionBuilder userOverview(UserOverview userOverview);

    /**
     * Each click listener has two overloads: a plain View.OnClickListener, or an
     * OnModelClickListener that also receives the model and the clicked row's position; the second
     * accepts null to clear the listener.
     */
    EpoxyModelUserOverviewSubscriptionBuilder clickListenerProfile(View.OnClickListener clickListenerProfile);

    EpoxyModelUserOverviewSubscriptionBuilder clickListenerProfile(@Nullable OnModelClickListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> clickListenerProfile);

    EpoxyModelUserOverviewSubscriptionBuilder clickListenerSubscribe(View.OnClickListener clickListenerSubscribe);

    EpoxyModelUserOverviewSubscriptionBuilder clickListenerSubscribe(@Nullable OnModelClickListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> clickListenerSubscribe);

    /**
     * The lifecycle listeners are typed to the concrete model and the shared Holder, so callbacks
     * for bind, unbind and visibility get both without a cast.
     */
    EpoxyModelUserOverviewSubscriptionBuilder onBind(OnModelBoundListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener);

    EpoxyModelUserOverviewSubscriptionBuilder onUnbind(OnModelUnboundListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener);

    EpoxyModelUserOverviewSubscriptionBuilder onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener);

    EpoxyModelUserOverviewSubscriptionBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelUserOverviewSubscription_, EpoxyModelUserOverviewSubscription.Holder> listener);
}
