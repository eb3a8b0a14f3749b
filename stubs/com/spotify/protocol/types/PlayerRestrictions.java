// Stand-in for the Spotify App Remote SDK (not served by any registry): the restrictions of the player (the stand-in has none).
package com.spotify.protocol.types;

public class PlayerRestrictions {

    @Override
    public String toString() {
        return "PlayerRestrictions{}";
    }
}
