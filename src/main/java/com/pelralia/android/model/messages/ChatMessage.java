/*
 * Fields shared by every chat payload. Lombok generates accessors, equality and both constructors.
 */
package com.pelralia.android.model.messages;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChatMessage {

    private String clientId;
    private String conversationId;

    private String sender;
    private String receiver;
    private String timestamp;

}
