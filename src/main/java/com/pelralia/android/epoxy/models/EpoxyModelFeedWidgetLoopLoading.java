package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

/**
 * Loading placeholder at the end of the loops carousel while the next page loads.
 */
public abstract class EpoxyModelFeedWidgetLoopLoading extends EpoxyModelWithHolder<EpoxyModelFeedWidgetLoopLoading.Holder> {

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // A new drawable is built on every bind, turning once every 500 ms. run() starts the
        // rotation.
        AutoRotateDrawable drawable = new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar_large), 500);
        drawable.run();
        holder.loadingView.setBackground(drawable);
    }

    static class Holder extends EpoxyHolder {

        View loadingView;

        @Override
        protected void bindView(View itemView) {
            loadingView = itemView.findViewById(R.id.loadingView);
        }
    }
}
