/*
 * Declares the chainable setters that a controller uses to configure a stream-name row. The row
 * attributes (text, selected flag, click listener) sit beside the lifecycle listeners, the id
 * overloads and the layout and span settings. EpoxyModelStreamNameSelection_ implements each one
 * and returns itself, so a whole row can be set up in one expression.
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
 * Chainable setters for EpoxyModelStreamNameSelection_. Every method returns the builder, so calls can be
 * chained.
 */
public interface EpoxyModelStreamNameSelectionBuilder {
    EpoxyModelStreamNameSelectionBuilder text(String text);

    EpoxyModelStreamNameSelectionBuilder selected(boolean selected);

    EpoxyModelStreamNameSelectionBuilder clickListener(View.OnClickListener clickListener);

    /**
     * This is the model-aware variant: the implementation wraps it, so the callback also receives
     * the model and its view.
     */
    EpoxyModelStreamNameSelectionBuilder clickListener(OnModelClickListener<EpoxyModelStreamNameSelection_, EpoxyModelStreamNameSelection.Holder> clickListener);

    /**
     * The id overloads build the row's id from numbers, keys or both. Rows in one controller need
     * distinct ids, so that the diff can match each old row to its new build.
     */
    EpoxyModelStreamNameSelectionBuilder id(long id);

    EpoxyModelStreamNameSelectionBuilder id(long id1, long id2);

    EpoxyModelStreamNameSelectionBuilder id(CharSequence key);

    EpoxyModelStreamNameSelectionBuilder id(CharSequence key, long id);

    EpoxyModelStreamNameSelectionBuilder id(CharSequence key1, CharSequence... keys);

    EpoxyModelStreamNameSelectionBuilder id(Number... ids);

    /**
     * Replaces the default layout scrollable_streamnameselection. Any layout given here must still
     * hold a text view with id text, because the Holder looks it up.
     */
    EpoxyModelStreamNameSelectionBuilder layout(int layoutRes);

    /**
     * Setting any of these lifecycle listeners counts as a change to the model, since equals
     * checks whether each one is present.
     */
    EpoxyModelStreamNameSelectionBuilder onBind(OnModelBoundListener<EpoxyModelStreamNameSelection_, EpoxyModelStreamNameSelection.Holder> listener);

    EpoxyModelStreamNameSelectionBuilder onUnbind(OnModelUnboundListener<EpoxyModelStreamNameSelection_, EpoxyModelStreamNameSelection.Holder> listener);

    EpoxyModelStreamNameSelectionBuilder onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelStreamNameSelection_, EpoxyModelStreamNameSelection.Holder> listener);

    EpoxyModelStreamNameSelectionBuilder onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelStreamNameSelection_, EpoxyModelStreamNameSelection.Holder> listener);

    /**
     * Lets a grid choose the number of spans this row takes, without changing its layout.
     */
    EpoxyModelStreamNameSelectionBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
