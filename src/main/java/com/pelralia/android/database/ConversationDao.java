/*
 * Converts between the Conversation model and ConversationEntity rows, so public callers only
 * handle Conversation. Writes go through insertConversation or insertConversations, which build
 * entities and pass them to the package-private REPLACE inserts. Reads go through getAll, which
 * maps each LiveData emission of entity rows back to a new list of Conversations. Timestamp
 * columns are stored as strings, so MAX and ORDER BY compare them as text.
 */
package com.pelralia.android.database;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelralia.android.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores Conversations as ConversationEntity rows; a conversation with a known id replaces the
 * stored one.
 */
@Dao
public abstract class ConversationDao {

    /**
     * Null when no conversation is stored.
     */
    @Query("SELECT MAX(lastMessageTimestamp) FROM conversation")
    public abstract String getLatestLastMessageDate();

    @Query("DELETE FROM conversation")
    public abstract void deleteAll();

    /**
     * One row per unread conversation; callers count them.
     */
    @Query("SELECT `read` FROM conversation WHERE `read` = 0")
    public abstract LiveData<List<Boolean>> getUnreadMessagesCount();

    /**
     * Changes nothing when no row has that conversationId.
     */
    @Query("UPDATE conversation SET `read` = :read WHERE conversationId = :conversationId")
    public abstract void setRead(String conversationId, boolean read);

    /**
     * Null when there is no conversation with that user.
     */
    @Query("SELECT conversationId FROM conversation WHERE foreignUsername = :foreignUsername LIMIT 1")
    public abstract String getConversationIdByForeignUsername(String foreignUsername);

    /**
     * Package-private, so code outside this package stores conversations only through the
     * Conversation-based methods below.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertEntity(ConversationEntity conversation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertEntities(List<ConversationEntity> conversations);

    @Query("SELECT * FROM conversation ORDER BY lastMessageTimestamp DESC")
    abstract LiveData<List<ConversationEntity>> getAllEntities();

    public void insertConversation(Conversation conversation) {
        insertEntity(ConversationEntity.from(conversation));
    }

    public void insertConversations(List<Conversation> conversations) {
        final List<ConversationEntity> entities = new ArrayList<>();
        // A null list throws NullPointerException here; an empty list passes an empty batch to
        // insertEntities.
        for (Conversation conversation : conversations) entities.add(ConversationEntity.from(conversation));
        insertEntities(entities);
    }

    /**
     * Newest conversation first.
     */
    public LiveData<List<Conversation>> getAll() {
        // Transformations.map runs this conversion on the main thread for each emission of the
        // entity query, building a fresh list every time.
        return Transformations.map(getAllEntities(), entities -> {
            final List<Conversation> conversations = new ArrayList<>();
            for (ConversationEntity entity : entities) conversations.add(entity.toConversation());
            return conversations;
        });
    }
}
