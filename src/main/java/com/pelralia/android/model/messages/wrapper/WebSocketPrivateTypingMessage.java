package com.pelralia.android.model.messages.wrapper;

import com.pelralia.android.model.messages.PrivateTypingMessage;
import com.pelralia.android.model.messages.WebSocketMessage;

/**
 * A WebSocketMessage whose payload Jackson reads as PrivateTypingMessage.
 */
public class WebSocketPrivateTypingMessage extends WebSocketMessage<PrivateTypingMessage> {

    public WebSocketPrivateTypingMessage() {
        super();
    }
}
