// Stand-in for the Spotify App Remote SDK (not served by any registry): the answer of calls that return nothing.
package com.spotify.protocol.types;

public class Empty {

    @Override
    public String toString() {
        return "Empty{}";
    }
}
