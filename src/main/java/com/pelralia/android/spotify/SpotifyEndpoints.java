/*
 * Base URLs for the Spotify Web API and accounts service.
 */
package com.pelralia.android.spotify;

public class SpotifyEndpoints {

    public static final String ENDPOINT_BASE = "https://api.spotify.com/";
    public static final String ENDPOINT_AUTH = "https://accounts.spotify.com/";
}
