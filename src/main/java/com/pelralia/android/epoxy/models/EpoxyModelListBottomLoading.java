/*
 * Shows a spinning progress indicator as a list row. On each bind it builds a fresh rotating
 * drawable from the large circle progress bar image, starts it and sets it as the loading view's
 * background.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

public abstract class EpoxyModelListBottomLoading extends EpoxyModelWithHolder<EpoxyModelListBottomLoading.Holder> {

    @Override
    public void bind(final EpoxyModelListBottomLoading.Holder holder) {
        super.bind(holder);

        // 500 is the rotation interval given to Fresco's AutoRotateDrawable, and run() starts it
        // turning.
        AutoRotateDrawable rotateDrawable = new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar_large), 500);
        rotateDrawable.run();
        holder.loadingView.setBackground(rotateDrawable);
    }

    /**
     * The holder finds loadingView once when its item view is attached, and bind relies on it
     * being set.
     */
    static class Holder extends EpoxyHolder {

        View loadingView;

        @Override
        protected void bindView(View itemView) {
            loadingView = itemView.findViewById(R.id.loadingView);
        }
    }
}
