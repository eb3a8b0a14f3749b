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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Another user's device in a chat: talks STOMP over its websocket to the backend replacement, as the
 * app does (CONNECT with the Auth-Token header, SUBSCRIBE, SEND).
 */
final class StompPeer implements AutoCloseable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final OkHttpClient client = new OkHttpClient();
    private final List<JsonNode> received = new CopyOnWriteArrayList<>();
    private final List<String> receipts = new CopyOnWriteArrayList<>();
    private final CountDownLatch connected = new CountDownLatch(1);
    private final String username;
    private final WebSocket socket;
    private int frames;

    /** Connects the user's websocket with its access token. */
    StompPeer(String username, String accessToken) throws Exception {
        this.username = username;
        socket = client.newWebSocket(new Request.Builder().url(System.getProperty(BackendServer.PROPERTY) + "chatws.service.example/websocket").build(), new Listener());
        socket.send("CONNECT\naccept-version:1.2\nheart-beat:0,0\nAuth-Token:" + accessToken + "\n\n\0");
        if (!connected.await(10, TimeUnit.SECONDS)) throw new IOException("STOMP connect of " + username + " failed");
    }

    /** Signs the user in (OAuth password grant) and connects its websocket. */
    static StompPeer connect(String username, String password) throws Exception {
        return new OtherDevice(username, password).chat();
    }

    /** Subscribes to a topic, e.g. /topic/chat.private.ben, and waits for the server's receipt. */
    void subscribe(String destination) throws Exception {
        frame("SUBSCRIBE\nid:sub-" + (frames + 1) + "\ndestination:" + destination, "", true);
    }

    /** Sends a chat frame (the app's wrapper: {"type": ..., "message": {...}}). */
    void send(String destination, String type, Object message) throws Exception {
        send(destination, type, message, false);
    }

    /** Sends a chat frame; with receipt true it waits for the server's receipt. */
    void send(String destination, String type, Object message, boolean receipt) throws Exception {
        String body = MAPPER.writeValueAsString(java.util.Map.of("type", type, "message", message));
        frame("SEND\ndestination:" + destination + "\ncontent-type:application/json", body, receipt);
    }

    /** Sends a frame; with receipt true it asks for a receipt and waits up to ten seconds for it. */
    private void frame(String headers, String body, boolean receipt) throws Exception {
        String id = "r-" + (++frames);
        socket.send(headers + (receipt ? "\nreceipt:" + id : "") + "\n\n" + body + "\0");
        for (int i = 0; receipt && i < 100 && !receipts.contains(id); i++) Thread.sleep(100);
        if (receipt && !receipts.contains(id)) throw new IOException("no receipt for " + headers);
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
