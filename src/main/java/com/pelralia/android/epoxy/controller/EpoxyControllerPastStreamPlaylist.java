/*
 * Builds a playlist of past playback items, one model per item, headed by a play button that
 * starts the first item and closed by an empty item. Clicks on either the button or an item pass
 * the matching PastPlaybackItem to the ClickListener.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelPastPlaylistItem_;
import com.pelralia.android.epoxy.models.EpoxyModelSimplePlayButton_;
import com.pelralia.android.model.feeditems.PastPlaybackItem;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerPastStreamPlaylist extends LoadingEpoxyController {

    private List<PastPlaybackItem> data;
    private ClickListener clickListener;

    public interface ClickListener {
        void onClickPlay(PastPlaybackItem playbackItem);
    }

    public EpoxyControllerPastStreamPlaylist(ClickListener clickListener) {
        this.clickListener = clickListener;
        data = new ArrayList<>();
    }

    /**
     * The list is stored without copying, and each call queues a build.
     */
    public void setData(List<PastPlaybackItem> data) {
        this.data = data;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        final List<EpoxyModel<?>> models = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            PastPlaybackItem playbackItem = data.get(i);
            // Model ids come from the playlist index, so indexes need to be unique within the
            // list, because Epoxy expects distinct ids.
            models.add(new EpoxyModelPastPlaylistItem_()
                    .id(playbackItem.getPlaylistIndex())
                    .playlistItem(playbackItem)
                    .clickListenerPlay(v -> {
                        clickListener.onClickPlay(playbackItem);
                    })
            );
            // The play button at the top starts with the first item.
            if (i == 0) {
                // Inserted at index 0 so the button sits above all items. With empty data no
                // button is added and only the trailing item remains.
                models.add(0, new EpoxyModelSimplePlayButton_()
                        .id("playButton_" + Integer.MAX_VALUE)
                        .clickListener(v -> {
                            clickListener.onClickPlay(playbackItem);
                        }));
            }
        }

        // Added after every item, including when data is empty.
        models.add(new EpoxyModelEmptyFeedItem_().id(Integer.MAX_VALUE));

        add(models);
    }
}
