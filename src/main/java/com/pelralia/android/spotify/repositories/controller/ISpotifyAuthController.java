/*
 * Retrofit endpoints that each return a TokenResponse: two GETs to the same get_access_token path,
 * one sending the given value as a Cookie header and one sending none, and two POSTs that pass an
 * authorization code or a refresh token as a query parameter.
 */
package com.pelralia.android.spotify.repositories.controller;

import com.pelralia.android.model.TokenResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ISpotifyAuthController {

	@GET("get_access_token")
	Call<TokenResponse> getToken(@Header("Cookie") String playsessionCookie);

	@GET("get_access_token")
	Call<TokenResponse> getAnonymusToken();

	@POST("spotify/android/api/token")
	Call<TokenResponse> getSpotifyToken(@Query("code") String authorizationCode);

	@POST("spotify/android/api/refresh")
	Call<TokenResponse> refreshSpotifyToken(
			@Query("refresh_token") String refreshToken);

}
