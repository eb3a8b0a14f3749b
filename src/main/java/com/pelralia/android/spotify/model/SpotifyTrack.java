/*
 * Bundles a playback track with its paused flag and live playback position, so all three travel
 * together as one value.
 */
package com.pelralia.android.spotify.model;

import com.spotify.protocol.types.Track;

import lombok.Data;

@Data
public class SpotifyTrack {
    private Track track;
    private boolean isPaused;
    private LivePlaybackPosition newLivePlaybackPosition;

    public SpotifyTrack(Track track, boolean isPaused, LivePlaybackPosition newLivePlaybackPosition) {
        this.track = track;
        this.isPaused = isPaused;
        this.newLivePlaybackPosition = newLivePlaybackPosition;
    }

    @Override
    public String toString() {
        return "SpotifyTrack{" +
            "track=" + track +
            ", isPaused=" + isPaused +
            ", newLivePlaybackPosition=" + newLivePlaybackPosition +
            '}';
    }
}
