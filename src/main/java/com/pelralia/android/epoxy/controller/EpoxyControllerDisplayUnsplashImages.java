/*
 * Shows images as clickable thumbnails followed by an invisible end row. When that row becomes
 * fully visible, the listener is asked for more. The inherited loadingBottom flag limits this to
 * one request until setData delivers the next batch.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.VisibilityState;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleImage_;
import com.pelralia.android.model.imageedittool.UnsplashImage;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerDisplayUnsplashImages extends LoadingEpoxyController {

    private List<UnsplashImage> data;
    private EventListener eventListener;

    public EpoxyControllerDisplayUnsplashImages(EventListener eventListener) {
        this.eventListener = eventListener;
        data = new ArrayList<>();
    }

    /**
     * Clearing loadingBottom here, and not in buildModels, keeps the end row from requesting again
     * until new data has arrived.
     */
    public void setData(List<UnsplashImage> data) {
        this.data = data;
        requestModelBuild();
        loadingBottom = false;
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            UnsplashImage unsplashImage = data.get(i);
            models.add(new EpoxyModelSimpleImage_()
                    .id(unsplashImage.getId())
                    .imageUrl(unsplashImage.getImageUrlSmall())
                    .clickListener(v -> eventListener.onClickImage(unsplashImage)));
        }

        // With an empty list this row is the only one, so it triggers the first load as soon as it
        // is fully shown.
        models.add(new EpoxyModelEmptyFeedItem_()
                .id("end_" + Integer.MAX_VALUE)
                .onVisibilityStateChanged((model, view, visibilityState) -> {
                    // Partly visible states are ignored, so the row must be entirely on screen
                    // before a request is made.
                    if (visibilityState == VisibilityState.FULL_IMPRESSION_VISIBLE && !loadingBottom) {
                        loadingBottom = true;
                        eventListener.onLoadMoreData();
                    }
                }));
        add(models);
    }

    public interface EventListener {
        void onClickImage(UnsplashImage unsplashImage);

        void onLoadMoreData();
    }
}
