/*
 * Abstract Epoxy model that shows one image loaded from imageUrl and, on each bind, passes
 * clickListener to DisplayToolkit.setPushClickListener for that image view.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public abstract class EpoxyModelSimpleImage extends EpoxyModelWithHolder<EpoxyModelSimpleImage.Holder> {

    String imageUrl;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        holder.image.setImageURI(imageUrl);
        DisplayToolkit.setPushClickListener(holder.image, clickListener);
    }

    public static class Holder extends EpoxyHolder {
        SimpleDraweeView image;

        @Override
        protected void bindView(View itemView) {
            // Looked up once per item view and reused by every later bind.
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }
}
