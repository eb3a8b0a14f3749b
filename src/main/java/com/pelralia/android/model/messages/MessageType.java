/*
 * Kinds of payload that a WebSocketMessage's type field names.
 */
package com.pelralia.android.model.messages;

public enum MessageType {
    PRIVATE, GROUP, PRIVATE_TYPING, GROUP_TYPING
}
