// Stand-in for the Spotify App Remote SDK (not served by any registry): the base of its errors.
package com.spotify.protocol.error;

public class SpotifyAppRemoteException extends RuntimeException {

    public SpotifyAppRemoteException() {
        super();
    }

    public SpotifyAppRemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
