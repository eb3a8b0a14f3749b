// Stand-in for the Spotify App Remote SDK (not served by any registry): the player calls, answered by the player of the
// stand-in's Spotify app (SpotifyAppPlayer).
package com.spotify.android.appremote.api;

import com.spotify.android.appremote.api.error.SpotifyRemoteServiceException;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.PlayerContext;
import com.spotify.protocol.types.PlayerState;

/**
 * Hands each call to SpotifyAppRemote.call or subscribe, which runs it at once on the one
 * SpotifyAppPlayer of the process and returns an already finished result or subscription, whereas
 * the real SDK passes calls to the Spotify app and answers them later.
 */
public class PlayerApi {
    private final SpotifyAppRemote remote;
    private final SpotifyAppPlayer player;

    PlayerApi(SpotifyAppRemote remote, SpotifyAppPlayer player) {
        this.remote = remote;
        this.player = player;
    }

    public CallResult<Empty> play(String uri) {
        return remote.call(() -> {
            player.play(checked(uri));
            return new Empty();
        });
    }

    public CallResult<Empty> resume() {
        return remote.call(() -> {
            player.resume();
            return new Empty();
        });
    }

    public CallResult<Empty> pause() {
        return remote.call(() -> {
            player.pause();
            return new Empty();
        });
    }

    public CallResult<Empty> seekTo(long positionMs) {
        return remote.call(() -> {
            player.seekTo(positionMs);
            return new Empty();
        });
    }

    public CallResult<Empty> skipToIndex(String uri, int index) {
        return remote.call(() -> {
            player.skipToIndex(checked(uri), index);
            return new Empty();
        });
    }

    public CallResult<Empty> queue(String uri) {
        return remote.call(() -> {
            player.queue(checked(uri));
            return new Empty();
        });
    }

    public CallResult<Empty> setShuffle(boolean enabled) {
        return remote.call(() -> {
            player.setShuffle(enabled);
            return new Empty();
        });
    }

    public CallResult<Empty> setRepeat(int repeatMode) {
        return remote.call(() -> {
            player.setRepeat(repeatMode);
            return new Empty();
        });
    }

    public CallResult<PlayerState> getPlayerState() {
        return remote.call(player::playerState);
    }

    public Subscription<PlayerState> subscribeToPlayerState() {
        return remote.subscribe(player::subscribeToPlayerState);
    }

    public Subscription<PlayerContext> subscribeToPlayerContext() {
        return remote.subscribe(player::subscribeToPlayerContext);
    }

    private static String checked(String uri) {
        if (uri == null || uri.isEmpty()) throw new SpotifyRemoteServiceException("No uri given.", null);
        return uri;
    }
}
