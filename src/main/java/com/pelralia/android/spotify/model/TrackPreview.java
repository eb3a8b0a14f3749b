/*
 * Holds a track's preview URL and its album, whose cover comes from the album's image list.
 */
package com.pelralia.android.spotify.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class TrackPreview {
    private Album album;
    private String preview_url;

    @Data
    @NoArgsConstructor
    public static class Album {
        private List<SpotifyPlaylist.Image> images;

        /**
         * Returns the first image's URL, or null when the list is empty.
         */
        public String getCoverUrl() {
            for (SpotifyPlaylist.Image image : images) {
                return image.getUrl();
            }
            return null;
        }
    }
}
