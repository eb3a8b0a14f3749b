/*
 * Drives a one-to-one chat screen. It finds or creates a conversation id on the executor and
 * mirrors the database LiveData of that conversation into the chatMessages subject. It listens on
 * STOMP topics for private messages and typing events. queueFetchingLatestMessages feeds a 100 ms
 * debounced subject whose handler pulls newer messages from the message repository into the
 * database, and the observed LiveData then republishes them. Outgoing messages go over the
 * websocket and are also written locally as a message row and a conversation row. init sets up the
 * websocket subscriptions and the debounce pipeline, and onCleared tears them down, marks the
 * conversation read and sends a final not-typing update if needed.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.pelralia.android.application.Playd;
import com.pelralia.android.database.ConversationDatabase;
import com.pelralia.android.database.MessageDatabase;
import com.pelralia.android.fragments.FragmentPrivateChat;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.Message;
import com.pelralia.android.model.messages.MessageType;
import com.pelralia.android.model.messages.PrivateMessage;
import com.pelralia.android.model.messages.PrivateTypingMessage;
import com.pelralia.android.model.messages.wrapper.WebSocketPrivateMessage;
import com.pelralia.android.model.messages.wrapper.WebSocketPrivateTypingMessage;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.model.subscriptions.StompTopic;
import com.pelralia.android.model.subscriptions.SubscriptionEvent;
import com.pelralia.android.repositories.base.IMessageRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ViewModelFragmentPrivateChat extends BaseAsyncViewModel implements StompWebsocketManager.ConnectionStateListener {

    /**
     * The other user's username, read from the "USERNAME" extra. It defaults to an empty string,
     * so after init it is non-null, and onCleared uses that to decide whether subscriptions were
     * made.
     */
    public String currentUsername;
    /**
     * Filled from the extras, then by a database lookup by username, then by server creation. It
     * is written from executor threads and repository callbacks.
     */
    public String conversationId; //can be null
    public String initializedMessage;

    /**
     * Row limit passed to the message LiveData query. onLoadNextPage raises it by 20 each time the
     * database holds more rows than are shown, so it goes 20, 40, 60.
     */
    private int currentLimit = 20;

    private StompWebsocketManager stompWebsocketManager;
    private IUserRepository userRepository;
    private IMessageRepository messageRepository;
    private MessageDatabase messageDatabase;
    private ConversationDatabase conversationDatabase;
    private ExecutorService executorService;
    private IDateTimeManager dateTimeManager;

    /**
     * Current message list for the screen. It is emitted by the LiveData observer on the main
     * thread, and by init on the executor (an empty list) when no conversation exists yet.
     */
    BehaviorSubject<List<Message>> chatMessages;
    /**
     * The other user's typing state. It is set from typing events and forced to false on a queued
     * fetch and on connection loss.
     */
    private BehaviorSubject<Boolean> currentlyTyping;
    /**
     * Trigger for fetchLatestMessages. A burst of queue calls within 100 ms leads to a single
     * fetch.
     */
    private BehaviorSubject<Boolean> fetchLatestMessageDelaySubject;

    private Disposable disposableOnNewChatMessage;
    private Disposable disposableOnNewTypingEvent;

    /**
     * Last typing state sent to the server, so sendTypingUpdate only sends changes.
     */
    private boolean meTyping;

    /**
     * Current LiveData and its forever-observer, kept as a pair. observeForever has no lifecycle
     * owner, so the observer must be removed by hand on rebind and in onCleared.
     */
    private LiveData<List<Message>> overviewLiveData;
    private Observer<List<Message>> overviewLiveDataObserver;

    /**
     * LiveData observe and removeObserver calls must run on the main thread, and rebinding is
     * requested from executor threads and callbacks.
     */
    private Handler mainHandler;

    public ViewModelFragmentPrivateChat(Application application) {
        super(application);

        Context appContext = application.getApplicationContext();
        stompWebsocketManager = Playd.graph().getStompWebsocketManager(appContext);
        // Registers for connection-lost, reconnect and query-reset callbacks. The registration is
        // removed again in onCleared.
        stompWebsocketManager.addConnectionStateListener(this);
        userRepository = Playd.graph().getUserRepository(appContext);
        messageRepository = Playd.graph().getMessageRepository(appContext);
        messageDatabase = Playd.graph().getMessageDatabase(appContext);
        conversationDatabase = Playd.graph().getConversationDatabase(appContext);
        executorService = Playd.graph().getExecutorService();
        dateTimeManager = Playd.graph().getDateTimeManager();

        chatMessages = BehaviorSubject.create();
        currentlyTyping = BehaviorSubject.create();
        fetchLatestMessageDelaySubject = BehaviorSubject.create();

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Completing the subjects ends their subscribers, including the debounced fetch pipeline
        // created in init.
        this.chatMessages.onComplete();
        this.currentlyTyping.onComplete();
        this.fetchLatestMessageDelaySubject.onComplete();

        if (this.disposableOnNewChatMessage != null) {
            this.disposableOnNewChatMessage.dispose();
        }
        if (this.disposableOnNewTypingEvent != null) {
            this.disposableOnNewTypingEvent.dispose();
        }

        // Subscriptions exist only after init, which always sets currentUsername. Each
        // StompSubscription is rebuilt with the same CLASS_ID, username, topic and event that init
        // used.
        if (this.currentUsername != null) {
            this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID,
                    null,
                    Playd.myUsername(),
                    StompTopic.CHAT_PRIVATE,
                    SubscriptionEvent.CHAT_PRIVATE));

            this.stompWebsocketManager.unsubscribe(new StompSubscription(CLASS_ID,
                    null,
                    Playd.myUsername(),
                    StompTopic.CHAT_PRIVATE_TYPING,
                    SubscriptionEvent.TYPING_PRIVATE));
        }

        this.stompWebsocketManager.removeConnectionStateListener(this);

        // The database write needs the executor. The typing flag is also cleared there, so the
        // other side does not keep showing this user as typing after the screen closes.
        if (this.conversationId != null) {
            executorService.submit(() -> {
                this.conversationDatabase.conversationDao().setRead(this.conversationId, true);
                if (meTyping) {
                    sendTypingUpdate(false);
                }
            });
        }

        // Without this, the LiveData would keep referencing this view model after it is cleared.
        if (this.overviewLiveData != null && this.overviewLiveDataObserver != null) {
            this.overviewLiveData.removeObserver(this.overviewLiveDataObserver);
        }
    }

    /**
     * Reads the extras on the calling thread, then resolves the conversation on the executor:
     * first the extra, then a lookup by foreign username, then server creation.
     */
    public void init(Bundle extras) {
        this.currentUsername = extras.getString("USERNAME", "");
        this.conversationId = extras.getString("CONVERSATION_ID", null);
        this.initializedMessage = extras.getString("MESSAGE", null);

        executorService.submit(() -> {

            // If acquiring via conversation id is not possible, try finding a conversation id by username
            if (this.conversationId == null) {
                this.conversationId = this.conversationDatabase.conversationDao().getConversationIdByForeignUsername(currentUsername);
            }

            // If still no conversation id, create a new conversation
            if (this.conversationId == null) {
                // Emits an empty list so the screen can show an empty chat while the server
                // creates the conversation.
                this.chatMessages.onNext(new ArrayList<>());

                // The LiveData is bound only when creation succeeds. On failure, chatMessages
                // stays at the empty list.
                messageRepository
                        .createConversation(this.currentUsername)
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String conversationId) throws Exception {
                                Log.e(CLASS_ID, "init: Conversation with id " + conversationId + " created");
                                ViewModelFragmentPrivateChat.this.conversationId = conversationId;
                                observeMessagesByConversationId(conversationId);
                            }
                        }, throwable -> Log.e(CLASS_ID, "init: Conversation could not be created", throwable));
            }
            // Otherwise continue in Chat Mode
            else {
                observeMessagesByConversationId(this.conversationId);
            }

            // Subscribed with no consumer. Only the disposable is kept, so onCleared can dispose
            // it.
            this.disposableOnNewChatMessage = this.stompWebsocketManager
                    .subscribe(new StompSubscription(CLASS_ID,
                            null,
                            Playd.myUsername(),
                            StompTopic.CHAT_PRIVATE,
                            SubscriptionEvent.CHAT_PRIVATE)
                    )
                    .subscribe();

            // Each typing event pushes its isTyping flag into currentlyTyping.
            this.disposableOnNewTypingEvent = this.stompWebsocketManager
                    .<PrivateTypingMessage>subscribe(new StompSubscription(CLASS_ID,
                            null,
                            Playd.myUsername(),
                            StompTopic.CHAT_PRIVATE_TYPING,
                            SubscriptionEvent.TYPING_PRIVATE)
                    )
                    .subscribe(webSocketPrivateTypingMessage -> {
                        Log.d(CLASS_ID, "TypingEvent received: " + webSocketPrivateTypingMessage.toString());
                        this.currentlyTyping.onNext(webSocketPrivateTypingMessage.isTyping());
                    });

            // Only true triggers a fetch. For example, true at 0 ms and again at 60 ms gives one
            // fetch about 100 ms after the second value.
            this.fetchLatestMessageDelaySubject.debounce(100, TimeUnit.MILLISECONDS).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean fetchLatestMessage) throws Exception {
                    if (fetchLatestMessage) {
                        fetchLatestMessages();
                    }
                }
            });
        });
    }

    /**
     * (Re)binds the message LiveData of the conversation with the current page limit
     */
    final void observeMessagesByConversationId(String conversationId) {
        // Each call replaces the previous LiveData, so a changed currentLimit takes effect. The
        // limit is read when the posted block runs, not when it is posted.
        this.mainHandler.post(() -> {
                    // Detach the previous observer from the previous LiveData
                    if (this.overviewLiveData != null && this.overviewLiveDataObserver != null) {
                        this.overviewLiveData.removeObserver(this.overviewLiveDataObserver);
                    }

                    this.overviewLiveData = this.messageDatabase.messageDao().getLiveDataMessagesByConversationId(conversationId, currentLimit);

                    this.overviewLiveDataObserver = new Observer<List<Message>>() {
                        @Override
                        public void onChanged(List<Message> messages) {
                            // Every database change for the conversation republishes the whole
                            // list. This replaces anything that addMessageToList or
                            // addMessagesToList put in front.
                            chatMessages.onNext(messages);
                        }
                    };

                    this.overviewLiveData.observeForever(this.overviewLiveDataObserver);
                }
        );
    }

    /**
     * Queues a debounced fetch of the latest messages
     */
    public void queueFetchingLatestMessages(String conversationId) {
        // A null argument keeps the current conversation id.
        if (conversationId != null) {
            this.conversationId = conversationId;
        }
        this.fetchLatestMessageDelaySubject.onNext(true);
        // A newly arrived message ends the typing indicator for the other user.
        this.currentlyTyping.onNext(false);
    }

    /**
     * Fetches messages newer than the latest stored one and saves them in the DB
     */
    public void fetchLatestMessages() {
        Log.e(CLASS_ID, "Start Fetching Latest Messages");

        executorService.submit(() -> {
            if (this.conversationId != null) {
                // Returns null when no message of this conversation is stored yet.
                String latestLastMessageDate = this.messageDatabase.messageDao().getLatestLastMessageDateByConversationId(this.conversationId);

                //No latest last message date (no messages yet)
                if (latestLastMessageDate == null) {
                    // With nothing stored, it asks for everything before the current time.
                    // Otherwise it asks only for messages after the newest stored date.
                    String latestDate = this.dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis());

                    this.messageRepository
                            .getMessagesBeforeByConversationId(this.conversationId, latestDate)
                            .subscribe(webSocketPrivateMessages -> saveMessagesInDB(webSocketPrivateMessages),
                                    throwable -> Log.e(CLASS_ID, "Fetching earlier messages failed", throwable));
                } else {
                    // Both branches hand the result to saveMessagesInDB, which updates the
                    // observed LiveData. Errors are only logged.
                    this.messageRepository
                            .getMessagesAfterByConversationId(this.conversationId, latestLastMessageDate)
                            .subscribe(webSocketPrivateMessages -> saveMessagesInDB(webSocketPrivateMessages),
                                    throwable -> Log.e(CLASS_ID, "Fetching latest messages failed", throwable));
                }
            }
        });
    }

    /**
     * Convert [PrivateMessage] to [Message] and save them in the DB
     */
    private void saveMessagesInDB(List<PrivateMessage> webSocketPrivateMessages) {
        // Copies field by field. An empty reply leads to insertAll with an empty list.
        List<Message> messages = new ArrayList<>();

        for (PrivateMessage privateMessage : webSocketPrivateMessages) {
            messages.add(new Message(privateMessage.getClientId(),
                    privateMessage.getConversationId(),
                    privateMessage.getSender(),
                    privateMessage.getReceiver(),
                    privateMessage.getMessage(),
                    privateMessage.getTimestamp()
            ));
        }

        this.messageDatabase.messageDao().insertAll(messages);
    }

    public void onLoadNextPage() {
        executorService.execute(() -> {
            // The shown count is compared with the stored count. With 20 shown and 45 stored, the
            // limit becomes 40 and the LiveData is rebound. With 45 shown and 45 stored, nothing
            // happens.
            int messageSize = this.chatMessages.getValue() == null ? 0 : this.chatMessages.getValue().size();
            int messageCountInDB = this.messageDatabase.messageDao().getMessageCount(this.conversationId);

            if (messageSize == messageCountInDB) {
                Log.d(CLASS_ID, "No need to load next Page");
            } else {
                this.currentLimit += 20;
                Log.d(CLASS_ID, "Load next Page, new Limit is " + this.currentLimit);
                observeMessagesByConversationId(this.conversationId);
            }
        });
    }

    public void sendMessage(String message) {
        // Whitespace-only input is dropped before any id is made or any database access happens.
        if (message.trim().isEmpty()) {
            return;
        }

        // The id is built from the sender, "_to_", the receiver and the current milliseconds. It
        // is computed once, so the local row and the websocket payload share it.
        String clientId = Playd.myUsername() + "_to_" + this.currentUsername + "_" + System.currentTimeMillis();
        long now = System.currentTimeMillis();

        // The Runnable reads the conversationId field when it runs. Run after creation, it
        // therefore uses the newly assigned id.
        Runnable onConversationExisting = new Runnable() {
            @Override
            public void run() {

                Message messageToSave = new Message(
                        clientId,
                        conversationId,
                        Playd.myUsername(),
                        currentUsername,
                        message,
                        dateTimeManager.parseUnixTimestampToTimestampString(now)
                );

                WebSocketPrivateMessage wsm = new WebSocketPrivateMessage();
                wsm.setType(MessageType.PRIVATE);
                wsm.setMessage(new PrivateMessage(
                        clientId,
                        conversationId,
                        Playd.myUsername(),
                        currentUsername,
                        null,
                        message
                ));

                String json = JacksonFactory.fromObject(wsm);
                Log.d(CLASS_ID, "Send Private Message: " + json);
                // The JSON payload is sent to the server over the websocket.
                stompWebsocketManager.sendMessageSafe("/ws/chat.private", json);

                // The conversation row carries the message as its latest entry. Its last flag is
                // true when FragmentPrivateChat is the current fragment.
                Conversation conversation = new Conversation(
                        messageToSave.getConversationId(),
                        currentUsername,
                        messageToSave.getSender(),
                        messageToSave.getDateTime(),
                        messageToSave.getMessage(),
                        FragmentPrivateChat.class.getName().equals(Playd.currentFragmentClassId) //a kind of auto read
                );

                //Insert into DB
                messageDatabase.messageDao().insert(messageToSave);
                // The message row and the conversation row are written only after the send call
                // returns.
                conversationDatabase.conversationDao().insertConversation(conversation);
            }
        };

        executorService.submit(() -> {
            //Check if conversation doesn't exist yet
            if (this.conversationDatabase.conversationDao().getConversationIdByForeignUsername(this.currentUsername) == null) {
                messageRepository
                        .createConversation(this.currentUsername)
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String conversationId) throws Exception {
                                Log.e(CLASS_ID, "sendMessage: Conversation with id " + conversationId + " created");
                                ViewModelFragmentPrivateChat.this.conversationId = conversationId;
                                // The LiveData is rebound before the message is stored, so the new
                                // row shows up in the observed query.
                                observeMessagesByConversationId(conversationId);

                                onConversationExisting.run(); //continue normally like it exists
                            }
                        }, throwable -> Log.e(CLASS_ID, "sendMessage: Conversation could not be created, message not sent", throwable));
            } else {
                onConversationExisting.run();
            }
        });
    }

    public void sendTypingUpdate(boolean meTyping) {
        // Repeated values are ignored, so repeated key events send at most one update per change
        // of state.
        if (this.meTyping == meTyping) {
            return;
        }
        this.meTyping = meTyping;

        WebSocketPrivateTypingMessage message = new WebSocketPrivateTypingMessage();
        message.setType(MessageType.PRIVATE_TYPING);
        message.setMessage(new PrivateTypingMessage(
                null,
                Playd.myUsername(),
                this.currentUsername,
                null,
                meTyping
        ));

        String json = JacksonFactory.fromObject(message);
        Log.d(CLASS_ID, "Send PrivateTypingEventUpdate: " + json);

        stompWebsocketManager.sendMessageSafe("/ws/chat.private.typing", json);
    }

    /**
     * Looks at element 0, the end where addMessageToList and addMessagesToList insert. An empty or
     * missing list gives false.
     */
    public boolean wasLastMessageMine() {
        boolean wasMine = false;

        List<Message> messages = this.chatMessages.getValue();

        if (messages != null && !messages.isEmpty()) {
            wasMine = messages.get(0).getSender().equals(Playd.myUsername());
        }

        return wasMine;
    }

    /**
     * Changes the list held by the subject in place and then re-emits it. Holders of the earlier
     * emission see the change too.
     */
    public void addMessageToList(Message message) {
        List<Message> messages = this.chatMessages.getValue();
        if (messages == null) {
            messages = new ArrayList<>();
        }

        messages.add(0, message);

        this.chatMessages.onNext(messages);
    }

    public void addMessagesToList(List<Message> messages) {
        List<Message> oldMessages = this.chatMessages.getValue();
        if (oldMessages == null) {
            oldMessages = new ArrayList<>();
        }

        // The batch goes in front of the old messages and keeps its own order.
        oldMessages.addAll(0, messages);
        this.chatMessages.onNext(oldMessages);
    }

    /**
     * Delivered on the main thread. The BehaviorSubject replays the latest list to each new
     * subscriber.
     */
    public Observable<List<Message>> observeChatMessages() {
        return this.chatMessages
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> throwable.printStackTrace());
    }

    public Observable<Boolean> observeCurrentlyTypingUser() {
        return this.currentlyTyping
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> throwable.printStackTrace());
    }

    /**
     * Forwards the connection state to the user repository, with a null argument in both cases.
     */
    public void setConnectedToBackend(boolean connected) {
        Log.d(CLASS_ID, "Set Connected to Backend: " + connected);

        if (connected) {
            this.userRepository.connect(null);
        } else {
            this.userRepository.disconnect(null);
        }
    }

    @Override
    public void onConnectionLost() {
        // While offline, the other user's typing state cannot be known, so the indicator is
        // cleared.
        this.currentlyTyping.onNext(false);
    }

    @Override
    public void onReconnected(BehaviorSubject<String> reconnectedEventSource) {
        // Reports this view model's id to the reconnect event source.
        reconnectedEventSource.onNext(CLASS_ID);
    }

    @Override
    public void onQueriesReset() {
        // Refetches immediately, without going through the debounce.
        fetchLatestMessages();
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
