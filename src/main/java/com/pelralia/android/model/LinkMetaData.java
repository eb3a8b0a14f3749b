/*
 * Link metadata: the link itself, an image URL and a description.
 */
package com.pelralia.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class LinkMetaData {
    private String link, imageUrl, description;
}
