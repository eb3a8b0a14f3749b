/*
 * Keeps one STOMP websocket connection open while at least one ConnectionStateListener is
 * registered. Incoming topic payloads go out to BehaviorSubjects held in Playd.stompSubscriptions,
 * keyed by topic path and event type. Connecting, sending, subscribing and disconnecting are
 * posted to a private HandlerThread, while lifecycle events are handled on the injected executor.
 * Most errors stop the heartbeat, notify listeners and schedule a reconnect one second later. On
 * that reconnect, every listener must report ready through a fresh BehaviorSubject before topics
 * are resubscribed, pending messages are resent and the heartbeat restarts. Outgoing chat messages
 * wait in pendingMessagesMap until a send completes while the connection is up.
 */
package com.pelralia.android.managers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.database.ConversationDatabase;
import com.pelralia.android.database.MessageDatabase;
import com.pelralia.android.fragments.FragmentPrivateChat;
import com.pelralia.android.graphql.queries.GraphQLSubscriptions;
import com.pelralia.android.graphql.response.GraphQLBaseSubscriptionResponse;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.Message;
import com.pelralia.android.model.TokenResponse;
import com.pelralia.android.model.base.IListener;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.messages.ChatMessage;
import com.pelralia.android.model.messages.GroupMessage;
import com.pelralia.android.model.messages.PrivateMessage;
import com.pelralia.android.model.messages.WebSocketMessage;
import com.pelralia.android.model.messages.wrapper.WebSocketGroupMessage;
import com.pelralia.android.model.messages.wrapper.WebSocketGroupTypingMessage;
import com.pelralia.android.model.messages.wrapper.WebSocketPrivateMessage;
import com.pelralia.android.model.messages.wrapper.WebSocketPrivateTypingMessage;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.stomp.Stomp;
import com.pelralia.android.stomp.StompChatMessage;
import com.pelralia.android.stomp.StompClient;
import com.pelralia.android.stomp.StompHeader;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentBeingLive;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentForeignStream;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;
import rx.internal.schedulers.ExecutorScheduler;

public class StompWebsocketManager {

    /**
     * 1000 is the WebSocket normal-closure code; -1 marks any other way the connection ended.
     */
    private final int NORMAL_CLOSURE_STATUS = 1000, UNUSUAL_CLOSURE_STATUS = -1;
    final String TAG = StompWebsocketManager.class.getSimpleName();
    /**
     * Only disconnectFromStomp sets this to NORMAL, and OPENED and ERROR reset it, so a CLOSED
     * event with any other value is routed to onStompError and leads to a reconnect.
     */
    private int lastClosureStatus = UNUSUAL_CLOSURE_STATUS;
    /**
     * Non-null after any error until the next OPENED; it decides whether OPENED takes the
     * first-connect path or the reconnect path that waits for every listener.
     */
    private Throwable lastError;
    /**
     * Claimed at the start of a connect attempt and cleared on OPENED, on a normal CLOSED, in
     * onStompError and in disconnectFromStomp, so only one attempt is queued at a time.
     */
    private final AtomicBoolean isConnecting = new AtomicBoolean();
    private final ExecutorService executorService;
    private final ConversationDatabase conversationDatabase;
    private final MessageDatabase messageDatabase;
    /**
     * Keyed by each listener's identifier, so a second listener with the same identifier replaces
     * the first. The map's size decides when to connect, when to disconnect and how many ready
     * signals a reconnect waits for.
     */
    private final ConcurrentHashMap<String, ConnectionStateListener> connectionStateListeners = new ConcurrentHashMap<>();
    /**
     * stopHeartbeat shuts this executor down, so startHeartbeat replaces it with a new one
     * whenever it finds it shut down.
     */
    private ScheduledExecutorService heartbeatExecutor;
    private ScheduledFuture<?> heartbeat;
    /**
     * Emits true on every OPENED and false on every CLOSED; it is handed to
     * Playd.enableNetworkListener when the first listener arrives.
     */
    public BehaviorSubject<Boolean> connected = BehaviorSubject.create();
    /**
     * Filled before each send and emptied by StompMessageSendAction; leftovers are taken out and
     * resent after a reconnect.
     */
    final ConcurrentHashMap<Long, StompChatMessage> pendingMessagesMap = new ConcurrentHashMap<>();
    /**
     * Both are built lazily by handler(); the thread is quit on disconnect and in onCleared, after
     * which handler() creates a new one.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private StompClient stompClient;
    private Subscription disposableLifecycle;
    /**
     * A new subject is made for each reconnect and handed to all listeners, which emit into it to
     * signal readiness; the previous one is completed first.
     */
    private BehaviorSubject<String> reconnectSubject;
    /**
     * Notified instead of reconnecting when an error message looks like a gateway or timeout
     * failure.
     */
    private BackendHealthStateListener backendHealthStateListener;


