/*
 * Builds a profile screen from a list of scrollables. Each MyProfileInformation item becomes a
 * profile-information model wired to the edit-profile and professional click handlers, other item
 * types add nothing, and a trailing empty item closes the list. All models are collected in one
 * list and added in a single call.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.R;
import com.pelralia.android.epoxy.container.EpoxyModelFeedWidgetContainerStoryLikeModel_;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelBasicProfileInformation_;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleHeader_;
import com.pelralia.android.model.MyProfileInformation;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerMyProfileFeed extends LoadingEpoxyController {

    private List<IScrollable> data;
    private String currentlyPlayingId;

    private ClickListenerMyProfile clickListenerMyProfile;

    public interface ClickListenerMyProfile {
        void onClickEditProfile();
        void onClickMyPlaydProfessional();

        void onClickPastStream(FeedItem pastStreamItem);
    }

    public EpoxyControllerMyProfileFeed(ClickListenerMyProfile clickListenerMyProfile) {
        this.clickListenerMyProfile = clickListenerMyProfile;
        data = new ArrayList<>();
    }

    /**
     * The list is stored without copying, and each call queues a build.
     */
    public void setData(List<IScrollable> data) {
        this.data = data;
        requestModelBuild();
    }

    public void setCurrentlyPlayingId(String currentlyPlayingId) {
        this.currentlyPlayingId = currentlyPlayingId;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {

        final List<EpoxyModel<?>> models = new ArrayList<>();
        final List<EpoxyModel<?>> feedItemModels = new ArrayList<>();

        // Items of any type other than MyProfileInformation pass through this loop without
        // producing a model.
        for (int i = 0; i < data.size(); i++) {
            IScrollable item = data.get(i);

            if (item instanceof MyProfileInformation) {
                MyProfileInformation myProfileInformation = (MyProfileInformation) item;

                models.add(new EpoxyModelBasicProfileInformation_()
                        .id(myProfileInformation.getId())
                        .myProfileInformation(myProfileInformation)
                        .clickListenerEditProfile(v -> {
                            clickListenerMyProfile.onClickEditProfile();
                        })
                        .clickListenerMyPlaydProfessional(v -> {
                            clickListenerMyProfile.onClickMyPlaydProfessional();
                        })
                );
            }
        }

        // The header and the story-like carousel are added together, and only when feedItemModels
        // holds entries. The carousel's onBind scrolls it back to its first item each time it is
        // bound.
        if (!feedItemModels.isEmpty()) {
            models.add(new EpoxyModelSimpleHeader_()
                    .id("myProfileFeedStoryLikeFeedItemsSimpleHeader_" + Integer.MAX_VALUE)
                    .headerInput(BasicToolkit.getString(R.string.activity)));
            models.add(new EpoxyModelFeedWidgetContainerStoryLikeModel_()
                    .id("myProfileFeedCarouselStoryLikeFeedItems_" + Integer.MAX_VALUE)
                    .models(feedItemModels)
                    .initialPrefetchItemCount(10)
                    .hasFixedSize(true)
                    .onBind((model, view, position) -> {
                        view.scrollToPosition(0);
                    })
                    .numViewsToShowOnScreen(4.5f)
            );
        }

        // The fixed id keeps this trailing item the same model across builds, and it is added even
        // when data is empty.
        models.add(new EpoxyModelEmptyFeedItem_().id("end_" + Integer.MAX_VALUE));

        add(models);
    }
}
