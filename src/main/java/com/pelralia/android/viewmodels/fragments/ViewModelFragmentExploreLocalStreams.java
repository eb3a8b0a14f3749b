/*
 * Builds a paged feed of live streams, either near the stored location or for one country,
 * depending on the widget passed in the bundle. Each page from the feed repository is appended to
 * a copy of the list held by feedItems while the view model's monitor is held, and each new item
 * gets websocket subscriptions for playback and recording events. A playback event with a start
 * timestamp of -1 sends the item to deletedFeedItemsQueue; the consumer of that queue removes the
 * item from the list and unsubscribes it. loadMoreData asks for the next page only when none is
 * pending and the server total exceeds the list size, and a query reset restarts the feed from
 * page zero.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentExploreLocalStreams extends BaseAsyncViewModel implements StompWebsocketManager.ConnectionStateListener {

    /**
     * Each change emits a new list built from a copy, so a list that subscribers already hold is
     * never modified.
     */
    private BehaviorSubject<List<IScrollable>> feedItems;
    /**
     * Carries drained items from the websocket threads to the single consumer set up in
     * initExploreLocalStreamsFeed.
     */
    private PublishSubject<FeedItem> deletedFeedItemsQueue;
    private IFeedRepository feedRepository;
    private StompWebsocketManager stompWebsocketManager;
    private SharedPreferences sharedPreferencesMyData;
    private SpotifySDKManager spotifySDKManager;
    /**
     * Read from shared preferences; its first two entries are passed to getNearbyItems, so nearby
     * mode needs a stored location.
     */
    private double[] myLocation;

    private boolean nearByModeEnabled;
    private String countryCode;

    private final int distance = 100;
    /**
     * The index of the next page to request: it starts at 0, goes up by one for each page received
     * and is set back to 0 by resetFeed.
     */
    private int currentPage = 0;
    /**
     * The total reported by the server, -1 before the first page; loadMoreData stops once the list
     * size reaches it.
     */
    private long pageTotalSize = -1;
    /**
     * True while a further page is requested, so loadMoreData asks for each page once.
     */
    private boolean isLoadingNextPage;
    /**
     * resetFeed gets this item when queries are reset, so it is left out of the reloaded pages.
     */
    public FeedItem lastKnownFeedItem;
    public boolean firstStart, initialized, suspendedInBackground;

    private ExecutorService executorService;

    public ViewModelFragmentExploreLocalStreams(Application application) {
        super(application);
        Context appContext = application.getApplicationContext();
        feedItems = BehaviorSubject.create();
        deletedFeedItemsQueue = PublishSubject.create();
        feedRepository = Playd.graph().getFeedRepository(appContext);
        stompWebsocketManager = Playd.graph().getStompWebsocketManager(appContext);
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(appContext);
        spotifySDKManager = Playd.graph().getSpotifySDKManager(appContext);

        // The stored flag is set to false right after it is read, so firstStart is true only the
        // first time the flag is read.
        firstStart = sharedPreferencesMyData.getBoolean("FirstStartExploreLocalStreams", true);
        sharedPreferencesMyData.edit().putBoolean("FirstStartExploreLocalStreams", false).apply();

        executorService = Playd.graph().getExecutorService();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        unregisterAllFeedItemSubscriptions();
        feedItems.onComplete();
        deletedFeedItemsQueue.onComplete();
    }

    /**
     * The location and the mode are resolved on the executor before the first page is requested,
     * while the drain consumer is subscribed at once on the calling thread.
     */
    public void initExploreLocalStreamsFeed(Bundle bundle, FeedItem safe) {
        executorService.submit(() -> {
            String locationString = sharedPreferencesMyData.getString("MyLastKnownLocation", null);
            myLocation = JacksonFactory.fromString(double[].class, locationString);
            ExploreLocalStreamsWidget widget = bundle.getParcelable("VAL_KEY");
            // A widget type equal to "01" selects nearby mode; any other type uses the widget's
            // country code.
            nearByModeEnabled = widget.getType().equals("01");
            if (!nearByModeEnabled) countryCode = widget.getCountryCode();

            getLocalItems(safe, false);
        });

        deletedFeedItemsQueue
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<FeedItem>() {
                    @Override
                    public void accept(FeedItem feedItem) {
                        Log.e(CLASS_ID, "FeedItem with Id " + feedItem.getId() + " has published a DELETED event. Remove from Feed");
                        // The item is removed before its playback and recording subscriptions are
                        // dropped.
                        removeItem(feedItem);
                        unsubscribeFromFeedItem(feedItem);
                    }
                });
    }

    private void getLocalItems(FeedItem safe, boolean isNewQuery) {

        // currentPage advances once per page received. The next request asks for the following
        // page.
        // A page and a drain event change the list under the same lock, each on a copy of it.
        Consumer<PageResponse<List<FeedItem>>> addPage = page -> {
            // Clearing isLoadingNextPage inside the same lock lets the next loadMoreData call go
            // ahead only after this page has been applied.
            synchronized (this) {
                List<FeedItem> feedItemsPage = page.getContent();
                pageTotalSize = page.getTotalSize();
                currentPage++;
                isLoadingNextPage = false;
                List<IScrollable> list = feedItems.getValue();
                // Items are appended to a copy of the list held by feedItems unless a new query
                // starts a fresh list.
                if (list == null || isNewQuery) {
                    list = new ArrayList<>();
                } else list = new ArrayList<>(list);
                // remove drops the first entry equal to safe, so that item is not added again from
                // a page.
                if (safe != null) {
                    feedItemsPage.remove(safe);
                }

                int feedItemsPageSize = feedItemsPage.size();
                for (int i = 0; i < feedItemsPageSize; i++) {
                    FeedItem feedItem = feedItemsPage.get(i);
                    // Every item of the page gets its own websocket subscriptions before it is
                    // added to the list.
                    subscribeToItem(feedItem);
                    list.add(feedItem);
                }
                feedItems.onNext(list);
            }
        };

        if (nearByModeEnabled) {
            feedRepository.getNearbyItems(currentPage, distance, myLocation[0], myLocation[1]).subscribe(addPage);
        } else {
            feedRepository.getLocalItems(currentPage, countryCode).subscribe(addPage);
        }
    }

    public void loadMoreData(FeedItem safe) {
        executorService.submit(() -> {
            // Check if there are more items available, and that no page is on its way
            synchronized (this) {
                List<IScrollable> currentList = feedItems.getValue();
                // Example: with pageTotalSize 25 and 20 listed items the next page is requested;
                // at 25 items, or while a page is on its way, nothing happens.
                if (isLoadingNextPage || currentList == null || pageTotalSize <= currentList.size()) {
                    return;
                }
                isLoadingNextPage = true;
            }
            // Called outside the lock; the flag set above makes any concurrent call return early.
            getLocalItems(safe, false);
        });
    }

    /**
     * Stores the distance text from FeedItemHelper on the item as a SpannableString.
     */
    private void computeAdditionalItemInfo(double[] myLocation, FeedItem feedItem) {
        SpannableString distance = new SpannableString(FeedItemHelper.getDistanceAsText(1, myLocation, feedItem.getLoc(), false));
        feedItem.setDistance(distance);
    }

    private void subscribeToItem(FeedItem feedItem) {
        // A single playback subject feeds both the drain check and the live playback text below.
        BehaviorSubject<FeedItem> playbackObservable = stompWebsocketManager.subscribe(
                new StompSubscription(CLASS_ID,
                        feedItem.getStreamId(),
                        null,
                        StompTopic.NON_MEMBER,
                        SubscriptionEvent.PLAYBACK));

        // Subscribe to DRAIN (removing from UI) event
        playbackObservable
                .subscribeOn(Schedulers.computation())
                .subscribe(playback -> {
                    // A start timestamp of -1 is treated as the stream draining, which queues the
                    // item for removal.
                    if (playback.getStreamStartedTimestamp() == -1) {
                        deletedFeedItemsQueue.onNext(feedItem);
                    }
                });

        // Merge LiveInformation into item
        Observable<Spannable> mergedPlaybackInfo = playbackObservable
                .subscribeOn(Schedulers.computation())
                .filter(playback -> playback.getStreamStartedTimestamp() != -1) // Drop
                // DRAIN event after we advertised it
                .startWith(feedItem)
                .switchMap(playback -> { // Update FeedItem with the incoming playback
                    // Each playback event also updates the item itself; if there is no playback or
                    // it is paused, the text becomes an empty span.
                    feedItem.setPlayback(playback.getPlayback());
                    if (playback.getPlayback() == null || playback.getPlayback().isPaused()) {
                        return Observable.just(new SpannableString(""));
                    } else {
                        return Observable.just(computePlaybackInformationSpan(playback.getPlayback().getTrackName(), playback.getPlayback().getTrackArtistName()));
                    }
                });

        // The item keeps the whole chain rather than a value, so the chain runs again for each
        // subscriber of that observable.
        feedItem.setPlaybackInformation(mergedPlaybackInfo);

        // Subscribe to Recording Events
        Observable<Boolean> recordingEvent = stompWebsocketManager.<Boolean>subscribe(
                new StompSubscription(CLASS_ID,
                        feedItem.getStreamId(),
                        null,
                        StompTopic.NON_MEMBER,
                        SubscriptionEvent.RECORDING))
                .switchMap(isRecording -> {
                    Log.d(CLASS_ID, "Recording Event incoming: " + isRecording);
                    return Observable.just(isRecording);
                });
        feedItem.setIsRecording(recordingEvent);

        // Transform Language Code into language name and country image
        feedItem.setLanguageName(BasicToolkit.getLanguageNameFromLanguageCode(feedItem.getLanguageCode()));
        // The language name and the country image URL both come from the item's language code.
        feedItem.setCountryImage(BasicToolkit.getSmallCountryImageUrlFromLanguageCode(feedItem.getLanguageCode()));
    }

    private Spannable computePlaybackInformationSpan(String trackName, String artistName) {
        // Collect all information
        final String trackNameTrimmed = trackName.replace(" - ", "\n- ");
        final String playbackInformation = trackNameTrimmed + "\n" + artistName;
        final Spannable spannedPlaybackInformation = new SpannableString(playbackInformation);
        final int trackNameLength = trackNameTrimmed.length();

        // Apply styles to them
        spannedPlaybackInformation.setSpan(new TextAppearanceSpan(getApplication().getApplicationContext(), R.style.TextStyle_ExploreLocal_TrackName), 0, trackNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedPlaybackInformation.setSpan(new TextAppearanceSpan(Playd.context(), R.style.TextStyle_ExploreLocal_ArtistName), trackNameLength + 1, spannedPlaybackInformation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Return spanned string
        return spannedPlaybackInformation;
    }

    private void resetFeed(FeedItem safe) {
        currentPage = 0;
        // isNewQuery makes the first page that arrives replace the list rather than extend it.
        getLocalItems(safe, true);
    }

    /**
     * Holds the same monitor as the page consumer and loadMoreData, so a drain and a page cannot
     * change the list at the same time.
     */
    private synchronized void removeItem(IScrollable deleteMe) {

        try {
            List<IScrollable> currentList = feedItems.getValue();

            if (currentList == null) return;

            List<IScrollable> currentListClone = new ArrayList<>(currentList);
            Log.e(CLASS_ID, "Remove Item with Id " + deleteMe.getId() + ". Current List Before: " + currentList.toString());

            int indexOfDeleteMe = -1;
            for (int i = 0; i < currentListClone.size(); i++) {
                // Items are matched by id rather than by equals, and only the first match is
                // removed; if nothing matches, nothing is emitted.
                if (currentListClone.get(i).getId().equals(deleteMe.getId())) {
                    indexOfDeleteMe = i;
                    break;
                }
            }

            if (indexOfDeleteMe >= 0) {
                currentListClone.remove(indexOfDeleteMe);
                Log.e(CLASS_ID, "Remove Item with Id " + deleteMe.getId() + ". Current List After: " + currentListClone.toString());
                feedItems.onNext(currentListClone);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is logged and reported as a non-fatal error instead of being thrown to
            // the queue consumer.
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "removeItem", e.getMessage()));
        }
    }

    public Observable<List<IScrollable>> observeFeed() {
        return feedItems
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void unregisterAllFeedItemSubscriptions() {
        List<IScrollable> feedItemsList = feedItems.getValue();
        if (feedItemsList == null) return;

        for (IScrollable scrollable : feedItemsList) {
            // Only FeedItem entries had subscriptions made for them in subscribeToItem.
            if (scrollable instanceof FeedItem) {
                unsubscribeFromFeedItem((FeedItem) scrollable);
            }
        }
    }

    /**
     * Builds the two subscriptions with the same fields that subscribeToItem used for playback and
     * recording.
     */
    private void unsubscribeFromFeedItem(FeedItem feedItem) {
        stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK));
        stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, feedItem.getStreamId(), null, StompTopic.NON_MEMBER, SubscriptionEvent.RECORDING));
    }

    public FeedItem getItemAtPos(int pos) {
        // Throws if no page has arrived yet or if the entry at pos is not a FeedItem.
        return (FeedItem) feedItems.getValue().get(pos);
    }

    public Observable<Boolean> observeSpotifyPremiumState() {
        return spotifySDKManager.isUserSpotifyPremium();
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    @Override
    public void onReconnected(BehaviorSubject<String> trigger) {
        trigger.onNext(CLASS_ID);
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onQueriesReset() {
        // Restarts the feed from page zero, leaving out lastKnownFeedItem.
        resetFeed(lastKnownFeedItem);
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
