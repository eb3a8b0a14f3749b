/*
 * Pairs a display name with its font resource ID.
 */
package com.pelralia.android.model.imageedittool;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Font {
    private String name;
    private int fontResId;
}
