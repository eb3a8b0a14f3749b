/*
 * Snapshot of a playback position, made of a currentMS offset and a track start timestamp, that
 * can be projected to a given server time and compared with another snapshot.
 * calculateLivePlaybackPosition delegates the arithmetic to SpotifyHelper and clamps negative
 * results to zero. isEqual projects both snapshots to the same time and treats them as matching
 * when they differ by less than MEASUREMENT_TOLERANCE.
 */
package com.pelralia.android.spotify.model;

import android.util.Log;

import com.pelralia.android.spotify.util.SpotifyHelper;

import lombok.Data;

@Data
public class LivePlaybackPosition {

    /**
     * Shared, mutable tolerance used by the two-argument check, so changing it affects every
     * comparison in the process. A difference of exactly this value already counts as a change.
     */
    public static long MEASUREMENT_TOLERANCE = 10000;

    public static final String TAG = LivePlaybackPosition.class.getSimpleName();

    private long currentMS, trackStartedTimestamp;

    public LivePlaybackPosition(long currentMS, long trackStartedTimestamp) {
        this.currentMS = currentMS;
        this.trackStartedTimestamp = trackStartedTimestamp;
    }

    public long calculateLivePlaybackPosition(long serverTime) {
        long playbackPosition = SpotifyHelper.calculatePlaybackPosition(serverTime, currentMS, trackStartedTimestamp);

        Log.d(TAG, "Calculate Playback Position \n" +
                "Now: " + serverTime +
                "+ currentMS: " + currentMS +
                "- trackStartedTimestamp: " + trackStartedTimestamp +
                " -> Playback Position = " + playbackPosition);

        // Negative results, such as -500, become 0, so callers only ever get a position of 0 or
        // more.
        if (playbackPosition >= 0) {
            return playbackPosition;
        } else {
            return 0;
        }
    }

    /**
     * The other snapshot's position is passed as the calculated value and this snapshot's as the
     * real value, which decides whether a gap is logged as rewound or fast-forwarded.
     */
    public boolean isEqual(LivePlaybackPosition playbackPosition, long serverTime) {
        return isPlaybackPositionCorrect(playbackPosition.calculateLivePlaybackPosition(serverTime),
                calculateLivePlaybackPosition(serverTime));
    }

    public static boolean isPlaybackPositionCorrect(long now, long previous) {
        return isPlaybackPositionCorrect(now, previous, MEASUREMENT_TOLERANCE);
    }

    /**
     * With the 10000 tolerance, calculated 25000 against real 14000 differs by 11000 and is logged
     * as Rewound, returning false; calculated 20000 against real 29999 differs by 9999, which is
     * within the band, so it returns true. The parameter shadows the static field.
     */
    private static boolean isPlaybackPositionCorrect(long calculatedPosition, long realPosition, long MEASUREMENT_TOLERANCE) {
        if (calculatedPosition - realPosition >= MEASUREMENT_TOLERANCE) {
            Log.d(TAG, "Changed playback position: Rewound");
            Log.d(TAG, "Changed playback position: Rewound - Calculated Position: " + calculatedPosition);
            Log.d(TAG, "Changed playback position: Rewound - Real Position: " + realPosition);
            return false;
        } else if (realPosition - calculatedPosition >= MEASUREMENT_TOLERANCE) {
            Log.d(TAG, "Changed playback position: Fast-forwarded");
            Log.d(TAG, "Changed playback position: Fast-forwarded - Calculated Position: " + calculatedPosition);
            Log.d(TAG, "Changed playback position: Fast-forwarded - Real Position: " + realPosition);
            return false;
        } else {
            Log.d(TAG, "Changed playback position: No change");
            Log.d(TAG, "Changed playback position: No change - Calculated Position: " + calculatedPosition);
            Log.d(TAG, "Changed playback position: No change - Real Position: " + realPosition);
            return true;
        }
    }
}
