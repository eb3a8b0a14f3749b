// Stand-in for the Spotify App Remote SDK (not served by any registry): the listener of SpotifyAppRemote.connect.
package com.spotify.android.appremote.api;

public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
