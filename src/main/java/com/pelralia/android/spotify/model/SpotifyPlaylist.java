/*
 * Models one playlist with its owner, track count and cover images, and derives display values
 * from them: a cover URL that falls back to a bundled default drawable, whether the owner counts
 * as Spotify, and a formatted "by owner" label.
 */
package com.pelralia.android.spotify.model;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class SpotifyPlaylist {
    private String id;
    private String name;
    private Owner owner;
    private Tracks tracks;
    private List<Image> images;

    @Getter
    public static class Owner {
        private String id;
        private String display_name;
    }

    @Getter
    public static class Tracks {
        private int total;
    }

    @Getter
    public static class Image {
        @Setter
        private String url;
        private int height;
        private int width;
    }

    /**
     * Returns the first image's URL. The loop walks from the last index down to zero, so url is
     * left holding index 0; with three images, for example, it ends as images.get(0).url. A null
     * or empty list, or a null URL at index 0, gives the default drawable URI.
     */
    public String getPlaylistImageUrl() {
        String url = null;
        if (images == null || images.isEmpty()) {
            return DisplayToolkit.getInternalImagePathAsUri(R.drawable.default_albumart_500).toString();
        }

        for (int i = images.size() - 1; i >= 0; i--) {
            url = images.get(i).url;
        }

        if (url == null) {
            url = DisplayToolkit.getInternalImagePathAsUri(R.drawable.default_albumart_500).toString();
        }
        return url;
    }

    /**
     * A missing owner counts as Spotify, and so does the owner id "spotify", compared
     * case-sensitively.
     */
    public boolean isSpotifyOriginal() {
        if (owner == null) {
            return true;
        }
        if ("spotify".equals(owner.id)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the name Spotify when the owner or its display name is null.
     */
    public String getOwnerName() {
        if (!(owner == null) && !(owner.getDisplay_name() == null)) {
            return String.format(BasicToolkit.getString(R.string.playlist_by_x), owner.display_name);
        }
        return String.format(BasicToolkit.getString(R.string.playlist_by_x), "Spotify");
    }
}
