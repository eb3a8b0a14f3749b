package com.pelralia.android.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Local copy of the private chat conversations (the chats overview).
 */
@Database(entities = {ConversationEntity.class}, version = 1, exportSchema = false)
public abstract class ConversationDatabase extends RoomDatabase {
    public abstract ConversationDao conversationDao();
}
