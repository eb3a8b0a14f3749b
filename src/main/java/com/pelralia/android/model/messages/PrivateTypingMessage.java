/*
 * A private typing flag. Equality looks only at typing.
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
public class PrivateTypingMessage extends ChatMessage {

    private boolean typing;

    public PrivateTypingMessage(String clientId, String sender, String receiver, String timestamp, boolean typing) {
        // No conversation id is passed, so conversationId stays null.
        super(clientId, null, sender, receiver, timestamp);
        this.typing = typing;
    }
}
