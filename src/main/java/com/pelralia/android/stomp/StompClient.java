/*
 * Runs STOMP over a single websocket. connect() opens the socket, and the listener sends CONNECT
 * on open and feeds each parsed frame to onFrame. CONNECTED sets the connected flags, starts the
 * heart-beat timers and releases the frames sendFrame was holding. MESSAGE frames go into one
 * shared subject, which topic() filters per subscription id. Every way the connection can end
 * (socket close, failure, STOMP ERROR, an unparsable message, missed heart-beats, disconnect())
 * goes through terminate, which runs once, stops the timers, completes the streams and publishes
 * the final lifecycle event. State is touched from OkHttp's callback thread, Rx timer threads and
 * callers' threads, which the volatile fields, atomics and serialized subjects account for.
 */
package com.pelralia.android.stomp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * A STOMP 1.2 client over one OkHttp websocket. A client connects once; after CLOSED or ERROR a
 * new client is needed. Frames sent before the server's CONNECTED wait for it.
 */
public class StompClient {

    /**
     * Sent as accept-version, so 1.2 is the only protocol version offered to the server.
     */
    private static final String SUPPORTED_VERSIONS = "1.2";
    /**
     * Heart-beat periods (ms) this client offers: it sends at least every 10 s and asks the server
     * to do the same.
     */
    private static final long HEART_BEAT_OUTGOING = 10000, HEART_BEAT_INCOMING = 10000;
    /**
     * Shared by every client in the process and created on first use, so all STOMP connections
     * reuse one connection pool and dispatcher.
     */
    private static OkHttpClient okHttpClient;

    private final String uri;
    private final Map<String, String> handshakeHeaders;
    /**
     * Replays the latest event, so a subscriber that comes after connect() still sees it.
     */
    private final Subject<LifecycleEvent, LifecycleEvent> lifecycle = BehaviorSubject.<LifecycleEvent>create().toSerialized();
    /**
     * Carries every MESSAGE frame of this client. Frames that arrive while nobody is subscribed
     * are dropped, because a PublishSubject does not replay.
     */
    private final Subject<StompMessage, StompMessage> messages = PublishSubject.<StompMessage>create().toSerialized();
    /**
     * true once CONNECTED arrived; completes when the connection ends.
     */
    private final Subject<Boolean, Boolean> stompConnected = BehaviorSubject.create(false).toSerialized();
    /**
     * incrementAndGet makes the first subscription id 1, then 2, 3 and so on, unique within this
     * client.
     */
    private final AtomicInteger subscriptionIds = new AtomicInteger();
    /**
     * Set once by terminate, and checked by sendFrame, onFrame, startHeartBeat and the
     * is...Connected methods.
     */
    private final AtomicBoolean terminated = new AtomicBoolean();
    /**
     * Volatile because connect() writes it on the caller's thread while OkHttp and Rx timer
     * threads read it.
     */
    private volatile WebSocket webSocket;
    /**
     * socketConnected is set in onOpen and connected on CONNECTED; terminate clears both.
     */
    private volatile boolean socketConnected, connected;
    /**
     * Time in ms of the last message received, heart-beat EOLs included; the incoming heart-beat
     * check compares against it.
     */
    private volatile long lastReceived;
    /**
     * Holds the heart-beat timers so that terminate can stop them.
     */
    private volatile Subscription heartBeat;

    /**
     * Package-private, so clients are made through Stomp.over, which prepares the handshake
     * headers.
     */
    StompClient(String uri, Map<String, String> handshakeHeaders) {
        this.uri = uri;
        this.handshakeHeaders = handshakeHeaders;
    }

