/*
 * Drives the home feed screen by combining three paged or one-shot sources into one scrollable
 * list that is published through the feedItems subject: loops from the loop manager, live feed
 * items from the feed repository, and country widgets. Every reload starts with two fixed items: a
 * nearby widget and the current user's loop. Work is started on the shared executor and runs on
 * RxJava schedulers. Paging state lives in the page and total-size fields, which are reset at the
 * start of each load or refresh. Each loaded feed item is wired to STOMP websocket topics for
 * playback, live listeners and recording. A PLAYBACK update whose started timestamp is -1 queues
 * the item for removal, and that queue is only processed after initFeed has been called.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.managers.LoopManager;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.model.LiveUserListener;
import com.pelralia.android.model.MusicSource;
import com.pelralia.android.model.User;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.feeditems.FeedItemLiveListener;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.model.loops.ObservableLoop;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.UnsplashRepository;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a connection-state listener in the constructor and removed again in onCleared, so
 * the websocket manager can call back into this view model while it is alive.
 */
public class ViewModelFragmentMyPlayd extends BaseViewModel implements StompWebsocketManager.ConnectionStateListener {

    private IFeedRepository feedRepository;
    private UnsplashRepository unsplashRepository;
    private LoopManager loopManager;
    private StompWebsocketManager stompWebsocketManager;
    /**
     * Holds the current user as JSON under the key "MyUsername", which
     * buildAdditionalMandatoryItems parses into a User.
     */
    private SharedPreferences sharedPreferencesMyUser;
    private SharedPreferences sharedPreferencesMyData;
    private Handler mainHandler;
    private ExecutorService executorService;
    /**
     * Last known location as a JSON array of doubles, loaded lazily from preferences in loadFeed;
     * it stays null if nothing is stored, and loading is tried again on the next loadFeed.
     */
    private double[] myLocation;
    /**
     * True only for the first view model created while the stored flag is still absent or true,
     * because the constructor reads the flag and then overwrites it with false.
     */
    public boolean firstStart;
    public boolean screenVisibleForUser = true;

    public ViewModelFragmentMyPlayd(Application application) {
        super(application);
        this.feedRepository = Playd.graph().getFeedRepository(application.getApplicationContext());
        this.unsplashRepository = Playd.graph().getUnsplashRepository(application.getApplicationContext());
        this.loopManager = Playd.graph().getLoopManager(application.getApplicationContext());
        this.stompWebsocketManager = Playd.graph().getStompWebsocketManager(application.getApplicationContext());
        this.stompWebsocketManager.addConnectionStateListener(this);
        this.sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(application.getApplicationContext());
        this.sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        // Reads with default true and then immediately stores false, so every later construction
        // sees false.
        firstStart = sharedPreferencesMyData.getBoolean("FirstStartMyPlaydFeed", true);
        sharedPreferencesMyData.edit().putBoolean("FirstStartMyPlaydFeed", false).apply();
        this.executorService = Playd.graph().getExecutorService();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Subscriptions are dropped before the subjects are completed, because
     * unregisterAllFeedItemSubscriptions reads feedItems.getValue(), and a completed
     * BehaviorSubject no longer returns its last list.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        unregisterAllFeedItemSubscriptions();
        stompWebsocketManager.removeConnectionStateListener(this);
        mainHandler.removeCallbacksAndMessages(null);
        // Completing the deletion queue ends the delayed subscriber set up in initFeed.
        deletedFeedItemsQueue.onComplete();
        feedItems.onComplete();
        loadingLoops.onComplete();
    }

    /**
     * ==== PROPERTIES ====
     */
    private long latestSpotStartedTimestamp;
    /**
     * Page indexes and total page counts for the two paged sources; a total of -1 means no
     * response has arrived yet, so the end-of-data checks cannot match before the first page.
     */
    private int currentPageFeed = 0;
    private long feedItemsTotalPageSize = -1;
    public int currentPageLoops = 0;
    private long feedLoopsTotalPageSize = -1;
    /**
     * Latest feed list, replayed to new observers; several methods mutate this same list instance
     * in place and then re-emit it.
     */
    public BehaviorSubject<CopyOnWriteArrayList<IScrollable>> feedItems = BehaviorSubject.create();
    /**
     * Emits true when a further loop page starts loading and false when that page comes back empty
     * or the request fails.
     */
    public PublishSubject<Boolean> loadingLoops = PublishSubject.create();
    /**
     * Items whose PLAYBACK stream reported a deletion; the subscriber added in initFeed removes
     * each one after a 300 ms delay.
     */
    private PublishSubject<FeedItem> deletedFeedItemsQueue = PublishSubject.create();
    /**
     * Mirror of all loops loaded so far, cleared when a loop fetch starts from the first page and
     * appended to otherwise.
     */
    public CopyOnWriteArrayList<Loop> loopItems = new CopyOnWriteArrayList<>();
    /**
     * Only stored and returned through the getter and setter at the end of the class; nothing else
     * here reads it.
     */
    private boolean trackCardAnimInitialized;

