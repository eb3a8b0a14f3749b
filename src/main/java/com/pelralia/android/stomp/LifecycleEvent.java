package com.pelralia.android.stomp;

import lombok.Getter;
import lombok.ToString;

/**
 * A change of the connection state: OPENED once the server has answered CONNECT with CONNECTED,
 * then exactly one of CLOSED or ERROR (with the cause).
 */
@Getter
@ToString
public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR
    }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }
}
