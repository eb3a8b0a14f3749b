// Stand-in for the Spotify App Remote SDK (not served by any registry): whether an item is in the user's library.
package com.spotify.protocol.types;

public class LibraryState {
    public final String uri;
    public final boolean isAdded;

    public LibraryState(String uri, boolean isAdded) {
        this.uri = uri;
        this.isAdded = isAdded;
    }

    @Override
    public String toString() {
        return "LibraryState{uri=" + uri + ", isAdded=" + isAdded + "}";
    }
}
