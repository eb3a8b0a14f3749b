/*
 * Fills a recycled list row from a UserOverview: the profile image loaded at 55 dp, the username,
 * an optional display name, a live or loop ring on the image, a famous badge, and a click listener
 * on the row root. Holder.bindView looks each view up once, and bind then writes through those
 * references every time the row is bound. userOverview and its username must be non-null before
 * bind, because both are dereferenced without checks.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public abstract class EpoxyModelUserOverview extends EpoxyModelWithHolder<EpoxyModelUserOverview.Holder> {

    UserOverview userOverview;

    View.OnClickListener clickListenerProfile;

    @Override
    public void bind(Holder holder) {
        DisplayToolkit.loadImageUrl(userOverview.getProfileImage(), DisplayToolkit.dpToPx(55.0F), holder.profileImage, null);
        // The text is set through a PrecomputedTextCompat future built with the view's own metrics
        // params instead of being set directly.
        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(userOverview.getUsername(), holder.username.getTextMetricsParamsCompat(), null));
        // A null or empty display name hides the view. Both branches set visibility because the
        // row may be reused from an entry that showed it.
        if(userOverview.getDisplayName() != null && !userOverview.getDisplayName().isEmpty()) {
            holder.displayName.setVisibility(View.VISIBLE);
            holder.displayName.setTextFuture(PrecomputedTextCompat.getTextFuture(userOverview.getDisplayName(), holder.displayName.getTextMetricsParamsCompat(), null));
        }
        else
            holder.displayName.setVisibility(View.GONE);

        // Live shows the label and the ring, loop shows only the ring, and otherwise both are
        // cleared. A user that is both live and loop takes the live branch.
        if(userOverview.isLive()) {
            holder.liveIndicator.setVisibility(View.VISIBLE);
            holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));
        }
        else if(userOverview.isLoop()) {
            holder.liveIndicator.setVisibility(View.GONE);
            holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));
        }
        else {
            holder.liveIndicator.setVisibility(View.GONE);
            // The transparent background removes a ring left over from an earlier binding of the
            // recycled view.
            holder.profileImage.setBackgroundResource(android.R.color.transparent);
        }

        // The famous badge is not shown for the current user's own entry
        if(!userOverview.getUsername().equals(Playd.myUsername()))
            holder.famousIndicator.setVisibility(userOverview.isFamous() ? View.VISIBLE : View.GONE);
        else
            holder.famousIndicator.setVisibility(View.GONE);

        // If clickListenerProfile is null, the root gets no click action.
        holder.root.setOnClickListener(clickListenerProfile);
    }

    /**
     * Holds the row's views. bindView must run before bind, which reads these fields.
     */
    static class Holder extends EpoxyHolder {
        ConstraintLayout root;
        SimpleDraweeView profileImage;
        AppCompatTextView username;
        AppCompatTextView displayName;
        AppCompatImageView famousIndicator;
        TextView liveIndicator;

        @Override
        protected void bindView(View itemView) {
            root = itemView.findViewById(R.id.root);
            profileImage = itemView.findViewById(R.id.profileImage);
            username = itemView.findViewById(R.id.textview_username);
            displayName = itemView.findViewById(R.id.textview_displayName);
            famousIndicator = itemView.findViewById(R.id.famousIndicator);
            liveIndicator = itemView.findViewById(R.id.liveIndicator);
        }
    }

}
