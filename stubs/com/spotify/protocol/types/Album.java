// Stand-in for the Spotify App Remote SDK (not served by any registry): the album of a track.
package com.spotify.protocol.types;

public class Album {
    public final String name;
    public final String uri;

    public Album(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "Album{name=" + name + ", uri=" + uri + "}";
    }
}
