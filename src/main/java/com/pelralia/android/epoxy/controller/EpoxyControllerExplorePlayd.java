/*
 * Builds the explore screen by sorting one mixed list into three horizontal carousels:
 * local-stream widgets, featured playlists and featured users. Each non-empty carousel is emitted
 * in that fixed order as a header and a container, and the first two also get a small divider. An
 * empty end row closes the screen. The currently playing id keeps that user out of the
 * featured-users carousel. A zero-size trailer inside that carousel asks the listener for more
 * data when it is bound.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.R;
import com.pelralia.android.epoxy.container.EpoxyModelFeedWidgetContainerStoryLikeModel_;
import com.pelralia.android.epoxy.container.EpoxyModelWidgetBasicContainerModel_;
import com.pelralia.android.epoxy.container.EpoxyModelWidgetSnapContainerModel_;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetExploreLocalStreams_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetFeaturedPlaylists_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetFeaturedUsers_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleHeader_;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.model.feeditems.FeaturedPlaylistWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerExplorePlayd extends AsyncEpoxyController {

    private EventListener eventListener;
    private List<IScrollable> data;
    /**
     * Compared with each FeedItem id using equals. When it is null, no item matches and every user
     * is shown.
     */
    private String currentlyPlayingId;

    public EpoxyControllerExplorePlayd(EventListener eventListener) {
        this.eventListener = eventListener;
        data = new ArrayList<>();
    }

    /**
     * Sets the list and the playing id together and cancels any queued build, so the newest pair
     * is what gets built.
     */
    public void setData(List<IScrollable> data, String currentlyPlayingId) {
        this.data = data;
        this.currentlyPlayingId = currentlyPlayingId;
        cancelPendingModelBuild();
        requestModelBuild();
    }

    /**
     * Rebuilds without cancelling a queued build. The next build drops the new playing user from
     * the carousel and shows the previous one again.
     */
    public void updateCurrentlyPlayingId(String newlyPlayingId) {
        this.currentlyPlayingId = newlyPlayingId;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        List<EpoxyModel<?>> carouselExploreLocalStreams = new ArrayList<>();
        List<EpoxyModel<?>> carouselFeaturedPlaylists = new ArrayList<>();
        List<EpoxyModel<?>> carouselFeaturedUsers = new ArrayList<>();
        // If one item throws, the error is printed and the rest of data is skipped. Items sorted
        // before the failure still form their carousels.
        try {
            for (IScrollable scrollable : data) {
                if (scrollable instanceof FeedItem) {
                    FeedItem cityItem = (FeedItem) scrollable;
                    // With FeedItems a, b and c and currentlyPlayingId b, the carousel gets two
                    // user tiles, a and c, plus the trailer.
                    if (!cityItem.getId().equals(currentlyPlayingId)) { // remove currently playing item from featured users list
                        carouselFeaturedUsers.add(new EpoxyModelFeedWidgetFeaturedUsers_()
                                .id(cityItem.getId())
                                .username(cityItem.getUsername())
                                .profileImage(cityItem.getUserProfilePic())
                                .clickListener(v -> eventListener.onClickPlay(cityItem)));
                    }
                } else if (scrollable instanceof ExploreLocalStreamsWidget) {
                    ExploreLocalStreamsWidget cityItem = (ExploreLocalStreamsWidget) scrollable;
                    carouselExploreLocalStreams.add(new EpoxyModelFeedWidgetExploreLocalStreams_()
                            .id(cityItem.getId())
                            .cityItem(cityItem)
                            .clickListener(v -> eventListener.onClickExploreLocalStreams(cityItem)));
                } else if (scrollable instanceof FeaturedPlaylistWidget) {
                    FeaturedPlaylistWidget featuredPlaylistItem = (FeaturedPlaylistWidget) scrollable;
                    carouselFeaturedPlaylists.add(new EpoxyModelFeedWidgetFeaturedPlaylists_()
                            .id(featuredPlaylistItem.getId())
                            .featuredPlaylistItem(featuredPlaylistItem)
                            .clickListener(v -> eventListener.onClickFeaturedPlaylist(featuredPlaylistItem)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sections appear only when they have items. With all three empty, only the end row is
        // added.
        if (!carouselExploreLocalStreams.isEmpty()) {
            models.add(new EpoxyModelSimpleHeader_()
                    .id("explore_carouselExploreLocalStreamsHeaderWithAction_" + Integer.MAX_VALUE)
                    .headerInput(BasicToolkit.getString(R.string.explore_local_streams)));
            // Shows 1.5 views on screen, so part of the next tile is visible. The other two
            // carousels use 2.5.
            models.add(new EpoxyModelWidgetSnapContainerModel_()
                    .id("explore_carouselExploreLocalStreams_" + Integer.MAX_VALUE)
                    .models(carouselExploreLocalStreams)
                    .initialPrefetchItemCount(10)
                    .numViewsToShowOnScreen(1.5f));
            models.add(new EpoxyModelEmptyFeedItem_()
                    .id("explore_carouselExploreLocalStreamsHeaderDivider_" + Integer.MAX_VALUE)
                    .size(EpoxyModelEmptyFeedItem.Size.SMALL));
        }
        if (!carouselFeaturedPlaylists.isEmpty()) {
            models.add(new EpoxyModelSimpleHeader_()
                    .id("explore_carouselFeaturedPlaylistsHeaderWithAction_" + Integer.MAX_VALUE)
                    .headerInput(BasicToolkit.getString(R.string.featured_playlists)));
            models.add(new EpoxyModelWidgetBasicContainerModel_()
                    .id("explore_carouselFeaturedPlaylists_" + Integer.MAX_VALUE)
                    .models(carouselFeaturedPlaylists)
                    .initialPrefetchItemCount(10)
                    .numViewsToShowOnScreen(2.5f));
            models.add(new EpoxyModelEmptyFeedItem_()
                    .id("explore_carouselFeaturedPlaylistsHeaderDivider_" + Integer.MAX_VALUE)
                    .size(EpoxyModelEmptyFeedItem.Size.SMALL));
        }
        if (!carouselFeaturedUsers.isEmpty()) {
            // Appended after the user tiles, so it binds when the carousel reaches its end. No
            // flag guards it, so each bind calls onLoadMoreData and the listener sees repeats.
            carouselFeaturedUsers.add(new EpoxyModelEmptyFeedItem_()
                    .id("explore_carouselFeaturedUsersEnd_" + Integer.MAX_VALUE)
                    .size(EpoxyModelEmptyFeedItem.Size.ZERO)
                    .onBind((model, view, position) -> eventListener.onLoadMoreData()));
            // Unlike the other two sections, users get no divider after the container.
            models.add(new EpoxyModelSimpleHeader_()
                    .id("explore_carouselFeaturedUsersHeaderWithAction_" + Integer.MAX_VALUE)
                    .headerInput(BasicToolkit.getString(R.string.featured_users)));
            models.add(new EpoxyModelFeedWidgetContainerStoryLikeModel_()
                    .id("explore_carouselFeaturedUsers_" + Integer.MAX_VALUE)
                    .models(carouselFeaturedUsers)
                    .initialPrefetchItemCount(10)
                    .numViewsToShowOnScreen(2.5f));
        }
        // This end row closes the list in every build, even when there is no data.
        models.add(new EpoxyModelEmptyFeedItem_()
                .id("explore_end_" + Integer.MAX_VALUE));
        add(models);
    }

    /**
     * onClickPlay receives the tapped user's FeedItem. onLoadMoreData is driven only by the
     * featured-users trailer.
     */
    public interface EventListener {
        void onClickPlay(FeedItem feedItem);

        void onClickExploreLocalStreams(ExploreLocalStreamsWidget exploreLocalStreamsItem);

        void onLoadMoreData();

        @Deprecated
        void onClickSeeAllLocalStreams();

        void onClickFeaturedPlaylist(FeaturedPlaylistWidget featuredPlaylistItem);
    }
}
