package com.pelralia.android.jobs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Another user of the backend replacement, acting through the same endpoints a second device of
 * the app calls: the password grant, follow, and a private message over STOMP.
 */
final class Peer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final OkHttpClient http = new OkHttpClient();
    private final String url = BackendServer.start();
    final String username;
    private final String token;

    Peer(String username, String password) throws Exception {
        this.username = username;
        RequestBody form = new FormBody.Builder().add("username", username).add("password", password)
                .add("client_id", "mobile").add("grant_type", "password").build();
        try (Response response = http.newCall(new Request.Builder().url(url + "sso.backend.example/oauth/token").post(form).build()).execute()) {
            token = JSON.readTree(response.body().string()).path("access_token").asText();
        }
    }

    void follow(String other) throws Exception {
        RequestBody empty = RequestBody.create(MediaType.parse("application/json"), "");
        try (Response response = http.newCall(new Request.Builder().url(url + "api.company.example/users/" + other + "/follow")
                .header("Authorization", "Bearer " + token).post(empty).build()).execute()) {
            if (!response.isSuccessful()) throw new AssertionError("follow: " + response.code());
        }
    }

    /**
     * Sends a private message over the chat websocket, waits for the broker's receipt and returns
     * the id of the conversation it went to.
     */
    String sendPrivateMessage(String receiver, String text) throws Exception {
        CountDownLatch receipt = new CountDownLatch(1);
        String body = JSON.writeValueAsString(JSON.createObjectNode().set("message",
                JSON.createObjectNode().put("receiver", receiver).put("message", text)));
        WebSocket socket = http.newWebSocket(new Request.Builder().url(url.replace("http", "ws") + "chatws.service.example/websocket").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String frame) {
                        if (frame.startsWith("CONNECTED")) {
                            webSocket.send("SEND\ndestination:/ws/chat.private\nreceipt:1\n\n" + body + "\u0000");
                        } else if (frame.startsWith("RECEIPT")) {
                            receipt.countDown();
                        }
                    }
                });
        socket.send("CONNECT\naccept-version:1.2\nAuth-Token:" + token + "\n\n\u0000");
        if (!receipt.await(10, TimeUnit.SECONDS)) throw new AssertionError("no receipt for the message");
        socket.close(1000, null);
        RequestBody empty = RequestBody.create(MediaType.parse("application/json"), "");
        try (Response response = http.newCall(new Request.Builder().url(url + "chat.company.example/privates/conversations/" + receiver)
                .header("Authorization", "Bearer " + token).post(empty).build()).execute()) {
            return JSON.readTree(response.body().string()).path("value").path("conversationId").asText();
        }
    }
}
