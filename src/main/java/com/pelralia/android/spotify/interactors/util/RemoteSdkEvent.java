/*
 * Listener contract for the remote client's lifecycle: termination, logout, and errors reported by
 * an integer code.
 */
package com.pelralia.android.spotify.interactors.util;

import com.pelralia.android.model.base.IListener;

public interface RemoteSdkEvent extends IListener {
    void spotifyTerminated();
    void spotifyErrorOccurred(int errorCode);
    void spotifyLoggedOut();
}
