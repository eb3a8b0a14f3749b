package com.pelralia.android.model.messages.wrapper;

import com.pelralia.android.model.messages.GroupMessage;
import com.pelralia.android.model.messages.WebSocketMessage;

/**
 * A WebSocketMessage whose payload Jackson reads as GroupMessage.
 */
public class WebSocketGroupMessage extends WebSocketMessage<GroupMessage> {

    public WebSocketGroupMessage() {
        super();
    }
}
