/*
 * Backs a live-stream screen. It keeps chat messages, the typing indicator, the listener count and
 * the now-playing data in Rx subjects, which the UI reads through the observe methods. init must
 * run first: it records the stream's owner and id, binds a Room-style LiveData query of stored
 * messages whose limit grows page by page, fetches missed messages into that store, and opens
 * STOMP subscriptions for chat, typing and listener counts. ChatMessagesObserver carries each
 * query result into chatMessages, while sending and fetching also write into that list directly.
 * As a connection-state listener it reloads messages and counts when the socket's queries are
 * reset, and onCleared tears all of this down.
 */
package com.pelralia.android.viewmodels.fragments.base;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.pelralia.android.application.Playd;
import com.pelralia.android.database.MessageDatabase;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.KeyValue;
import com.pelralia.android.model.LiveUserListener;
import com.pelralia.android.model.Message;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.messages.GroupMessage;
import com.pelralia.android.model.messages.GroupTypingMessage;
import com.pelralia.android.model.messages.MessageType;
import com.pelralia.android.model.messages.wrapper.WebSocketGroupMessage;
import com.pelralia.android.model.messages.wrapper.WebSocketGroupTypingMessage;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IMessageRepository;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageUri;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Abstract base for stream fragment view models; the connection-state callbacks near the end keep
 * the chat and listener count current after the websocket drops or is reset.
 */
public abstract class BaseViewModelFragmentStream extends BaseAsyncViewModel implements StompWebsocketManager.ConnectionStateListener {

    /**
     * Playback information fetched from Spotify.
     * albumArt is an observable of its own since the image needs to be converted which needs some processing time.
     */
    private BehaviorSubject<KeyValue<RoundedBitmapDrawable>> albumArt;
    /**
     * Song title first, artist second; emitted only together with the album art, after the image
     * fetch succeeds.
     */
    private BehaviorSubject<Tuple<String, String>> playbackInformation;

    /**
     * Current Chat Handling
     */
    BehaviorSubject<List<Message>> chatMessages;
    /**
     * Holds the sender's name while someone is typing, or an empty Optional when nobody is; as a
     * PublishSubject it replays nothing, so a new subscriber waits for the next event.
     */
    private PublishSubject<Optional<String>> currentlyTypingUser;
    /**
     * First value is the listener count as text, second is true only when a websocket update
     * reports a JOINED event; snapshot fetches always send false.
     */
    private BehaviorSubject<Tuple<String, Boolean>> liveListenerUpdate;

    private IMessageRepository messageRepository;
    private IFeedRepository feedRepository;
    private MessageDatabase messageDatabase;
    private IDateTimeManager dateTimeManager;
    protected SpotifySDKManager spotifySDKManager;
    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;

    /**
     * Current DB query and its observer, swapped out together each time the page limit changes so
     * only one query feeds chatMessages.
     */
    private LiveData<List<Message>> overviewLiveData;
    private Observer<List<Message>> overviewLiveDataObserver;

    /**
     * True when the logged-in user owns the stream; selects the DJ topic instead of the LISTENER
     * topic in both init and unsubscribeCurrent.
     */
    private boolean myStream;

    protected SharedPreferences sharedPreferencesMyData;

    protected ExecutorService executorService;
    public Handler mainHandler;
    protected ScheduledExecutorService scheduledExecutorService;

    private StompWebsocketManager stompWebsocketManager;
    private Disposable disposableOnNewChatMessage;
    private Disposable disposableOnNewTypingEvent;
    private Disposable disposableListenerCount;
    /**
     * Set by init; until then unsubscribeCurrent does nothing and the send methods carry null ids.
     */
    private String concernedStreamId;
    public String concernedUsername;

    /**
     * Last typing state sent to the server, used to drop repeated calls with the same value.
     */
    private boolean meTyping;

