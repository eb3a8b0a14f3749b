/*
 * A group chat text with its stream. Lombok's equality compares only message and streamId and
 * ignores the inherited fields.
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
public class GroupMessage extends ChatMessage {

    private String message;

    private String streamId;

    public GroupMessage(String clientId, String sender, String receiver, String timestamp, String message, String streamId) {
        // streamId is also passed up as conversationId, so both hold the same value.
        super(clientId, streamId, sender, receiver, timestamp);
        this.message = message;
        this.streamId = streamId;
    }
}
