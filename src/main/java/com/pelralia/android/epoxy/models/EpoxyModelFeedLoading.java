/*
 * Shows a loading row: each bind builds a new spinning drawable from circleprogressbar_large and
 * sets it as the background of the view with id loadingView.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

public abstract class EpoxyModelFeedLoading extends EpoxyModelWithHolder<EpoxyModelFeedLoading.Holder> {

    @Override
    public void bind(EpoxyModelFeedLoading.Holder holder) {
        super.bind(holder);

        // 500 is the drawable's rotation interval. run() starts the spinning before the drawable
        // is attached, and a new drawable is made on every bind.
        AutoRotateDrawable progressColor = new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar_large), 500);
        progressColor.run();
        holder.loadingView.setBackground(progressColor);
    }

    static class Holder extends EpoxyHolder {
        View loadingView;

        @Override
        protected void bindView(View itemView) {
            loadingView = itemView.findViewById(R.id.loadingView);
        }
    }
}
