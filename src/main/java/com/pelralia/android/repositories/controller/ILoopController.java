/*
 * Retrofit interface that sets or removes a playdList on the same path. POST sends the url as the
 * playdList query parameter, and DELETE removes it.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Response;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ILoopController {
    
    @POST("playdlist")
    Call<Response<Void>> setLoop(@Header("Authorization") String authorization, @Query("playdList") String url);
    
    @DELETE("playdlist")
    Call<Response<Void>> deleteLoop(@Header("Authorization") String authorization);
    
}
