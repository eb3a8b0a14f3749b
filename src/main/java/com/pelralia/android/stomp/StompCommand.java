/*
 * Holds the command names as string constants; StompMessage compares a frame's command against
 * CONNECT and CONNECTED to decide whether its header text is escaped.
 */
package com.pelralia.android.stomp;

/**
 * The STOMP 1.2 frame commands this client sends and reads.
 */
public final class StompCommand {
    public static final String CONNECT = "CONNECT";
    public static final String CONNECTED = "CONNECTED";
    public static final String SEND = "SEND";
    public static final String SUBSCRIBE = "SUBSCRIBE";
    public static final String UNSUBSCRIBE = "UNSUBSCRIBE";
    public static final String DISCONNECT = "DISCONNECT";
    public static final String MESSAGE = "MESSAGE";
    public static final String RECEIPT = "RECEIPT";
    public static final String ERROR = "ERROR";

    /**
     * The private constructor keeps the class constant-only, so it is never instantiated.
     */
    private StompCommand() {
    }
}
