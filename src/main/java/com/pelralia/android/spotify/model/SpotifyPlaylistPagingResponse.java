/*
 * One page of playlists, with its offset, limit and total item count.
 */
package com.pelralia.android.spotify.model;

import java.util.List;

import lombok.Data;

@Data
public class SpotifyPlaylistPagingResponse {
    private List<SpotifyPlaylist> items;
    private int offset;
    private int limit;
    private int total;
}
