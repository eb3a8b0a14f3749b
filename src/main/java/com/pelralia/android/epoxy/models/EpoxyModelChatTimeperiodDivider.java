/*
 * Shows a time-period header row: bind passes headerInput to the text view as a precomputed-text
 * future and attaches clickListenerOutside to both the header and the row root, so a tap anywhere
 * on the row reaches the same listener.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;

public abstract class EpoxyModelChatTimeperiodDivider extends EpoxyModelWithHolder<EpoxyModelChatTimeperiodDivider.Holder> {

    String headerInput;

    View.OnClickListener clickListenerOutside;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        holder.header.setTextFuture(PrecomputedTextCompat.getTextFuture(headerInput, holder.header.getTextMetricsParamsCompat(),null));
        holder.header.setOnClickListener(clickListenerOutside);
        holder.root.setOnClickListener(clickListenerOutside);
    }

    static class Holder extends EpoxyHolder {

        AppCompatTextView header;
        LinearLayout root;

        @Override
        protected void bindView(View itemView) {
            // The holder looks up the header and root views once per item view by these ids.
            header = itemView.findViewById(R.id.timeperiodHeader);
            root = itemView.findViewById(R.id.root);
        }
    }
}
