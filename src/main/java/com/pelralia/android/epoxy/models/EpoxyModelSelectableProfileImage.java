/*
 * Shows one profile picture tile: bind loads the picture into the image view, shows or hides the
 * selected and principal marks from the two flags, and sets the click listener on the image. The
 * package-private fields are set from within the package before bind reads them, and the Holder
 * finds the three views once per item view.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * One tile of the profile picture grid. The selected and principal marks are shown over the
 * picture.
 */
public abstract class EpoxyModelSelectableProfileImage extends EpoxyModelWithHolder<EpoxyModelSelectableProfileImage.Holder> {
    ProfilePicture profilePicture;
    boolean selected;
    boolean principal;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // A null picture or URL shows the profile placeholder.
        DisplayToolkit.loadImage(profilePicture, 250, holder.profileImage, null);

        // GONE rather than INVISIBLE, so a hidden mark takes no layout space; the two flags are
        // independent, so both marks can show at once.
        holder.selectedIndicator.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.principalIndicator.setVisibility(principal ? View.VISIBLE : View.GONE);

        DisplayToolkit.setPushClickListener(holder.profileImage, clickListener);
    }

    static class Holder extends EpoxyHolder {
        SimpleDraweeView profileImage;
        View selectedIndicator;
        View principalIndicator;

        @Override
        protected void bindView(View itemView) {
            // findViewById returns null for an id missing from the layout, and bind would then
            // fail on that field.
            profileImage = itemView.findViewById(R.id.profileImage);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
            principalIndicator = itemView.findViewById(R.id.principalIndicator);
        }
    }
}