    /**
     * ==== OWN METHODS ====
     */
    public void loadFeed(FeedItem appFeedItem) {
        // Runs on the shared executor so that resetting counters and building the request chains
        // happens off the calling thread.
        executorService.execute(() -> {
            // Initialize variables for start
            currentPageFeed = 0;
            feedItemsTotalPageSize = -1;
            currentPageLoops = 0;
            feedLoopsTotalPageSize = -1;

            // The location is parsed only once per view model, unless the stored value was missing
            // and the result was null.
            if (myLocation == null) {
                myLocation = JacksonFactory.fromString(double[].class, sharedPreferencesMyData.getString("MyLastKnownLocation", null));
            }

            List<Observable<CopyOnWriteArrayList<IScrollable>>> allRequests = new ArrayList<>();
            List<Observable<CopyOnWriteArrayList<IScrollable>>> retrievedFeedItemsScrollables = new ArrayList<>();

            // The loop request passes false, so new loops are appended to loopItems; refreshFeed
            // passes true to clear it first.
            allRequests.add(fetchCurrentLoopPage(false).subscribeOn(Schedulers.io()));

            retrievedFeedItemsScrollables.add(fetchCurrentFeedPage(appFeedItem, true));
            retrievedFeedItemsScrollables.add(fetchLocalStreamsWidgets());

            // Concurrency 1 makes this inner merge run the feed page request to completion before
            // it subscribes to the country widget request.
            allRequests.add(Observable.merge(retrievedFeedItemsScrollables, 1).subscribeOn(Schedulers.io()));
            // Accumulator seeded with the two fixed items; each source that emits appends its list
            // here and the whole accumulator is re-published. For example, with 2 fixed items, a
            // loop page of 5, 10 feed items and 3 countries, observers see lists of 7, 17 and 20
            // items if the loops arrive first.
            CopyOnWriteArrayList<IScrollable> additionalMandatoryItemsArray = new CopyOnWriteArrayList<>(buildAdditionalMandatoryItems());
            // Max concurrency equals the number of requests, so the loop branch and the
            // feed-plus-widget branch run in parallel and their results are appended in arrival
            // order.
            Observable.merge(allRequests, allRequests.size()).subscribeOn(Schedulers.io())
                    .subscribe((scrollables) -> {
                        additionalMandatoryItemsArray.addAll(scrollables);
                        feedItems.onNext(additionalMandatoryItemsArray);
                    }, throwable -> Log.e(CLASS_ID, "Failed to load feed", throwable));
        });
    }

    /**
     * Unlike loadFeed, zip waits until each of the three sources has emitted once and then
     * publishes one freshly built list, so observers never see a partly refreshed feed.
     */
    public void refreshFeed(FeedItem appFeedItem) {
        executorService.execute(() -> {
            // Initialize variables for start
            currentPageFeed = 0;
            feedItemsTotalPageSize = -1;
            currentPageLoops = 0;
            feedLoopsTotalPageSize = -1;


            List<Observable<CopyOnWriteArrayList<IScrollable>>> feedLoopRequest = new ArrayList<>();
            feedLoopRequest.add(fetchCurrentLoopPage(true).subscribeOn(Schedulers.io()));
            feedLoopRequest.add(fetchCurrentFeedPage(appFeedItem, true).subscribeOn(Schedulers.io()));
            feedLoopRequest.add(fetchLocalStreamsWidgets().subscribeOn(Schedulers.io()));
            // Lists are concatenated in request order: loops, then feed items, then country
            // widgets. If any source fails, zip fails as a whole and only the error is logged.
            Observable.zip(feedLoopRequest, (objects) -> {
                CopyOnWriteArrayList<IScrollable> scrollables = new CopyOnWriteArrayList<>();
                for (Object element : objects) {
                    scrollables.addAll((CopyOnWriteArrayList<IScrollable>) element);
                }
                return scrollables;
            }).take(1).subscribe(new Consumer<CopyOnWriteArrayList<IScrollable>>() {
                @Override
                public void accept(CopyOnWriteArrayList<IScrollable> scrollables) throws Exception {
                    // The fixed items are inserted at index 0 so they stay ahead of the fetched
                    // content, the same order loadFeed produces.
                    scrollables.addAll(0, buildAdditionalMandatoryItems());
                    feedItems.onNext(scrollables);
                }
            }, throwable -> Log.e(CLASS_ID, "Failed to refresh feed", throwable));
        });
    }

