/*
 * A group typing flag. Equality compares only streamId and typing, not the inherited fields.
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
public class GroupTypingMessage extends ChatMessage {

    private String streamId;

    private boolean typing;

    public GroupTypingMessage(String clientId, String sender, String receiver, String timestamp, String streamId, boolean typing) {
        // streamId doubles as conversationId, so the parent's conversation field matches the
        // stream.
        super(clientId, streamId, sender, receiver, timestamp);
        this.streamId = streamId;
        this.typing = typing;
    }
}
