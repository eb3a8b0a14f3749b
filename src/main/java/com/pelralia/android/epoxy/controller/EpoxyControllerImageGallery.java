/*
 * Builds gallery pages from a mixed list of images. ProfilePicture, AlbumArt and AlbumArtGrid each
 * map to their own model, and items of any other type are skipped. The class extends
 * AsyncEpoxyController, so model building can run off the main thread. When setData receives an
 * empty list, it substitutes a single ProfilePicture with a null URL so the gallery always has one
 * page.
 */
package com.pelralia.android.epoxy.controller;

import android.view.View;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.models.EpoxyModelAlbumArtGrid_;
import com.pelralia.android.epoxy.models.EpoxyModelAlbumArt_;
import com.pelralia.android.epoxy.models.EpoxyModelGalleryImage_;
import com.pelralia.android.model.AlbumArt;
import com.pelralia.android.model.AlbumArtGrid;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.base.IScrollable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpoxyControllerImageGallery extends AsyncEpoxyController {

    private List<IScrollable> data;
    /**
     * Both listeners go only to ProfilePicture pages; the no-argument constructor leaves them
     * null, so those pages get null listeners.
     */
    private View.OnClickListener onClickListenerLeft;
    private View.OnClickListener onClickListenerRight;

    public EpoxyControllerImageGallery(View.OnClickListener onClickListenerLeft, View.OnClickListener onClickListenerRight) {
        this.onClickListenerLeft = onClickListenerLeft;
        this.onClickListenerRight = onClickListenerRight;
        this.data = new ArrayList<>();
    }

    // without click listeners
    public EpoxyControllerImageGallery() {
        this.data = new ArrayList<>();
    }

    public void setData(List<IScrollable> data) {
        // An empty list is replaced by an immutable one-element placeholder list; a null list
        // would fail on isEmpty.
        if (data.isEmpty()) {
            ProfilePicture mockObject = new ProfilePicture();
            mockObject.setUrl(null);
            this.data = Collections.singletonList(mockObject);
        }
        else {
            this.data = data;
        }
        // A queued build is cancelled first so one holding the previous list does not run before
        // the new one.
        cancelPendingModelBuild();
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        ArrayList<EpoxyModel<?>> models = new ArrayList<>();
        int count = data.size();
        for (int i = 0; i < count; i++) {

            IScrollable object = data.get(i);
            if (object instanceof ProfilePicture) {
                ProfilePicture profilePicture = (ProfilePicture) object;
                models.add(new EpoxyModelGalleryImage_()
                        .id(profilePicture.getId())
                        .image(profilePicture)
                        .clickListenerLeft(onClickListenerLeft)
                        .clickListenerRight(onClickListenerRight)
                );
            }
            else if (object instanceof AlbumArt) {
                AlbumArt albumArt = (AlbumArt) object;
                models.add(new EpoxyModelAlbumArt_()
                        .id(albumArt.getId())
                        .image(albumArt)
                );
            }
            else if (object instanceof AlbumArtGrid) {
                AlbumArtGrid albumArtGrid = (AlbumArtGrid) object;
                models.add(new EpoxyModelAlbumArtGrid_()
                        .id(albumArtGrid.getId())
                        .image(albumArtGrid)
                );
            }
        }

        add(models);
    }
}
