package com.pelralia.android.model.activities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entry of the notification center, e.g. someone followed me (FOLLOW) or a followed user went
 * live (FOLLOWED_USER_LIVE). Read from the backend as JSON and stored as it is in the
 * ActivityDatabase.
 */
@Data
@NoArgsConstructor
@Entity
public class Activity {

    @PrimaryKey
    @NonNull
    private String id;
    /**
     * The name of an ActivityType.
     */
    private String activityType;
    /**
     * The user who followed (FOLLOW).
     */
    private String follower;
    /**
     * The user the activity is about (FOLLOWED_USER_LIVE).
     */
    private String username;
    /**
     * Timestamp string (yyyy-MM-dd'T'HH:mm:ss, UTC).
     */
    private String timestamp;

    public ActivityType getActivityTypeVal() {
        return activityType == null ? null : ActivityType.valueOf(activityType);
    }
}
