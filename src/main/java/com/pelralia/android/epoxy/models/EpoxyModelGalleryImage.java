/*
 * Shows one gallery picture with a rotating progress indicator while it loads, and two separate
 * tap areas, left and right, each wired to its own listener. bind copies the three model fields
 * into the holder's views, which Holder looks up once by id from the inflated item view.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public abstract class EpoxyModelGalleryImage extends EpoxyModelWithHolder<EpoxyModelGalleryImage.Holder> {

    /**
     * Read only in bind, so a new value takes effect on the next bind.
     */
    ProfilePicture image;
    View.OnClickListener clickListenerLeft;
    View.OnClickListener clickListenerRight;

    @Override
    public void bind(Holder holder) {

        super.bind(holder);

        // Sets the loading spinner before the image request starts, so it shows while the picture
        // loads; the drawable rotates on a 400 ms interval and is centered without scaling.
        holder.image.getHierarchy().setProgressBarImage(
                new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar), 400),
                ScalingUtils.ScaleType.CENTER);

        DisplayToolkit.loadImage(image, -1, holder.image, null);

        // Null listeners are passed through as given, which clears a listener left from an earlier
        // bind of the same view.
        holder.clickViewLeft.setOnClickListener(clickListenerLeft);
        holder.clickViewRight.setOnClickListener(clickListenerRight);
    }

    static class Holder extends EpoxyHolder {

        SimpleDraweeView image;
        View clickViewLeft;
        View clickViewRight;

        @Override
        protected void bindView(View itemView) {

            // These ids must exist in the item layout; a missing one leaves the field null and
            // bind then fails on it.
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            clickViewLeft = itemView.findViewById(R.id.clickViewLeft);
            clickViewRight = itemView.findViewById(R.id.clickViewRight);
        }
    }

}
