/*
 * Handles the Spotify login tokens and the user profile. It swaps an authorization code for tokens
 * and stores them under "SpotifyTokens", refreshes tokens, fetches Web API tokens synchronously
 * (with stored cookies or anonymously) and loads the current user, whom it caches as
 * "MySpotifyUser". The constructor builds three Retrofit clients, and only the auth client carries
 * SpotifyTokenAuthenticator. When the auth backend challenges a request, that authenticator reads
 * the same "SpotifyTokens" entry, refreshes the access token and writes the entry back. Listeners
 * registered here are matched by identifier.
 */
package com.pelralia.android.spotify.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.TokenResponse;
import com.pelralia.android.model.base.IListener;
import com.pelralia.android.spotify.model.SpotifyUser;
import com.pelralia.android.spotify.repositories.controller.ISpotifyAuthController;
import com.pelralia.android.spotify.repositories.controller.ISpotifyWebApiController;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class SpotifyAuthRepository {
    private final String TAG = SpotifyAuthRepository.class.getSimpleName();

    public interface SpotifyWebApiEvent extends IListener {
        void onTooManyRequests();
    }

    private RetrofitManager retrofitManager;

    private ISpotifyAuthController spotifyAuthController;
    private ISpotifyAuthController spotifyTokenController;
    private ISpotifyWebApiController spotifyWebApiController;

    private SharedPreferences sharedPreferencesMyData;

    /**
     * A copy-on-write list lets one thread add or remove listeners while another thread iterates
     * over it.
     */
    private CopyOnWriteArrayList<SpotifyWebApiEvent> spotifyWebApiEventListener;

    public SpotifyAuthRepository(RetrofitManager retrofitManager, Context context) {
        this.retrofitManager = retrofitManager;

        // Only this client answers auth challenges by refreshing from the stored tokens. The token
        // client is passed null, and the Web API client uses the two-argument overload.
        spotifyAuthController = RetrofitManager.build(ISpotifyAuthController.class, "https://api.tunehub.example", new SpotifyTokenAuthenticator());
        spotifyTokenController = RetrofitManager.build(ISpotifyAuthController.class, "https://open.spotify.com", null);
        spotifyWebApiController = RetrofitManager.build(ISpotifyWebApiController.class, "https://api.spotify.com/");


        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(context);
        spotifyWebApiEventListener = new CopyOnWriteArrayList<>();
    }

    /**
     * Duplicates are not checked, so the same listener added twice is stored twice.
     */
    public void addSpotifyWebApiEventListener(SpotifyWebApiEvent spotifyWebApiEventListener) {
        int size = this.spotifyWebApiEventListener.size();
        Log.d(TAG, "Add SpotifyWebApiEventListener: Old size: " + size + ", New size: " + (size + 1));
        this.spotifyWebApiEventListener.add(spotifyWebApiEventListener);
    }

    /**
     * Matching uses getIdentifier rather than object identity, so a different instance with the
     * same identifier removes the stored one. Only the first match is removed, and an unknown
     * identifier leaves the list unchanged.
     */
    public void removeSpotifyWebApiEventListener(SpotifyWebApiEvent spotifyWebApiEventListener) {
        SpotifyWebApiEvent target = null;
        for (SpotifyWebApiEvent event : this.spotifyWebApiEventListener) {
            if (event.getIdentifier().equals(spotifyWebApiEventListener.getIdentifier())) {
                target = event;
                break;
            }
        }
        if (target != null) this.spotifyWebApiEventListener.remove(target);
    }

    public void fetchSpotifyTokens(String code, SimpleCallback<TokenResponse> callback){
        retrofitManager.apiCallAsync(spotifyAuthController.getSpotifyToken(code), new SimpleCallback<Optional<TokenResponse>>() {
            @Override
            public void onResult(Optional<TokenResponse> tokenResponse) {
                // commit writes synchronously and returns whether it succeeded. A server response
                // that cannot be stored still yields null for the caller.
                if(tokenResponse.isPresent() && sharedPreferencesMyData.edit().putString("SpotifyTokens", JacksonFactory.fromObject(tokenResponse.getVal())).commit()){
                    callback.onResult(tokenResponse.getVal());
                }else{
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Nothing is stored here. On an empty response an error is logged and the callback gets null.
     */
    public void refreshSpotifyTokens(String refreshToken, SimpleCallback<TokenResponse> callback) {
        retrofitManager.apiCallAsync(spotifyAuthController.refreshSpotifyToken(refreshToken), new SimpleCallback<Optional<TokenResponse>>() {
            @Override
            public void onResult(Optional<TokenResponse> tokenResponse) {
                if(tokenResponse.isPresent()){
                    callback.onResult(tokenResponse.getVal());
                }else{
                    Log.e(TAG, "Error: refreshSpotifyToken returned null");
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Blocks the calling thread. The cookies may be null when none are stored, and exceptions from
     * apiCallSync reach the caller unchanged.
     */
    public TokenResponse fetchWebApiTokenSync() throws InterruptedException, ExecutionException, TimeoutException {
        String cookies = sharedPreferencesMyData.getString("SpotifyCookies", null);
        // An empty result maps to null rather than an exception.
        Optional<TokenResponse> o = retrofitManager.apiCallSync(spotifyTokenController.getToken(cookies), true);
        if(o.isPresent()) return o.getVal();
        return null;
    }

    /**
     * Same flow as fetchWebApiTokenSync, but no cookies are sent, so the request is not tied to a
     * stored session.
     */
    public TokenResponse fetchAnonymusWebApiTokenSync() throws InterruptedException, ExecutionException, TimeoutException {
        Optional<TokenResponse> o = retrofitManager.apiCallSync(spotifyTokenController.getAnonymusToken(), true);
        if(o.isPresent()) return o.getVal();
        return null;
    }

    public void getMe(TokenResponse tokenResponse, SimpleCallback<SpotifyUser> callback) {
        // The lambda ignores its token argument and always sends the access token of the
        // tokenResponse passed in.
        retrofitManager.apiCallAsync(token -> spotifyWebApiController.getMe("Bearer "+tokenResponse.getAccess_token()), new SimpleCallback<Optional<SpotifyUser>>() {
            @Override
            public void onResult(Optional<SpotifyUser> spotifyUser) {
                if(spotifyUser.isPresent()){
                    // A missing id is filled from the uri, for example "spotify:user:abc" gives
                    // "abc". The href runs second, so its value wins when both are present.
                    if(spotifyUser.getVal().getId() == null){
                        if(spotifyUser.getVal().getUri() != null){
                            spotifyUser.getVal().setId(spotifyUser.getVal().getUri().substring(13)); // id follows the "spotify:user:" prefix
                        }
                        if(spotifyUser.getVal().getHref() != null){
                            spotifyUser.getVal().setId(spotifyUser.getVal().getHref().substring(33)); // id follows the "https://api.spotify.com/v1/users/" prefix
                        }
                    }

                    // The callback fires for a present user only after the cached copy is
                    // committed.
                    if(sharedPreferencesMyData.edit().putString("MySpotifyUser", JacksonFactory.fromObject(spotifyUser.getVal())).commit()){
                        callback.onResult(spotifyUser.getVal());
                    }
                }else{
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * A challenge refreshes when no token is cached yet or when the rejected request already
     * carried the cached token; otherwise the cached access token is reused.
     */
    static class SpotifyTokenAuthenticator implements Authenticator {
        /**
         * Starts null and lives for the lifetime of this authenticator instance, so every request
         * sent through the auth client shares it.
         */
        private String refreshedAccessToken;


        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // If another request has already refreshed, the cached token is sent without a new
            // refresh call.
            if(refreshedAccessToken == null || ("Bearer " + refreshedAccessToken).equals(response.request().header("Authorization"))){
                SharedPreferences sharedPreferences = Playd.graph().getSharedPreferencesMyData(Playd.context());
                // With no stored "SpotifyTokens", the challenge is not answered.
                TokenResponse tokens = JacksonFactory.fromString(TokenResponse.class, sharedPreferences.getString("SpotifyTokens", null));
                if(tokens == null) return null;
                // The refresh runs synchronously on the thread that handles the challenge. An
                // IOException from execute propagates out of authenticate.
                ISpotifyAuthController spotifyAuthController = RetrofitManager.build(ISpotifyAuthController.class, "https://api.tunehub.example");
                TokenResponse refreshedToken = spotifyAuthController.refreshSpotifyToken("Bearer " + Objects.requireNonNull(tokens).getRefresh_token()).execute().body();
                if(refreshedToken == null) return null;
                // Only the access token and timestamp are replaced, and the stored refresh token
                // is kept for the next challenge.
                tokens.setFetchedTimestamp(System.currentTimeMillis());
                tokens.setAccess_token(refreshedToken.getAccess_token());
                sharedPreferences.edit().putString("SpotifyTokens", JacksonFactory.fromObject(tokens)).commit();
                refreshedAccessToken = Objects.requireNonNull(refreshedToken).getAccess_token();
            }
            // Returning a request makes OkHttp retry it with the current token in place of the
            // rejected Authorization header.
            return response.request().newBuilder()
                    .header("Authorization","Bearer " + refreshedAccessToken)
                    .build();
        }

    }


}