    public StompWebsocketManager(ExecutorService executorService, ConversationDatabase conversationDatabase, MessageDatabase messageDatabase) {
        this.executorService = executorService;
        this.conversationDatabase = conversationDatabase;
        this.messageDatabase = messageDatabase;
        // Created up front so startHeartbeat has an executor on the first connect.
        this.heartbeatExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public void setBackendHealthStateListener(BackendHealthStateListener listener) {
        this.backendHealthStateListener = listener;
    }

    /**
     * Only quits the handler thread; the socket, the lifecycle subscription and the heartbeat are
     * not touched here.
     */
    public void onCleared() {
        stopHandlerThread();
    }

    /**
     * Builds a new HandlerThread, named TAG plus the current time in milliseconds, whenever none
     * exists or the previous one has died. For example, after stopHandlerThread the next call
     * starts a fresh thread, so later posts still run.
     */
    private Handler handler() {
        if (handler == null || handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread(TAG + System.currentTimeMillis());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            // quitSafely lets messages already due run but drops delayed ones that are not yet
            // due, such as a pending delayed connect.
            handlerThread.quitSafely();
        }
    }

    /**
     * delay is in milliseconds: 0 when the first listener registers and 1000 when retrying from
     * onStompError.
     */
    private void connectToStomp(long delay) {
        Log.d(TAG,"Request to connect to STOMP received, from Thread with ID " + Thread.currentThread().getId());

        // getAndSet checks and claims the flag in one atomic step, so two callers on different
        // threads cannot both queue a connect.
        if (isConnecting.getAndSet(true)) {
            Log.d(TAG, "STOMP already connecting.");
            return;
        }

        // We're not connecting so far. Let's do it.
        Log.d(TAG, "STOMP not connecting yet. Start connecting when internet is ready.");

        handler().postDelayed(() -> {
            // Block until the network is enabled
            Playd.observeEnabledNetwork().take(1).blockingFirst();
            Log.d(TAG, "Start connecting to STOMP...");

            if (handlerThread.isInterrupted()) {
                Log.d(TAG, "HandlerThread was interrupted. Cancel.");
                return;
            }

            try {
                // Tokens are read as JSON from the preferences key "PlaydTokens". A null result is
                // passed to onStompError, whose message matches none of the special cases, so
                // another attempt follows one second later.
                final TokenResponse tokenResponse = JacksonFactory.fromString(TokenResponse.class, Playd.graph().getSharedPreferencesMyData(Playd.context()).getString("PlaydTokens", null));
                if (tokenResponse == null) {
                    onStompError(new Throwable("Persisted Token is null"));
                    return;
                }
                final String token = tokenResponse.getAccess_token();
                // The old lifecycle subscription is dropped before the old client is disconnected,
                // so events from the replaced client are no longer handled and cannot trigger
                // another error pass.
                if (disposableLifecycle != null && !disposableLifecycle.isUnsubscribed()) disposableLifecycle.unsubscribe();
                if (stompClient != null) {
                    try {
                        stompClient.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A new client is built on every attempt so it carries the token just read; the
                // access token is also sent as the Auth-Token connect header.
                stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, RetrofitManager.backendUrl("https://chatws.service.example/websocket"), token);
                final StompHeader authHeader = new StompHeader("Auth-Token", token);
                stompClient.connect(Collections.singletonList(authHeader));
                // Lifecycle events are observed on the injected executor rather than the handler
                // thread, so the handler stays free for the next posted task.
                disposableLifecycle = stompClient.lifecycle().observeOn(new ExecutorScheduler(executorService)).subscribe(lifecycleEvent -> {
                    try {
                        switch (lifecycleEvent.getType()) {
                            case OPENED:
                                isConnecting.set(false);
                                lastClosureStatus = UNUSUAL_CLOSURE_STATUS;
                                // lastError is cleared only after onStompReconnected has run, so
                                // the whole reconnect sequence sees that an error happened.
                                if (lastError == null) onStompConnected();
                                else {
                                    onStompReconnected();
                                    lastError = null;
                                }
                                connected.onNext(true);
                                break;
                            case CLOSED:
                                // A CLOSED caused by disconnectFromStomp only clears the
                                // connecting flag. Any other CLOSED goes to onStompError with a
                                // message-less Throwable, which skips the gateway and 401 checks
                                // and reconnects.
                                if (lastClosureStatus == NORMAL_CLOSURE_STATUS) {
                                    Log.d(TAG, "Stomp connection closed - NORMAL CLOSURE STATUS detected");
                                    isConnecting.set(false);
                                }
                                else onStompError(new Throwable());
                                connected.onNext(false);
                                break;
                            case ERROR:
                                // The closure status is reset so the CLOSED that may follow this
                                // error is also treated as unexpected.
                                lastClosureStatus = UNUSUAL_CLOSURE_STATUS;
                                Throwable exception = lifecycleEvent.getException();
                                exception.printStackTrace();
                                onStompError(exception);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onStompError(e);
                    }
                }, this::onStompError);
            } catch (Exception e) {
                e.printStackTrace();
                onStompError(e);
            }
        }, delay);
    }

    /**
     * Sends a frame with body "h" to an empty destination, once right away and then every 25
     * seconds, while the client exists.
     */
    private void startHeartbeat() {
        if (heartbeatExecutor.isShutdown() || heartbeatExecutor.isTerminated()) heartbeatExecutor = Executors.newSingleThreadScheduledExecutor();
        heartbeat = heartbeatExecutor.scheduleAtFixedRate(() -> {
            try {
                // The returned send must be subscribed for the frame to go out; failures inside a
                // beat are only printed, so the schedule keeps running.
                if (stompClient != null) stompClient.send("", "h").subscribe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, 25, TimeUnit.SECONDS);
        Log.d(TAG, "STOMP Heartbeat Service started.");
    }

    private void stopHeartbeat() {
        if (heartbeat != null) {
            // cancel(true) interrupts a beat that is in progress, and shutdownNow also stops the
            // executor, which is why startHeartbeat may have to rebuild it.
            heartbeat.cancel(true);
            heartbeat = null;
        }
        heartbeatExecutor.shutdownNow();
        Log.d(TAG, "STOMP Heartbeat Service stopped.");
    }

    /**
     * First connection: topics registered in Playd.stompSubscriptions before the socket opened are
     * subscribed now, then the heartbeat starts.
     */
    private void onStompConnected() {
        Log.d(TAG, "STOMP connection opened");
        deliverPendingSubscriptions();
        startHeartbeat();
    }

    private void onStompReconnected() {
        Log.d(TAG, "STOMP connection re-opened");

        // Counts ready signals from listeners for this reconnect round only.
        final AtomicInteger readyCount = new AtomicInteger(0);
        Log.d(TAG, "Waiting for " + connectionStateListeners.size() + " ConnectionStateListeners to get ready");

        if (reconnectSubject != null) reconnectSubject.onComplete();
        reconnectSubject = BehaviorSubject.create();
        // take limits the round to as many emissions as there are listeners right now. With two
        // listeners, the first emission makes the count 1 and the second makes it 2, which
        // triggers the reset. take then completes and logs that subscribing is allowed again.
        reconnectSubject.take(connectionStateListeners.size()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String className) {
                Log.d(TAG, "Reconnecting. Class ID " + className + " is ready");
                // Compared with the live map size, so the reset runs when the count reaches the
                // number of listeners registered at that moment.
                if (readyCount.incrementAndGet() == connectionStateListeners.size()) {
                    // The order matters here. Topics are resubscribed on the new client first,
                    // then queued messages are resent, then listeners are told their queries may
                    // run, and the heartbeat starts last.
                    resetStompSubscriptions();
                    deliverPendingMessages();
                    // Notify queries that they can be executed again
                    for (Map.Entry<String, ConnectionStateListener> listener : connectionStateListeners.entrySet()) listener.getValue().onQueriesReset();
                    startHeartbeat();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "ReconnectSubject has been completed. You can subscribe to STOMP channels now");
            }
        });

        // Each listener receives the subject and signals readiness by emitting into it. The
        // observer counts emissions, not distinct values, so one listener emitting twice counts
        // twice.
        for (Map.Entry<String, ConnectionStateListener> listener : connectionStateListeners.entrySet()) listener.getValue().onReconnected(reconnectSubject);
    }

    /**
     * Central failure path. It runs for lifecycle errors and unexpected closes, for a missing
     * token, and for exceptions while connecting.
     */
    private void onStompError(Throwable error) {
        // Only logs; the method still runs on the main thread if called there.
        if (Looper.myLooper() == Looper.getMainLooper()) Log.e(TAG, "Warning: OnStompError is called on MainThread");
        stopHeartbeat();
        // A null error is replaced with a bare Throwable so lastError is always set, which marks
        // the next OPENED as a reconnect.
        lastError = error == null ? new Throwable() : error;
        isConnecting.set(false);

        // Only errors with a message are checked for gateway and 401 cases; a message-less error
        // goes straight to notifying listeners and reconnecting.
        if (lastError.getMessage() != null) {
            Log.e(TAG, "Last Error Message: " + lastError.getMessage());
            // Plain substring checks, so a message such as "HTTP 503 Service Unavailable" matches.
            // The health listener is told, and the method returns without notifying connection
            // listeners or scheduling a reconnect, with isConnecting already cleared so a later
            // connectToStomp can start.
            if (lastError.getMessage().contains("502") || lastError.getMessage().contains("503") || lastError.getMessage().contains("504") || lastError.getMessage().contains("Bad Gateway") || lastError.getMessage().contains("Timeout")) {
                if (backendHealthStateListener != null) backendHealthStateListener.onBadGateway();
                return;
            }
            // On 401 it asks for new tokens with the stored username and password, waiting at most
            // one second, and falls back to the async call on failure or timeout. When no password
            // is stored, the literal string "null" is sent.
            if (lastError.getMessage().contains("401")) {
                final String password = Playd.graph().getSharedPreferencesMyData(Playd.context()).getString("PASSWORD", null);
                try {
                    Playd.graph().getRetrofitManager(Playd.context()).fetchAndStoreTokensSync(Playd.myUsername(), password == null ? "null" : password).get(1, TimeUnit.SECONDS);
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    e.printStackTrace();
                    Playd.graph().getRetrofitManager(Playd.context()).fetchAndStoreTokensAsync(Playd.myUsername(), password == null ? "null" : password, null);
                }
            }
        }

        // Notify ConnectionStateListeners that connection to STOMP is lost
        for (Map.Entry<String, ConnectionStateListener> entry : connectionStateListeners.entrySet()) entry.getValue().onConnectionLost();
        // The retry runs one second later on the handler thread and reads the token from
        // preferences again.
        connectToStomp(1000);
    }

    /**
     * Posted to the handler thread so it runs after any connect, send or subscribe already queued
     * there.
     */
    private void disconnectFromStomp() {
        handler().post(() -> {
            isConnecting.set(false);
            stopHeartbeat();
            try {
                // Set before disconnecting so a CLOSED event seen for this disconnect counts as
                // normal and does not start a reconnect.
                lastClosureStatus = NORMAL_CLOSURE_STATUS;
                stompClient.disconnect();
                if (disposableLifecycle.isUnsubscribed()) Log.d(TAG, "Disconnect(): Don't unsubscribe Subscription because it's not subscribed");
                else disposableLifecycle.unsubscribe();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs even if disconnecting throws, for example when no client
                // exists. It empties both global subscription maps, ends a pending reconnect round
                // and quits the handler thread.
                Playd.stompDisposables.clear();
                Playd.stompSubscriptions.clear();
                if (reconnectSubject != null) reconnectSubject.onComplete();
                stopHandlerThread();
            }
        });
    }

    /**
     * Posts a task that waits for one alive-network signal, subscribes the client to the topic
     * path, and stores the handle in Playd.stompDisposables under that path. One backend
     * subscription therefore serves every StompSubscription that shares the path.
     */
    private void subscribeToStompTopic(StompSubscription stompSubscription) {
        handler().post(() -> Playd.observeAliveNetwork().take(1).subscribe(value -> {
            final Subscription subscription = stompClient.topic(stompSubscription.getTopicPath())
                    .doOnSubscribe(() -> Log.d(TAG, "Successfully subscribed StompSubscription " + stompSubscription))
                    .subscribe(topicMessage -> {
                        // Each payload is tried in turn as a playback event, then as a
                        // live-user-listener event, then as a recording event, and finally as a
                        // chat message.
                        final String rawPayload = topicMessage.getPayload();
                        if (rawPayload == null) Log.e(TAG, "Received null StompMessage Payload");
                        else {
                            final GraphQLBaseSubscriptionResponse.PlaybackChangedEventResponse playbackChangedEventResponse = JacksonFactory.fromString(GraphQLBaseSubscriptionResponse.PlaybackChangedEventResponse.class, rawPayload);
                            // A playback payload is accepted only when its event field is
                            // PLAYBACK. PUBLISH forwards the inner payload, while DELETE sends the
                            // fallback FeedItem.
                            if (playbackChangedEventResponse != null && playbackChangedEventResponse.getEvent() == GraphQLSubscriptions.PLAYBACK) {
                                Log.d(TAG, "Received " + SubscriptionEvent.PLAYBACK.name() + " message from " + playbackChangedEventResponse.getUsername() + " with changeEventType " + playbackChangedEventResponse.getChangeEventType());
                                switch (playbackChangedEventResponse.getChangeEventType()) {
                                    case PUBLISH:
                                        notifyObservers(stompSubscription.getTopicPath(), SubscriptionEvent.PLAYBACK, playbackChangedEventResponse.getPayload());
                                        break;
                                    case DELETE:
                                        onUnsubscribedPlaybackChanged(stompSubscription);
                                        break;
                                    default:
                                        Log.e(TAG, "ERROR: Received message with unknown changeEventType");
                                        break;
                                }
                            } else {
                                try {
                                    // Parse exceptions in this block are swallowed so the chat
                                    // message parse below still runs.
                                    final GraphQLBaseSubscriptionResponse.LiveUserListenerChangedEventResponse liveUsersChangedResponse = JacksonFactory.fromString(GraphQLBaseSubscriptionResponse.LiveUserListenerChangedEventResponse.class, rawPayload);
                                    if (liveUsersChangedResponse != null && liveUsersChangedResponse.getEvent() == GraphQLSubscriptions.LIVE_USER_LISTENER) {
                                        Log.d(TAG, "Received " + SubscriptionEvent.LIVE_USER_LISTENER + " message from " + liveUsersChangedResponse.getUsername() + " with changeEventType " + liveUsersChangedResponse.getChangeEventType());
                                        notifyObservers(stompSubscription.getTopicPath(), SubscriptionEvent.LIVE_USER_LISTENER, liveUsersChangedResponse.getPayload());
                                        // Returning here ends handling of this frame once a
                                        // matching event has been delivered.
                                        return;
                                    }
                                    final GraphQLBaseSubscriptionResponse.RecordingChangedEventResponse recordingChangedEventResponse = JacksonFactory.fromString(GraphQLBaseSubscriptionResponse.RecordingChangedEventResponse.class, rawPayload);
                                    if (recordingChangedEventResponse != null && recordingChangedEventResponse.getEvent() == GraphQLSubscriptions.RECORDING) {
                                        Log.d(TAG, "Received " + SubscriptionEvent.RECORDING + " message from " + recordingChangedEventResponse.getUsername() + " with changeEventType " + recordingChangedEventResponse.getChangeEventType());
                                        notifyObservers(stompSubscription.getTopicPath(), SubscriptionEvent.RECORDING, recordingChangedEventResponse.getPayload());
                                        return;
                                    }
                                } catch (Exception ex) {
                                    // Not a listener or recording event, try it as chat message
                                }
                                // The generic parse supplies the type and sender; the typed
                                // wrapper is parsed again from the same raw text for the payload.
                                final WebSocketMessage webSocketMessage = JacksonFactory.fromString(WebSocketMessage.class, rawPayload);
                                if (webSocketMessage != null) {
                                    final ChatMessage chatMessage = webSocketMessage.getMessage();
                                    switch (webSocketMessage.getType()) {
                                        // Group messages are forwarded even when the sender is
                                        // this user, unlike the other three chat types.
                                        case GROUP:
                                            Log.d(TAG, "Received Group Chat Message from " + chatMessage.getSender());
                                            final WebSocketGroupMessage webSocketGroupMessage = JacksonFactory.fromString(WebSocketGroupMessage.class, rawPayload);
                                            if (webSocketGroupMessage != null) {
                                                // The converted Message goes to observers at once,
                                                // while the database insert runs later on the
                                                // executor.
                                                notifyObservers(stompSubscription.getTopicPath(), SubscriptionEvent.CHAT_GROUP, handleIncomingGroupMessage(webSocketGroupMessage.getMessage()));
                                            }
                                            break;
                                        case PRIVATE:
                                            Log.d(TAG, "Received Private Chat Message from " + chatMessage.getSender());
                                            if (chatMessage.getSender().equals(Playd.myUsername())) {
                                                Log.d(TAG, "It's my own event message, Ignore");
                                                // It's my own request -> Don't notify listeners
                                                return;
                                            }
                                            final WebSocketPrivateMessage webSocketPrivateMessage = JacksonFactory.fromString(WebSocketPrivateMessage.class, rawPayload);
                                            if (webSocketPrivateMessage != null) {
                                                notifyObservers(stompSubscription.getTopicPath(), SubscriptionEvent.CHAT_PRIVATE, chatPrivateMessageToPlaydMessage(webSocketPrivateMessage.getMessage()));
                                            }
                                            break;
                                        case GROUP_TYPING:
                                            Log.d(TAG, "Received Group Typing Event from " + chatMessage.getSender());
                                            if (chatMessage.getSender().equals(Playd.myUsername())) {
                                                Log.d(TAG, "It's my own event message, Ignore");
                                                // It's my own request -> Don't notify listeners
                                                return;
                                            }
                                            final WebSocketGroupTypingMessage webSocketGroupTypingMessage = JacksonFactory.fromString(WebSocketGroupTypingMessage.class, rawPayload);
                                            if (webSocketGroupTypingMessage != null) notifyObservers(stompSubscription.getTopicPath(), SubscriptionEvent.TYPING_GROUP, webSocketGroupTypingMessage.getMessage());
                                            break;
                                        case PRIVATE_TYPING:
                                            Log.d(TAG, "Received Private Typing Event from " + chatMessage.getSender());
                                            if (chatMessage.getSender().equals(Playd.myUsername())) {
                                                Log.d(TAG, "It's my own event message, Ignore");
                                                // It's my own request -> Don't notify listeners
                                                return;
                                            }
                                            final WebSocketPrivateTypingMessage webSocketPrivateTypingMessage = JacksonFactory.fromString(WebSocketPrivateTypingMessage.class, rawPayload);
                                            if (webSocketPrivateTypingMessage != null) notifyObservers(stompSubscription.getTopicPath(), SubscriptionEvent.TYPING_PRIVATE, webSocketPrivateTypingMessage.getMessage());
                                            break;
                                    }
                                }
                            }
                        }
                    });
            // Keyed by topic path, so a second subscribe to the same path replaces the earlier
            // handle in the map.
            Playd.stompDisposables.put(stompSubscription.getTopicPath(), subscription);
        }));
    }

    /**
     * Completes the subject registered for this exact StompSubscription. The backend subscription
     * is dropped only when no other registered StompSubscription uses the same topic path.
     */
    public void unsubscribe(StompSubscription stompSubscription) {
        handler().post(() -> {
            final BehaviorSubject observable = Playd.stompSubscriptions.remove(stompSubscription);
            // Nothing was registered under this key, so there is nothing to complete or drop.
            if (observable == null) return;

            Log.d(TAG, "Unsubscribe from StompSubscription " + stompSubscription.toString());
            observable.onComplete();
            if (getObservable(stompSubscription) != null) {
                Log.d(TAG, "There are subscriptions of type " + stompSubscription.getTopicPath() + stompSubscription.getSubscriptionEvent() + " left.");
            } else {
                Log.d(TAG, "There are no more subscriptions of type " + stompSubscription.getTopicPath() + " left. Kill referring connection to backend.");
                try {
                    final Subscription subscription = Playd.stompDisposables.remove(stompSubscription.getTopicPath());
                    // The backend handle is removed from the map right away, but it is
                    // unsubscribed only after the next alive-network signal.
                    Playd.observeAliveNetwork().take(1).subscribe(value -> {
                        if (subscription != null) {
                            if (subscription.isUnsubscribed()) Log.d(TAG, "Don't unsubscribe STOMP Subscription because it's not subscribed");
                            else {
                                subscription.unsubscribe();
                                Log.d(TAG, "Unsubscribed from STOMP Subscription");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires both the socket-level flag and the STOMP-level flag; it logs every check at error
     * level.
     */
    final boolean isConnectedToStomp() {
        final boolean isConnected = stompClient != null && stompClient.isSocketConnected() && stompClient.isConnected();
        Log.e(TAG, "Check Stomp Connection: " + isConnected);
        return isConnected;
    }

    /**
     * Posted to the handler thread so the id choice and the map insert happen in order with other
     * sends.
     */
    public void sendMessageSafe(String destination, String body) {
        handler().post(() -> {
            // The id starts at the current time in milliseconds and goes up until it is free. For
            // example, two sends in the same millisecond 5000 get ids 5000 and 5001.
            long messageId = System.currentTimeMillis();
            while (pendingMessagesMap.containsKey(messageId)) messageId++;
            final StompChatMessage stompChatMessage = new StompChatMessage(messageId, destination, body);
            // The message is recorded as pending before any send is tried, so it survives a
            // failure at any later step.
            pendingMessagesMap.put(stompChatMessage.getId(), stompChatMessage);
            Playd.observeAliveNetwork().take(1).subscribe(value -> {
                try {
                    // The completion action runs one second after the send completes and removes
                    // the message only if still connected. On an error it is only logged and the
                    // message stays pending for the next reconnect.
                    stompClient.send(destination, body).delay(1, TimeUnit.SECONDS).subscribe(new StompMessageSendAction(this, stompChatMessage), throwable -> {
                        Log.e(TAG, "Error while sending Message with ID " + stompChatMessage.getId());
                        throwable.printStackTrace();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Iterates over a snapshot of the entries, so the map can change while this runs. Each message
     * is removed and then handed to sendMessageSafe, which gives it a new id and adds it back as
     * pending.
     */
    private void deliverPendingMessages() {
        for (Map.Entry<Long, StompChatMessage> pendingMessage : new ArrayList<>(pendingMessagesMap.entrySet())) {
            final StompChatMessage message = pendingMessagesMap.remove(pendingMessage.getKey());
            // remove returns null when the entry was already taken out, for example by a send
            // action, so that message is not sent twice.
            if (message != null) {
                Log.d(TAG, "Try to deliver pending unsent message with id " + message.getId());
                sendMessageSafe(message.getTopicPath(), message.getMessage());
            }
        }
    }

    /**
     * Subscribes only topic paths that have no backend handle yet, which covers subscriptions made
     * before the first connection opened.
     */
    private void deliverPendingSubscriptions() {
        final Set<StompSubscription> stompSubscriptions = Playd.stompSubscriptions.keySet();
        for (StompSubscription subscription : stompSubscriptions) {
            if (!Playd.stompDisposables.containsKey(subscription.getTopicPath())) {
                Log.d(TAG, "Deliver pending subscription " + subscription);
                subscribeToStompTopic(subscription);
            }
        }
    }

    /**
     * Drops the handles that belong to the previous client, then subscribes each distinct topic
     * path once on the new client. Any failure is printed and not passed on.
     */
    private void resetStompSubscriptions() {
        try {
            Playd.stompDisposables.clear();
            final List<StompSubscription> uniqueSubscriptions = calculateAllUniqueSubscriptions();
            for (StompSubscription uniqueSubscription : uniqueSubscriptions) {
                Log.d(TAG, "Reset Query with type " + uniqueSubscription.getTopicPath());
                subscribeToStompTopic(uniqueSubscription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first StompSubscription seen for each topic path, in the map's iteration order.
     * For example, A(/t1, PLAYBACK), B(/t1, RECORDING) and C(/t2, CHAT_GROUP) give [A, C].
     */
    private List<StompSubscription> calculateAllUniqueSubscriptions() {
        final List<StompSubscription> subscriptions = new ArrayList<>();
        final Set<StompSubscription> stompSubscriptions = Playd.stompSubscriptions.keySet();
        for (StompSubscription stompSubscription : stompSubscriptions) {
            boolean hasTopic = false;
            for (StompSubscription subscription : subscriptions) {
                if (stompSubscription.getTopicPath().equals(subscription.getTopicPath())) {
                    hasTopic = true;
                    break;
                }
            }
            if (!hasTopic) subscriptions.add(stompSubscription);
        }
        return subscriptions;
    }

    @SuppressWarnings("unchecked")
    public <T> BehaviorSubject<T> subscribe(StompSubscription stompSubscription) {
        Log.d(TAG, "Subscribe to StompSubscription " + stompSubscription);
        BehaviorSubject<T> subject = Playd.stompSubscriptions.get(stompSubscription);
        if (subject == null) {
            boolean subscriptionExistsInBackend = getObservable(stompSubscription) != null;
            if (!subscriptionExistsInBackend) {
                Log.d(TAG, "Subscription " + stompSubscription + " was not subscribed in backend yet. Establish STOMP Connection");
                subscribeToStompTopic(stompSubscription);
            }
            switch (stompSubscription.getSubscriptionEvent()) {
                // This case breaks instead of returning, so the new subject is returned by the
                // final statement.
                case LIVE_USER_LISTENER:
                    subject = BehaviorSubject.create();
                    Playd.stompSubscriptions.put(stompSubscription, subject);
                    break;
                case PLAYBACK:
                    BehaviorSubject<T> subject2 = BehaviorSubject.create();
                    Playd.stompSubscriptions.put(stompSubscription, subject2);
                    return subject2;
                case RECORDING:
                    BehaviorSubject<T> subject3 = BehaviorSubject.create();
                    Playd.stompSubscriptions.put(stompSubscription, subject3);
                    return subject3;
                case CHAT_GROUP:
                    BehaviorSubject<T> subject4 = BehaviorSubject.create();
                    Playd.stompSubscriptions.put(stompSubscription, subject4);
                    return subject4;
                case TYPING_GROUP:
                    BehaviorSubject<T> subject5 = BehaviorSubject.create();
                    Playd.stompSubscriptions.put(stompSubscription, subject5);
                    return subject5;
                case CHAT_PRIVATE:
                    BehaviorSubject<T> subject6 = BehaviorSubject.create();
                    Playd.stompSubscriptions.put(stompSubscription, subject6);
                    return subject6;
                case TYPING_PRIVATE:
                    BehaviorSubject<T> subject7 = BehaviorSubject.create();
                    Playd.stompSubscriptions.put(stompSubscription, subject7);
                    return subject7;
                default:
                    // Any event type not listed above fails here, after the backend subscription
                    // may already have been requested.
                    throw new RuntimeException("GraphQl Subscription " + stompSubscription.getSubscriptionEvent() + " not found");
            }
        }
        return subject;
    }

    /**
     * The database insert runs on the executor. It happens when a subscription from
     * ViewModelFragmentBeingLive or ViewModelFragmentForeignStream is registered, or when the
     * stream already has stored messages; otherwise the message is only forwarded.
     */
    private Message handleIncomingGroupMessage(GroupMessage groupMessage) {
        final Message playdMessage = new Message(groupMessage.getClientId(), groupMessage.getStreamId(), groupMessage.getSender(), groupMessage.getReceiver(), groupMessage.getMessage(), groupMessage.getTimestamp());
        this.executorService.submit(() -> {
            if (areClassIdsConsumer(ViewModelFragmentBeingLive.class.getName(), ViewModelFragmentForeignStream.class.getName())) messageDatabase.messageDao().insert(playdMessage);
            else if (messageDatabase.messageDao().getMessageCount(groupMessage.getStreamId()) > 0) messageDatabase.messageDao().insert(playdMessage);
        });
        return playdMessage;
    }

    /**
     * Every incoming private message is stored together with a conversation row built from it, on
     * the executor, after this method has returned.
     */
    private Message chatPrivateMessageToPlaydMessage(PrivateMessage conversationMessage) {
        final Message playdMessage = new Message(conversationMessage.getClientId(), conversationMessage.getConversationId(), conversationMessage.getSender(), conversationMessage.getReceiver(), conversationMessage.getMessage(), conversationMessage.getTimestamp());

        // Private Chat
        this.executorService.submit(() -> {
            // The sender fills two of the conversation's fields. The last argument is true only
            // while FragmentPrivateChat is the current fragment.
            final Conversation conversation = new Conversation(playdMessage.getConversationId(), playdMessage.getSender(), playdMessage.getSender(), playdMessage.getDateTime(), playdMessage.getMessage(), FragmentPrivateChat.class.getName().equals(Playd.currentFragmentClassId));
            messageDatabase.messageDao().insert(playdMessage);
            conversationDatabase.conversationDao().insertConversation(conversation);
        });
        return playdMessage;
    }

    @SuppressWarnings("unchecked")
    private void notifyObservers(String topicPath, SubscriptionEvent subscriptionEvent, Object payload) {
        Log.d(TAG, "Notify Observers about SubscriptionEvent " + subscriptionEvent + " with topicPath " + topicPath);
        final Set<Map.Entry<StompSubscription, BehaviorSubject>> entrySet = Playd.stompSubscriptions.entrySet();
        for (Map.Entry<StompSubscription, BehaviorSubject> subscription : entrySet) {
            if (subscription.getKey().getTopicPath().equals(topicPath)) {
                if (subscription.getKey().getSubscriptionEvent().equals(subscriptionEvent)) {
                    subscription.getValue().onNext(payload);
                    Log.d(TAG, "Successfully published event: " + " - TopicPath: " + topicPath + " - SubscriptionEvent: " + subscriptionEvent + " - CallingClassId: " + subscription.getKey().getCallingClassId() + " - Payload: " + payload);
                }
            }
        }
    }

    /**
     * The fallback FeedItem has only its stream-start timestamp set, to -1, and goes to the
     * PLAYBACK observers of that topic.
     */
    private void onUnsubscribedPlaybackChanged(StompSubscription unsubscribedSubscription) {
        // Send FeedItem fallback to notify Observers about deleted subscription.
        Log.d(TAG, "onUnsubscribed: " + unsubscribedSubscription.toString());
        final FeedItem feedItem = new FeedItem();
        feedItem.setStreamStartedTimestamp(-1L);
        notifyObservers(unsubscribedSubscription.getTopicPath(), SubscriptionEvent.PLAYBACK, feedItem);
    }

    /**
     * Returns the subject of the first registration with the same topic path, whatever its event.
     * Callers use a non-null result to mean a backend subscription for that path already exists.
     */
    private BehaviorSubject getObservable(StompSubscription subscriptionToVerify) {
        final Set<Map.Entry<StompSubscription, BehaviorSubject>> subscriptions = Playd.stompSubscriptions.entrySet();
        for (Map.Entry<StompSubscription, BehaviorSubject> subscription : subscriptions) {
            if (subscription.getKey().getTopicPath().equals(subscriptionToVerify.getTopicPath())) return subscription.getValue();
        }
        return null;
    }

    /**
     * True as soon as any registered subscription was made by either of the two given calling
     * classes.
     */
    private boolean areClassIdsConsumer(String preferredClassId0, String preferredClassId1) {
        final Set<Map.Entry<StompSubscription, BehaviorSubject>> subscriptions = Playd.stompSubscriptions.entrySet();
        for (Map.Entry<StompSubscription, BehaviorSubject> subscription : subscriptions) {
            if (subscription.getKey().getCallingClassId().equals(preferredClassId0) || subscription.getKey().getCallingClassId().equals(preferredClassId1)) return true;
        }
        return false;
    }

    /**
     * onReconnected hands over the readiness subject, onConnectionLost fires on every error that
     * is not treated as a gateway or timeout failure, and onQueriesReset follows resubscription
     * after a reconnect.
     */
    public interface ConnectionStateListener extends IListener {
        void onReconnected(BehaviorSubject<String> readySubject);
        void onConnectionLost();
        void onQueriesReset();
    }

    /**
     * The size is read before the put, so only the first listener starts the connection, with no
     * delay, and the network listener.
     */
    public void addConnectionStateListener(ConnectionStateListener listener) {
        boolean startConnectingAfterPut = connectionStateListeners.size() == 0;
        connectionStateListeners.put(listener.getIdentifier(), listener);
        if (startConnectingAfterPut) {
            connectToStomp(0);
            Playd.enableNetworkListener(connected);
        }
    }

    /**
     * Removing the last listener disconnects and turns the network listener off; a later add
     * connects again.
     */
    public void removeConnectionStateListener(ConnectionStateListener listener) {
        connectionStateListeners.remove(listener.getIdentifier());
        if (!(connectionStateListeners.size() > 0)) {
            Log.e(TAG, "No more ConnectionStateListeners left. Disconnect from STOMP Websocket");
            disconnectFromStomp();
            Playd.disableNetworkListener();
        }
    }

    /**
     * Called instead of a reconnect when an error message contains 502, 503, 504, Bad Gateway or
     * Timeout.
     */
    public interface BackendHealthStateListener extends IListener {
        void onBadGateway();
    }
}
