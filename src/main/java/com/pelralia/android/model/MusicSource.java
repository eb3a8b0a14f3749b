/*
 * Music sources available to the app; Spotify is its only member.
 */
package com.pelralia.android.model;

public enum MusicSource {
    SPOTIFY
}
