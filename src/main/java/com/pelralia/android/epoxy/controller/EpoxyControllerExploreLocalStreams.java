/*
 * Turns a mixed list of scrollable items into one model per local stream and wires each model's
 * profile, back and go-to-stream buttons to the listener. setData swaps the list, drops any queued
 * build and requests a fresh one.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.models.EpoxyModelExploreLocalStreams_;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerExploreLocalStreams extends AsyncEpoxyController {

    private List<IScrollable> data;
    private ClickListener clickListener;

    public EpoxyControllerExploreLocalStreams(ClickListener clickListener) {
        this.clickListener = clickListener;
        data = new ArrayList<>();
    }

    public void setData(List<IScrollable> data) {
        this.data = data;
        cancelPendingModelBuild();
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            IScrollable streamItem = data.get(i);
            // Items that are not FeedItem entries are skipped, so the model count can be lower
            // than data.size().
            if (streamItem instanceof FeedItem) {
                FeedItem feedItem = (FeedItem) streamItem;
                // Only the profile click carries data, the username. The back and go-to-stream
                // callbacks carry nothing, so they don't say which stream was tapped.
                models.add(new EpoxyModelExploreLocalStreams_()
                        .id(feedItem.getId())
                        .feedItem(feedItem)
                        .clickListenerProfile(v -> clickListener.onClickProfile(feedItem.getUsername()))
                        .clickListenerBack(v -> clickListener.onClickBack())
                        .clickListenerGoToStream(v -> clickListener.onClickGoToStream()));
            }
        }
        add(models);
    }

    public interface ClickListener {
        void onClickProfile(String username);

        void onClickBack();

        void onClickGoToStream();
    }
}
