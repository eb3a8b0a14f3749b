/*
 * Model for a placeholder card that shows a spinning progress image in a single view: bind builds
 * the rotating drawable, and the holder keeps the view it is set on.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

public abstract class EpoxyModelFeedWidgetExploreLocalStreamsLoading extends EpoxyModelWithHolder<EpoxyModelFeedWidgetExploreLocalStreamsLoading.Holder> {

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // A new drawable is made on each bind; 500 is the rotation interval in milliseconds given
        // to Fresco's AutoRotateDrawable, and run() starts its first rotation step.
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
