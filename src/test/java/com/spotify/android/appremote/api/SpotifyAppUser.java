package com.spotify.android.appremote.api;

import com.spotify.protocol.types.PlayerState;

/**
 * For tests: what the user does in the Spotify app itself (the host program the App Remote
 * stand-in drives), on the one player of the process.
 */
public final class SpotifyAppUser {

    private SpotifyAppUser() {
    }

    /** The user plays this track (spotify:track:...) in the Spotify app. */
    public static void play(String uri) {
        SpotifyAppPlayer.get().play(uri);
    }

    /** The user pauses the Spotify app. */
    public static void pause() {
        SpotifyAppPlayer.get().pause();
    }

    /** The user signs in to the Spotify app with a premium account (the stand-in's start) or a free one. */
    public static void setPremium(boolean premium) {
        SpotifyAppPlayer.get().setPremium(premium);
    }

    /** What the Spotify app plays now. */
    public static PlayerState playerState() {
        return SpotifyAppPlayer.get().playerState();
    }
}
