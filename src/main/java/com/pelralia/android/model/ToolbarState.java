/*
 * Builds the toolbar's display data from either a feed item or a loop through two static
 * factories, each passing values positionally to the Lombok all-args constructor. That constructor
 * follows the order in which the fields are declared, so reordering fields would silently shuffle
 * the arguments.
 */
package com.pelralia.android.model;

import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ToolbarState {
    private String itemId;
    private String username;
    private boolean famous;
    private String profileImage;
    private String backgroundImage;
    private boolean live;

    /**
     * Feed items always count as live and take the stream cover as their background.
     */
    public static ToolbarState fromFeedItem(FeedItem item) {
        return new ToolbarState(
                item.getId(),
                item.getUsername(),
                item.isFamous(),
                item.getUserProfilePic(),
                item.getStreamCoverUrl(),
                true
        );
    }

    /**
     * Loops are never live and reuse the profile image as both avatar and background.
     */
    public static ToolbarState fromLoopItem(Loop loop) {
        return new ToolbarState(
                loop.getId(),
                loop.getUsername(),
                loop.isFamous(),
                loop.getProfileImage(),
                loop.getProfileImage(),
                false
        );
    }
}
