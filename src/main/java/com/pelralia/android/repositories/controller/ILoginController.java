/*
 * Retrofit interface for login: it posts a JSON map body and passes a refresh token in the custom
 * x-spotify-refresh-token header instead of an Authorization header.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Response;
import com.pelralia.android.model.User;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ILoginController {

    @POST("login")
    Call<Response<User>> login(@Header("x-spotify-refresh-token") String spotifyToken, @Body final Map<String, Object> jsonBody);

}
