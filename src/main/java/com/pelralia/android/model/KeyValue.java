package com.pelralia.android.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A value with the id it was loaded from, e.g. an album art drawable with its image URI, so a view
 * can skip showing the same image twice.
 */
@Data
@AllArgsConstructor
public class KeyValue<T> {
    private String id;
    private T value;

    /**
     * true for the placeholder without a value, e.g. new KeyValue<>(null, null).
     */
    public boolean isEmpty() {
        return value == null;
    }
}
