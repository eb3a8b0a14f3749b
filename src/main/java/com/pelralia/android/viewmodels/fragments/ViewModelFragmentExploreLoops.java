/*
 * Builds and keeps a swipeable feed that mixes loops fetched page by page from the backend with
 * placeholder loops made from playlists of the user's favourite music category. It also simulates
 * which track each loop is currently playing using scheduled timers. init runs on the executor
 * service: it loads the category playlists synchronously, then either emits the passed items
 * directly or calls loadNextPage. loadNextPage zips one category page with one backend page,
 * merges the result into the current feed without duplicates, starts track timers for new loops
 * and emits the feed through swipeData. onLoopSelected triggers further pages near the end of the
 * list, and onCleared ends the stream and cancels every timer.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.managers.LoopManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.model.PlaylistTrack;
import com.pelralia.android.spotify.model.SpotifyPlaylist;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

public class ViewModelFragmentExploreLoops extends BaseAsyncViewModel {

    /**
     * Stays -1 until the first backend response assigns getTotalSize(). Because no page index is
     * negative, -1 never matches currentLoopPage, so the first backend fetch always runs.
     */
    private long loopsPagesTotal = -1;
    /**
     * Index of the next backend page to request. It is seeded from the bundle in init and
     * incremented only after a page arrives.
     */
    private int currentLoopPage = 0;
    public int currentListPosition = 0;
    /**
     * Remains -1 unless init receives passed feed items. In that case it holds the opened loop's
     * getPositionInStoryLoop().
     */
    public int initializedListPosition = -1;
    /**
     * Set by onLoopSelected, and null when the selected item is not a Loop.
     */
    public Loop currentDisplayedLoop;
    /**
     * Number of category playlists already turned into loops. It advances by the count that
     * completeAndSortLoops returns, not by the count requested.
     */
    private int currentCategoryCurrentItemsCount = 0;
    /**
     * Stays -1 until fetchCategoryPlaylists runs. Because 0 >= -1 holds, fetchCategoryPage returns
     * an empty page until then.
     */
    private int categoryTotalToFetch = -1;

    /**
     * Holds the latest full feed. loadNextPage uses getValue() as the base to merge into, and
     * every emission is a new list.
     */
    private BehaviorSubject<CopyOnWriteArrayList<IScrollable>> swipeData;
    private IDateTimeManager dateTimeManager;
    private LoopManager loopManager;
    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;
    private SharedPreferences sharedPreferencesMyData;
    private SpotifySDKManager spotifySDKManager;
    private ExecutorService executorService;

    // 1. Bundled data: Loop the user clicked on
    private Loop initializedFirstPositionLoop;

    // 2. Category playlists
    private List<SpotifyPlaylist> favouriteCategoryPlaylists;

    // Current loop load state and loop countdown tasks
    private ScheduledExecutorService currentTrackCountdownTimerPool;
    /**
     * Maps a loop id to its latest scheduled track-switch task. A new put replaces the loop's
     * entry.
     */
    private Map<String, ScheduledFuture<?>> currentTrackCountdowns;
    /**
     * Maps a loop id to the track index that continueTrackTimer plays next. It is written by the
     * scheduled tasks on the timer pool.
     */
    private Map<String, Integer> currentTrackPlaylistIndices;
    /**
     * Keeps page loads one at a time. It is reset after a result has been merged into the
     * feed or when the load fails.
     */
    private boolean isLoadingNextPage;
    /**
     * Equals 4. shouldLoadMorePages fires when at most 4 items lie between the position and the
     * list size.
     */
    private static final int loadMorePagesWhenOnlyElementsLeftCount = 5 - 1;

    /**
     * All collaborators come from the application's object graph. The timer pool and maps are
     * owned by this view model and are released in onCleared.
     */
    public ViewModelFragmentExploreLoops(Application application) {
        super(application);

        spotifyAnonymusWebApiRepository = Playd.graph().getSpotifyAnonymusWebApiRepository(application.getApplicationContext());
        dateTimeManager = Playd.graph().getDateTimeManager();
        loopManager = Playd.graph().getLoopManager(application.getApplicationContext());
        executorService = Playd.graph().getExecutorService();
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        spotifySDKManager = Playd.graph().getSpotifySDKManager(application.getApplicationContext());

        swipeData = BehaviorSubject.create();
        currentTrackCountdownTimerPool = Executors.newScheduledThreadPool(0);
        currentTrackCountdowns = new ConcurrentHashMap<>();
        currentTrackPlaylistIndices = new ConcurrentHashMap<>();
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }

    /**
     * Completes the feed stream first, so subscribers finish, then cancels the track timers and
     * clears the timer maps.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        swipeData.onComplete();
        unsubscribeFromAllItems();
    }

    /**
     * All the work runs on executorService, so the blocking category request stays off the
     * caller's thread. Null extras return without emitting anything. A missing VAL_SINGLE_LOOP
     * makes requireNonNull throw inside the task.
     */
    public void init(Bundle extras) {
        executorService.execute(() -> {
            if (extras == null) {
                return;
            }
            // 1. Category data
            fetchCategoryPlaylists();

            // 2. Opened Loop data
            initializedFirstPositionLoop = Objects.requireNonNull(extras.getParcelable("VAL_SINGLE_LOOP"));
            List<Loop> passedLoops = extras.getParcelableArrayList("VAL_LOOP_FEED_ITEMS");
            currentLoopPage = extras.getInt("VAL_LOOP_FEED_ITEMS_CURRENT_PAGE", 0);

            // 3. Without passed feed items, load the first page
            if (passedLoops == null) {
                // The opened loop still reaches the feed, because loadNextPage puts
                // initializedFirstPositionLoop in front of the fetched items.
                loadNextPage(null);
                return;
            }

            // 4. If the selected position is close to the end of the passed items, we have to keep loading more
            initializedListPosition = initializedFirstPositionLoop.getPositionInStoryLoop();
            // Example: with 10 passed loops and position 7, the gap is 3, which is at most 4, so a
            // page is loaded and merged with the passed loops.
            if (shouldLoadMorePages(passedLoops.size(), initializedListPosition)) {
                loadNextPage(passedLoops);
                return;
            }

            // 5. We have already enough items to play, so load them without an unnecessary call
            CopyOnWriteArrayList<IScrollable> firstPageNoInternetLoopItems = new CopyOnWriteArrayList<>();
            for (Loop item : passedLoops) {
                firstPageNoInternetLoopItems.add(item);
                subscribeToItem(item);
            }
            swipeData.onNext(firstPageNoInternetLoopItems);
        });
    }

    /**
     * Records the position, may start the next page load, and returns the item at that position if
     * it is a Loop. It returns null when the feed has not emitted yet or the item is not a Loop.
     * The position must be a valid index of the current list, or get throws.
     */
    public Loop onLoopSelected(int position) {
        currentListPosition = position;
        CopyOnWriteArrayList<IScrollable> oldList = swipeData.getValue();
        if (oldList != null) {
            int paginatedIndex = oldList.size();
            // The list size acts as the paginated end. Example: size 20 with position 16 gives a
            // gap of 4, so a load is triggered. Position 15 gives a gap of 5, so none is.
            if (shouldLoadMorePages(paginatedIndex, currentListPosition)) {
                loadNextPage(null);
            }
            if (oldList.get(position) instanceof Loop) {
                currentDisplayedLoop = (Loop) oldList.get(position);
                return currentDisplayedLoop;
            }

            currentDisplayedLoop = null;
        }

        return null;
    }

    /**
     * Also returns true when the position lies past the list size, because the gap is then
     * negative.
     */
    private boolean shouldLoadMorePages(int paginatedIndex, int position) {
        int gap = paginatedIndex - position;
        boolean shouldLoadMore = gap <= loadMorePagesWhenOnlyElementsLeftCount;
        return shouldLoadMore;
    }

    /**
     * Guarded by isLoadingNextPage, so overlapping calls are ignored rather than queued. The
     * resulting feed order is: existing feed items, then the passed loops, then the opened loop,
     * then the shuffled new items. Duplicates are dropped by IScrollable equality, keeping the
     * first occurrence, and only newly added items get track timers.
     */
    public void loadNextPage(List<Loop> optionalLoopTrackDataToMergeWith) {
        if (isLoadingNextPage) {
            Log.d(CLASS_ID, "Already fetching next page. Wait...");
            return;
        }

        // Set before subscribing and cleared at the end of both the success and the error
        // consumers.
        isLoadingNextPage = true;

        // Load more from the current category and more Loops from Backend
        List<Observable<List<IScrollable>>> allSourceObservables = new ArrayList<>();
        allSourceObservables.add(fetchCategoryPage().subscribeOn(Schedulers.io()));
        allSourceObservables.add(fetchCurrentLoopPage().subscribeOn(Schedulers.io()));

        // zip waits for one emission from each source and hands them over as an Object array in
        // source order: category page, then backend page. take(1) limits the merge to that first
        // combined result.
        Observable.zip(allSourceObservables, pages -> {
            CopyOnWriteArrayList<IScrollable> rxResult = new CopyOnWriteArrayList<>();
            for (Object page : pages) {
                rxResult.addAll((List<IScrollable>) page);
            }
            return rxResult;
        })
                .take(1)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CopyOnWriteArrayList<IScrollable>>() {
                    @Override
                    public void accept(CopyOnWriteArrayList<IScrollable> nextRXPage) {
                        Log.d(CLASS_ID, "Received " + nextRXPage.size() + " more items to add to swipeFeed");

                        // Mixes category placeholders and backend loops before the opened loop and
                        // passed items are put in front.
                        Collections.shuffle(nextRXPage);

                        // 1. Some feed data has been stored from previous pages already. Load it from the local store.
                        CopyOnWriteArrayList<IScrollable> value = swipeData.getValue();
                        // The set starts with the existing feed, so older items keep their
                        // positions and new duplicates of them are rejected.
                        LinkedHashSet<IScrollable> noDuplicateResult;
                        if (value == null) {
                            noDuplicateResult = new LinkedHashSet<>();
                        } else {
                            noDuplicateResult = new LinkedHashSet<>(value);
                        }

                        // 2. Put the opened loop in front of the new items
                        if (initializedFirstPositionLoop != null) {
                            // On later pages this same instance is already in the feed, so the set
                            // rejects it and logs it as a duplicate.
                            nextRXPage.add(0, initializedFirstPositionLoop);
                        }

                        // 3. Optional: put the passed feed items in front of everything else
                        if (optionalLoopTrackDataToMergeWith != null) {
                            // Inserted at index 0 after the opened loop, so it lands in front of
                            // it. Example: passed [A, B], opened O and shuffled [X, Y] give [A, B,
                            // O, X, Y]. If O is also among the passed loops, the later copy is
                            // dropped.
                            nextRXPage.addAll(0, optionalLoopTrackDataToMergeWith);
                        }

                        // 4. Execute changes on the list
                        for (IScrollable singleLoop : nextRXPage) {

                            if (singleLoop == null) {
                                // Should not happen; report it instead of adding null to the feed
                                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "loadNextPage/RXAccept", "Cannot add null to noDuplicateResult-List"));
                                continue;
                            }

                            // add returns false for an item already in the set. Only first
                            // occurrences get a timer, so loops already in the feed keep their
                            // running timers.
                            if (noDuplicateResult.add(singleLoop)) {
                                // ADD TO THE FEED AND START TRACK TIMER IF A LOOP
                                subscribeToItem(singleLoop);
                            } else {
                                Log.d(CLASS_ID, "LoadNextPage / Duplicate detected: " + singleLoop.toString());
                            }
                        }

                        // Emits a copy, so list instances emitted earlier are never changed
                        // afterwards.
                        swipeData.onNext(new CopyOnWriteArrayList<>(noDuplicateResult));
                        isLoadingNextPage = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.e(CLASS_ID, "Failed to load next page", throwable);
                        // Nothing is emitted on failure. Clearing the flag lets the next
                        // onLoopSelected or explicit call try again.
                        isLoadingNextPage = false;
                    }
                });
    }

    /**
     * A blocking call, reached only from the executor task in init. It requests up to 50 playlists
     * from offset 0, and categoryTotalToFetch becomes the number actually returned.
     */
    private void fetchCategoryPlaylists() {
        // Prefer the user's favourite music category, falling back to a default one
        String userFavouriteMusicCategory = sharedPreferencesMyData.getString("SpotifyMyFavouriteMusicCategory", SpotifyHelper.getFallbackMusicCategoryId());
        favouriteCategoryPlaylists = spotifyAnonymusWebApiRepository.getCategoryPlaylistsSync(userFavouriteMusicCategory, 50, 0).getItems();
        categoryTotalToFetch = favouriteCategoryPlaylists.size();
        Log.d(CLASS_ID, "CategoryRecommendation Playlists for category " + userFavouriteMusicCategory + " received, ItemCount: " + categoryTotalToFetch);
    }

    private Observable<List<IScrollable>> fetchCurrentLoopPage() {
        // Compares the stored total with the next page index. When they are equal, an empty page
        // is returned so zip can still combine both sources.
        if (loopsPagesTotal == currentLoopPage) {
            Log.e(CLASS_ID, "Received request to load more loop items. But the last page is already reached, do nothing.");
            return Observable.just(new CopyOnWriteArrayList<>());
        }

        Log.e(CLASS_ID, "Received request to load more loop items.");
        // The state updates in switchMap run when the response arrives, not when this method is
        // called. Two calls before a response would therefore both request the same page.
        return loopManager.fetchLoops(currentLoopPage)
                .switchMap(new Function<PageResponse<List<Loop>>, ObservableSource<? extends List<IScrollable>>>() {
                    @Override
                    public ObservableSource<? extends List<IScrollable>> apply(PageResponse<List<Loop>> serverResult) {
                        // The value is stored as given and compared with page indices by the guard
                        // above.
                        loopsPagesTotal = serverResult.getTotalSize();
                        List<IScrollable> loopFeedItemStarts = new ArrayList<>(serverResult.getContent());
                        Log.d(CLASS_ID, "Loaded loop page " + currentLoopPage);
                        currentLoopPage++;
                        return Observable.just(loopFeedItemStarts);
                    }
                });
    }

    /**
     * Takes up to 5 playlists from the pool, wraps each one in a placeholder loop and lets
     * LoopManager complete and sort them.
     */
    private Observable<List<IScrollable>> fetchCategoryPage() {
        if (currentCategoryCurrentItemsCount >= categoryTotalToFetch) {
            // No more category playlists left
            Log.d(CLASS_ID, "No more CategoryPlaylists to fetch, CurrentItemCount: " + currentCategoryCurrentItemsCount + " and totalItemsToFetch: " + categoryTotalToFetch);
            return Observable.just(new ArrayList<>());
        }

        // 1. Fetch Category data within the possible boundaries
        int maxPageItemsCount = 5;
        int fetchItemStartPosition = currentCategoryCurrentItemsCount;
        int fetchItemEndPosition = fetchItemStartPosition + maxPageItemsCount;
        // Clamps the exclusive subList end to total. Example: 12 playlists from start 10 gives
        // end 15, clamped to 12, so subList(10, 12) yields two playlists.
        if (fetchItemEndPosition > categoryTotalToFetch) {
            fetchItemEndPosition = categoryTotalToFetch;
        }
        // A second guard: if the clamped range is empty, an empty page is returned instead of
        // calling subList.
        if (fetchItemEndPosition <= fetchItemStartPosition) {
            Log.d(CLASS_ID, "No more CategoryPlaylists to fetch, CurrentItemCount: " + currentCategoryCurrentItemsCount + " and totalItemsToFetch: " + categoryTotalToFetch);
            return Observable.just(new ArrayList<>());
        }

        Log.d(CLASS_ID, "Fetch more CategoryPlaylists from pool-position " + fetchItemStartPosition + " to " + fetchItemEndPosition);
        // subList gives a view of favouriteCategoryPlaylists over [start, end).
        List<SpotifyPlaylist> pagedItems = favouriteCategoryPlaylists.subList(fetchItemStartPosition, fetchItemEndPosition);

        // 2. Create placeholder Loops for the paged playlists
        List<Loop> mockLoops = new ArrayList<>();
        for (SpotifyPlaylist playlist : pagedItems) {
            Loop mockOriginalLoop = getPlaydOriginalLoop(playlist.getId());
            mockLoops.add(mockOriginalLoop);
        }

        // 3. Complete the placeholder loops with their track data
        return loopManager.completeAndSortLoops(mockLoops)
                .switchMap(new Function<List<Loop>, ObservableSource<List<IScrollable>>>() {
            @Override
            public ObservableSource<List<IScrollable>> apply(List<Loop> loopFeedItemStarts) {
                // Advance the category position by the received loop count
                currentCategoryCurrentItemsCount += loopFeedItemStarts.size();
                Log.d(CLASS_ID, "Current Category Current Items Count is " + currentCategoryCurrentItemsCount);

                return Observable.just(new ArrayList<>(loopFeedItemStarts));
            }
        });
    }

    /**
     * Only Loops get timers. The elapsed time since the loop's playlist start goes to
     * LoopManager.getCurrentMoodlistPosition, which returns the current track index as key and the
     * offset into that track as value.
     */
    private void subscribeToItem(IScrollable item) {
        if (item instanceof Loop) {
            Loop loop = (Loop) item;

            Tuple<Integer, Long> currentElementPositionDurationMillisPair = LoopManager.getCurrentMoodlistPosition(loop.getTrackList(), Playd.now() -
                    dateTimeManager.parseTimestampStringToUnixTimestamp(loop.getPlaydListStartedTimestamp()));
            startTrackTimer(loop, currentElementPositionDurationMillisPair.getKey(), currentElementPositionDurationMillisPair.getValue());
        }
    }

    /**
     * Each future is cancelled with interruption, then shutdownNow stops the pool. After that, any
     * new schedule call throws, and the catch blocks in the timer methods swallow it.
     */
    private void unsubscribeFromAllItems() {
        for (Map.Entry<String, ScheduledFuture<?>> singleloop : currentTrackCountdowns.entrySet()) {
            singleloop.getValue().cancel(true);
        }
        currentTrackCountdownTimerPool.shutdownNow();
        currentTrackCountdowns.clear();
        currentTrackPlaylistIndices.clear();

        CopyOnWriteArrayList<IScrollable> value = swipeData.getValue();
        if (value != null) {
            for (IScrollable item : value) {
                if (item instanceof Loop) {
                    ((Loop) item).getObservableAlbumArt().onComplete();
                }
            }
        }
    }

    /**
     * The id joins the current millis with 5 random characters, so placeholders created in the
     * same millisecond still differ. Every placeholder gets the same fixed start timestamp, so
     * subscribeToItem measures elapsed time from one shared reference.
     */
    private Loop getPlaydOriginalLoop(String playlistId) {
        Loop loop = new Loop();
        loop.setId("playd&Original_" + System.currentTimeMillis() + "_" + BasicToolkit.createRandomString(5));
        loop.setUsername("exampleuser");
        loop.setFamous(true);
        loop.setProfileImage("https://cdn.example/profile/exampleuser.jpg");
        loop.setPlaydListId(playlistId);
        loop.setPlaydListStartedTimestamp(Playd.graph().getDateTimeManager().parseUnixTimestampToTimestampString(1607427723000L));
        return loop;
    }

    /**
     * As a BehaviorSubject, swipeData replays the latest feed to each new subscriber. Results are
     * delivered on the Android main thread.
     */
    public Observable<CopyOnWriteArrayList<IScrollable>> observeSwipeData() {
        return swipeData
                .subscribeOn(Schedulers.io())
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Publishes the current track's name, artist and album art on the loop's album-art subject. It
     * then schedules the switch to the next track after the rest of the current one, wrapping to
     * index 0 after the last track. Example: a duration of 200000 ms with an offset of 50000 ms
     * schedules the switch in 150000 ms. Any exception, such as an out-of-range index, is
     * swallowed and leaves the loop without a timer.
     */
    private void startTrackTimer(Loop loop, int currentPosition, long startOffset) {
        try {
            List<PlaylistTrack> trackList = loop.getTrackList();
            PlaylistTrack currentTrack = trackList.get(currentPosition);

            loop.getObservableAlbumArt()
                    .onNext(
                            new Triple<>(
                                    currentTrack.getName(),
                                    SpotifyHelper.getTrackArtistName(currentTrack.getArtists()),
                                    currentTrack.getAlbumArtUrl()
                            )
                    );

            // Schedule the switch to the next track after the rest of the current one
            long restTrackDuration = currentTrack.getDuration() - startOffset;
            Log.e(CLASS_ID, "Start - Reschedule Timer of loop " + loop.getUsername() + " with ms duration: " + restTrackDuration + " and index " + currentPosition + " and trackName " + currentTrack.getName());
            currentTrackCountdowns.put(
                    loop.getId(),
                    currentTrackCountdownTimerPool.schedule(() -> {
                                // After the first countdown finishes, it is time to play the regular loop order and entering the loop
                                if (trackList.size() > currentPosition + 1) {
                                    currentTrackPlaylistIndices.put(loop.getId(), currentPosition + 1);
                                    continueTrackTimer(loop);
                                } else {
                                    // reset loop execution
                                    currentTrackPlaylistIndices.put(loop.getId(), 0);
                                    continueTrackTimer(loop);
                                }
                            },
                            restTrackDuration,
                            TimeUnit.MILLISECONDS
                    ));


        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the loop's index from currentTrackPlaylistIndices, publishes that track and schedules
     * a task for the track's full duration. The task stores the next index and calls this method
     * again, so each loop runs an endless chain until it is cancelled or the pool shuts down.
     */
    private void continueTrackTimer(Loop loop) {
        try {
            List<PlaylistTrack> trackList = loop.getTrackList();
            Integer currentPlaylistIndex = currentTrackPlaylistIndices.get(loop.getId());
            PlaylistTrack currentItem = trackList.get(currentPlaylistIndex);

            loop.getObservableAlbumArt()
                    .onNext(
                            new Triple<>(
                                    currentItem.getName(),
                                    SpotifyHelper.getTrackArtistName(currentItem.getArtists()),
                                    currentItem.getAlbumArtUrl()
                            )
                    );

            // The index is captured when scheduling. Example with 3 tracks: index 0 goes to 1, 1
            // goes to 2, and 2 wraps to 0.
            Runnable task = () -> {
                // There are still loop tracks available.
                if (trackList.size() > currentPlaylistIndex + 1) {
                    // stay in the sub-loop
                    currentTrackPlaylistIndices.put(loop.getId(), currentPlaylistIndex + 1);
                    continueTrackTimer(loop);
                } else {
                    // reset loop execution
                    currentTrackPlaylistIndices.put(loop.getId(), 0);
                    continueTrackTimer(loop);
                }
            };


            // A zero-length track would reschedule immediately, so it is skipped after 100 ms
            // instead.
            if (currentItem.getDuration() == 0) {
                Log.e(CLASS_ID, "Spotify Fail: Track with index " + currentPlaylistIndex + " has duration of 0. Skip.");
                currentTrackCountdowns.put(
                        loop.getId(),
                        currentTrackCountdownTimerPool.schedule(
                                task,
                                100,
                                TimeUnit.MILLISECONDS
                        )
                );
            } else {
                Log.e(CLASS_ID, "Continue - Reschedule Timer of loop " + loop.getUsername() + " with ms duration: " + currentItem.getDuration() + " and index " + currentPlaylistIndex + " and trackName " + currentItem.getName());
                currentTrackCountdowns.put(
                        loop.getId(),
                        currentTrackCountdownTimerPool.schedule(
                                task,
                                currentItem.getDuration(),
                                TimeUnit.MILLISECONDS
                        )
                );
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Passes the Spotify SDK manager's premium-state observable through unchanged.
     */
    public Observable<Boolean> observeSpotifyPremiumState() {
        return spotifySDKManager.isUserSpotifyPremium();
    }
}
