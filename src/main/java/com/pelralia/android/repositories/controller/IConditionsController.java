/*
 * Retrofit interface for condition texts, compatibility checks and acceptance. The template and
 * breaking-change GETs send no Authorization header, while accept and the updated check require
 * one. Every reply is wrapped in Response.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.ConditionAcceptance;
import com.pelralia.android.model.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IConditionsController {
    
    @GET("templates/conditions/terms-and-condition")
    Call<Response<String>> getTemplateTermsAndCondition();
    
    @GET("templates/conditions/general")
    Call<Response<String>> getTemplateGeneralCondition();

    @GET("templates/conditions/data-policy")
    Call<Response<String>> getTemplateDataPolicy();

    /**
     * name and version are substituted as path segments, and Retrofit URL-encodes them by default.
     */
    @GET("compatibilities/{name}/{version}/breaking-change")
    Call<Response<Boolean>> breakingChange(@Path("name") String name, @Path("version") String version);

    @POST("conditions/{name}/accept")
    Call<Response<ConditionAcceptance>> accept(@Header("Authorization") String token, @Path("name") String name);

    /**
     * The condition name becomes a path segment, and the Boolean comes back inside Response.
     */
    @GET("templates/{name}/updated")
    Call<Response<Boolean>> checkIfNotSignedVersionAvailable(@Header("Authorization") String token, @Path("name") String name);

}
