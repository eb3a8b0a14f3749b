package com.pelralia.android.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelralia.android.model.activities.Activity;

import java.util.List;

@Dao
public interface ActivityNewFollowerDao {

    /**
     * Null when no activity of that type is stored.
     */
    @Query("SELECT MAX(timestamp) FROM Activity WHERE activityType = :activityType")
    String getLatestActivityTimestamp(String activityType);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Activity> activities);

    @Query("DELETE FROM Activity")
    void deleteAll();

    /**
     * The newest limit activities of the type, newest first.
     */
    @Query("SELECT * FROM Activity WHERE activityType = :activityType ORDER BY timestamp DESC LIMIT :limit")
    LiveData<List<Activity>> getAllAsLiveDataByType(String activityType, int limit);
}
