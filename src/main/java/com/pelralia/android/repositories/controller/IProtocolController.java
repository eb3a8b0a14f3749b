/*
 * Retrofit interface that fetches the protocols of one stream, sending streamId as a query
 * parameter with an Authorization header.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Protocol;
import com.pelralia.android.model.Response;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface IProtocolController {

    @GET("protocol")
    Call<Response<List<Protocol>>> getProtocol(@Header("Authorization") String authorization, @Query("streamId") String streamId);

}
