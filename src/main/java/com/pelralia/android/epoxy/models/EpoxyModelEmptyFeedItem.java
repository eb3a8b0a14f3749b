package com.pelralia.android.epoxy.models;

import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * Empty spacer row. Without a size it keeps the height of its layout; SMALL is a short gap and
 * ZERO takes no space, for an end item that only reports binding or visibility.
 */
public abstract class EpoxyModelEmptyFeedItem extends EpoxyModelWithHolder<EpoxyModelEmptyFeedItem.Holder> {

    Size size;

    public enum Size {
        SMALL, ZERO
    }

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // The height is set on every bind, so a recycled spacer does not keep the size of the
        // model it showed before.
        ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
        if (size == Size.ZERO) {
            layoutParams.width = 0;
            layoutParams.height = 0;
        } else if (size == Size.SMALL) {
            layoutParams.width = holder.defaultWidth;
            layoutParams.height = DisplayToolkit.dpToPx(16);
        } else {
            layoutParams.width = holder.defaultWidth;
            layoutParams.height = holder.defaultHeight;
        }
        holder.root.setLayoutParams(layoutParams);
    }

    public static class Holder extends EpoxyHolder {
        View root;
        int defaultWidth;
        int defaultHeight;

        @Override
        protected void bindView(View itemView) {
            // The size given by the layout is the normal spacer, kept to restore it on rebind.
            root = itemView;
            defaultWidth = itemView.getLayoutParams().width;
            defaultHeight = itemView.getLayoutParams().height;
        }
    }
}
