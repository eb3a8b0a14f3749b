/*
 * Retrofit interface for live-broadcast endpoints, and every call sends the Authorization header.
 * Starting takes a JSON map body. Listening and unlistening name the other user in a query
 * parameter. Recording uses one path for both actions, with POST starting and DELETE stopping.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Empty;
import com.pelralia.android.model.LiveUserInformation;
import com.pelralia.android.model.Response;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ILiveController {

    @POST("live/start")
    Call<Response<LiveUserInformation>> start(@Header("Authorization") String authorization, @Body final Map<String, Object> jsonBody);

    @POST("live/stop")
    Call<Empty> stop(@Header("Authorization") String authorization);

    @GET("live/valid")
    Call<Response<Boolean>> isLiveValid(@Header("Authorization") String authorization);

    @GET("live/token")
    Call<Response<LiveUserInformation>> getLiveToken(@Header("Authorization") String authorization);

    /**
     * concernedUsername names the user whose stream is joined, and unlisten uses the same
     * parameter to leave it.
     */
    @POST("live/listen")
    Call<Response<LiveUserInformation>> listen(@Header("Authorization") String authorization, @Query("concernedUsername") String concernedUsername);

    @POST("live/unlisten")
    Call<Empty> unlisten(@Header("Authorization") String authorization, @Query("concernedUsername") String concernedUsername);

    @POST("live/recording")
    Call<Response<String>> startRecording(@Header("Authorization") String authorization);

    /**
     * Same path as startRecording: only the HTTP method separates stopping from starting.
     */
    @DELETE("live/recording")
    Call<Response<String>> stopRecording(@Header("Authorization") String authorization);

    /**
     * Call<Void> discards any response body, so a caller can only learn success from the HTTP
     * status.
     */
    @PUT("users/me/spotName/update")
    Call<Void> changeSpotName(@Header("Authorization") String authorization, @Query("spotName") String spotName);

}
