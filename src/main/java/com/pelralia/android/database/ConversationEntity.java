/*
 * Room row for the conversation table, with Lombok supplying getters, setters, equals, hashCode,
 * toString and the no-argument constructor that Room and from use. from copies the six stored
 * fields out of a Conversation, and toConversation builds one back from them.
 */
package com.pelralia.android.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.pelralia.android.model.Conversation;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The stored columns of a Conversation (its subjects are runtime data and not stored).
 */
@Data
@NoArgsConstructor
@Entity(tableName = "conversation")
public class ConversationEntity {

    /**
     * The REPLACE inserts in ConversationDao match on this key; a null id copied in by from fails
     * the NOT NULL column at insert time.
     */
    @PrimaryKey
    @NonNull
    private String conversationId;
    private String foreignUsername;
    private String lastSender;
    private String lastMessageTimestamp;
    private String lastMessage;
    private boolean read;

    static ConversationEntity from(Conversation conversation) {
        final ConversationEntity entity = new ConversationEntity();
        entity.conversationId = conversation.getConversationId();
        entity.foreignUsername = conversation.getForeignUsername();
        entity.lastSender = conversation.getLastSender();
        entity.lastMessageTimestamp = conversation.getLastMessageTimestamp();
        entity.lastMessage = conversation.getLastMessage();
        entity.read = conversation.isRead();
        return entity;
    }

    Conversation toConversation() {
        return new Conversation(conversationId, foreignUsername, lastSender, lastMessageTimestamp, lastMessage, read);
    }
}
