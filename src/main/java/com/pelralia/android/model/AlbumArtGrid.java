/*
 * Wraps a list of observable album art entries as one scrollable grid item.
 */
package com.pelralia.android.model;

import com.pelralia.android.model.base.IScrollable;

import io.reactivex.Observable;
import lombok.Data;

import java.util.List;

@Data
public class AlbumArtGrid<T> implements IScrollable {
    private List<Observable<KeyValue<T>>> gridItems;

    public AlbumArtGrid(List<Observable<KeyValue<T>>> gridItems) {
        this.gridItems = gridItems;
    }

    /** IScrollable */

    @Override
    public String getId() {
        // List.hashCode combines the hash codes of all elements in order, so adding, removing or
        // reordering items changes the id.
        return String.valueOf(gridItems.hashCode());
    }
}
