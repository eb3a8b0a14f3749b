/*
 * Binds a play button row by passing the model's click listener, which may be null, to
 * DisplayToolkit.setPushClickListener together with the row's root view. The holder keeps that
 * root from the moment the view is created, so bind needs no view lookup.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * A play button row. The whole row is the click target.
 */
public abstract class EpoxyModelSimplePlayButton extends EpoxyModelWithHolder<EpoxyModelSimplePlayButton.Holder> {
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        DisplayToolkit.setPushClickListener(holder.root, clickListener);
    }

    static class Holder extends EpoxyHolder {
        View root;

        @Override
        protected void bindView(View itemView) {
            root = itemView;
        }
    }
}
