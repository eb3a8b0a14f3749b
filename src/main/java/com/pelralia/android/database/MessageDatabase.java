package com.pelralia.android.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.pelralia.android.model.Message;

/**
 * Local copy of private and group chat messages.
 */
@Database(entities = {Message.class}, version = 1, exportSchema = false)
public abstract class MessageDatabase extends RoomDatabase {
    public abstract MessageDao messageDao();
}
