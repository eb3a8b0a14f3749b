/*
 * Shows one selectable stream name in a list row. bind starts a background text layout for the
 * name, colours it by the selected flag and puts the click listener on the whole row. The nested
 * Holder looks up the row view and its text view once for each inflated view, so every later bind
 * reuses them.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

/**
 * One stream name to choose from. The selected name is drawn in the accent colour.
 */
public abstract class EpoxyModelStreamNameSelection extends EpoxyModelWithHolder<EpoxyModelStreamNameSelection.Holder> {
    String text;
    boolean selected;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        holder.text.setTextFuture(PrecomputedTextCompat.getTextFuture(text,
                holder.text.getTextMetricsParamsCompat(), null));
        // Both colours are set on every bind, because a recycled row would otherwise keep the
        // colour it had at its last use.
        holder.text.setTextColor(BasicToolkit.getColor(selected ? R.color.colorPrimaryFirst : R.color.colorBlack));

        // The row itself is the click target, not only the text, so a tap anywhere on the row
        // reaches the listener.
        holder.root.setOnClickListener(clickListener);
    }

    static class Holder extends EpoxyHolder {
        View root;
        AppCompatTextView text;

        @Override
        protected void bindView(View itemView) {
            root = itemView;
            // The layout must contain an AppCompatTextView with id text, or bind cannot set its
            // text.
            text = itemView.findViewById(R.id.text);
        }
    }
}
