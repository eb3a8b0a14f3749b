package com.pelralia.android.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelralia.android.model.Message;

import java.util.List;

/**
 * A message can arrive twice (websocket and REST), so inserts replace the row with the same id.
 */
@Dao
public interface MessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Message message);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Message> messages);

    @Query("SELECT COUNT(*) FROM Message WHERE conversationId = :conversationId")
    int getMessageCount(String conversationId);

    @Query("DELETE FROM Message WHERE conversationId = :conversationId")
    void deleteMessagesById(String conversationId);

    @Query("DELETE FROM Message")
    void deleteAll();

    /**
     * The newest limit messages, newest first.
     */
    @Query("SELECT * FROM Message WHERE conversationId = :conversationId ORDER BY dateTime DESC LIMIT :limit")
    LiveData<List<Message>> getLiveDataMessagesByConversationId(String conversationId, int limit);

    /**
     * Null when the conversation has no stored messages.
     */
    @Query("SELECT MAX(dateTime) FROM Message WHERE conversationId = :conversationId")
    String getLatestLastMessageDateByConversationId(String conversationId);
}
