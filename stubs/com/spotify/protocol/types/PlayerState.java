// Stand-in for the Spotify App Remote SDK (not served by any registry): a snapshot of the player.
package com.spotify.protocol.types;

public class PlayerState {
    public final Track track;
    public final boolean isPaused;
    public final float playbackSpeed;
    public final long playbackPosition;
    public final PlayerOptions playbackOptions;
    public final PlayerRestrictions playbackRestrictions;

    public PlayerState(Track track, boolean isPaused, float playbackSpeed, long playbackPosition,
                       PlayerOptions playbackOptions, PlayerRestrictions playbackRestrictions) {
        this.track = track;
        this.isPaused = isPaused;
        this.playbackSpeed = playbackSpeed;
        this.playbackPosition = playbackPosition;
        this.playbackOptions = playbackOptions;
        this.playbackRestrictions = playbackRestrictions;
    }

    @Override
    public String toString() {
        return "PlayerState{track=" + track + ", isPaused=" + isPaused + ", playbackSpeed=" + playbackSpeed
                + ", playbackPosition=" + playbackPosition + ", playbackOptions=" + playbackOptions
                + ", playbackRestrictions=" + playbackRestrictions + "}";
    }
}
