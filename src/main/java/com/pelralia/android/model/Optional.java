/*
 * Wraps a possibly null value so three outcomes can be told apart: a value, a status code with a
 * null value, and undefined.
 */
package com.pelralia.android.model;

import lombok.Getter;

public class Optional<T> {
    @Getter
    private T val;
    @Getter
    private int statusCode;
    private boolean undefined;

    public Optional(T t) {
        this.val = t;
        undefined = false;
    }

    public Optional(int statusCode) {
        this(null);
        this.statusCode = statusCode;
    }

    /**
     * Leaves val null and statusCode 0, so only isUndefined separates this from new
     * Optional(null).
     */
    public Optional() {
        undefined = true;
    }

    public boolean isPresent() {
        return val != null;
    }

    public boolean isUndefined() {
        return undefined;
    }
}
