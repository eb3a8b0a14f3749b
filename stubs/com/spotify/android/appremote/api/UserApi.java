// Stand-in for the Spotify App Remote SDK (not served by any registry): the user calls. Whether the account of the
// stand-in's Spotify app may play on demand (premium) and its library are kept by SpotifyAppPlayer.
package com.spotify.android.appremote.api;

import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.types.Capabilities;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.LibraryState;

public class UserApi {
    private final SpotifyAppRemote remote;
    private final SpotifyAppPlayer player;

    UserApi(SpotifyAppRemote remote, SpotifyAppPlayer player) {
        this.remote = remote;
        this.player = player;
    }

    public CallResult<Capabilities> getCapabilities() {
        return remote.call(() -> new Capabilities(player.isPremium()));
    }

    public CallResult<Empty> addToLibrary(String uri) {
        return remote.call(() -> {
            player.addToLibrary(uri);
            return new Empty();
        });
    }

    public CallResult<LibraryState> getLibraryState(String uri) {
        return remote.call(() -> new LibraryState(uri, player.isInLibrary(uri)));
    }
}
