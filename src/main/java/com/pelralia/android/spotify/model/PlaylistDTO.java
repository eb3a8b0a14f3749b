/*
 * Response shape in which each item wraps a PlaylistTrack inside a nested track object, hence the
 * static PlaylistTrackDTO holder.
 */
package com.pelralia.android.spotify.model;

import java.util.List;

import lombok.Data;

@Data
public class PlaylistDTO {
    private List<PlaylistTrackDTO> items;

    @Data
    public static class PlaylistTrackDTO {
        private PlaylistTrack track;
    }
}
