/*
 * Envelope that pairs a MessageType tag with its ChatMessage payload.
 */
package com.pelralia.android.model.messages;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WebSocketMessage<T extends ChatMessage> {

    private MessageType type;
    private T message;

}
