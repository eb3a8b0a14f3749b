package com.pelralia.android.model.messages.wrapper;

import com.pelralia.android.model.messages.PrivateMessage;
import com.pelralia.android.model.messages.WebSocketMessage;

/**
 * A WebSocketMessage whose payload Jackson reads as PrivateMessage.
 */
public class WebSocketPrivateMessage extends WebSocketMessage<PrivateMessage> {

    public WebSocketPrivateMessage() {
        super();
    }
}
