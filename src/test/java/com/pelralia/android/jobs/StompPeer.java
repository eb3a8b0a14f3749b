package com.pelralia.android.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Another user's device in a chat: signs in at the backend replacement with its password and talks
 * STOMP over its websocket, as the app does (CONNECT with the Auth-Token header, SUBSCRIBE, SEND).
 */
final class StompPeer implements AutoCloseable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final OkHttpClient client = new OkHttpClient();
    private final List<JsonNode> received = new CopyOnWriteArrayList<>();
    private final List<String> receipts = new CopyOnWriteArrayList<>();
    private final CountDownLatch connected = new CountDownLatch(1);
    private final String username;
    private WebSocket socket;
    private int subscriptions;

    private StompPeer(String username) {
        this.username = username;
    }

    /** Signs the user in (OAuth password grant) and connects its websocket. */
    static StompPeer connect(String username, String password) throws Exception {
        StompPeer peer = new StompPeer(username);
        String base = System.getProperty(BackendServer.PROPERTY);
        Request token = new Request.Builder().url(base + "sso.backend.example/oauth/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("client_id", "mobile")
                        .add("username", username).add("password", password).build()).build();
        String accessToken;
        try (Response response = peer.client.newCall(token).execute()) {
            accessToken = MAPPER.readTree(response.body().string()).path("access_token").asText();
        }
        peer.socket = peer.client.newWebSocket(new Request.Builder().url(base + "chatws.service.example/websocket").build(), peer.new Listener());
        peer.socket.send("CONNECT\naccept-version:1.2\nheart-beat:0,0\nAuth-Token:" + accessToken + "\n\n\0");
        if (!peer.connected.await(10, TimeUnit.SECONDS)) throw new IOException("STOMP connect of " + username + " failed");
        return peer;
    }

    /** Subscribes to a topic, e.g. /topic/chat.private.ben, and waits for the server's receipt. */
    void subscribe(String destination) throws Exception {
        String receipt = "r-" + (++subscriptions);
        socket.send("SUBSCRIBE\nid:sub-" + subscriptions + "\ndestination:" + destination + "\nreceipt:" + receipt + "\n\n\0");
        for (int i = 0; i < 100 && !receipts.contains(receipt); i++) Thread.sleep(100);
        if (!receipts.contains(receipt)) throw new IOException("no receipt for the subscription to " + destination);
    }

    /** Sends a chat frame (the app's wrapper: {"type": ..., "message": {...}}). */
    void send(String destination, String type, Object message) throws Exception {
        String body = MAPPER.writeValueAsString(java.util.Map.of("type", type, "message", message));
        socket.send("SEND\ndestination:" + destination + "\ncontent-type:application/json\n\n" + body + "\0");
    }

    /** Waits up to ten seconds for a received message body that matches. */
    JsonNode await(Predicate<JsonNode> matches) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (JsonNode body : received) if (matches.test(body)) return body;
            Thread.sleep(100);
        }
        throw new AssertionError(username + " received no such message: " + received);
    }

    @Override
    public void close() {
        socket.close(1000, null);
        client.dispatcher().executorService().shutdown();
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            for (String frame : text.split("\0")) {
                String trimmed = frame.replaceFirst("^\n+", "");
                if (trimmed.startsWith("CONNECTED")) connected.countDown();
                if (trimmed.startsWith("RECEIPT")) receipts.add(trimmed.replaceAll("(?s).*receipt-id:([^\n]*).*", "$1"));
                if (!trimmed.startsWith("MESSAGE")) continue;
                int start = trimmed.indexOf("\n\n");
                try {
                    received.add(MAPPER.readTree(trimmed.substring(start + 2)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
