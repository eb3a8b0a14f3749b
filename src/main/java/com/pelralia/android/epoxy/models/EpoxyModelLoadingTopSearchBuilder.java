/*
 * Declares the setters a caller chains to configure the loading row model: the searched username,
 * Epoxy's several id forms, a layout override, the four lifecycle listeners and a span size
 * callback. EpoxyModelLoadingTopSearch_ implements each one and narrows the return type to itself.
 */
package com.pelralia.android.epoxy.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Chainable setters for EpoxyModelLoadingTopSearch_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelLoadingTopSearchBuilder {
    /**
     * The value feeds the model's equals and hashCode, so a different username makes Epoxy see a
     * changed model.
     */
    EpoxyModelLoadingTopSearchBuilder searchedUsername(String searchedUsername);

    EpoxyModelLoadingTopSearchBuilder id(long id);

    EpoxyModelLoadingTopSearchBuilder id(long id1, long id2);

    EpoxyModelLoadingTopSearchBuilder id(CharSequence key);

    EpoxyModelLoadingTopSearchBuilder id(CharSequence key, long id);

    /**
     * All the keys together form the one id of the row.
     */
    EpoxyModelLoadingTopSearchBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelLoadingTopSearchBuilder id(Number... ids);

    EpoxyModelLoadingTopSearchBuilder layout(int layoutRes);

    EpoxyModelLoadingTopSearchBuilder onBind(OnModelBoundListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener);

    EpoxyModelLoadingTopSearchBuilder onUnbind(OnModelUnboundListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener);

    EpoxyModelLoadingTopSearchBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener);

    EpoxyModelLoadingTopSearchBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelLoadingTopSearch_, EpoxyModelLoadingTopSearch.Holder> listener);

    EpoxyModelLoadingTopSearchBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