    /**
     * fetchCurrentFeedPage with false appends to the current list, so this emission carries the
     * whole feed plus the new page; once the last page has been reached it re-emits the current
     * list unchanged.
     */
    public void loadNextLiveFeedPage(FeedItem appFeedItem) {
        executorService.execute(() -> fetchCurrentFeedPage(appFeedItem, false).take(1).subscribe(new Consumer<CopyOnWriteArrayList<IScrollable>>() {
            @Override
            public void accept(CopyOnWriteArrayList<IScrollable> scrollables) {
                feedItems.onNext(scrollables);
            }
        }, throwable -> Log.e(CLASS_ID, "Failed to load next feed page", throwable)));
    }

    /**
     * Appends one more loop page to the end of the current feed list and reports progress through
     * loadingLoops.
     */
    public void loadNextLoopPage() {
        Log.d(CLASS_ID, "Load next loop page");
        executorService.execute(() ->
                {
                    // Set before the request so the view can show progress; it is reset to false
                    // only on an empty page or on failure.
                    loadingLoops.onNext(true);
                    fetchCurrentLoopPage(false).take(1).subscribe(new Consumer<CopyOnWriteArrayList<IScrollable>>() {
                        @Override
                        public void accept(CopyOnWriteArrayList<IScrollable> loops) {
                            CopyOnWriteArrayList<IScrollable> feedItemsCopy = feedItems.getValue();
                            if (feedItemsCopy == null) {
                                feedItemsCopy = new CopyOnWriteArrayList<>();
                            }
                            // An empty page also covers the case where the total has been reached,
                            // because fetchCurrentLoopPage then returns an empty list without a
                            // request.
                            if (loops.isEmpty()) {
                                Log.d(CLASS_ID, "Loaded next loop page but the page was empty");
                                loadingLoops.onNext(false);
                            }
                            // Appending an empty list still re-emits the feed, so observers
                            // receive an update in every case.
                            feedItemsCopy.addAll(loops);
                            feedItems.onNext(feedItemsCopy);
                        }
                    }, throwable -> {
                        Log.e(CLASS_ID, "Failed to load next loop page", throwable);
                        loadingLoops.onNext(false);
                    });
                }
        );
    }

