/*
 * Retrofit interface that PUTs a free-form JSON map to the stream endpoint. Call<Void> discards
 * the response body.
 */
package com.pelralia.android.repositories.controller;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface IStreamController {

    @PUT("stream")
    Call<Void> changeStream(@Header("Authorization") String authorization, @Body final Map<String, Object> jsonBody);

}
