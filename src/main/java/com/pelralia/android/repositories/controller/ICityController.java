/*
 * Retrofit interface that requests cities near a coordinate, sending distance, lat and long as
 * query parameters with an Authorization header.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Country;
import com.pelralia.android.model.Response;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ICityController {

    /**
     * The Java order distance, lat, lng differs from IFeedRepository.getNearbyCity, which takes
     * latitude, longitude, distance.
     */
    @GET("cities/near")
    Call<Response<List<Country>>> near(@Header("Authorization") String token, @Query("distance") double distance, @Query("lat") double lat, @Query("long") double lng);

}
