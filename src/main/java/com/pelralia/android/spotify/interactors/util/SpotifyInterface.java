/*
 * Pairs a Spotify App Remote handle with a caller-supplied connection flag and logs an error when
 * the flag claims a connection that the remote does not report.
 */
package com.pelralia.android.spotify.interactors.util;

import android.util.Log;

import com.spotify.android.appremote.api.SpotifyAppRemote;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SpotifyInterface {
    public SpotifyAppRemote appRemote;
    public boolean connected;

    public SpotifyInterface(SpotifyAppRemote appRemote, boolean connected) {
        this.appRemote = appRemote;
        this.connected = connected;

        // When connected is true, appRemote must be non-null because isConnected is called on it;
        // when connected is false, the remote is not touched.
        if(connected && !appRemote.isConnected()) {
            Log.e(SpotifyInterface.class.getSimpleName(), "False-positive Connection State?");
        }
    }
}
