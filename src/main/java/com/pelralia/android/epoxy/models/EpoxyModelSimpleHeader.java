package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;

public abstract class EpoxyModelSimpleHeader extends EpoxyModelWithHolder<EpoxyModelSimpleHeader.Holder> {
    /**
     * Negative color and size defaults mark the value as unset. bind applies a size only when it
     * is above zero, and a color only when it differs from -1.
     */
    @EpoxyAttribute
    int dividerColor = -1;
    @EpoxyAttribute
    int textColor = -1;

    @EpoxyAttribute
    String headerInput;
    @EpoxyAttribute boolean showDivider;

    @EpoxyAttribute
    float textSize = -1;

    static class Holder extends EpoxyHolder {
        AppCompatTextView header;
        View divider;

        @Override
        protected void bindView(@NonNull final View itemView) {
            header = itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public void bind(@NonNull final EpoxyModelSimpleHeader.Holder holder) {
        super.bind(holder);

        // With a non-positive size, the text view keeps the size it already has.
        if (textSize > 0) holder.header.setTextSize(textSize);

        // The precomputed text uses the view's own text metrics. A null executor lets the library
        // choose where the work runs.
        holder.header.setTextFuture(PrecomputedTextCompat.getTextFuture(headerInput,
                holder.header.getTextMetricsParamsCompat(), null));

        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

        // Only colors that differ from the -1 default are applied here.
        if(dividerColor != -1) holder.divider.setBackgroundColor(dividerColor);
        if(textColor != -1) holder.header.setTextColor(textColor);
    }
}
