// Stand-in for the Spotify App Remote SDK (not served by any registry): the address of a cover image.
package com.spotify.protocol.types;

public class ImageUri {
    public final String raw;

    public ImageUri(String raw) {
        this.raw = raw;
    }

    @Override
    public String toString() {
        return "ImageUri{raw=" + raw + "}";
    }
}