    /**
     * Synchronized so that two threads creating clients at the same moment cannot build two
     * OkHttpClients.
     */
    private static synchronized OkHttpClient okHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient.Builder().build();
        return okHttpClient;
    }

    // =====================================================================================
    /**
     * Opens the websocket and sends CONNECT with these headers. lifecycle() reports the outcome.
     */
    public void connect(List<StompHeader> headers) {
        final Request.Builder builder = new Request.Builder().url(uri);
        // Handshake headers such as Authorization go on the HTTP upgrade request, not in the STOMP
        // CONNECT frame.
        for (Map.Entry<String, String> header : handshakeHeaders.entrySet()) builder.addHeader(header.getKey(), header.getValue());
        final Request request = builder.build();
        // newWebSocket returns at once, and the listener below runs later on OkHttp's thread.
        webSocket = okHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                socketConnected = true;
                // Starting the clock at open keeps the incoming heart-beat check from firing
                // before the server has sent anything.
                lastReceived = System.currentTimeMillis();
                final List<StompHeader> connectHeaders = new ArrayList<>();
                connectHeaders.add(new StompHeader(StompHeader.ACCEPT_VERSION, SUPPORTED_VERSIONS));
                // STOMP 1.2 requires a host header, so the host of the websocket URL is used.
                connectHeaders.add(new StompHeader(StompHeader.HOST, request.url().host()));
                connectHeaders.add(new StompHeader(StompHeader.HEART_BEAT, HEART_BEAT_OUTGOING + "," + HEART_BEAT_INCOMING));
                // Caller headers follow the defaults. In STOMP 1.2 the first of repeated headers
                // counts, so a caller cannot override accept-version, host or heart-beat here.
                if (headers != null) connectHeaders.addAll(headers);
                // Sent straight through the socket rather than sendFrame, because sendFrame waits
                // for the very CONNECTED that this frame asks for.
                webSocket.send(new StompMessage(StompCommand.CONNECT, connectHeaders, null).compile());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Every incoming message, including a bare heart-beat EOL, counts as a sign of
                // life.
                lastReceived = System.currentTimeMillis();
                try {
                    // One text message may hold several frames, and each is handled in order.
                    for (StompMessage frame : StompMessage.parse(text)) onFrame(webSocket, frame);
                } catch (Exception e) {
                    // Any parse or handling error ends the connection: the socket is dropped
                    // without a close handshake and ERROR carries the cause.
                    webSocket.cancel();
                    terminate(new LifecycleEvent(LifecycleEvent.Type.ERROR, e));
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary messages are decoded as UTF-8 and handled like text.
                onMessage(webSocket, bytes.utf8());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with the normal code 1000, so OkHttp finishes the
                // close handshake and onClosed follows.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A normal end reports CLOSED; if terminate already ran, for example after
                // disconnect(), this does nothing.
                terminate(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Throwables that are not Exceptions are wrapped so that LifecycleEvent can carry
                // them.
                terminate(new LifecycleEvent(LifecycleEvent.Type.ERROR, t instanceof Exception ? (Exception) t : new Exception(t)));
            }
        });
    }

    private void onFrame(WebSocket webSocket, StompMessage frame) {
        switch (frame.getCommand()) {
            case StompCommand.CONNECTED:
                // A CONNECTED that arrives after the end is ignored, so OPENED never follows
                // CLOSED or ERROR.
                if (terminated.get()) break;
                connected = true;
                startHeartBeat(frame.findHeader(StompHeader.HEART_BEAT));
                // Releases every sendFrame waiting for true before OPENED is published.
                stompConnected.onNext(true);
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                break;
            case StompCommand.MESSAGE:
                // MESSAGE frames for all subscriptions share this subject, and topic() picks out
                // its own by the subscription header.
                messages.onNext(frame);
                break;
            case StompCommand.ERROR:
                // The server closes the connection after an ERROR frame.
                webSocket.cancel();
                // The ERROR frame's message header and body become the exception text.
                terminate(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception("STOMP ERROR " + frame.findHeader(StompHeader.MESSAGE) + ": " + frame.getPayload())));
                break;
            // RECEIPT and any other command are ignored.
            default:
                break;
        }
    }

    /**
     * Negotiates the heart-beat with the server's CONNECTED header "sx,sy": sends an EOL every
     * max(own, sy) ms, and fails the connection when nothing arrived for twice max(own, sx) ms.
     */
    private void startHeartBeat(String serverHeartBeat) {
        // A value of 0 means no heart-beat in that direction. A header that does not split into
        // two values leaves both at 0, which disables the timers.
        long sx = 0, sy = 0;
        if (serverHeartBeat != null) {
            final String[] periods = serverHeartBeat.split(",");
            if (periods.length == 2) {
                // A value that is not a number throws here, which ends the connection through
                // onMessage's catch.
                sx = Long.parseLong(periods[0].trim());
                sy = Long.parseLong(periods[1].trim());
            }
        }
        // Traced with server "5000,20000": outgoing = max(10000, 20000) = 20000 ms and incoming =
        // max(10000, 5000) = 10000 ms, so an EOL goes out every 20 s and silence is checked every
        // 10 s.
        final long outgoing = sy == 0 ? 0 : Math.max(HEART_BEAT_OUTGOING, sy);
        final long incoming = sx == 0 ? 0 : Math.max(HEART_BEAT_INCOMING, sx);
        final CompositeSubscription subscriptions = new CompositeSubscription();
        if (outgoing > 0) subscriptions.add(Observable.interval(outgoing, outgoing, TimeUnit.MILLISECONDS).subscribe(tick -> {
            final WebSocket socket = webSocket;
            if (socket != null) socket.send("\n");
        }));
        if (incoming > 0) subscriptions.add(Observable.interval(incoming, incoming, TimeUnit.MILLISECONDS).subscribe(tick -> {
            // With incoming at 10000, the check fails only after more than 20000 ms of silence,
            // allowing one late beat.
            if (System.currentTimeMillis() - lastReceived > 2 * incoming) {
                final WebSocket socket = webSocket;
                if (socket != null) socket.cancel();
                terminate(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception("No heart-beat from the STOMP server for " + (2 * incoming) + " ms")));
            }
        }));
        heartBeat = subscriptions;
        // terminate may have run before this assignment and found no timers to stop, so the new
        // ones are stopped here instead of running on a dead connection.
        if (terminated.get()) subscriptions.unsubscribe();
    }

    /**
     * Runs once per client: the first CLOSED or ERROR wins.
     */
    private void terminate(LifecycleEvent event) {
        // compareAndSet lets only the first caller through, whichever thread it runs on.
        if (!terminated.compareAndSet(false, true)) return;
        socketConnected = false;
        connected = false;
        final Subscription subscription = heartBeat;
        if (subscription != null) subscription.unsubscribe();
        // Completing stompConnected lets any sendFrame still waiting for CONNECTED go on and fail
        // its terminated check.
        stompConnected.onCompleted();
        messages.onCompleted();
        // The lifecycle subject is not completed, so later subscribers still receive this final
        // event.
        lifecycle.onNext(event);
    }

    public Observable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    // =====================================================================================
    /**
     * The MESSAGE frames of one SUBSCRIBE to destinationPath per subscriber; unsubscribing sends
     * UNSUBSCRIBE. Never fails; completes when the connection ends.
     */
    public Observable<StompMessage> topic(String destinationPath) {
        // defer gives each subscriber its own id and its own SUBSCRIBE frame, so two subscribers
        // to one path get two server subscriptions.
        return Observable.defer(() -> {
            final String id = String.valueOf(subscriptionIds.incrementAndGet());
            final StompMessage subscribe = new StompMessage(StompCommand.SUBSCRIBE, Arrays.asList(
                    new StompHeader(StompHeader.ID, id),
                    new StompHeader(StompHeader.DESTINATION, destinationPath),
                    new StompHeader(StompHeader.ACK, "auto")), null);
            // messages is listed first, so it is subscribed before the SUBSCRIBE frame is sent.
            // The sendFrame part emits nothing and its failure is swallowed, so the merged stream
            // ends when messages completes.
            return messages
                    .filter(message -> id.equals(message.findHeader(StompHeader.SUBSCRIPTION)))
                    .mergeWith(sendFrame(subscribe).onErrorComplete().<StompMessage>toObservable())
                    .doOnUnsubscribe(() -> {
                        // UNSUBSCRIBE is only sent while connected, and a failure to send it is
                        // swallowed.
                        if (isConnected()) sendFrame(new StompMessage(StompCommand.UNSUBSCRIBE,
                                Arrays.asList(new StompHeader(StompHeader.ID, id)), null)).onErrorComplete().subscribe();
                    });
        });
    }

    // =====================================================================================
    /**
     * A SEND frame; completes once it is handed to the websocket, fails when the connection is
     * gone.
     */
    public Completable send(String destination, String data) {
        // A null body becomes empty. content-length counts UTF-8 bytes, so "héllo" is 6 bytes for
        // 5 characters.
        final String body = data == null ? "" : data;
        return sendFrame(new StompMessage(StompCommand.SEND, Arrays.asList(
                new StompHeader(StompHeader.DESTINATION, destination),
                new StompHeader(StompHeader.CONTENT_LENGTH, String.valueOf(body.getBytes(StandardCharsets.UTF_8).length))), body));
    }

    private Completable sendFrame(StompMessage frame) {
        // stompConnected starts at false, so this waits for CONNECTED. If the connection ends
        // first, the stream completes without true, and the action below then runs and fails on
        // terminated.
        return stompConnected.takeFirst(isConnected -> isConnected).toCompletable()
                .andThen(Completable.fromAction(() -> {
                    final WebSocket socket = webSocket;
                    // OkHttp's send returns false once the socket is closing or closed, or when
                    // its outgoing queue is full; that, like a missing socket, fails the
                    // Completable.
                    if (terminated.get() || socket == null || !socket.send(frame.compile())) throw new IllegalStateException("STOMP connection is not open");
                }));
    }

    // =====================================================================================
    /**
     * Sends DISCONNECT and closes the websocket; lifecycle() reports CLOSED.
     */
    public void disconnect() {
        final WebSocket socket = webSocket;
        if (socket != null) {
            // DISCONNECT is sent only after CONNECTED has arrived.
            if (isConnected()) socket.send(new StompMessage(StompCommand.DISCONNECT, null, null).compile());
            socket.close(1000, null);
        }
        // Reports CLOSED at once without waiting for the close handshake, and also works when
        // connect() was never called.
        terminate(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
    }

    /**
     * true between the server's CONNECTED and the end of the connection.
     */
    public boolean isConnected() {
        // Checking terminated covers the moment between terminate's compareAndSet and its clearing
        // of connected.
        return connected && !terminated.get();
    }

    /**
     * true while the websocket is open.
     */
    public boolean isSocketConnected() {
        return socketConnected && !terminated.get();
    }
}