    /**
     * Updated only from websocket listener events, not from the REST snapshot in
     * retrieveCurrentLiveListeners.
     */
    protected int currentListenerCount = 0;

    public BaseViewModelFragmentStream(Application application) {
        super(application);

        this.spotifySDKManager = Playd.graph().getSpotifySDKManager(application.getApplicationContext());

        this.stompWebsocketManager = Playd.graph().getStompWebsocketManager(application.getApplicationContext());
        // Registration is paired with removeConnectionStateListener in onCleared; without that the
        // manager would keep calling back into a cleared view model.
        this.stompWebsocketManager.addConnectionStateListener(this);
        this.executorService = Playd.graph().getExecutorService();

        this.sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());

        this.messageRepository = Playd.graph().getMessageRepository(application.getApplicationContext());
        this.feedRepository = Playd.graph().getFeedRepository(application.getApplicationContext());
        this.messageDatabase = Playd.graph().getMessageDatabase(application.getApplicationContext());
        this.dateTimeManager = Playd.graph().getDateTimeManager();
        this.spotifyAnonymusWebApiRepository = Playd.graph().getSpotifyAnonymusWebApiRepository(application.getApplicationContext());

        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scheduledExecutorService = Executors.newScheduledThreadPool(0);


        this.albumArt = BehaviorSubject.create();
        this.playbackInformation = BehaviorSubject.create();

        this.chatMessages = BehaviorSubject.create();
        this.liveListenerUpdate = BehaviorSubject.create();
        this.currentlyTypingUser = PublishSubject.create();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.albumArt.onComplete();
        this.playbackInformation.onComplete();
        this.chatMessages.onComplete();
        this.liveListenerUpdate.onComplete();
        this.currentlyTypingUser.onComplete();

        if (disposableOnNewChatMessage != null) disposableOnNewChatMessage.dispose();
        if (disposableOnNewTypingEvent != null) disposableOnNewTypingEvent.dispose();
        if (disposableListenerCount != null) disposableListenerCount.dispose();

        this.unsubscribeCurrent();

        if (overviewLiveData != null && overviewLiveDataObserver != null)
            overviewLiveData.removeObserver(overviewLiveDataObserver);

        this.stompWebsocketManager.removeConnectionStateListener(this);

