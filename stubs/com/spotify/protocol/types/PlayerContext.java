// Stand-in for the Spotify App Remote SDK (not served by any registry): what the player plays from (a playlist, an album, a single track).
package com.spotify.protocol.types;

public class PlayerContext {
    public final String uri;

    public PlayerContext(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "PlayerContext{uri=" + uri + "}";
    }
}
