/*
 * Wraps a search result whose only content is one page of playlists.
 */
package com.pelralia.android.spotify.model;

import lombok.Data;

@Data
public class SearchResultDTO {
    private SpotifyPlaylistPagingResponse playlists;
}