    /**
     * ==== PRIVATE METHODS ====
     */
    private Observable<CopyOnWriteArrayList<IScrollable>> fetchCurrentFeedPage(FeedItem appFeedItem, boolean fromFirstPage) {
        // The totals start at -1, so this check cannot match before the first response. After
        // that, the getTotalSize value is compared with the next page index. For example, with a
        // total of 3, pages 0, 1 and 2 are fetched; the counter then reaches 3 and the current
        // list is returned without a request.
        if (feedItemsTotalPageSize == currentPageFeed) {
            Log.e(CLASS_ID, "Received request to load more feed items. But the last page is already reached, do nothing.");
            return Observable.just(feedItems.getValue() == null ? new CopyOnWriteArrayList<>() : feedItems.getValue());
        }
        Log.e(CLASS_ID, "Received request to load more feed items.");
        // The page index is read here but only incremented when the response arrives, so two calls
        // made before the first response would both ask for the same page.
        Observable<PageResponse<List<FeedItem>>> feedItemRequest = feedRepository.getLiveFeedItems(currentPageFeed);
        return feedItemRequest.switchMap(new Function<PageResponse<List<FeedItem>>, ObservableSource<? extends CopyOnWriteArrayList<IScrollable>>>() {
            @Override
            public ObservableSource<? extends CopyOnWriteArrayList<IScrollable>> apply(PageResponse<List<FeedItem>> response) {
                List<FeedItem> loadedFeedItems = response.getContent();
                feedItemsTotalPageSize = response.getTotalSize();
                CopyOnWriteArrayList<IScrollable> currentFeedItems;
                // A first-page fetch builds a new list. Otherwise the new items are added to the
                // list currently held by feedItems, which mutates that shared instance before it
                // is emitted again.
                if (fromFirstPage) {
                    currentFeedItems = new CopyOnWriteArrayList<>();
                } else {
                    currentFeedItems = feedItems.getValue();
                    if (currentFeedItems == null) {
                        currentFeedItems = new CopyOnWriteArrayList<>();
                    }
                }

                // For each item, the newest start time is kept, the subtext is computed and the
                // websocket streams are attached before the item becomes visible in the list.
                for (FeedItem feedItem : loadedFeedItems) {
                    if (feedItem.getStreamStartedTimestamp() > latestSpotStartedTimestamp)
                        latestSpotStartedTimestamp = feedItem.getStreamStartedTimestamp();
                    computeAdditionalItemInfo(myLocation, feedItem);
                    subscribeToItem(feedItem);
                    currentFeedItems.add(feedItem);
                }
                // Incremented once per response, so it counts pages actually received rather than
                // requests.
                currentPageFeed++;
                return Observable.just(currentFeedItems);
            }
        });
    }

