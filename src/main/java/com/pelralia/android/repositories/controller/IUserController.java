/*
 * Retrofit interface for user endpoints. active, assigned, registered, changePassword and
 * forgotPassword send no Authorization header, and every other call does. changePassword and
 * forgotPassword carry their data in a JSON map body.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Response;
import com.pelralia.android.model.User;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IUserController {

    @GET("users/me")
    Call<Response<User>> me(@Header("Authorization") String authorizationHeader);

    /**
     * The target username is a path segment, and Call<Void> reports only the HTTP status.
     */
    @DELETE("users/{username}")
    Call<Void> deleteUser(@Header("Authorization") String authorizationHeader, @Path("username") String username);

    @GET("users/{username}/active")
    Call<Response<String[]>> active(@Path("username") String username);

    /**
     * Unauthenticated check with a Boolean inside Response, used before an account exists.
     */
    @GET("users/{username}/assigned")
    Call<Response<Boolean>> assigned(@Path("username") String username);

    @POST("users/{followedUsername}/follow")
    Call<Void> follow(@Header("Authorization") String authorizationHeader, @Path("followedUsername") String followedUsername);

    @POST("users/{followedUsername}/unfollow")
    Call<Void> unfollow(@Header("Authorization") String authorizationHeader, @Path("followedUsername") String followedUsername);

    /**
     * The email is placed in the URL path, where Retrofit URL-encodes it by default.
     */
    @GET("users/{email}/registered")
    Call<Response<String>> registered(@Path("email") String email);

    /**
     * Retrofit turns the boolean into the text true or false for the active query parameter.
     */
    @POST("users/me/active")
    Call<Response<Void>> setActive(@Header("Authorization") String authorizationHeader, @Query("active") boolean active);

    /**
     * There is no Authorization header: the username in the path and the map body carry everything
     * the request needs.
     */
    @PUT("users/{username}/password")
    Call<Response<Void>> changePassword(@Body Map<String, Object> params, @Path("username") String username);

    @GET("time/now")
    Call<Response<Long>> now(@Header("Authorization") String authorizationHeader);

    /**
     * Both the platform and the token are path segments, so each is URL-encoded into the address.
     */
    @PUT("users/me/deviceToken/{devicePlatform}/{deviceToken}")
    Call<Void> updateDeviceToken(@Header("Authorization") String authorizationHeader, @Path("devicePlatform") String devicePlatform, @Path("deviceToken") String deviceToken);

    /**
     * connect and disconnect are PUTs to sibling paths, and neither returns a body.
     */
    @PUT("users/me/connect")
    Call<Void> connect(@Header("Authorization") String authorizationHeader);

    @PUT("users/me/disconnect")
    Call<Void> disconnect(@Header("Authorization") String authorizationHeader);

    /**
     * Unauthenticated POST whose map body is serialized as JSON.
     */
    @POST("users/password")
    Call<Response<Void>> forgotPassword(@Body Map<String, Object> params);

}
