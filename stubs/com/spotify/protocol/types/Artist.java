// Stand-in for the Spotify App Remote SDK (not served by any registry): an artist of a track.
package com.spotify.protocol.types;

public class Artist {
    public final String name;
    public final String uri;

    public Artist(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "Artist{name=" + name + ", uri=" + uri + "}";
    }
}
