/*
 * Holds one key and value pair of a frame header, with Lombok generating the getters, toString and
 * a constructor that takes the key first, then the value; the constants name the header keys the
 * frames use.
 */
package com.pelralia.android.stomp;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One header line of a STOMP frame.
 */
@Getter
@ToString
@AllArgsConstructor
public class StompHeader {

    public static final String ACCEPT_VERSION = "accept-version";
    public static final String VERSION = "version";
    public static final String HOST = "host";
    public static final String HEART_BEAT = "heart-beat";
    public static final String DESTINATION = "destination";
    public static final String ID = "id";
    public static final String ACK = "ack";
    public static final String SUBSCRIPTION = "subscription";
    /**
     * StompMessage.parse takes the body length in bytes from this header when it is present,
     * instead of searching for the NUL that ends the body.
     */
    public static final String CONTENT_LENGTH = "content-length";
    public static final String MESSAGE = "message";

    private final String key;
    private final String value;
}
