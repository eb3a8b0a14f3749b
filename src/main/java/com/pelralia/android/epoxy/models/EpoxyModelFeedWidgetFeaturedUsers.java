/*
 * Renders one featured user as a profile picture with the username, through a holder that looks
 * both views up once for each inflated view. bind precomputes the username text, loads the
 * picture, and attaches the same click listener to both views, so tapping either one runs it.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * Story-like item of the featured users carousel: a round profile picture with the username below.
 */
public abstract class EpoxyModelFeedWidgetFeaturedUsers extends EpoxyModelWithHolder<EpoxyModelFeedWidgetFeaturedUsers.Holder> {
    String username;
    String profileImage;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(username,
                holder.username.getTextMetricsParamsCompat(), null));
        DisplayToolkit.loadImageUrl(profileImage, 250, holder.profileImage, null);

        // The username gets a plain listener, while the picture's listener goes through
        // DisplayToolkit. A null listener clears the username's listener.
        holder.username.setOnClickListener(clickListener);
        DisplayToolkit.setPushClickListener(holder.profileImage, clickListener);
    }

    static class Holder extends EpoxyHolder {
        SimpleDraweeView profileImage;
        AppCompatTextView username;

        @Override
        protected void bindView(View itemView) {
            profileImage = itemView.findViewById(R.id.profileImage);
            username = itemView.findViewById(R.id.username);
        }
    }
}
