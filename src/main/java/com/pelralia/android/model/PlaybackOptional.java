/*
 * Moves a value through three states: initializing, running with a value, and finished. Leaving
 * the running state always clears the value, and a new instance starts out initializing. The
 * Lombok setters can still set val and state independently.
 */
package com.pelralia.android.model;

import lombok.Data;

@Data
public class PlaybackOptional<T> {
    private T val;
    private State state;

    public PlaybackOptional() {
        setInitializing();
    }

    public void setFinished() {
        val = null;
        state = State.FINISHED;
    }

    public void setRunning(T val) {
        this.val = val;
        state = State.RUNNING;
    }

    public void setInitializing() {
        val = null;
        state = State.INITIALIZING;
    }

    @Override
    public String toString() {
        return "PlaybackOptional{" +
                "val=" + val +
                ", state=" + state +
                '}';
    }

    public enum State {
        FINISHED,
        RUNNING,
        INITIALIZING
    }
}
