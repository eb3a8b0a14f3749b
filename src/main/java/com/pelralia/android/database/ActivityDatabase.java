/*
 * Room database with one table of Activity rows at schema version 1, without schema export,
 * reached through a single DAO accessor whose queries filter by any activity type.
 */
package com.pelralia.android.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.pelralia.android.model.activities.Activity;

/**
 * Local copy of the notification center activities.
 */
@Database(entities = {Activity.class}, version = 1, exportSchema = false)
public abstract class ActivityDatabase extends RoomDatabase {
    public abstract ActivityNewFollowerDao activityNewFollowerDao();
}
