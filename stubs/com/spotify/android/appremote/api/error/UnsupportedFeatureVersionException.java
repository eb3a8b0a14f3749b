// Stand-in for the Spotify App Remote SDK (not served by any registry): an error type the code tells apart; the stand-in never raises it.
package com.spotify.android.appremote.api.error;

import com.spotify.protocol.error.SpotifyAppRemoteException;

public class UnsupportedFeatureVersionException extends SpotifyAppRemoteException {
}
