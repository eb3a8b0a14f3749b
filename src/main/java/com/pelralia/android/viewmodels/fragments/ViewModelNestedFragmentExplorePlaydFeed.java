package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.repositories.UnsplashRepository;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IPlaybackRepository;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Explore feed: local-stream widgets (one per active country), the featured playlists and the top
 * streams, paged. The controller sorts the mixed list into its carousels. Every top stream gets a
 * playback lookup; one without a running playback is removed from the feed again.
 */
public class ViewModelNestedFragmentExplorePlaydFeed extends BaseViewModel {

    private IFeedRepository feedRepository;
    private IPlaybackRepository playbackRepository;
    private UnsplashRepository unsplashRepository;
    private ExecutorService executorService;

    public ViewModelNestedFragmentExplorePlaydFeed(Application application) {
        super(application);
        feedRepository = Playd.graph().getFeedRepository(application.getApplicationContext());
        playbackRepository = Playd.graph().getPlaybackRepository(application.getApplicationContext());
        unsplashRepository = Playd.graph().getUnsplashRepository(application.getApplicationContext());
        executorService = Playd.graph().getExecutorService();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposableDeletedFeedItems != null) disposableDeletedFeedItems.dispose();
        deletedFeedItemsQueue.onComplete();
        feedItems.onComplete();
    }

    /**
     * ==== PROPERTIES ====
     */
    private BehaviorSubject<List<IScrollable>> feedItems = BehaviorSubject.create();
    /**
     * Filled by ViewModelNestedFragmentExplorePlaydFeedPlaybackCallback with top streams that have
     * no running playback.
     */
    final PublishSubject<FeedItem> deletedFeedItemsQueue = PublishSubject.create();
    private Disposable disposableDeletedFeedItems;
    private Disposable disposablePaging;
    private int currentPage = 0;
    /**
     * Total number of top streams as reported by the backend; -1 until the first page arrives.
     */
    private long pageTotalSize = -1;
    private int loadedTopStreams = 0;
    /**
     * The end of the users carousel asks for more every time it binds, so requests are not
     * stacked while one is running.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * ==== OWN METHODS ====
     */

    /**
     * Loads the whole feed from the first page on and replaces the current one.
     */
    public void initExploreFeed(FeedItem currentForeignFeedItem) {
        if (disposableDeletedFeedItems == null) {
            disposableDeletedFeedItems = deletedFeedItemsQueue
                    .subscribeOn(Schedulers.computation())
                    .subscribe(feedItem -> {
                        Log.d(CLASS_ID, "FeedItem with Id " + feedItem.getId() + " has no running playback. Remove from Feed");
                        removeItem(feedItem);
                    });
        }

        executorService.execute(() -> {
            if (disposablePaging != null) disposablePaging.dispose();
            isLoading.set(true);
            currentPage = 0;
            pageTotalSize = -1;
            loadedTopStreams = 0;

            // The three parts are shown together, in the order widgets, playlists, top streams.
            Observable.zip(
                    fetchLocalStreamsWidgets().subscribeOn(Schedulers.io()),
                    fetchFeaturedPlaylists().subscribeOn(Schedulers.io()),
                    fetchTopStreamsPage().subscribeOn(Schedulers.io()),
                    (widgets, playlists, topStreams) -> {
                        List<IScrollable> scrollables = new ArrayList<>(widgets);
                        scrollables.addAll(playlists);
                        scrollables.addAll(topStreams);
                        return scrollables;
                    })
                    .take(1)
                    .doFinally(() -> isLoading.set(false))
                    .subscribe(scrollables -> {
                        publishFeed(scrollables);
                        lookUpPlaybacks(scrollables, currentForeignFeedItem);
                    }, throwable -> Log.e(CLASS_ID, "Loading the explore feed failed", throwable));
        });
    }

    /**
     * Appends the next page of top streams, unless one is loading or the last page was reached.
     */
    public void loadMoreData(FeedItem currentForeignFeedItem) {
        executorService.execute(() -> {
            if (feedItems.getValue() == null) return;
            if (pageTotalSize != -1 && loadedTopStreams >= pageTotalSize) return;
            if (!isLoading.compareAndSet(false, true)) return;

            disposablePaging = fetchTopStreamsPage()
                    .take(1)
                    .doFinally(() -> isLoading.set(false))
                    .subscribe(topStreams -> {
                        appendToFeed(topStreams);
                        lookUpPlaybacks(topStreams, currentForeignFeedItem);
                    }, throwable -> Log.e(CLASS_ID, "Loading more top streams failed", throwable));
        });
    }

    public Observable<List<IScrollable>> observeFeed() {
        return feedItems
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * ==== PRIVATE METHODS ====
     */

    private Observable<List<IScrollable>> fetchTopStreamsPage() {
        return feedRepository.getExploreFeedItems(currentPage).switchMap(new Function<PageResponse<List<FeedItem>>, ObservableSource<List<IScrollable>>>() {
            @Override
            public ObservableSource<List<IScrollable>> apply(PageResponse<List<FeedItem>> response) {
                List<FeedItem> loadedFeedItems = response.getContent() != null ? response.getContent() : new ArrayList<>();
                currentPage++;
                loadedTopStreams += loadedFeedItems.size();
                // An empty page ends the paging, whatever total the backend reported.
                pageTotalSize = loadedFeedItems.isEmpty() ? loadedTopStreams : response.getTotalSize();

                return Observable.just(new ArrayList<IScrollable>(loadedFeedItems));
            }
        });
    }

    /**
     * Runs after the items are in the feed, so a removal always finds its item. The currently
     * listened stream is known to be live and gets no lookup.
     */
    private void lookUpPlaybacks(List<IScrollable> scrollables, FeedItem currentForeignFeedItem) {
        for (IScrollable scrollable : scrollables) {
            if (!(scrollable instanceof FeedItem)) continue;
            FeedItem feedItem = (FeedItem) scrollable;
            if (currentForeignFeedItem != null && feedItem.getId().equals(currentForeignFeedItem.getId())) continue;
            playbackRepository.getLivePlayback(feedItem.getUsername(), new ViewModelNestedFragmentExplorePlaydFeedPlaybackCallback(this, feedItem));
        }
    }

    private Observable<List<IScrollable>> fetchLocalStreamsWidgets() {
        return feedRepository.getAllActiveCountries(0).switchMap(new Function<PageResponse<List<String>>, ObservableSource<List<IScrollable>>>() {
            @Override
            public ObservableSource<List<IScrollable>> apply(PageResponse<List<String>> response) {
                List<IScrollable> exploreLocalStreamsWidgets = new ArrayList<>();
                for (String countryCode : response.getContent()) {
                    exploreLocalStreamsWidgets.add(new ExploreLocalStreamsWidget(
                            countryCode,
                            "02",
                            BasicToolkit.getCountryNameFromCountryCode(countryCode),
                            BasicToolkit.getCountryImageUrl(countryCode),
                            false,
                            unsplashRepository.getCountryImageByCountryCode(countryCode))
                    );
                }
                return Observable.just(exploreLocalStreamsWidgets);
            }
        });
    }

    /**
     * The featured playlists are bundled with the app and read from the raw resource.
     */
    private Observable<List<IScrollable>> fetchFeaturedPlaylists() {
        return Observable.fromCallable(() -> new ArrayList<IScrollable>(feedRepository.getFeaturedPlaylistOverviews()));
    }

    /**
     * ==== UPDATE THE FEED ====
     * Every change publishes a new list, under one lock, so concurrent changes do not get lost.
     */
    private synchronized void publishFeed(List<IScrollable> scrollables) {
        feedItems.onNext(scrollables);
    }

    private synchronized void appendToFeed(List<IScrollable> scrollables) {
        List<IScrollable> currentScrollables = feedItems.getValue();
        List<IScrollable> newScrollables = currentScrollables == null ? new ArrayList<>() : new ArrayList<>(currentScrollables);
        newScrollables.addAll(scrollables);
        feedItems.onNext(newScrollables);
    }

    private synchronized void removeItem(IScrollable removeScrollable) {
        List<IScrollable> currentScrollables = feedItems.getValue();
        if (currentScrollables == null) return;
        List<IScrollable> newScrollables = new ArrayList<>();
        for (IScrollable scrollable : currentScrollables) {
            if (!(scrollable instanceof FeedItem && scrollable.getId().equals(removeScrollable.getId()))) {
                newScrollables.add(scrollable);
            }
        }
        feedItems.onNext(newScrollables);
    }
}
