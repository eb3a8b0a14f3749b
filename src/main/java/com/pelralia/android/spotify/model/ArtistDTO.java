/*
 * Holder for a list of Artist objects, with accessors generated by Lombok.
 */
package com.pelralia.android.spotify.model;

import java.util.List;

import lombok.Data;

@Data
public class ArtistDTO {
    private List<Artist> artists;
}
