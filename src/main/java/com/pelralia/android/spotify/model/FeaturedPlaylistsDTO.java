/*
 * Holder for a single SpotifyPlaylistPagingResponse, with accessors generated by Lombok.
 */
package com.pelralia.android.spotify.model;

import lombok.Data;

@Data
public class FeaturedPlaylistsDTO {
    private SpotifyPlaylistPagingResponse playlists;
}
