// Stand-in for the Spotify App Remote SDK (not served by any registry): the error of calls made through a remote after
// SpotifyAppRemote.disconnect.
package com.spotify.android.appremote.api.error;

import com.spotify.protocol.error.SpotifyAppRemoteException;

public class SpotifyDisconnectedException extends SpotifyAppRemoteException {

    public SpotifyDisconnectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
