// Stand-in for the Spotify App Remote SDK (not served by any registry): the parameters of SpotifyAppRemote.connect. The
// stand-in needs none of them to connect; they are kept as given.
package com.spotify.android.appremote.api;

import com.spotify.protocol.mappers.jackson.JacksonMapper;

/**
 * Keeps the client id, redirect uri, auth-view flag and JSON mapper as given, but connect in this
 * stub reads none of them, while the real SDK uses the client id and redirect uri to authorize
 * with the Spotify app.
 */
public class ConnectionParams {
    private final String clientId;
    private final String redirectUri;
    private final boolean showAuthView;
    private final JacksonMapper jsonMapper;

    private ConnectionParams(Builder builder) {
        this.clientId = builder.clientId;
        this.redirectUri = builder.redirectUri;
        this.showAuthView = builder.showAuthView;
        this.jsonMapper = builder.jsonMapper;
    }

    public static class Builder {
        private final String clientId;
        private String redirectUri;
        private boolean showAuthView;
        private JacksonMapper jsonMapper;

        public Builder(String clientId) {
            this.clientId = clientId;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder showAuthView(boolean showAuthView) {
            this.showAuthView = showAuthView;
            return this;
        }

        public Builder setJsonMapper(JacksonMapper jsonMapper) {
            this.jsonMapper = jsonMapper;
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams(this);
        }
    }

    @Override
    public String toString() {
        return "ConnectionParams{clientId=" + clientId + ", redirectUri=" + redirectUri + ", showAuthView=" + showAuthView + "}";
    }
}
