/*
 * Backs a screen for another user's profile: followed and followers counts, live minutes, the user
 * record, a follow flag and a scrollable feed. initUser must run first; on the executor it starts
 * repository calls whose results go into BehaviorSubjects, which the observe methods turn into
 * display values on the main thread. Once the user loads, the feed gets a profile-information
 * item, a live item fed by STOMP websocket topics when the user is live, and a loop item when one
 * completes. onCleared completes every subject and drops the stream subscriptions.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.FollowerManager;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.model.ForeignProfileInformation;
import com.pelralia.android.model.LiveUserListener;
import com.pelralia.android.model.MusicSource;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.User;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.feeditems.FeedItemLiveListener;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;

/**
 * Registered with FollowerManager in the constructor and removed in onCleared, so follow events
 * for the shown user reach onFollow and onUnfollow while the view model lives.
 */
public class ViewModelFragmentForeignProfile extends BaseAsyncViewModel implements FollowerManager.FollowEvent {

    private IUserRepository userRepository;
    private IFeedRepository feedRepository;
    /**
     * Performs follow requests and sends follow events to listeners such as this one.
     */
    private FollowerManager followerManager;
    /**
     * Source of the PLAYBACK, RECORDING and LIVE_USER_LISTENER subjects for the live item; the
     * same subscriptions are released in unsubscribeCurrentLiveUser.
     */
    private StompWebsocketManager stompWebsocketManager;
    private ExecutorService executorService;
    private SharedPreferences sharedPreferencesMyData;

    /**
     * These subjects keep their latest value, so a view that subscribes late still gets the last
     * count, user or feed; each is completed in onCleared.
     */
    private BehaviorSubject<Integer> followedCount;
    private BehaviorSubject<Integer> followersCount;
    private BehaviorSubject<Long> minsLiveCount;
    private BehaviorSubject<User> user;
    /**
     * Also handed to ForeignProfileInformation in initUser, so a change here shows in the
     * profile-information item too.
     */
    private BehaviorSubject<Boolean> followed;
    /**
     * Holds the list built by initForeignProfileFeed; removeItemFromProfileFeed and the loop
     * callback edit that same list in place and re-emit it.
     */
    private BehaviorSubject<List<IScrollable>> foreignProfileFeed;

    /**
     * Null until initUser runs, so follow events that arrive earlier match nothing.
     */
    public String currentUsername;
    /**
     * Set from the loaded user; unsubscribeCurrentLiveUser does nothing while it is null.
     */
    public String currentStreamId;
    public boolean isShareActive;
    public boolean isPlaydRadio;

    /**
     * Last known location, read from shared preferences as a JSON array of doubles.
     */
    private double[] myLocation;

    /**
     * Created inside the initUser task; observeUser dereferences it, which works because user only
     * emits after this assignment in the same task.
     */
    private ForeignProfileInformation foreignProfileInformation;

