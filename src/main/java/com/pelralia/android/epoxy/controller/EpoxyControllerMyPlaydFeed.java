/*
 * Builds a feed of three horizontal carousels from a mixed list of scrollables, using Epoxy's
 * asynchronous model build: loops (own loops first, then foreign loops), streams for the user
 * (minus the one currently playing), and local-stream widgets. Callers push state through setData
 * and updateCurrentlyPlayingId, and each of these queues a fresh build. Paging is driven from
 * inside the build. When the last feed item or the last foreign loop becomes visible, the matching
 * loading flag is set and the EventListener is asked for more. The next build then adds a loading
 * placeholder to that carousel. A PublishSubject passed to the constructor can also set the loop
 * flag, and carousel views captured on bind let scrollBackCarousels reset them to their start.
 */
package com.pelralia.android.epoxy.controller;

import android.util.Log;
import android.view.View;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.VisibilityState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.epoxy.container.EpoxyModelFeedWidgetContainerStoryLike;
import com.pelralia.android.epoxy.container.EpoxyModelFeedWidgetContainerStoryLikeModel_;
import com.pelralia.android.epoxy.container.EpoxyModelWidgetSnapContainer;
import com.pelralia.android.epoxy.container.EpoxyModelWidgetSnapContainerModel_;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedItemNew_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedLoading_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetExploreLocalStreamsLoading_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetExploreLocalStreamsNew_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetForeignLoop_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetLoopLoading_;
import com.pelralia.android.epoxy.models.EpoxyModelFeedWidgetMyLoop_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleHeader_;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.model.loops.ObservableLoop;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EpoxyControllerMyPlaydFeed extends AsyncEpoxyController {

    private static final String TAG = EpoxyControllerMyPlaydFeed.class.getSimpleName();

    /**
     * Referenzen auf die Carousels, um das Scrolling zurÃ¼ckzusetzen.
     */
    EpoxyModelFeedWidgetContainerStoryLike carouselViewLoops;
    /**
     * Each of these is set from its container's onBind during a build. They stay null until that
     * carousel has been bound once and afterwards hold the most recently bound view.
     */
    EpoxyModelWidgetSnapContainer carouselViewStreams;
    EpoxyModelWidgetSnapContainer carouselViewLocalStreams;


    /**
     * Held by reference, not copied, so clear() empties the very list the caller handed to
     * setData.
     */
    private List<IScrollable> data;
    /**
     * When one of these flags is true during a build, a loading placeholder is appended to its
     * carousel.
     */
    private boolean loadingMoreFeedItems;
    private boolean loadingMoreLoops;
    private boolean loadingMoreLocalStreams;

    /**
     * Reset at the start of every build and then counted up. The paging callbacks compare against
     * the final value, which they read when they fire rather than when they were created.
     */
    private int currentForeignLoopItemCount = 0;
    private int currentFeedItemCount = 0;

    /**
     * Id of the feed item left out of the streams carousel; null leaves every feed item in.
     */
    public String currentlyPlayingId;

    private EventListener eventListener;

    public interface EventListener {
        void onClickLiveFeedItemPlay(FeedItem glanceItem);
        void onClickLiveFeedItemLiveListener(FeedItem feedItem);
        void onClickForeignLoop(Loop loop);
        void onClickExploreLocalStreams(ExploreLocalStreamsWidget eventItem);
        void onClickMyLoop(ObservableLoop myLoop);
        void onClickProfile(String username);
        void onLoadMoreMoodlistData();
        void onLoadMoreFeedData();
    }

    /**
     * The subscription to loadingLoops starts right away, so its emissions can change the loop
     * flag and trigger builds before any data is set.
     */
    public EpoxyControllerMyPlaydFeed(EventListener eventListener, PublishSubject<Boolean> loadingLoops) {
        this.eventListener = eventListener;
        this.loadingLoops = loadingLoops;
        data = new ArrayList<>();

        subscribeToLoopLoadingIndicator();
    }

    /**
     * Only the first call after construction or after clear() sees an empty previous list. That
     * call turns the loop and local-stream placeholders on, and every later call turns them off.
     * The feed flag is always reset because a new page has arrived.
     */
    public void setData(List<IScrollable> data, String currentlyPlaying) {
        if (this.data.isEmpty()) {
            loadingMoreLoops = true;
            loadingMoreLocalStreams = true;
        } else {
            loadingMoreLoops = false;
            loadingMoreLocalStreams = false;
        }
        this.data = data;
        this.currentlyPlayingId = currentlyPlaying;
        this.loadingMoreFeedItems = false;
        // Any build already queued is dropped, so the build that follows sees every field set
        // above.
        cancelPendingModelBuild();
        requestModelBuild();
    }

    /**
     * The flag stops repeated requests, since visibility callbacks can fire many times for the
     * same item. It stays set until setData or the loadingLoops subject clears it. No build is
     * requested here, so the placeholder appears on whatever build comes next.
     */
    private void loadMoreLoops() {
        if (!loadingMoreLoops) {
            loadingMoreLoops = true;
            eventListener.onLoadMoreMoodlistData();
        }
    }

    /**
     * Unlike loadMoreLoops, this rebuilds at once, so the feed placeholder shows while the next
     * page loads. setData resets the flag when that page arrives.
     */
    private void loadMoreFeedItems() {
        if (!loadingMoreFeedItems) {
            loadingMoreFeedItems = true;
            eventListener.onLoadMoreFeedData();
            cancelPendingModelBuild();
            requestModelBuild();
        }
    }

    /**
     * Kept so that unsubscribeFromLoopLoadingIndicator can dispose this controller's subscription.
     */
    private Disposable disposableLoadingLoops;
    private PublishSubject<Boolean> loadingLoops;

    public void subscribeToLoopLoadingIndicator() {
        // Each emitted value replaces the loop flag outright, with true showing the placeholder
        // and false hiding it, and then queues a rebuild. subscribeOn only affects where the
        // subscription is made; values are handled on the thread that emits them.
        disposableLoadingLoops = loadingLoops
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(val -> {
                    loadingMoreLoops = val;
                    cancelPendingModelBuild();
                    requestModelBuild();
                });
    }

    /**
     * Stops this controller reacting to the subject but leaves the subject itself open.
     */
    public void unsubscribeFromLoopLoadingIndicator() {
        if (disposableLoadingLoops != null)
            disposableLoadingLoops.dispose();
    }

    /**
     * Completing the subject ends the stream for every subscriber, and later onNext calls on it
     * are ignored. After that, the loop flag only changes through setData or loadMoreLoops.
     */
    public void removeLoopLoadingIndicatorSubscription() {
        if (loadingLoops != null)
            loadingLoops.onComplete();
    }

    /**
     * No build is requested here. The next setData sees the empty list and turns the loop and
     * local-stream placeholders back on.
     */
    public void clear() {
        data.clear();
        currentlyPlayingId = null;
    }

    /**
     * Update the highlighted feed item.
     * @param currentlyPlayingId the currently highlighted feed item id.
     */
    public void updateCurrentlyPlayingId(String currentlyPlayingId) {
        // With no data there is nothing to rebuild. An unchanged id would rebuild identical
        // models, and Objects.equals also treats two nulls as equal, so both cases return early.
        if (data.isEmpty())
            return;

        if (Objects.equals(this.currentlyPlayingId, currentlyPlayingId))
            return;

        this.currentlyPlayingId = currentlyPlayingId;
        cancelPendingModelBuild();
        requestModelBuild();
    }

    /**
     * Scroll back the carousels of this controller to the first item (if this is currently not the state).
     * @return A boolean showing if a carousel has been scrolled back.
     */
    public boolean scrollBackCarousels() {

        // Check if carousels have been scrolled at all and set them to first item if this is the case.
        boolean ret = false;

        // canScrollHorizontally(-1) is true when a view is away from its first item. Local streams
        // are always reset and their state recorded, while the other two are reset only when they
        // can scroll left, so ret ends true if any of the three was scrolled.
        try {
            if (carouselViewLocalStreams != null) {
                ret = carouselViewLocalStreams.canScrollHorizontally(-1);
                carouselViewLocalStreams.scrollToPosition(0);
            }

            if (carouselViewLoops != null && carouselViewLoops.canScrollHorizontally(-1)) {
                ret = carouselViewLoops.canScrollHorizontally(-1);
                carouselViewLoops.scrollToPosition(0);
            }

            if (carouselViewStreams != null && carouselViewStreams.canScrollHorizontally(-1)) {
                ret = carouselViewStreams.canScrollHorizontally(-1);
                carouselViewStreams.scrollToPosition(0);
            }
        } catch (Exception e) {
            // Any failure while touching the views is reported as no scroll-back.
            return false;
        }

        return ret;
    }

    @Override
    protected void buildModels() {

        // Children for each carousel are gathered first and are placed into their containers only
        // after the loop.
        final List<EpoxyModel<?>> carouselLocalStreamsModels = new ArrayList<>();
        final List<EpoxyModel<?>> carouselStreamsModels = new ArrayList<>();
        final List<EpoxyModel<?>> carouselLoopModels = new ArrayList<>();

        // Reset so that the counts, and the paging checks that read them, cover only this build.
        currentForeignLoopItemCount = 0;
        currentFeedItemCount = 0;

        try {
            for (int i = 0; i < data.size(); i++) {
                IScrollable feedData = data.get(i);

                if (feedData instanceof FeedItem) {
                    FeedItem feedItem = (FeedItem) feedData;
                    // The currently playing item is left out of the streams carousel.
                    if (!feedItem.getId().equals(currentlyPlayingId)) {
                        // A null getId() would throw here and be handled by the catch at the end
                        // of the build.
                        currentFeedItemCount++;
                        // Each kept item captures its 1-based number, and only the item whose
                        // number equals the final count starts the next page. With three items
                        // kept, the numbers run from 1 to 3 and the count ends at 3, so only the
                        // third item's VISIBLE event calls loadMoreFeedItems.
                        final int feedItemNumber = currentFeedItemCount;
                        carouselStreamsModels.add(new EpoxyModelFeedItemNew_()
                                .id(feedItem.getId())
                                .feedItem(feedItem)
                                .onVisibilityStateChanged((model, view, visibilityState) -> {
                                    if (visibilityState == VisibilityState.VISIBLE &&
                                            feedItemNumber == currentFeedItemCount) {
                                        Log.d(TAG, "Load next feed page");
                                        loadMoreFeedItems();
                                    }
                                })
                                .clickListenerProfile(v -> {
                                    eventListener.onClickProfile(feedItem.getUsername());
                                })
                                .clickListenerPlay(new SingleOnClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        eventListener.onClickLiveFeedItemPlay(feedItem);
                                    }
                                })
                        );
                    }
                }
                else if (feedData instanceof ObservableLoop) {
                    // ObservableLoop is tested before Loop, so an item that is both takes this
                    // branch.
                    final ObservableLoop myLoop = (ObservableLoop) feedData;
                    // Inserting at index 0 places own loops ahead of every foreign loop but
                    // reverses their order among themselves. For example, own loops A then B in
                    // the data show as B, A.
                    carouselLoopModels.add(0, new EpoxyModelFeedWidgetMyLoop_()
                            .id(myLoop.getId())
                            .observableLoop(myLoop)
                            .clickListener(new SingleOnClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    eventListener.onClickMyLoop(myLoop);
                                }
                            })
                    );
                }
                else if (feedData instanceof Loop) {
                    final Loop foreignLoop = (Loop) feedData;
                    // The 0-based position is written onto the loop object itself before the count
                    // is raised, so the last of n foreign loops holds n - 1. With four foreign
                    // loops, positions 0 to 3 are set and the count ends at 4, so only the loop at
                    // position 3 triggers loadMoreLoops.
                    foreignLoop.setPositionInStoryLoop(currentForeignLoopItemCount);

                    currentForeignLoopItemCount++;
                    carouselLoopModels.add(new EpoxyModelFeedWidgetForeignLoop_()
                            .id(foreignLoop.getId())
                            .loop(foreignLoop)
                            .onVisibilityStateChanged((model, view, visibilityState) -> {
                                if (visibilityState == VisibilityState.VISIBLE &&
                                        model.loop().getPositionInStoryLoop() == currentForeignLoopItemCount - 1) {
                                    Log.d(TAG, "Load next loop page");
                                    loadMoreLoops();
                                }
                            })
                            .clickListener(new SingleOnClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    eventListener.onClickForeignLoop(foreignLoop);
                                }
                            })
                    );
                }
                else if (feedData instanceof ExploreLocalStreamsWidget) {
                    // Local-stream widgets have no paging callback; their placeholder depends only
                    // on the flag set in setData.
                    ExploreLocalStreamsWidget eventItem = (ExploreLocalStreamsWidget) feedData;

                    carouselLocalStreamsModels.add(new EpoxyModelFeedWidgetExploreLocalStreamsNew_()
                            .id(eventItem.getId())
                            .cityItem(eventItem)
                            .clickListener(new SingleOnClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    eventListener.onClickExploreLocalStreams(eventItem);
                                }
                            })
                    );
                }
            }

            // Loading widgets for datasets - carousels.
            if (loadingMoreLoops)
                carouselLoopModels.add(new EpoxyModelFeedWidgetLoopLoading_().id("loading_loops" + Integer.MAX_VALUE));

            // Placeholders go after the real items in each list and keep fixed ids, so they stay
            // the same model across builds.
            if (loadingMoreFeedItems)
                carouselStreamsModels.add(new EpoxyModelFeedLoading_().id("loading_feeditems" + Integer.MAX_VALUE));

            if (loadingMoreLocalStreams)
                carouselLocalStreamsModels.add(new EpoxyModelFeedWidgetExploreLocalStreamsLoading_().id("loading_localStreams" + Integer.MAX_VALUE));

            // The loop carousel is added even when it is empty and never gets a header. Its onBind
            // captures the view for scrollBackCarousels.
            add(new EpoxyModelFeedWidgetContainerStoryLikeModel_()
                    .id("carouselLoopItems_" + Integer.MAX_VALUE)
                    .models(carouselLoopModels)
                    .hasFixedSize(true)
                    .onBind((model, view, position) -> carouselViewLoops = view)
                    .initialPrefetchItemCount(5)
                    .numViewsToShowOnScreen(4.1f));

            // The header is skipped for an empty list, but the streams container below is still
            // added.
            if (!carouselStreamsModels.isEmpty()) {
                add(new EpoxyModelSimpleHeader_()
                        .id("feedHeader_" + Integer.MAX_VALUE)
                        .textSize(21)
                        .showDivider(true)
                        .headerInput(BasicToolkit.getString(R.string.streamsForYou)));
            }

            add(new EpoxyModelWidgetSnapContainerModel_()
                    .id("newFeedItems_" + Integer.MAX_VALUE)
                    .models(carouselStreamsModels)
                    .hasFixedSize(true)
                    .onBind((model, view, position) -> carouselViewStreams = view)
                    .initialPrefetchItemCount(3)
                    .numViewsToShowOnScreen(1.35f));

            if (!carouselLocalStreamsModels.isEmpty()) {
                add(new EpoxyModelSimpleHeader_()
                        .id("carouselExploreLocalStreamsHeader_" + Integer.MAX_VALUE)
                        .textSize(21)
                        .showDivider(true)
                        .headerInput(BasicToolkit.getString(R.string.explore_local_streams)));
            }

            add(new EpoxyModelWidgetSnapContainerModel_()
                    .id("carouselExploreLocalStreams_" + Integer.MAX_VALUE)
                    .models(carouselLocalStreamsModels)
                    .hasFixedSize(true)
                    .onBind((model, view, position) -> carouselViewLocalStreams = view)
                    .initialPrefetchItemCount(3)
                    .numViewsToShowOnScreen(1.35f));
            // Two empty items close the feed; the first is sized SMALL.
            add(new EpoxyModelEmptyFeedItem_().id("carouselExploreLocalStreamsHeaderDivider_" + Integer.MAX_VALUE).size(EpoxyModelEmptyFeedItem.Size.SMALL));
            add(new EpoxyModelEmptyFeedItem_().id("smallerend_" + Integer.MAX_VALUE));

        } catch (Exception e) {
            // The for-loop runs before any add call, so a failure inside it leaves this build with
            // no models. The error is printed and reported to Crashlytics as a non-fatal.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(EpoxyControllerMyPlaydFeed.class.getSimpleName(), "buildModels", e.getMessage()));
        }
    }
}
