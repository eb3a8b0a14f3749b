/*
 * Retrofit interface that POSTs a JSON map to the graphql endpoint and returns the raw response
 * for the caller to decode.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.graphql.response.GraphQLRawResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IGraphQlController {

    @POST("graphql")
    @Headers({"Content-Type: application/json", "Connection: close"})
    Call<GraphQLRawResponse> query(@Header("Authorization") String token, @Body Map<String, Object> body);

}
