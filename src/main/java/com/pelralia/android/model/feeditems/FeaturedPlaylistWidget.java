/*
 * Plain playlist tile data read by id, with the item count held as a string.
 */
package com.pelralia.android.model.feeditems;

import com.pelralia.android.model.base.IScrollable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FeaturedPlaylistWidget implements IScrollable {
  private String id, username, name, itemCount, coverUrl;

  @Override
  public String getId() {
    return id;
  }
}
