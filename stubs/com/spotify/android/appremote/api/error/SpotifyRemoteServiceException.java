// Stand-in for the Spotify App Remote SDK (not served by any registry): an error of the Spotify app's remote service.
package com.spotify.android.appremote.api.error;

import com.spotify.protocol.error.SpotifyAppRemoteException;

public class SpotifyRemoteServiceException extends SpotifyAppRemoteException {

    public SpotifyRemoteServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
