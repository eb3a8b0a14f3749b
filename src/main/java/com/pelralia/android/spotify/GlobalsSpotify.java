package com.pelralia.android.spotify;

/**
 * Spotify constants.
 */
public final class GlobalsSpotify {

    /**
     * The scopes asked for at login: account data (e-mail, product), the user's playlists and
     * library, playback control and the App Remote SDK.
     */
    public static final String[] SCOPE = new String[]{
            "user-read-email",
            "user-read-private",
            "playlist-read-private",
            "playlist-read-collaborative",
            "user-library-read",
            "user-library-modify",
            "user-read-playback-state",
            "user-modify-playback-state",
            "app-remote-control",
            "streaming"
    };

    private GlobalsSpotify() {
    }
}
