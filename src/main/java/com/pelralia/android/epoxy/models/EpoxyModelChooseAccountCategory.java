/*
 * Epoxy model for a row that shows one account category's localized name and forwards taps on that
 * text to a click listener. bind fills the holder's text view, and the nested Holder finds that
 * view by id when the item view is attached.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.model.AccountCategory;

/**
 * Model that displays the localized name of an account category as a clickable text.
 */
public abstract class EpoxyModelChooseAccountCategory extends EpoxyModelWithHolder<EpoxyModelChooseAccountCategory.Holder> {
    AccountCategory category;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {

        // The text layout is precomputed from the view's own metrics. category must be set before
        // bind, or this dereference fails.
        holder.categoryName.setTextFuture(
                PrecomputedTextCompat.getTextFuture(category.getLocalizedName(),
                        holder.categoryName.getTextMetricsParamsCompat(), null));

        holder.categoryName.setOnClickListener(clickListener);
    }

    static class Holder extends EpoxyHolder {
        AppCompatTextView categoryName;

        @Override
        protected void bindView(View itemView) {
            categoryName = itemView.findViewById(R.id.categoryName);
        }
    }
}
