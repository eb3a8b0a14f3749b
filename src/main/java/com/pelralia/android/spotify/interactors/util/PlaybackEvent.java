/*
 * Callback contract for playback changes; each method receives a PlayerStateEvent carrying the
 * previous track, the new track and whether the user caused the change.
 */
package com.pelralia.android.spotify.interactors.util;

import com.pelralia.android.model.base.IListener;
import com.pelralia.android.spotify.model.PlayerStateEvent;

public interface PlaybackEvent extends IListener {
    /**
     * Tick, pause, seek, start, resume, change and end each have their own method, so an
     * implementation must define all seven.
     */
    void musicTicked(PlayerStateEvent playerStateEvent);
    void musicPaused(PlayerStateEvent playerStateEvent);
    void musicPositionChanged(PlayerStateEvent playerStateEvent);
    void musicStarted(PlayerStateEvent playerStateEvent);
    void musicResumed(PlayerStateEvent playerStateEvent);
    void musicChanged(PlayerStateEvent playerStateEvent);
    void musicEnded(PlayerStateEvent playerStateEvent);
}
