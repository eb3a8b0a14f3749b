/*
 * Binds one entry of another user's loop into a carousel item. bind copies the loop's username and
 * profile picture into the views that Holder looked up once, then attaches the same click listener
 * to both. The loop field is read without a null check, so a missing loop fails with a
 * NullPointerException at bind.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * Story-like item of another user's loop in the loops carousel. loop must be set before bind.
 */
public abstract class EpoxyModelFeedWidgetForeignLoop extends EpoxyModelWithHolder<EpoxyModelFeedWidgetForeignLoop.Holder> {
    Loop loop;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // Passing null as the executor lets the library lay out the text off the main thread on
        // its default executor. setTextFuture waits for that result when the view is measured.
        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(loop.getUsername(),
                holder.username.getTextMetricsParamsCompat(), null));
        DisplayToolkit.loadImageUrl(loop.getProfileImage(), 250, holder.profileImage, null);
        // The ring around the picture marks a running loop, as on the own loop item.
        holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));

        // On the name, a null clickListener removes any listener left over on a recycled view.
        holder.username.setOnClickListener(clickListener);
        DisplayToolkit.setPushClickListener(holder.profileImage, clickListener);
    }

    public static class Holder extends EpoxyHolder {
        SimpleDraweeView profileImage;
        AppCompatTextView username;

        @Override
        protected void bindView(View itemView) {
            profileImage = itemView.findViewById(R.id.profileImage);
            username = itemView.findViewById(R.id.username);
        }
    }
}
