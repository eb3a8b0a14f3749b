// Stand-in for the Spotify App Remote SDK (not served by any registry): the shuffle and repeat settings of the player.
package com.spotify.protocol.types;

public class PlayerOptions {
    public final boolean isShuffling;
    public final int repeatMode;

    public PlayerOptions(boolean isShuffling, int repeatMode) {
        this.isShuffling = isShuffling;
        this.repeatMode = repeatMode;
    }

    @Override
    public String toString() {
        return "PlayerOptions{isShuffling=" + isShuffling + ", repeatMode=" + repeatMode + "}";
    }
}
