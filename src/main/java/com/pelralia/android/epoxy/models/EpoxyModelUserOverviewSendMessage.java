/*
 * Fills a row with the same profile image, username, optional display name, live or loop ring and
 * famous badge as EpoxyModelUserOverview, binding into EpoxyModelUserOverviewSubscription.Holder.
 * It then hooks the action button to clickListenerSendMessage. Unlike EpoxyModelUserOverview, the
 * famous badge does not depend on the current user, and no listener is set on the row root.
 * userOverview must be set before bind.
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
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public abstract class EpoxyModelUserOverviewSendMessage extends EpoxyModelWithHolder<EpoxyModelUserOverviewSubscription.Holder> {
    UserOverview userOverview;

    /**
     * Receives the action button's view when the button is clicked.
     */
    View.OnClickListener clickListenerSendMessage;

    @Override
    public void bind(EpoxyModelUserOverviewSubscription.Holder holder) {
        DisplayToolkit.loadImageUrl(userOverview.getProfileImage(), DisplayToolkit.dpToPx(55.0F), holder.profileImage, null);
        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(userOverview.getUsername(), holder.username.getTextMetricsParamsCompat(), null));
        // Null and empty display names both hide the view. Each branch sets visibility so a
        // recycled row does not keep stale state.
        if(userOverview.getDisplayName() != null && !userOverview.getDisplayName().isEmpty()) {
            holder.displayName.setVisibility(View.VISIBLE);
            holder.displayName.setTextFuture(PrecomputedTextCompat.getTextFuture(userOverview.getDisplayName(), holder.displayName.getTextMetricsParamsCompat(), null));
        }
        else
            holder.displayName.setVisibility(View.GONE);

        // Live wins over loop. Loop keeps the ring but hides the live label, and neither flag
        // clears the ring to transparent.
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
            holder.profileImage.setBackgroundResource(android.R.color.transparent);
        }

        // Shown whenever isFamous is true, including on the current user's own row.
        holder.famousIndicator.setVisibility(userOverview.isFamous() ? View.VISIBLE : View.GONE);

        // Each bind attaches a new SingleOnClickListener. It reads clickListenerSendMessage when
        // clicked, not when bound, so a later assignment to that field changes what an already
        // bound button calls.
        DisplayToolkit.setPushClickListener(holder.button_action, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View view) {
                clickListenerSendMessage.onClick(view);
            }
        });
    }

    public static class Holder extends EpoxyHolder {
        ConstraintLayout root;
        SimpleDraweeView profileImage;
        AppCompatTextView username;
        AppCompatTextView displayName;
        AppCompatImageView famousIndicator;
        TextView liveIndicator;
        AppCompatTextView button_action;

        @Override
        protected void bindView(View itemView) {
            root = itemView.findViewById(R.id.root);
            profileImage = itemView.findViewById(R.id.profileImage);
            username = itemView.findViewById(R.id.textview_username);
            displayName = itemView.findViewById(R.id.textview_displayName);
            button_action = itemView.findViewById(R.id.textViewButton_action);
            famousIndicator = itemView.findViewById(R.id.famousIndicator);
            liveIndicator = itemView.findViewById(R.id.liveIndicator);
        }
    }

}