    /**
     * Only page 0 of the active countries is requested, so countries on later pages never get a
     * widget.
     */
    private Observable<CopyOnWriteArrayList<IScrollable>> fetchLocalStreamsWidgets() {
        return feedRepository.getAllActiveCountries(0).switchMap(new Function<PageResponse<List<String>>, ObservableSource<? extends CopyOnWriteArrayList<IScrollable>>>() {
            @Override
            public ObservableSource<? extends CopyOnWriteArrayList<IScrollable>> apply(PageResponse<List<String>> response) {
                CopyOnWriteArrayList<IScrollable> exploreLocalStreamsWidgets = new CopyOnWriteArrayList<>();
                // Each country code becomes one widget with its country name, a flag URL and an
                // image fetched by country code; the widgets are built anew on every call.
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

    private Observable<CopyOnWriteArrayList<IScrollable>> fetchCurrentLoopPage(boolean fromFirstPage) {
        // Same end-of-data rule as the feed, except that an empty list is returned here instead of
        // the current feed, so callers append nothing.
        if (feedLoopsTotalPageSize == currentPageLoops) {
            Log.e(CLASS_ID, "Received request to load more loop items. But the last page is already reached, do nothing.");
            return Observable.just(new CopyOnWriteArrayList<>());
        }
        Log.e(CLASS_ID, "Received request to load more loop items.");
        Observable<PageResponse<List<Loop>>> loopRequest = loopManager.fetchLoops(currentPageLoops);
        return loopRequest.switchMap(new Function<PageResponse<List<Loop>>, ObservableSource<? extends CopyOnWriteArrayList<IScrollable>>>() {
            @Override
            public ObservableSource<? extends CopyOnWriteArrayList<IScrollable>> apply(PageResponse<List<Loop>> response) {
                feedLoopsTotalPageSize = response.getTotalSize();
                currentPageLoops++;
                // On the first page the mirror is cleared before adding, so a refresh does not
                // duplicate loops that were already loaded.
                if (!fromFirstPage) {
                    loopItems.addAll(response.getContent());
                } else {
                    loopItems.clear();
                    loopItems.addAll(response.getContent());
                }

                // Returns only this page's loops in a new list, leaving callers to decide whether
                // to append or to combine.
                return Observable.just(new CopyOnWriteArrayList<>(response.getContent()));

            }
        });
    }

    /**
     * ==== SUBSCRIBE TO NECESSARY WEBSOCKET EVENTS ====
     */

    final List<IScrollable> buildAdditionalMandatoryItems() {
        // Builds new instances on every call, so each load or refresh gets its own nearby widget
        // and loop object.
        List<IScrollable> mandatoryScrollables = new CopyOnWriteArrayList<>();
        mandatoryScrollables.add(new ExploreLocalStreamsWidget(ExploreLocalStreamsWidget.class.getSimpleName() + "_nearby",
                "01",
                BasicToolkit.getString(R.string.nearBy),
                DisplayToolkit.getInternalImagePathAsUri(R.drawable.explorenearbystreams_withbackground).toString(),
                true,
                null));
        // If no user is stored the key returns null and the parsed user is passed on to getMyLoop
        // as it is.
        User myUser = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
        mandatoryScrollables.add(new ObservableLoop(loopManager.getMyLoop(myUser)));
        return mandatoryScrollables;
    }

    /**
     * Pushes the loop rebuilt from the changed user into every ObservableLoop in the current list;
     * nothing happens before the first list has been published.
     */
    public void onMyUserDataChanged(User user) {
        CopyOnWriteArrayList<IScrollable> currentFeedItemsCopy = feedItems.getValue();
        if (currentFeedItemsCopy == null) return;
        for (IScrollable scrollable : currentFeedItemsCopy) {
            if (scrollable instanceof ObservableLoop) {
                ((ObservableLoop) scrollable).getObservableMoodlist().onNext(loopManager.getMyLoop(user));
            }
        }
    }

    /**
     * Entry point for the screen: it wires the deletion queue first so that deletion events from
     * items loaded by the following loadFeed are handled. Each call adds another subscriber to the
     * queue.
     */
    public void initFeed(FeedItem appFeedItem) {
        Log.d(CLASS_ID, "Initialize Feed");
        // The delay moves removal onto a timer thread, 300 ms after the event; the item is then
        // removed from the list and its three websocket subscriptions are released.
        deletedFeedItemsQueue.subscribeOn(Schedulers.computation()).delay(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<FeedItem>() {
            @Override
            public void accept(FeedItem feedItem) {
                Log.e(CLASS_ID, "FeedItem with Id " + feedItem.getId() + " has published a DELETED event. Remove from Feed");
                removeItem(feedItem);
                unsubscribeFromFeedItem(feedItem);
            }
        });
        loadFeed(appFeedItem);
    }

    /**
     * Resets the feed page index and reloads all three sources through refreshFeed, which resets
     * the other counters as well.
     */
    public void resetFeed(FeedItem appFeedItem) {
        Log.e(CLASS_ID, "Reset Feed");
        currentPageFeed = 0;
        refreshFeed(appFeedItem);
    }

    /**
     * Attaches live streams to one feed item. All of them are keyed by this class id, the item's
     * stream id, the NON_MEMBER topic and one event type, which unsubscribeFromFeedItem repeats to
     * release them.
     */
    private void subscribeToItem(FeedItem feedItem) {
        Log.d(CLASS_ID, "subscribeToItem: " + feedItem);

        // The same PLAYBACK subject feeds both the artist text stream and the track text stream
        // below.
        BehaviorSubject<FeedItem> playbackInformationStomp = stompWebsocketManager.subscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK));

        feedItem.setPlaybackInformation(playbackInformationStomp
                .filter(new Predicate<FeedItem>() {
                    @Override
                    public boolean test(FeedItem feedItemUpdate) throws Exception {
                        // A started timestamp of -1 marks a deletion: the original item is queued
                        // for removal and the update is dropped from this stream.
                        if (feedItemUpdate.getStreamStartedTimestamp() == -1) {
                            Log.e(CLASS_ID, "Received DELETE Event of FeedItem with Id " + feedItemUpdate.getId());
                            deletedFeedItemsQueue.onNext(feedItem);
                            return false;
                        }
                        return true;
                    }
                })
                .startWith(feedItem)
                .switchMap(new Function<FeedItem, ObservableSource<SpannableString>>() {
                    @Override
                    public ObservableSource<SpannableString> apply(FeedItem feedItemUpdate) {
                        // Copies the latest playback onto the item so its state follows the
                        // websocket updates.
                        feedItem.setPlayback(feedItemUpdate.getPlayback());
                        // No playback or a paused one yields an empty text, which the view
                        // receives like any other value.
                        if (feedItemUpdate.getPlayback() == null || feedItemUpdate.getPlayback().isPaused()) {
                            return Observable.just(new SpannableString(""));
                        }
                        return Observable.just(new SpannableString(feedItemUpdate.getPlayback().getTrackArtistName()));
                    }
                }));

        // Same mapping as the artist stream but yields the track name, and it has no deletion
        // filter, so deletions are only queued through the artist stream.
        feedItem.setPlaybackInformationTrack(playbackInformationStomp
                .startWith(feedItem)
                .switchMap(new Function<FeedItem, ObservableSource<SpannableString>>() {
                    @Override
                    public ObservableSource<SpannableString> apply(FeedItem feedItemUpdate) {
                        feedItem.setPlayback(feedItemUpdate.getPlayback());
                        if (feedItemUpdate.getPlayback() == null || feedItemUpdate.getPlayback().isPaused()) {
                            return Observable.just(new SpannableString(""));
                        }
                        return Observable.just(new SpannableString(feedItemUpdate.getPlayback().getTrackName()));
                    }
                }));

        // Seeded from the REST page of live listeners and then updated in place by websocket
        // events; the item holds the subject from the start, before any value arrives.
        BehaviorSubject<FeedItemLiveListener> feedItemLiveListenerBehaviorSubject = BehaviorSubject.create();
        feedItem.setLiveListener(feedItemLiveListenerBehaviorSubject);
        // The websocket subscription is opened only after the first page of listeners has arrived,
        // so events sent before that are not seen.
        feedRepository.getLiveListener(feedItem.getUsername(), 0)
                .subscribe(list -> {
                    if (list != null && list.getAll() != null) {
                        FeedItemLiveListener liveListener = new FeedItemLiveListener();
                        liveListener.init(list.getAll().getContent(), list.getSize(), false);
                        feedItemLiveListenerBehaviorSubject.onNext(liveListener);
                    }

                    stompWebsocketManager.<LiveUserListener>subscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.LIVE_USER_LISTENER))
                            .subscribeOn(Schedulers.computation())
                            .subscribe(event -> {
                                Log.e(CLASS_ID, "LiveListener Event of item " + feedItem.getUsername() + " incoming: " + event);
                                FeedItemLiveListener liveListener = feedItemLiveListenerBehaviorSubject.getValue();
                                // Without an initial REST value there is nothing to update, so the
                                // event is dropped.
                                if (liveListener == null) return;
                                if (event.getType() == LiveUserListener.LiveListenerType.JOINED) {
                                    liveListener.onJoined(event.getSize());
                                } else if (event.getType() == LiveUserListener.LiveListenerType.LEFT) {
                                    // Always false here, so onLeft is never told that the leaving
                                    // user is an admin.
                                    boolean isAdmin = false;
                                    liveListener.onLeft(event.getUsername(), event.getSize(), isAdmin);
                                }
                                feedItemLiveListenerBehaviorSubject.onNext(liveListener);
                            });
                });

        // The switchMap only logs each recording flag and passes it on unchanged.
        feedItem.setIsRecording(stompWebsocketManager.<Boolean>subscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.RECORDING))
                .switchMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean isRecording) {
                        Log.d(CLASS_ID, "Recording Event incoming: " + isRecording);
                        return Observable.just(isRecording);
                    }
                }));

        // startWith makes the first text appear at once, and the interval then recomputes the
        // elapsed-time text every minute against Playd.now().
        feedItem.setTime(Observable.interval(1, TimeUnit.MINUTES).startWith(1L).flatMap(new Function<Long, ObservableSource<Spannable>>() {
            @Override
            public ObservableSource<Spannable> apply(Long aLong) {
                return Observable.just(new SpannableString(FeedItemHelper.getSpotStartedTimestampAsText(feedItem.getStreamStartedTimestamp(), Playd.now())));
            }
        }));

        // Starts as not playing; the subject is stored on the item for others to update.
        feedItem.setIsPlaying(BehaviorSubject.createDefault(false));

        feedItem.setLanguageName(BasicToolkit.getLanguageNameFromLanguageCode(feedItem.getLanguageCode()));

        feedItem.setCountryImage(BasicToolkit.getSmallCountryImageUrlFromLanguageCode(feedItem.getLanguageCode()));
    }

    /**
     * Chooses the subtext from two flags: live and suggested gives the suggested text, live only
     * gives the is-live text in its own style, and not live gives the was-live text in the
     * suggested style.
     */
    private void computeAdditionalItemInfo(double[] myLocation, FeedItem feedItem) {
        SpannableString usernameSubtext;
        if (feedItem.isLive()) {
            if (feedItem.isSuggested()) {
                usernameSubtext = new SpannableString(BasicToolkit.getString(R.string.suggested));
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getApplication().getApplicationContext(), R.style.TextStyle_FeedItem_Suggested);
                usernameSubtext.setSpan(textAppearanceSpan, 0, usernameSubtext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                usernameSubtext = new SpannableString(BasicToolkit.getString(R.string._is_live));
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getApplication().getApplicationContext(), R.style.TextStyle_FeedItem_IsLive);
                usernameSubtext.setSpan(textAppearanceSpan, 0, usernameSubtext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            usernameSubtext = new SpannableString(BasicToolkit.getString(R.string._was_live));
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getApplication().getApplicationContext(), R.style.TextStyle_FeedItem_Suggested);
            usernameSubtext.setSpan(textAppearanceSpan, 0, usernameSubtext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        feedItem.setUsernameSubtext(usernameSubtext);
    }

    /**
     * Builds the is-live text coloured with the primary colour across its full length.
     */
    private Spannable computeInactivePlaybackInformationSpan(MusicSource musicSource) {
        Spannable spannable;
        spannable = new SpannableString(BasicToolkit.getString(R.string._is_live));
        spannable.setSpan(new ForegroundColorSpan(BasicToolkit.getColor(R.color.colorPrimaryFirst)), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Joins the two names with a spaced dash, so "Song" and "Band" become "Song - Band", with no
     * span applied.
     */
    private Spannable computeActivePlaybackInformationSpan(MusicSource musicSource, String trackName, String artistName) {
        Spannable spannable;
        String beautified = trackName + " - " + artistName;
        spannable = new SpannableString(beautified);
        return spannable;
    }

    /**
     * ==== REMOVE ITEMS FROM FEED ====
     */
    private void removeItem(IScrollable removeScrollable) {
        // Any exception, for example from an item with a null id, is printed and reported to
        // Crashlytics as non-fatal instead of being thrown.
        try {

            CopyOnWriteArrayList<IScrollable> currentScrollables = feedItems.getValue();
            if (currentScrollables == null) return;
            // A CopyOnWriteArrayList iterates over a snapshot, so removing from it inside the loop
            // is allowed and every entry with a matching id is removed.
            for (IScrollable scrollable : currentScrollables) {
                if (scrollable.getId().equals(removeScrollable.getId())) {
                    currentScrollables.remove(scrollable);
                }
            }
            // Re-emits the same list instance that was just mutated, so observers receive it again
            // even if no entry matched.
            feedItems.onNext(currentScrollables);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "removeItem", e.getMessage()));
        }
    }

    @Override
    public void onConnectionLost() {

    }

    /**
     * Answers a reconnect by pushing this class id into the stream that the manager passes in.
     */
    @Override
    public void onReconnected(BehaviorSubject<String> stream) {
        stream.onNext(CLASS_ID);
    }

    /**
     * When the manager resets its queries, the whole feed is refreshed with no app feed item.
     */
    @Override
    public void onQueriesReset() {
        resetFeed(null);
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    /**
     * ==== UNREGISTER ALL FEED ITEMS ====
     */
    private void unregisterAllFeedItemSubscriptions() {
        // Only FeedItem entries have websocket subscriptions; widgets and loops are skipped.
        List<IScrollable> feedItems = this.feedItems.getValue();
        if (feedItems == null) return;
        for (IScrollable scrollable : feedItems) {
            if (scrollable instanceof FeedItem) {
                unsubscribeFromFeedItem((FeedItem) scrollable);
            }
        }
    }

    /**
     * Releases the three subscriptions that subscribeToItem opened, built from the same key
     * values.
     */
    private void unsubscribeFromFeedItem(FeedItem feedItem) {
        stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK));
        stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.LIVE_USER_LISTENER));
        stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.RECORDING));
    }

    /**
     * Plain getter and setter for a flag that nothing in this class reads or changes.
     */
    public boolean isTrackCardAnimInitialized() {
        return trackCardAnimInitialized;
    }

    public void setTrackCardAnimInitialized(boolean trackCardAnimInitialized) {
        this.trackCardAnimInitialized = trackCardAnimInitialized;
    }
}
