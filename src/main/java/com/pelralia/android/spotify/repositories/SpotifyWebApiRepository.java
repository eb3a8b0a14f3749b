/*
 * Sends playback commands to the Spotify Web API with a bearer token held in memory. The
 * constructor seeds that token from the "SpotifyWebApiTokens" preference. If nothing usable is
 * stored, it sends a random five-character string, which the authenticator replaces after the
 * server's challenge. On a challenge, SpotifyWebApiAuthenticator gets a new token through
 * SpotifyAuthRepository.fetchWebApiTokenSync using stored cookies and persists it. It then reports
 * the token through its Event callback, which updates currentAccessToken so that later requests
 * carry it.
 */
package com.pelralia.android.spotify.repositories;

import android.content.SharedPreferences;
import android.util.Log;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.TokenResponse;
import com.pelralia.android.spotify.repositories.controller.ISpotifyWebApiController;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class SpotifyWebApiRepository {
    private final String TAG = SpotifyWebApiRepository.class.getSimpleName();

    private RetrofitManager retrofitManager;

    private ISpotifyWebApiController spotifyWebApiController;

    /**
     * Read on each request through getCurrentAccessToken. It is written by the constructor and by
     * the authenticator callback, which may run on an OkHttp thread.
     */
    private String currentAccessToken;

    public SpotifyWebApiRepository(RetrofitManager retrofitManager, SpotifyAuthRepository spotifyAuthRepository, SharedPreferences sharedPreferencesMyData) {
        this.retrofitManager = retrofitManager;

        // The lambda parameter shadows the field, so the assignment goes through this.
        spotifyWebApiController = RetrofitManager.build(ISpotifyWebApiController.class, "https://api.spotify.com/", new SpotifyWebApiAuthenticator(spotifyAuthRepository, sharedPreferencesMyData, currentAccessToken -> {
            Log.e(TAG, "Received new Spotify WebAPI Token");
            this.currentAccessToken = currentAccessToken;
        }));
        // A missing key yields a null string, and the result is treated like an empty token.
        TokenResponse tmp = JacksonFactory.fromString(TokenResponse.class, sharedPreferencesMyData.getString("SpotifyWebApiTokens", null));
        if(tmp == null || tmp.getAccess_token() == null || tmp.getAccess_token().isEmpty()){
            currentAccessToken = BasicToolkit.createRandomString(5);
        } else {
            currentAccessToken = tmp.getAccess_token();
        }
    }

    private String getCurrentAccessToken(){
        return "Bearer " + currentAccessToken;
    }

    /**
     * uri is a bare track id, which gets the "spotify:track:" prefix. position_ms is sent only
     * above 5000, so 3000 starts the track at its beginning and 12000 seeks to twelve seconds.
     */
    public void playFromPosition(String uri, int ms, SimpleCallback<Boolean> successCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uris", new String[]{"spotify:track:" + uri});
        if(ms > 5000){
            params.put("position_ms", ms);
        }
        retrofitManager.apiCallAsync(spotifyWebApiController.play(getCurrentAccessToken(), params), new SimpleCallback<Optional<Void>>() {
            @Override
            public void onResult(Optional<Void> body) {
                // A present result counts as success, and an empty Optional reports false.
                if(body.isPresent()){
                    successCallback.onResult(true);
                }else{
                    successCallback.onResult(false);
                }
            }
        });
    }

    static class SpotifyWebApiAuthenticator implements Authenticator {
        private final String TAG = SpotifyWebApiAuthenticator.class.getSimpleName();

        private SpotifyAuthRepository spotifyAuthRepository;
        private SharedPreferences sharedPreferencesMyData;
        /**
         * Starts null, so the first challenge always fetches a token.
         */
        private String refreshedAccessToken;
        private Event event;

        public SpotifyWebApiAuthenticator(SpotifyAuthRepository spotifyAuthRepository, SharedPreferences sharedPreferencesMyData, Event event) {
            this.spotifyAuthRepository = spotifyAuthRepository;
            this.sharedPreferencesMyData = sharedPreferencesMyData;
            this.event = event;
        }

        @Override
        public Request authenticate(Route route, Response response) {
            // A token is fetched when none exists yet or when the rejected request already carried it.
            // Other challenges reuse it.
            if(refreshedAccessToken == null || ("Bearer " + refreshedAccessToken).equals(response.request().headers().get("Authorization"))){
                // The cookies are checked here because fetchWebApiTokenSync sends them to the
                // token endpoint.
                String cookies = sharedPreferencesMyData.getString("SpotifyCookies", null);
                if(cookies == null){
                    Log.e(TAG, "No Spotify Cookies stored");
                    return null;
                }

                try {
                    TokenResponse tmrLegacy = spotifyAuthRepository.fetchWebApiTokenSync();
                    if(tmrLegacy == null){
                        Log.e(TAG, "Spotify WebAPI Token Response is null.");
                        return null;
                    }else if(tmrLegacy.isAnonymous()){
                        Log.e(TAG, "Spotify WebAPI Token is an anonymus one. Something went wrong. Clear Spotify Cookies");
                        sharedPreferencesMyData.edit().putString("SpotifyCookies", null).commit();
                        return null;
                    }
                    // Persisting the token lets a later repository instance start with it instead
                    // of a random string.
                    tmrLegacy.setFetchedTimestamp(System.currentTimeMillis());
                    sharedPreferencesMyData.edit().putString("SpotifyWebApiTokens", JacksonFactory.fromObject(tmrLegacy)).commit();
                    refreshedAccessToken = tmrLegacy.getAccess_token();
                    Log.e(TAG, "Spotify WebAPI Token refreshed");
                    // Updates the repository's currentAccessToken so later requests start with the
                    // new token.
                    event.onNewToken(refreshedAccessToken);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                    // Returning null gives up the challenge, and the caller receives the original
                    // failed response.
                    return null;
                }
            }
            // If the failed request already carried this exact token, retrying would repeat the
            // failure. Returning null here stops the retry loop.
            if( ("Bearer " + refreshedAccessToken).equals(response.request().headers().get("Authorization"))){
                Log.e(TAG, "Cannot use the token. The device might be not active");
                return null;
            }
            return response.request().newBuilder()
                    .header("Authorization","Bearer " + refreshedAccessToken)
                    .build();
        }

        /**
         * Receives each newly fetched access token without the "Bearer " prefix.
         */
        public interface Event {
            void onNewToken(String newToken);
        }
    }
}
