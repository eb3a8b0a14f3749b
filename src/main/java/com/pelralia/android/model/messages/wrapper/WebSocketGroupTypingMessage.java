package com.pelralia.android.model.messages.wrapper;

import com.pelralia.android.model.messages.GroupTypingMessage;
import com.pelralia.android.model.messages.WebSocketMessage;

/**
 * A WebSocketMessage whose payload Jackson reads as GroupTypingMessage.
 */
public class WebSocketGroupTypingMessage extends WebSocketMessage<GroupTypingMessage> {

    public WebSocketGroupTypingMessage() {
        super();
    }
}
