package com.pelralia.android.spotify.model;

/**
 * Class that represents a change in the state of the Spotify client as seen by the application.
 */
public class PlayerStateEvent {

    /**
     * Fields are set only in the constructor and have no setters, so an event never changes after
     * it is built.
     */
    private SpotifyTrack oldTrack, newTrack;
    private boolean actionPerformedByUser;

    public PlayerStateEvent(SpotifyTrack oldTrack, SpotifyTrack newTrack, boolean actionPerformedByUser) {
        this.oldTrack = oldTrack;
        this.newTrack = newTrack;
        this.actionPerformedByUser = actionPerformedByUser;
    }

    public SpotifyTrack getOldTrack() {
        return oldTrack;
    }

    public SpotifyTrack getNewTrack() {
        return newTrack;
    }

    public boolean isActionPerformedByUser() {
        return actionPerformedByUser;
    }
}
