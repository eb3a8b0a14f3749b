/*
 * Wraps a single key-value album art entry as a scrollable list item.
 */
package com.pelralia.android.model;

import com.pelralia.android.model.base.IScrollable;

import lombok.Data;

@Data
public class AlbumArt<T> implements IScrollable {
    private KeyValue<T> albumArt;

    public AlbumArt(KeyValue<T> albumArt) {
        this.albumArt = albumArt;
    }

    /** IScrollable */

    @Override
    public String getId() {
        // The id is the decimal hash code of the wrapped entry; a null entry throws
        // NullPointerException.
        return String.valueOf(albumArt.hashCode());
    }
}
