/*
 * Groups playlist tracks with the playlist's images.
 */
package com.pelralia.android.spotify.model;

import java.util.List;

import lombok.Data;

@Data
public class PlaylistItemsDTO {
    private List<PlaylistTrack> playlistTracks;
    private List<SpotifyPlaylist.Image> images;

    /**
     * The loop returns on its first pass, so this yields the first image's URL, or null when
     * images is null or empty.
     */
    public String getPlaylistImageUrl() {
        if (images != null && !images.isEmpty()) {
            for (SpotifyPlaylist.Image image : images) {
                return image.getUrl();
            }
        }
        return null;
    }
}
