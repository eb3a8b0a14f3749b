// Stand-in for the Spotify App Remote SDK (not served by any registry): receives the error of a call or subscription.
package com.spotify.protocol.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
