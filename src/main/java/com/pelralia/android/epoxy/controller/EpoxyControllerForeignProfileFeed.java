/*
 * Builds the rows of another user's profile screen from a mixed list of IScrollable items. Profile
 * information becomes a card, Loop items are gathered into a horizontal carousel and FeedItems
 * into a snapping row, and each group gets a titled header only when it has entries. setData and
 * setCurrentlyPlayingId store their value and request a rebuild. buildModels then sorts the items
 * by runtime type in one pass and appends the groups in a fixed order, ending with a spacer.
 * Clicks are forwarded to the ClickListenerForeignProfile given to the constructor.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.R;
import com.pelralia.android.epoxy.container.EpoxyModelFeedWidgetContainerStoryLikeModel_;
import com.pelralia.android.epoxy.container.EpoxyModelWidgetSnapContainerModel_;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedItemNew_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetForeignLoop_;
import com.pelralia.android.epoxy.models.EpoxyModelForeignBasicProfileInformation_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleHeader_;
import com.pelralia.android.model.ForeignProfileInformation;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerForeignProfileFeed extends LoadingEpoxyController {

    /**
     * Starts as an empty list, so a build before setData yields only the end spacer.
     */
    private List<IScrollable> data;
    private ClickListenerForeignProfile clickListenerForeignProfile;
    private String currentlyPlayingId;

    public interface ClickListenerForeignProfile {
        void onClickSubscribe(String username);
        void onClickMessage(String username);
        void onClickLiveFeedItemListener(FeedItem feedItem);
        void onClickLiveFeedItemPlay(FeedItem feedItem);
        void onClickLoopItem(Loop loop);
    }


    public EpoxyControllerForeignProfileFeed(ClickListenerForeignProfile clickListenerForeignProfile) {
        this.clickListenerForeignProfile = clickListenerForeignProfile;
        this.data = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference rather than a copy, so changes the caller makes to that
     * list show up in the next build; a null list would fail at data.size() in buildModels.
     */
    public void setData(List<IScrollable> data) {
        this.data = data;
        requestModelBuild();
    }

    public void setCurrentlyPlayingId(String currentlyPlayingId) {
        this.currentlyPlayingId = currentlyPlayingId;
        // Each call schedules a full rebuild of every row.
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        ArrayList<EpoxyModel<?>> models = new ArrayList<>();
        ArrayList<EpoxyModel<?>> loopItemModels = new ArrayList<>();
        // Collected separately so the live items can be wrapped in one snap container after the
        // loop, instead of appearing where they sit in data.
        ArrayList<EpoxyModel<?>> recentFeedItemModels = new ArrayList<>();

        int count = data.size();

        for (int i = 0; i < count; i++) {
            IScrollable object = data.get(i);

            // Profile information goes straight into models, so it always comes before the loop
            // and live sections, whatever its position in data; items of any other type match no
            // branch and are dropped.
            if (object instanceof ForeignProfileInformation) {
                ForeignProfileInformation information = (ForeignProfileInformation) object;
                models.add(new EpoxyModelForeignBasicProfileInformation_()
                        .id(information.getId())
                        .foreignProfileInformation(information)
                        .clickListenerSubscribe(v -> clickListenerForeignProfile.onClickSubscribe(information.getConcernedUsername()))
                        .clickListenerMessage(v -> clickListenerForeignProfile.onClickMessage(information.getConcernedUsername()))
                );
            }
            else if (object instanceof Loop) {
                Loop loop = (Loop) object;
                loopItemModels.add(new EpoxyModelFeedWidgetForeignLoop_()
                        .id(loop.getId())
                        .loop(loop)
                        .clickListener(v -> clickListenerForeignProfile.onClickLoopItem(loop))
                );
            }
            else if (object instanceof FeedItem) {
                FeedItem feedItem = (FeedItem) object;
                recentFeedItemModels.add(new EpoxyModelFeedItemNew_()
                        .id(feedItem.getId())
                        .feedItem(feedItem)
                        .clickListenerPlay(v -> clickListenerForeignProfile.onClickLiveFeedItemPlay(feedItem))
                );
            }
        }

        // The header and carousel are added only when at least one Loop was found. Their ids are
        // constant strings, so Epoxy treats them as the same rows across rebuilds and diffs their
        // contents instead of replacing them.
        if (!loopItemModels.isEmpty()) {
            models.add(new EpoxyModelSimpleHeader_()
                    .textSize(21)
                    .showDivider(true)
                    .id("foreignFeedCarouselLoopItemsHeader_" + Integer.MAX_VALUE)
                    .headerInput(BasicToolkit.getString(R.string.loops))
            );

            models.add(new EpoxyModelFeedWidgetContainerStoryLikeModel_()
                    .id("foreignFeedCarouselLoopItems_" + Integer.MAX_VALUE)
                    .models(loopItemModels)
                    .initialPrefetchItemCount(10)
                    .hasFixedSize(true)
                    .numViewsToShowOnScreen(4.5f)
            );
        }

        // This follows the loop block, so when both exist the live section is always below the
        // loops.
        if (!recentFeedItemModels.isEmpty()) {
            models.add(new EpoxyModelSimpleHeader_()
                    .textSize(21)
                    .showDivider(true)
                    .id("foreignFeedLiveFeedItemHeader_" + Integer.MAX_VALUE)
                    .headerInput(BasicToolkit.getString(R.string.live_smallCaps))
            );

            models.add(new EpoxyModelWidgetSnapContainerModel_()
                    .id("newFeedItems_" + Integer.MAX_VALUE)
                    .models(recentFeedItemModels)
                    .hasFixedSize(true)
                    .initialPrefetchItemCount(3)
                    .numViewsToShowOnScreen(1.35f)
            );
        }

        // Always appended last, so even with empty data the list holds exactly this one spacer
        // model.
        models.add(new EpoxyModelEmptyFeedItem_()
                .id("end_" + Integer.MAX_VALUE)
        );

        add(models);
    }
}
