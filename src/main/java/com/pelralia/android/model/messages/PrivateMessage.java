/*
 * A private chat text. Because of callSuper false, two messages with the same text are equal
 * whatever their sender or conversation.
 */
package com.pelralia.android.model.messages;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = false)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PrivateMessage extends ChatMessage {

    private String message;

    public PrivateMessage(String clientId, String conversationId, String sender, String receiver, String timestamp, String message) {
        super(clientId, conversationId, sender, receiver, timestamp);
        this.message = message;
    }
}
