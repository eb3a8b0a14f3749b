// Stand-in for the Spotify App Remote SDK (not served by any registry): a track as the player reports it.
package com.spotify.protocol.types;

import java.util.List;

public class Track {
    public final String uri;
    public final String name;
    public final long duration;
    public final List<Artist> artists;
    public final Album album;
    public final ImageUri imageUri;

    public Track(String uri, String name, long duration, List<Artist> artists, Album album, ImageUri imageUri) {
        this.uri = uri;
        this.name = name;
        this.duration = duration;
        this.artists = artists;
        this.album = album;
        this.imageUri = imageUri;
    }

    @Override
    public String toString() {
        return "Track{uri=" + uri + ", name=" + name + ", duration=" + duration + ", artists=" + artists
                + ", album=" + album + ", imageUri=" + imageUri + "}";
    }
}
