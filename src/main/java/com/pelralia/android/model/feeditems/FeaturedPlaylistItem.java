/*
 * Adds a video comment URL to PlaylistItem, with equality and hash also covering the parent's
 * fields.
 */
package com.pelralia.android.model.feeditems;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class FeaturedPlaylistItem extends PlaylistItem {
  private String videoCommentUrl;
}
