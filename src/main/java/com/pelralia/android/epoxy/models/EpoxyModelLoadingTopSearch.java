package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

/**
 * Row shown at the top of a search list while the search for searchedUsername runs.
 */
public abstract class EpoxyModelLoadingTopSearch extends EpoxyModelWithHolder<EpoxyModelLoadingTopSearch.Holder> {
    String searchedUsername;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // Same spinner as the other loading rows: a new drawable per bind, turning every 500 ms.
        AutoRotateDrawable drawable = new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar_large), 500);
        drawable.run();
        holder.loadingView.setBackground(drawable);

        holder.text.setTextFuture(PrecomputedTextCompat.getTextFuture(
                String.format(BasicToolkit.getString(R.string.searching_for_x), searchedUsername),
                holder.text.getTextMetricsParamsCompat(), null));
    }

    static class Holder extends EpoxyHolder {
        View loadingView;
        AppCompatTextView text;

        @Override
        protected void bindView(View itemView) {
            loadingView = itemView.findViewById(R.id.loadingView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
