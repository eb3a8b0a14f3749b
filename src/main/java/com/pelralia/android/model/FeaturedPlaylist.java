/*
 * Mutable model of a featured playlist: display fields as strings plus its list of feed items.
 */
package com.pelralia.android.model;

import com.pelralia.android.model.feeditems.FeaturedPlaylistItem;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class FeaturedPlaylist {
    @Getter @Setter private String id;
    @Getter @Setter private String name;
    @Getter @Setter private String username;
    @Getter @Setter private String description;
    /**
     * The count is kept as text, not a number.
     */
    @Getter @Setter private String itemCount;
    @Getter @Setter private String coverUrl;
    @Getter @Setter private String imageUrl;
    @Getter @Setter private String concernedPlaylistId;
    @Setter private List<FeaturedPlaylistItem> items;

    /**
     * Returns the stored list reference; Lombok's equals and hashCode also include this list.
     */
    public List<FeaturedPlaylistItem> getItems() {
        return items;
    }
}