        // Drops queued main-thread posts, such as a pending observeMessagesByLiveStreamId or share
        // callback, so they do not run after clearing.
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds subscriptions with the same arguments init used, so each STOMP topic opened there is
     * the one released here.
     */
    public void unsubscribeCurrent() {
        if (this.concernedUsername != null) {
            this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, null, concernedUsername, StompTopic.CHAT_GROUP, SubscriptionEvent.CHAT_GROUP));
            this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, null, concernedUsername, StompTopic.CHAT_GROUP_TYPING, SubscriptionEvent.TYPING_GROUP));

            if (this.myStream)
                this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, this.concernedStreamId, this.concernedUsername, StompTopic.DJ, SubscriptionEvent.LIVE_USER_LISTENER));
            else
                this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID, this.concernedStreamId, null, StompTopic.LISTENER, SubscriptionEvent.LIVE_USER_LISTENER));
        }
    }

    /**
     * Chat Handling
     */
    private int currentLimit = 20;
    /**
     * Guards init so one view model instance binds to a single feed item; later calls return false
     * and change nothing.
     */
    public boolean feedItemInitialized;

    /**
     * Returns true only on the first call. The DB observation starts at once, the listener
     * snapshot after 500 ms, and the network fetch and socket subscriptions run on the executor.
     */
    public boolean init(final FeedItem feedItem) {
        // Check whether it was already initialized
        if (feedItemInitialized) {
            Log.d(CLASS_ID, "Already initialized: " + feedItem.getUsername());
            return false;
        } else {
            this.feedItemInitialized = true;
        }

        Log.d(CLASS_ID, "Initialize Stream with username " + feedItem.getUsername());

        this.myStream = Playd.myUsername().equals(feedItem.getUsername());
        this.concernedUsername = feedItem.getUsername();
        this.concernedStreamId = feedItem.getStreamId();
        this.observeMessagesByLiveStreamId(concernedStreamId);

        // Fetch Current Live Listeners
        this.scheduledExecutorService.schedule(this::retrieveCurrentLiveListeners, 500, TimeUnit.MILLISECONDS);

        // retrieveMessages reads the message DAO synchronously and the subscriptions open network
        // topics, so this block runs on the executor rather than on the caller's thread.
        executorService.submit(() -> {

            retrieveMessages();

            // Listen to new incoming group chat Messages
            if (disposableOnNewChatMessage != null)
                disposableOnNewChatMessage.dispose();

            // Subscribed with no consumer, so values emitted on this topic are not handled here;
            // the Disposable is kept only so the subscription can be ended.
            disposableOnNewChatMessage = stompWebsocketManager.subscribe(new StompSubscription(CLASS_ID, null, concernedUsername, StompTopic.CHAT_GROUP, SubscriptionEvent.CHAT_GROUP))
                    .subscribe();

            // Listen to incoming group chat TypingEventUpdates
                if (disposableOnNewTypingEvent != null)
                    disposableOnNewTypingEvent.dispose();

                // Each event either names the typing sender or clears the indicator with an empty
                // Optional.
                disposableOnNewTypingEvent = stompWebsocketManager.<GroupTypingMessage>subscribe(new StompSubscription(CLASS_ID, null, concernedUsername, StompTopic.CHAT_GROUP_TYPING, SubscriptionEvent.TYPING_GROUP))
                    .subscribe(groupTypingMessage -> {

                        Log.d(CLASS_ID, "TypingEvent received: " + groupTypingMessage.toString());

                        // Forward the typing user, or clear it when typing stopped
                        if (groupTypingMessage.isTyping()) {
                            this.currentlyTypingUser.onNext(new Optional<>(groupTypingMessage.getSender()));
                        } else {
                            this.currentlyTypingUser.onNext(new Optional<>(null));
                        }
                    });

                // Listen to changes of the listener count
                if (disposableListenerCount != null) disposableListenerCount.dispose();

                // The owner listens on the DJ topic with its username, others on the LISTENER
                // topic by stream id, matching unsubscribeCurrent.
                this.disposableListenerCount = stompWebsocketManager.<LiveUserListener>subscribe(this.myStream ?
                        new StompSubscription(CLASS_ID, this.concernedStreamId, concernedUsername, StompTopic.DJ, SubscriptionEvent.LIVE_USER_LISTENER) :
                        new StompSubscription(CLASS_ID, this.concernedStreamId, null, StompTopic.LISTENER, SubscriptionEvent.LIVE_USER_LISTENER)
                        ).subscribe(liveListener -> {

                    // Update the current listener count
                            this.currentListenerCount = liveListener.getSize();

                    // Example: an event with size 5 and type JOINED emits ("5", true); a LEFT
                    // event with size 4 emits ("4", false).
                    this.liveListenerUpdate.onNext(new Tuple<>(String.valueOf(liveListener.getSize()),liveListener.getType() == LiveUserListener.LiveListenerType.JOINED));
                });
        });

        return true;
    }

    /**
     * Grows the page only when more rows exist than are shown. Example: 40 messages held and 55 in
     * the DB gives a limit of 40 + 20 = 60 and a new query. With no list yet and 0 stored rows,
     * nothing happens.
     */
    public void onLoadNextPage() {
        executorService.execute(() -> {
            if (this.chatMessages.getValue() == null) {
                if (this.messageDatabase.messageDao().getMessageCount(concernedStreamId) == 0) {
                    Log.d(CLASS_ID, "No need to load next Page");
                } else {
                    this.currentLimit += 20;
                    Log.d(CLASS_ID, "Load next Page, new Limit is " + currentLimit);
                    this.observeMessagesByLiveStreamId(concernedStreamId);
                }
            } else {
                // The DAO count runs synchronously, which is why the whole check runs inside the
                // executor.
                if (this.chatMessages.getValue().size() == this.messageDatabase.messageDao().getMessageCount(concernedStreamId)) {
                    Log.d(CLASS_ID, "No need to load next Page");
                } else {
                    this.currentLimit += 20;
                    Log.d(CLASS_ID, "Load next Page, new Limit is " + currentLimit);
                    this.observeMessagesByLiveStreamId(concernedStreamId);
                }
            }
        });
    }

    /**
     * Runs on the main thread through mainHandler because LiveData.observeForever must be called
     * there; the old observer is removed first so two queries never emit into chatMessages.
     */
    private void observeMessagesByLiveStreamId(String streamId) {

        this.mainHandler.post(() -> {
            if (overviewLiveData != null && overviewLiveDataObserver != null)
                overviewLiveData.removeObserver(overviewLiveDataObserver);
            this.overviewLiveData = this.messageDatabase.messageDao().getLiveDataMessagesByConversationId(streamId, currentLimit);
            overviewLiveDataObserver = new ChatMessagesObserver(this);
            overviewLiveData.observeForever(overviewLiveDataObserver);
        });
    }

    /**
     * Whitespace-only text is ignored. The client id has the form sender_to_streamId_millis, for
     * example "u_to_s1_1000", and is also sent as the GroupMessage id.
     */
    public void sendMessage(String clientMessage) {
        if (clientMessage.trim().isEmpty()) return;

        String clientId = Playd.myUsername() + "_to_" + this.concernedStreamId + "_" + System.currentTimeMillis();
        Message message = new Message(clientId, concernedStreamId, Playd.myUsername(), null, clientMessage, this.dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis()));

        // The message is shown locally before the server sees it, and it is not written to the DB
        // here. The finally block sends it even if the list update throws.
        try {
            // Update text ui
            addMessageToList(message);
        } catch (Exception e){
            e.printStackTrace();
        } finally {

            // Update Remote Database
            final WebSocketGroupMessage webSocketGroupMessage = new WebSocketGroupMessage();
            webSocketGroupMessage.setType(MessageType.GROUP);
            webSocketGroupMessage.setMessage(new GroupMessage(message.getMessageId(), Playd.myUsername(), concernedUsername, null, clientMessage, this.concernedStreamId));

            final String jsonMessage = JacksonFactory.fromObject(webSocketGroupMessage);

            Log.d(CLASS_ID, "Send MSG: " + jsonMessage);
            this.stompWebsocketManager.sendMessageSafe("/ws/chat.group", jsonMessage);
        }
    }

    /**
     * Sends only on a change of state: calling true, true, false sends two updates.
     */
    public void sendTypingUpdate(boolean userTyping) {
        if (meTyping == userTyping) return;
        this.meTyping = userTyping;

        WebSocketGroupTypingMessage webSocketGroupTypingMessage = new WebSocketGroupTypingMessage();
        webSocketGroupTypingMessage.setType(MessageType.GROUP_TYPING);
        webSocketGroupTypingMessage.setMessage(new GroupTypingMessage(null, Playd.myUsername(), concernedUsername, null, concernedStreamId, userTyping));

        String jsonMessage = JacksonFactory.fromObject(webSocketGroupTypingMessage);
        Log.d(CLASS_ID, "Send TypingEventUpdate: " + jsonMessage);
        this.stompWebsocketManager.sendMessageSafe("/ws/chat.group.typing", jsonMessage);
    }

    /**
     * Index 0 is the newest slot. A copy of the list currently held by the subject is modified and
     * then emitted.
     */
    public synchronized void addMessageToList(Message message) {
        List<Message> currentMessages = this.chatMessages.getValue();
        currentMessages = currentMessages == null ? new ArrayList<>() : new ArrayList<>(currentMessages);
        currentMessages.add(0, message);
        this.chatMessages.onNext(currentMessages);
    }

    /**
     * Inserts the whole block at the front and keeps its order, so the first element of messages
     * becomes index 0.
     */
    public synchronized void addMessagesToList(List<Message> messages) {
        List<Message> currentMessages = this.chatMessages.getValue();
        currentMessages = currentMessages == null ? new ArrayList<>() : new ArrayList<>(currentMessages);
        currentMessages.addAll(0, messages);
        this.chatMessages.onNext(currentMessages);
    }

    /**
     * Asks the server only for messages after the newest stored timestamp; with no stored messages
     * that timestamp is null, which the log describes as since the stream started.
     */
    private void retrieveMessages() {

        if (this.concernedStreamId == null) return;

        final String latestMessageTimestamp = this.messageDatabase.messageDao().getLatestLastMessageDateByConversationId(this.concernedStreamId);
        final List<Message> messagesToUpdateWithLocal = new ArrayList<>();

        this.messageRepository.getLatestGroupMessages(this.concernedStreamId, latestMessageTimestamp).subscribe(latestGroupMessages -> {

            final int messageAmount = latestGroupMessages.size();

            Log.d(CLASS_ID, "Retrieved " + messageAmount + " group messages which were sent since " + ((latestMessageTimestamp == null) ? "the stream started (null-date)" : latestMessageTimestamp));

            if (messageAmount == 0) return;

            // Walks the server list backwards. Example: server order [a, b, c] becomes [c, b, a],
            // which addMessagesToList puts at the front, so c ends up at index 0.
            for (int i = messageAmount - 1; i >= 0; i--) {
                final GroupMessage next = latestGroupMessages.get(i);
                final Message message = new Message(
                        next.getClientId(),
                        this.concernedStreamId,
                        next.getSender(),
                        next.getReceiver(),
                        next.getMessage(),
                        next.getTimestamp()
                );

                messagesToUpdateWithLocal.add(message);
            }

            if (!messagesToUpdateWithLocal.isEmpty()) {
                try {
                    addMessagesToList(messagesToUpdateWithLocal);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so fetched messages are stored even if the in-memory update
                    // throws; the next fetch then starts after their timestamp.
                    this.messageDatabase.messageDao().insertAll(messagesToUpdateWithLocal);
                }
            }
        }, Throwable::printStackTrace);
    }

    /**
     * Publishes a one-off listener count; a null count is published as "0". It does not touch
     * currentListenerCount.
     */
    private void retrieveCurrentLiveListeners() {
        Log.d(CLASS_ID, "Fetch Live Listeners of username " + this.concernedUsername);

        if (this.concernedUsername == null) return;

        this.feedRepository.getLiveListenerCount(this.concernedUsername).subscribe(listenerCount -> {

            Log.d(CLASS_ID, "Retrieved Live Listeners of username " + this.concernedUsername + " with count: " + listenerCount);

            if (listenerCount == null) {
                this.liveListenerUpdate.onNext(new Tuple<>("0", false));
            } else {
                this.liveListenerUpdate.onNext(new Tuple<>(String.valueOf(listenerCount), false));
            }
        }, Throwable::printStackTrace);
    }

    /**
     * BehaviorSubject replays the latest list to each new subscriber; delivery is moved to the
     * main thread.
     */
    public Observable<List<Message>> observeChatMessages() {
        return this.chatMessages.observeOn(AndroidSchedulers.mainThread()).doOnError(Throwable::printStackTrace);
    }

    public Observable<Optional<String>> observeCurrentlyTypingUser() {
        return this.currentlyTypingUser.observeOn(AndroidSchedulers.mainThread()).doOnError(Throwable::printStackTrace);
    }

    public Observable<Tuple<String, Boolean>> observeLiveListenerUpdate() {
        return this.liveListenerUpdate.observeOn(AndroidSchedulers.mainThread()).doOnError(Throwable::printStackTrace);
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }

    /**
     * Index 0 is the newest message; an absent or empty list counts as not mine.
     */
    public boolean wasLastMessageMine() {
        List<Message> currentMessages = this.chatMessages.getValue();
        if (currentMessages == null || currentMessages.isEmpty()) return false;
        return currentMessages.get(0).getSender().equals(Playd.myUsername());
    }

    /**
     * Stomp Connection Observer
     */
    @Override
    public void onConnectionLost() {
        //clear typing status
        currentlyTypingUser.onNext(new Optional<>(null));
    }

    /**
     * Only answers the manager's subject with this view model's identifier; no reload happens
     * here, that is left to onQueriesReset.
     */
    @Override
    public void onReconnected(BehaviorSubject<String> promise) {
        // Resolve the promise with this identifier
        promise.onNext(CLASS_ID);
    }

    /**
     * After a reset the listener snapshot is fetched again after 250 ms, and retrieveMessages
     * fetches only what arrived after the newest stored message.
     */
    @Override
    public void onQueriesReset() {
        // Reload listener count and messages
        this.scheduledExecutorService.schedule(this::retrieveCurrentLiveListeners, 250, TimeUnit.MILLISECONDS);
        this.executorService.submit(this::retrieveMessages);
    }

    @Override
    public String getIdentifier() {
        // The same CLASS_ID is passed to every StompSubscription this class creates.
        return CLASS_ID;
    }

    /**
     * Player Interface
     */
    public void updatePlaybackInformation(String songTitle, String songArtist, String songArtUri) {

        // Download and round the song art, then publish it together with the text
        this.spotifySDKManager.fetchRoundedImage(new ImageUri(songArtUri), Image.Dimension.X_SMALL, false).subscribe(roundedBitmapDrawableKeyValue -> {
            // Art and text are published together, so a failed image fetch leaves both unchanged.
            this.albumArt.onNext(roundedBitmapDrawableKeyValue);
            this.playbackInformation.onNext(new Tuple<>(songTitle, songArtist));
        }, Throwable::printStackTrace);

    }

    public boolean isInstagramStoryCalculationActive, isShareActive;

    /**
     * Unlike the other observe methods this does not switch to the main thread; values arrive on
     * whichever thread calls albumArt.onNext.
     */
    public Observable<KeyValue<RoundedBitmapDrawable>> observeAlbumArt() {
        return this.albumArt.subscribeOn(Schedulers.io()).doOnError(Throwable::printStackTrace);
    }

    public Observable<Tuple<String, String>> observePlaybackInformation() {
        return this.playbackInformation.observeOn(AndroidSchedulers.mainThread()).doOnError(Throwable::printStackTrace);
    }

    /**
     * Builds the story-share intent on the executor, using a random cover when streamCoverUrl is
     * null. Both callbacks are posted to the main thread. If building throws, the error is only
     * printed and intentSimpleCallback is never called. The returned Future lets the caller cancel
     * the work.
     */
    public Future<?> shareLoop(final String username, String streamCoverUrl, String streamId, SimpleCallback<String> listener, SimpleCallback<Intent> intentSimpleCallback) {
        return this.executorService.submit(() -> {
            try {
                final Intent result = ShareUtil.shareLiveWithInstagramStory(
                        this.spotifyAnonymusWebApiRepository,
                        username,
                        streamCoverUrl == null ? DisplayToolkit.getRandomStreamCoverUrl() : streamCoverUrl,
                        streamId,
                        returnHttpUrl -> this.mainHandler.post(() -> listener.onResult(returnHttpUrl))
                );

                this.mainHandler.post(() -> intentSimpleCallback.onResult(result));
            } catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * UI Variables
     */
    public boolean keyboardVisible, chatExpanded, suspendedInBackground;

    public int scrollableViewMinHeight, scrollableViewDefaultHeight;
}
