/*
 * Lays out a fixed set of four profile-image slots. The slots hold an add tile while fewer than
 * four pictures exist, one selectable tile per picture, and then blank fillers until the slot
 * count reaches four. The count variable tracks the slots used so far and decides how many fillers
 * follow.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelSelectableProfileImageAdd_;
import com.pelralia.android.epoxy.models.EpoxyModelSelectableProfileImage_;
import com.pelralia.android.model.ProfilePicture;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerEditProfileImages extends AsyncEpoxyController {

    private ClickListener clickListener;
    private final int MAX_PROFILE_IMAGES = 4;
    /**
     * Not set in the constructor, so setData must be called before the first build.
     */
    private List<ProfilePicture> data;

    public EpoxyControllerEditProfileImages(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<ProfilePicture> data) {
        this.data = data;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        // Two pictures give the add tile (count 1), two picture tiles (count 3) and one filler.
        // Four pictures give no add tile and no filler, and more than four also give no filler.
        int count = 0;
        if (data.size() < MAX_PROFILE_IMAGES) {
            count = 1;
            models.add(new EpoxyModelSelectableProfileImageAdd_()
                    .id(EpoxyModelSelectableProfileImageAdd_.class.getName())
                    .clickListener(v -> clickListener.onClickAddImage()));
        }

        for (ProfilePicture profilePicture : data) {
            count++;
            models.add(new EpoxyModelSelectableProfileImage_()
                    .id(profilePicture.getId())
                    .selected(profilePicture.isSelected())
                    .principal(profilePicture.isPrincipal())
                    .profilePicture(profilePicture)
                    .clickListener(v -> clickListener.onClickImage(profilePicture)));
        }

        // Filler ids carry the slot index, so each blank stays distinct within a build and across
        // builds.
        for (int i = count; i < MAX_PROFILE_IMAGES; i++) {
            models.add(new EpoxyModelEmptyFeedItem_()
                    .id(EpoxyModelEmptyFeedItem_.class.getName() + i));
        }
        this.add(models);
    }

    public interface ClickListener {
        void onClickImage(ProfilePicture profilePicture);

        void onClickAddImage();
    }
}
