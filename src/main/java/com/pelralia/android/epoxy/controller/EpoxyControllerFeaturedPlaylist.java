/*
 * Lists featured playlist items as rows with play, show-comment and hide-comment buttons, each
 * passing its item to the listener. A blank end row follows the rows. setData replaces the list
 * and requests a build.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelFeaturedPlaylistItem_;
import com.pelralia.android.model.feeditems.FeaturedPlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerFeaturedPlaylist extends LoadingEpoxyController {

    private List<FeaturedPlaylistItem> data;
    private ClickListener clickListener;

    public EpoxyControllerFeaturedPlaylist(ClickListener clickListener) {
        this.clickListener = clickListener;
        data = new ArrayList<>();
    }

    public void setData(List<FeaturedPlaylistItem> data) {
        this.data = data;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            FeaturedPlaylistItem item = data.get(i);
            // Row ids come from the playlist index, so indexes must be distinct within one build.
            models.add(new EpoxyModelFeaturedPlaylistItem_()
                    .id(item.getPlaylistIndex())
                    .playlistItem(item)
                    .clickListenerPlay(v -> clickListener.onClickPlay(item))
                    .clickListenerShowComment(v -> clickListener.onClickShowComment(item))
                    .clickListenerHideComment(v -> clickListener.onClickHideComment(item)));
        }
        // Id Integer.MAX_VALUE keeps this row apart from playlist indexes below that value. The
        // row has no listener.
        models.add(new EpoxyModelEmptyFeedItem_().id(Integer.MAX_VALUE));
        add(models);
    }

    /**
     * Each callback receives the item whose row was tapped.
     */
    public interface ClickListener {
        void onClickPlay(FeaturedPlaylistItem item);

        void onClickShowComment(FeaturedPlaylistItem item);

        void onClickHideComment(FeaturedPlaylistItem item);
    }
}
