/*
 * Lists the chainable setters for the profile-information model, so a parent model can configure
 * it in one expression. Each method returns the builder itself, which allows the calls to be
 * chained. Click listeners come in two overloads: a model-aware OnModelClickListener typed with
 * the concrete model and holder, or a plain View.OnClickListener.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.MyProfileInformation;

/**
 * A subcomponent builder interface generated to help with building a parent model in as a single call.
 */
public interface EpoxyModelBasicProfileInformationBuilder {
    /**
     * Sets the source whose display name, subtext and bio streams the model subscribes to when it
     * is bound.
     */
    EpoxyModelBasicProfileInformationBuilder myProfileInformation(
            MyProfileInformation myProfileInformation);

    /**
     * This model-aware form receives the model along with the click, unlike the plain
     * View.OnClickListener overload after it.
     */
    EpoxyModelBasicProfileInformationBuilder clickListenerEditProfile(
            OnModelClickListener<EpoxyModelBasicProfileInformation_, EpoxyModelBasicProfileInformation.Holder> clickListenerEditProfile);

    EpoxyModelBasicProfileInformationBuilder clickListenerEditProfile(
            View.OnClickListener clickListenerEditProfile);

    EpoxyModelBasicProfileInformationBuilder clickListenerMyPlaydProfessional(
            OnModelClickListener<EpoxyModelBasicProfileInformation_, EpoxyModelBasicProfileInformation.Holder> clickListenerMyPlaydProfessional);

    EpoxyModelBasicProfileInformationBuilder clickListenerMyPlaydProfessional(
            View.OnClickListener clickListenerMyPlaydProfessional);

    /**
     * The id overloads accept numbers, strings or a mix, each turned into the single id that
     * identifies the model across rebuilds.
     */
    EpoxyModelBasicProfileInformationBuilder id(long id);

    EpoxyModelBasicProfileInformationBuilder id(long id1, long id2);

    EpoxyModelBasicProfileInformationBuilder id(CharSequence key);

    EpoxyModelBasicProfileInformationBuilder id(CharSequence key1, CharSequence... key2s);

    EpoxyModelBasicProfileInformationBuilder id(Number... ids);

    EpoxyModelBasicProfileInformationBuilder id(CharSequence key, long id);

    /**
     * Replaces the default layout; the layout used must still provide the view ids the holder
     * looks up.
     */
    EpoxyModelBasicProfileInformationBuilder layout(int layoutRes);

    /**
     * Lifecycle callbacks are typed with the concrete model and holder, so handlers can read the
     * model's fields directly.
     */
    EpoxyModelBasicProfileInformationBuilder onBind(
            OnModelBoundListener<EpoxyModelBasicProfileInformation_, EpoxyModelBasicProfileInformation.Holder> onModelBoundListener);

    EpoxyModelBasicProfileInformationBuilder onUnbind(
            OnModelUnboundListener<EpoxyModelBasicProfileInformation_, EpoxyModelBasicProfileInformation.Holder> onModelUnboundListener);

    EpoxyModelBasicProfileInformationBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelBasicProfileInformation_, EpoxyModelBasicProfileInformation.Holder> onModelVisibilityStateChangedListener);

    EpoxyModelBasicProfileInformationBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelBasicProfileInformation_, EpoxyModelBasicProfileInformation.Holder> onModelVisibilityChangedListener);

    /**
     * Decides how many grid spans the model takes when shown in a grid.
     */
    EpoxyModelBasicProfileInformationBuilder spanSizeOverride(
            EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback);
}
