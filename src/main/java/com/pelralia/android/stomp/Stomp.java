package com.pelralia.android.stomp;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the STOMP client.
 */
public class Stomp {

    public enum ConnectionProvider {
        /**
         * An OkHttp websocket.
         */
        OKHTTP
    }

    /**
     * A client for the websocket at uri (http(s) or ws(s)). The token is sent as
     * "Authorization: Bearer token" with the websocket handshake. Call connect() to open it.
     */
    public static StompClient over(ConnectionProvider connectionProvider, String uri, String token) {
        final Map<String, String> handshakeHeaders = new HashMap<>();
        if (token != null) handshakeHeaders.put("Authorization", "Bearer " + token);
        switch (connectionProvider) {
            case OKHTTP:
                return new StompClient(uri, handshakeHeaders);
            default:
                throw new IllegalArgumentException("Unknown ConnectionProvider " + connectionProvider);
        }
    }
}