    public ViewModelFragmentForeignProfile(Application application) {
        super(application);
        Context context = application.getApplicationContext();

        this.userRepository = Playd.graph().getUserRepository(context);
        this.feedRepository = Playd.graph().getFeedRepository(context);
        this.followerManager = Playd.graph().getFollowerManager(context);
        // Pairs with the removal in onCleared.
        this.followerManager.add(this);
        this.stompWebsocketManager = Playd.graph().getStompWebsocketManager(context);
        this.executorService = Playd.graph().getExecutorService();
        this.sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(context);

        this.followedCount = BehaviorSubject.create();
        this.followersCount = BehaviorSubject.create();
        this.minsLiveCount = BehaviorSubject.create();
        this.user = BehaviorSubject.create();
        this.followed = BehaviorSubject.create();
        this.foreignProfileFeed = BehaviorSubject.create();

        if (myLocation == null) {
            // Reads the JSON stored under MyLastKnownLocation into a double array.
            this.myLocation = JacksonFactory.fromString(double[].class, sharedPreferencesMyData.getString("MyLastKnownLocation", null));
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Stops follow events from reaching this view model once it is cleared.
        this.followerManager.remove(this);

        // Completing each subject ends the observe streams the views hold.
        this.followedCount.onComplete();
        this.followersCount.onComplete();
        this.minsLiveCount.onComplete();
        this.user.onComplete();
        this.followed.onComplete();
        this.foreignProfileFeed.onComplete();

        // Releases the live item's stream subscriptions, if a user with a stream id was loaded.
        unsubscribeCurrentLiveUser();
    }

    // Following //
    @Override
    public void onFollow(String username) {
        // Events for other usernames are ignored; only the shown user's follow state changes.
        if (username.equals(this.currentUsername)) {
            // Update local value
            this.followed.onNext(true);
        }
    }
    @Override
    public void onUnfollow(String username) {
        if (username.equals(this.currentUsername)) {
            // Update local value
            this.followed.onNext(false);
        }
    }
    // Following - End //

    @Override
    public String getIdentifier() {
        // Appends the current time, so calls made in different milliseconds give different
        // identifiers.
        return CLASS_ID + System.currentTimeMillis();
    }

    public void initUser(Bundle extras) {
        // A missing USERNAME becomes the empty string rather than null.
        this.currentUsername = extras.getString("USERNAME", "");
        // Everything below runs as one task on the executor, so initUser returns at once.
        executorService.submit(() -> {
            // Must exist before the user loads, because initForeignProfileFeed adds it to the feed
            // and observeUser writes display name, subtext and bio into its subjects; it shares
            // the followed subject with this view model.
            foreignProfileInformation = new ForeignProfileInformation(
                    this.currentUsername + "_profileinfo",
                    this.currentUsername,
                    BehaviorSubject.create(),
                    BehaviorSubject.create(),
                    BehaviorSubject.create(),
                    this.followed);

            this.userRepository.getAllFollowedCount(this.currentUsername, integer -> {
                // Marks a loading step done before the null check, so a null result still counts
                // as done.
                onLoadingActionDone();

                if (integer == null) {
                    return;
                }

                this.followedCount.onNext(integer);
            });

            this.userRepository.getAllFollowersCount(this.currentUsername, integer -> {
                onLoadingActionDone();

                if (integer == null) {
                    return;
                }

                this.followersCount.onNext(integer);
            });

            // Unlike the two counts above, this call does not report a loading step.
            this.userRepository.getLiveMinutesCount(this.currentUsername, liveTime -> {
                if (liveTime == null) {
                    return;
                }

                this.minsLiveCount.onNext(liveTime);
            });

            // The user lookup drives the rest: a present user is emitted and the feed is built, an
            // absent one sends the screen to NOT_FOUND.
            this.userRepository.getUserByUsername(this.currentUsername)
                    .subscribe(optionalUser -> {
                        if (optionalUser.isPresent()) {
                            this.user.onNext(optionalUser.getVal());

                            initForeignProfileFeed(optionalUser.getVal());
                        } else {
                            navigateToScreen(NavDirections.NOT_FOUND, null, true, null);
                        }
                    });
        });
    }

    private void initForeignProfileFeed(User user) {
        // Kept so the stream subscriptions made in computeLiveFeedItem can later be released with
        // the same stream id.
        this.currentStreamId = user.getStreamId();

        List<IScrollable> currProfileFeedItems = new ArrayList<>();

        // Seeds the follow flag from the loaded record; later follow events overwrite it.
        this.followed.onNext(user.isFollowing());

        // The profile-information item is always the first entry.
        currProfileFeedItems.add(foreignProfileInformation);

        if (user.isLive()) {
            FeedItem currentlyPlayingItem = computeLiveFeedItem(user);

            if (currentlyPlayingItem != null) {
                // The live item gets a fresh isPlaying subject with no initial value.
                currentlyPlayingItem.setIsPlaying(BehaviorSubject.create());
                currProfileFeedItems.add(currentlyPlayingItem);
            }
        }

        // A loop is tried only when both the list id and its start timestamp are set; Jackson
        // converts the user record itself into a Loop.
        if (user.getPlaydListId() != null && user.getPlaydListStartedTimestamp() != null) {
            Loop playdLoop = JacksonFactory.convert(Loop.class, user);

            if (playdLoop != null) {
                List<Loop> myLoop = Collections.singletonList(playdLoop);
                // take(1) keeps only the first result; a non-empty one appends the loop to the
                // same list and re-emits it. Depending on when it fires, this can come before or
                // after the emission below, and both emissions carry the same list instance.
                Playd.graph().getLoopManager(getApplication().getApplicationContext())
                        .completeAndSortLoops(myLoop)
                        .take(1)
                        .subscribe(completedLoops -> {
                            if (!completedLoops.isEmpty()) {
                                currProfileFeedItems.add(playdLoop);
                                foreignProfileFeed.onNext(currProfileFeedItems);
                            }
                        });
            }
        }

        foreignProfileFeed.onNext(currProfileFeedItems);

        // Marks the feed build as a loading step done; it runs only when the user was found.
        onLoadingActionDone();
    }

    /**
     * Builds the live feed item from the user record and attaches observables that keep it current
     * from websocket events: artist text, track text, recording state, listener count and elapsed
     * time.
     */
    private FeedItem computeLiveFeedItem(User user) {
        final Playback currentPlayback = user.getPlayback();
        final FeedItem currentlyPlayingFeedItem = new FeedItem();
        currentlyPlayingFeedItem.setPlayback(currentPlayback);
        currentlyPlayingFeedItem.setId(user.getId());
        currentlyPlayingFeedItem.setUsername(this.currentUsername);
        currentlyPlayingFeedItem.setStreamStartedTimestamp(user.getStreamStartedTimestamp());
        currentlyPlayingFeedItem.setFamous(user.isFamous());
        currentlyPlayingFeedItem.setStreamCountryCode(user.getStreamCountryCode());
        currentlyPlayingFeedItem.setLanguageCode(user.getLanguageCode());
        currentlyPlayingFeedItem.setLoc(user.getLoc());
        currentlyPlayingFeedItem.setLive(true);
        currentlyPlayingFeedItem.setStreamStartedTimestamp(user.getStreamStartedTimestamp());
        currentlyPlayingFeedItem.setStreamId(user.getStreamId());
        currentlyPlayingFeedItem.setStreamName(user.getStreamName());
        // Without a stream cover, a random cover URL from DisplayToolkit is used.
        if (user.getStreamCover() == null) {
            currentlyPlayingFeedItem.setStreamCoverUrl(DisplayToolkit.getRandomStreamCoverUrl());
        } else {
            currentlyPlayingFeedItem.setStreamCoverUrl(user.getStreamCover().getUrl());
        }
        // Uses the first image's URL, or null when the user has no images.
        currentlyPlayingFeedItem.setUserProfilePic(user.getImages() != null && user.getImages().size() > 0 ?
                user.getImages().get(0).getUrl() : null);
        currentlyPlayingFeedItem.setLive(true);

        Log.d(CLASS_ID, "subscribeToItem: " + currentlyPlayingFeedItem);
        // PLAYBACK topic for this stream; both the artist and track chains below read this
        // subject, and each subscriber runs its own copy of a chain.
        BehaviorSubject<FeedItem> playback = this.stompWebsocketManager
                .subscribe(new StompSubscription(CLASS_ID, currentlyPlayingFeedItem.getStreamId(),
                        null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK));

        Observable<Spannable> playbackInformation = playback
                .filter(item -> {
                    // A start timestamp of -1 marks the stream as deleted: the item leaves the
                    // feed, all three topics are dropped and the event is not passed on.
                    if (item.getStreamStartedTimestamp() == -1) {
                        Log.e(CLASS_ID, "Received DELETE Event of FeedItem with Id " + item.getId());
                        removeItemFromProfileFeed(currentlyPlayingFeedItem);
                        unsubscribeCurrentLiveUser();
                        return false;
                    }

                    return true;
                })
                .startWith(currentlyPlayingFeedItem)
                .switchMap(item -> {
                    // Keeps the item's playback in step with the latest event, so other readers of
                    // the item see the current track.
                    currentlyPlayingFeedItem.setPlayback(item.getPlayback());

                    // A missing or paused playback shows empty text instead of an artist.
                    if (item.getPlayback() == null || item.getPlayback().isPaused()) {
                        return Observable.just(new SpannableString(""));
                    }

                    return Observable.just(new SpannableString(item.getPlayback().getTrackArtistName()));
                });
        currentlyPlayingFeedItem.setPlaybackInformation(playbackInformation);

        // Same shape as the artist chain but shows the track name; it has no delete filter, so a
        // delete event still passes through here.
        Observable<Spannable> playbackInformationTrack = playback
                .startWith(currentlyPlayingFeedItem)
                .switchMap(i -> {
                    currentlyPlayingFeedItem.setPlayback(i.getPlayback());

                    if (i.getPlayback() == null || i.getPlayback().isPaused()) {
                        return Observable.just(new SpannableString(""));
                    } else {
                        return Observable.just(new SpannableString(i.getPlayback().getTrackName()));
                    }
                });
        currentlyPlayingFeedItem.setPlaybackInformationTrack(playbackInformationTrack);

        // Subscription to Recording Events //
        BehaviorSubject<Boolean> recording = this.stompWebsocketManager
                .subscribe(new StompSubscription(CLASS_ID, currentlyPlayingFeedItem.getStreamId(),
                        null, StompTopic.NON_MEMBER, SubscriptionEvent.RECORDING));

        // Recording state is passed on unchanged and only logged for each event.
        currentlyPlayingFeedItem.setIsRecording(recording
                .switchMap(b -> {
                    Log.e(CLASS_ID, "Recording Event incoming: " + b);

                    return Observable.just(b);
                }));
        // Subscription to Recording Events - End //

        // LiveListener //
        currentlyPlayingFeedItem.setLiveListener(BehaviorSubject.create());

        // The live-listener subject starts empty; the first page (index 0) of listeners fills it,
        // and only after that response arrives is the LIVE_USER_LISTENER topic subscribed.
        this.feedRepository
                .getLiveListener(currentlyPlayingFeedItem.getUsername(), 0)
                .subscribe(liveListenerResult -> {
                    // Without content the subject stays empty, and later join or leave events are
                    // then dropped by the null check below.
                    if (liveListenerResult != null && liveListenerResult.getAll() != null) {
                        FeedItemLiveListener result = new FeedItemLiveListener();
                        result.init(liveListenerResult.getAll().getContent(), liveListenerResult.getSize(), false);

                        currentlyPlayingFeedItem.getLiveListener().onNext(result);
                    }

                    // Subscription to LiveListener Events //
                    BehaviorSubject<LiveUserListener> liveListener = this.stompWebsocketManager
                            .subscribe(new StompSubscription(CLASS_ID, currentlyPlayingFeedItem.getStreamId(),
                                    null, StompTopic.NON_MEMBER, SubscriptionEvent.LIVE_USER_LISTENER));

                    liveListener
                            .subscribeOn(Schedulers.computation())
                            .subscribe(liveUserListener -> {
                                Log.e(CLASS_ID, "LiveListener Event of item " + currentlyPlayingFeedItem.getUsername() + " incoming: " + liveUserListener);

                                // Join and leave events update the current FeedItemLiveListener in
                                // place, then re-emit the same object so observers hear of the
                                // change.
                                FeedItemLiveListener listeners = currentlyPlayingFeedItem.getLiveListener().getValue();

                                if (listeners == null) {
                                    return;
                                }

                                if (liveUserListener.getType() == LiveUserListener.LiveListenerType.JOINED) {
                                    // JOINED passes only the new size; LEFT also passes the
                                    // leaving username.
                                    listeners.onJoined(liveUserListener.getSize());
                                } else if (liveUserListener.getType() == LiveUserListener.LiveListenerType.LEFT) {
                                    listeners.onLeft(liveUserListener.getUsername(), liveUserListener.getSize(), false);
                                }

                                currentlyPlayingFeedItem.getLiveListener().onNext(listeners);
                            });
                    // Subscription to LiveListener Events - End //
                });
        // LiveListener - End //

        // Time //
        Observable<Spannable> time = Observable
                .interval(1, TimeUnit.MINUTES)
                .startWith(1L)
                .flatMap(new Function<Long, ObservableSource<Spannable>>() {
                    @Override
                    public ObservableSource<Spannable> apply(Long aLong) {
                        // The startWith value yields text at once instead of after the first
                        // minute, then it refreshes every minute; the emitted number is ignored,
                        // as the text comes from the stream start timestamp and Playd.now().
                        return Observable.just(new SpannableString(
                                FeedItemHelper.getSpotStartedTimestampAsText(currentlyPlayingFeedItem.getStreamStartedTimestamp(), Playd.now())));
                    }
                });
        currentlyPlayingFeedItem.setTime(time);
        // Time - End //

        return currentlyPlayingFeedItem;
    }

    /**
     * Returns the localized is-live text, coloured entirely in the primary colour.
     */
    private Spannable computeInactivePlaybackInformationSpan(MusicSource musicSource) {
        String inactiveLiveUserText = BasicToolkit.getString(R.string._is_live);
        Spannable result = new SpannableString(inactiveLiveUserText);
        result.setSpan(new ForegroundColorSpan(BasicToolkit.getColor(R.color.colorPrimaryFirst)), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * For SPOTIFY the text is the Spotify label, a dot, then artist and track joined by " - ",
     * with only the label coloured. For any other source the label is empty, so the text starts
     * with a space and the colour span covers zero characters.
     */
    private Spannable computeActivePlaybackInformationSpan(MusicSource musicSource, String artistName, String trackName) {
        String isPlayingOn = "";

        switch (musicSource) {
            case SPOTIFY:
                isPlayingOn = BasicToolkit.getString(R.string.isPlayingOnSpotify);
                break;
        }

        String playbackInformationText = isPlayingOn + " " + BasicToolkit.getString(R.string.dot) + " " + artistName + " - " + trackName;

        Spannable result = new SpannableString(playbackInformationText);
        result.setSpan(new ForegroundColorSpan(BasicToolkit.getColor(R.color.colorPrimaryFirst)), 0, isPlayingOn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    private void unsubscribeCurrentLiveUser() {
        // Builds each subscription with the same arguments computeLiveFeedItem used, one per
        // topic: PLAYBACK, RECORDING and LIVE_USER_LISTENER.
        if (this.currentStreamId != null) {
            // Unsubscribe to PlaybackEvents, RecordingEvents and LiveListener events of current live user //
            this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, this.currentStreamId,
                    null, StompTopic.NON_MEMBER, SubscriptionEvent.PLAYBACK));
            this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, this.currentStreamId,
                    null, StompTopic.NON_MEMBER, SubscriptionEvent.RECORDING));
            this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, this.currentStreamId,
                    null, StompTopic.NON_MEMBER, SubscriptionEvent.LIVE_USER_LISTENER));
        }
    }

    /**
     * Removes the first feed entry whose id equals the given item's id, then re-emits the edited
     * list; nothing happens when there is no feed yet or no match.
     */
    private void removeItemFromProfileFeed(IScrollable itemToRemove) {
        int indexToRemove = -1;

        List<IScrollable> currItems = this.foreignProfileFeed.getValue();

        if (currItems == null) {
            return;
        }

        // Linear search; for example, with entries [info, live] and the live item given, index 1
        // is removed and the list becomes [info].
        for (int index = 0; index < currItems.size(); index++) {
            IScrollable i = currItems.get(index);
            if (i.getId().equals(itemToRemove.getId())) {
                indexToRemove = index;
                break;
            }
        }

        if (indexToRemove >= 0 && currItems.size() > indexToRemove) {
            currItems.remove(indexToRemove);
            this.foreignProfileFeed.onNext(currItems);
        }
    }

    /**
     * Sends the follow request and raises the shown follower count by one at once, without waiting
     * for a result; the count stays untouched if it has not loaded.
     */
    public void subscribe(String followedUsername) {
        this.followerManager.followUser(followedUsername, null);
        Integer count = this.followersCount.getValue();
        if (count != null) {
            this.followersCount.onNext(count + 1);
        }
    }

    /**
     * Mirror of subscribe: the count drops by one at once, only if a count is loaded.
     */
    public void unsubscribe(String unfollowedUsername) {
        this.followerManager.unfollowUser(unfollowedUsername, null);
        Integer count = this.followersCount.getValue();
        if (count != null) {
            this.followersCount.onNext(count - 1);
        }
    }

    public User getUser() {
        return this.user.getValue();
    }

    public boolean isFollowed() {
        // Returns false until a follow value has been emitted.
        return this.followed.getValue() == null ? false : this.followed.getValue();
    }

    /**
     * Each observe method formats on the computation scheduler and delivers on the main thread;
     * errors are printed before they reach the subscriber.
     */
    public Observable<String> observeFollowedCount() {
        return this.followedCount
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .switchMap(count -> Observable.just(DisplayToolkit.getNumberAsDisplayStringDetail(count)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> observeFollowersCount() {
        return this.followersCount
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .switchMap(count -> Observable.just(DisplayToolkit.getNumberAsDisplayStringDetail(count)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the plain number format, while the two follower counts use the detail format.
     */
    public Observable<String> observeMinsLiveCount() {
        return this.minsLiveCount
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .switchMap(count -> Observable.just(DisplayToolkit.getNumberAsDisplayString(count)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Besides passing the user on, each emission writes display name, subtext and bio into the
     * profile-information item, with empty text for null values, and sorts the images in place
     * before storing them back. Since user replays its latest value, every new subscriber repeats
     * these writes.
     */
    public Observable<User> observeUser() {
        return this.user
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .switchMap(user -> {
                    foreignProfileInformation.getDisplayName().onNext(user.getDisplayName() == null ? "" : user.getDisplayName());
                    foreignProfileInformation.getSubtext().onNext(user.getUserSubtext() == null ? "" : user.getUserSubtext());
                    foreignProfileInformation.getBio().onNext(prepareBio(user.getBiography()));

                    List<ProfilePicture> pics = user.getImages();

                    if (pics == null) {
                        // A null image list is replaced by an empty one so sorting and later reads
                        // have a list.
                        pics = new ArrayList<>();
                    }
                    Collections.sort(pics);

                    user.setImages(pics);

                    return Observable.just(user);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null bio yields empty text; otherwise URLs, www links and email addresses are found and
     * each gets a clickable span drawn in dark blue without underline.
     */
    private SpannableString prepareBio(String bioAsString) {
        if (bioAsString == null) {
            return new SpannableString("");
        }

        SpannableString result = new SpannableString(bioAsString);

        LinkExtractor linkExtractor = LinkExtractor.builder()
                .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW, LinkType.EMAIL))
                .build();

        Iterable<LinkSpan> links = linkExtractor.extractLinks(bioAsString);

        for (LinkSpan link : links) {
            result.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(BasicToolkit.getColor(R.color.colorPerfectDarkBlue));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                    String linkString = bioAsString.substring(link.getBeginIndex(), link.getEndIndex());
                    String finalizedUrlLink = link.getType() == LinkType.EMAIL ? "mailto:" + linkString
                            : (!linkString.startsWith("http://") && !linkString.startsWith("https://")) ? "http://" + linkString : linkString;
                    Bundle extras = new Bundle();
                    extras.putString("VAL_KEY", finalizedUrlLink);
                    // The finished link goes to OPEN_LINK under VAL_KEY.
                    navigateToScreen(NavDirections.OPEN_LINK, extras, false, null);
                }
            }, link.getBeginIndex(), link.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /**
     * Delivers the feed list on the main thread; removals and the late loop re-emit the same list
     * object.
     */
    public Observable<List<IScrollable>> observeMyProfileFeed() {
        return this.foreignProfileFeed
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public int getPromiseSize() {
        // Loading steps the base class expects; here onLoadingActionDone is called from the
        // followed-count and followers-count callbacks and at the end of initForeignProfileFeed.
        return 4;
    }
}
