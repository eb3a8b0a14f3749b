/*
 * Live status of a user: nothing, live or loop.
 */
package com.pelralia.android.model;

public enum LiveState {
    NOTHING,
    LIVE,
    LOOP
}
