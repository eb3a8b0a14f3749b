/*
 * Keeps the live list of users listening to a stream. initListener reads the feed item and topic
 * from a bundle. On the executor it picks the stream id and username for that topic, loads the
 * first page through getListener and subscribes to websocket events: LEFT removes a user and
 * JOINED adds one looked up by username. Follow and unfollow events from FollowerManager are
 * pushed into each matching entry's followed subject. onCleared reverses this by removing the
 * follow listener, completing the followed subjects, unsubscribing with a subscription built like
 * the one initListener made, and completing the list.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.FollowerManager;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.model.LiveUserListener;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentLiveListener extends BaseAsyncViewModel implements FollowerManager.FollowEvent{

    /**
     * Class name plus creation time in milliseconds. It serves as the log tag and as the owner id
     * in every StompSubscription, so subscribe and unsubscribe use the same value.
     */
    protected final String CLASS_ID = getClass().getName() + System.currentTimeMillis();

    /**
     * Starts as an empty list. Handlers treat a null value as the subject having completed and
     * stop there.
     */
    BehaviorSubject<List<UserOverview>> listItems;

    private StompWebsocketManager stompWebsocketManager;
    private IFeedRepository feedRepository;
    /**
     * Fetched lazily on the first JOINED event.
     */
    private IUserRepository userRepository;
    private FollowerManager followerManager;
    private ExecutorService executorService;
    private SharedPreferences sharedPreferencesMyData;

    // State
    private int currentPage = 0;
    private FeedItem concernedFeedItem;
    private String concernedStreamId;
    private String concernedUsername;
    private StompTopic concernedStompTopic;

    public ViewModelFragmentLiveListener(Application application) {
        super(application);
        this.stompWebsocketManager = Playd.graph().getStompWebsocketManager(application.getApplicationContext());
        this.feedRepository = Playd.graph().getFeedRepository(application.getApplicationContext());
        this.followerManager = Playd.graph().getFollowerManager(application.getApplicationContext());
        this.followerManager.add(this);
        this.executorService = Playd.graph().getExecutorService();
        this.sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        this.listItems = BehaviorSubject.createDefault(new ArrayList<>());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        followerManager.remove(this);
        // Complete the follow state subjects of all listed users
        List<UserOverview> list = listItems.getValue();
        // Completion runs on the executor rather than on the thread calling onCleared.
        executorService.submit(() -> {
            // The list is read above, before listItems completes.
            if (list != null) {
                for (UserOverview userOverview : list) {
                    userOverview.getFollowed().onComplete();
                }
            }
        });
        // StompWebSockets Unsubscription
        if (concernedStreamId != null) {
            switch (concernedStompTopic) {
                case DJ:
                    // The DJ subscription was created with the username and the other topics with
                    // null, so each unsubscribe mirrors those arguments.
                    if (concernedUsername != null){
                        stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID,
                                concernedStreamId, concernedUsername,
                                StompTopic.DJ, SubscriptionEvent.LIVE_USER_LISTENER));
                    }
                    break;
                case LISTENER:
                    stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID,
                            concernedStreamId, null,
                            StompTopic.LISTENER, SubscriptionEvent.LIVE_USER_LISTENER));
                    break;
                case NON_MEMBER:
                    stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID,
                            concernedStreamId, null,
                            StompTopic.NON_MEMBER, SubscriptionEvent.LIVE_USER_LISTENER));
                    break;
            }
        }
        listItems.onComplete();
    }

    public void initListener(Bundle receivedBundle) {
        // The DJ branch below does not read the feed item and takes its values from preferences
        // instead.
        concernedFeedItem = receivedBundle.getParcelable("SERVICE_LISTEN_FEEDITEM");
        concernedStompTopic = (StompTopic) receivedBundle.getSerializable("VAL_KEY");

        // Preference reads, the page load and the websocket subscription all run on the executor,
        // and the concerned fields are written here.
        executorService.submit(() -> {
            // WEBSOCKET SUBSCRIPTON
            StompSubscription subscription = null;

            switch (concernedStompTopic) {
                case DJ:
                    concernedUsername = Playd.myUsername();
                    // For the DJ topic the stream id is the stored CurrentChatGroupId and the
                    // username is the user's own.
                    concernedStreamId = sharedPreferencesMyData.getString("CurrentChatGroupId", null);
                    Log.d(CLASS_ID, "It's my own Stream");
                    subscription = new StompSubscription(CLASS_ID, concernedStreamId, concernedUsername,
                            StompTopic.DJ, SubscriptionEvent.LIVE_USER_LISTENER);
                    break;
                case LISTENER:
                    concernedUsername = concernedFeedItem.getUsername();
                    concernedStreamId = concernedFeedItem.getStreamId();
                    Log.d(CLASS_ID, "It's a foreign Stream");
                    subscription = new StompSubscription(CLASS_ID, concernedStreamId, null,
                            StompTopic.LISTENER, SubscriptionEvent.LIVE_USER_LISTENER);
                    break;
                case NON_MEMBER:
                    concernedUsername = concernedFeedItem.getUsername();
                    concernedStreamId = concernedFeedItem.getStreamId();
                    Log.d(CLASS_ID, "It's a foreign Stream");
                    subscription = new StompSubscription(CLASS_ID, concernedStreamId, null,
                            StompTopic.NON_MEMBER, SubscriptionEvent.LIVE_USER_LISTENER);
                    break;
            }

            // Uses the concernedUsername set just above and requests page currentPage, which is 0
            // on the first call.
            getListener();

            stompWebsocketManager.<LiveUserListener>subscribe(subscription)
                    .subscribe(event -> {
                        if (listItems.getValue() == null) return;
                        // Changes go into a copy that is then emitted, so lists already delivered
                        // to observers stay unchanged.
                        List<UserOverview> tempList = new ArrayList<>(listItems.getValue());
                        switch (event.getType()) {
                            case LEFT:
                                UserOverview toRemove = null;
                                // The loop keeps the last match, so if two entries share a
                                // username only the later one is removed.
                                for (UserOverview userOverview : tempList) {
                                    if (userOverview.getUsername().equals(event.getUsername())) {
                                        toRemove = userOverview;
                                    }
                                }
                                // A new list is emitted only when an entry was actually removed.
                                if (toRemove != null && tempList.remove(toRemove)) {
                                    Log.e(CLASS_ID, "Remove UserOverview "+toRemove+" from list");
                                    listItems.onNext(tempList);
                                }
                                break;
                            case JOINED:
                                if (userRepository == null){
                                    userRepository = Playd.graph().getUserRepository(getApplication().getApplicationContext());
                                }
                                // The lookup is asynchronous, so the callback re-reads the current
                                // list instead of using tempList, which may be stale by then.
                                userRepository.getUserOverviewByUsername(event.getUsername(),
                                        new SimpleCallback<UserOverview>() {
                                            @Override
                                            public void onResult(UserOverview userOverview) {
                                                if (userOverview == null) return;
                                                List<UserOverview> current = listItems.getValue();
                                                if (current == null) return;
                                                List<UserOverview> latest = new ArrayList<>(current);
                                                // An entry equal to one already listed is not added
                                                // twice.
                                                if (latest.contains(userOverview)) return;
                                                if (latest.add(userOverview)){
                                                    Log.e(CLASS_ID, "Add UserOverview "+userOverview+" to list");
                                                    listItems.onNext(latest);
                                                }
                                            }
                                        });
                                break;
                        }
                    });
        });
    }

    /**
     * Appends the page, sorted by FeedItemHelper, to the existing list object, re-emits it and
     * advances the page. For example, a first success loads page 0 and sets currentPage to 1, so
     * the next call asks for page 1. On error only a log is written and the page stays the same.
     */
    public void getListener(){

        feedRepository.getLiveListener(concernedUsername, currentPage)
                .subscribe(response -> {
                    if (listItems.getValue() == null) return;
                    List<UserOverview> items = listItems.getValue();
                    if (items == null) items = new ArrayList<>();
                    items.addAll(FeedItemHelper.createSortedPriorityList(response, true));
                    listItems.onNext(items);
                    currentPage++;
                }, throwable -> Log.e(CLASS_ID, "Could not load listener page", throwable));
    }

    public void subscribe(String username){
        // No callback is passed, so the result is not observed here.
        followerManager.followUser(username, null);
    }

    public Observable<List<UserOverview>> observeListItems() {
        return listItems
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onFollow(String followedUser) {
        // Sets followed to true on every listed entry whose username matches, working on the
        // executor.
        executorService.submit(() -> {
            List<UserOverview> tempList = listItems.getValue();
            for (int i = 0, limit = tempList.size(); i < limit; i++) {
                UserOverview userOverview = tempList.get(i);
                if (userOverview.getUsername().equals(followedUser)){
                    // Emit State Change
                    userOverview.getFollowed().onNext(true);
                }
            }
        });
    }

    @Override
    public void onUnfollow(String unfollowedUser) {
        // Same as onFollow, but emits false for the unfollowed username.
        executorService.submit(() -> {
            List<UserOverview> tempList = listItems.getValue();
            for (int i = 0, limit = tempList.size(); i < limit; i++) {
                UserOverview userOverview = tempList.get(i);
                if (userOverview.getUsername().equals(unfollowedUser)){
                    // Emit State Change
                    userOverview.getFollowed().onNext(false);
                }
            }
        });
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
