/*
 * Event for a listener joining or leaving a live stream, with a size.
 */
package com.pelralia.android.model;

import lombok.Data;

@Data
public class LiveUserListener {
    public enum LiveListenerType {
        JOINED,
        LEFT
    }

    /**
     * Carries a count taken from the event; what it counts is not set here.
     */
    private int size;

    private LiveListenerType type;
    private String username;
}
