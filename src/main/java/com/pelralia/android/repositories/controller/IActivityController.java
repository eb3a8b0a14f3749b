/*
 * Retrofit interface that fetches activity entries on either side of a timestamp: the after path
 * returns newer entries and the before path returns older ones. Both send the Authorization
 * header.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Response;
import com.pelralia.android.model.activities.Activity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface IActivityController {

    @GET("notification/activities/timestamp/after")
    Call<Response<List<Activity>>> getAllActivitiesAfter(@Header("Authorization") String token, @Query("timestamp") String lastAccessDate);

    /**
     * lastAccessDate is sent as the timestamp query parameter, the same as in the after call.
     */
    @GET("notification/activities/timestamp/before")
    Call<Response<List<Activity>>> getAllActivitiesBefore(@Header("Authorization") String token, @Query("timestamp") String lastAccessDate);

}
