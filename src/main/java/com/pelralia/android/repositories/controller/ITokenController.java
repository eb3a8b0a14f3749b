package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * OAuth2 resource-owner password grant. RetrofitManager always calls it with client id "mobile"
 * and grant type "password"; the plain password goes in the form body.
 */
public interface ITokenController {

    @FormUrlEncoded
    @POST("oauth/token")
    Call<TokenResponse> getAccessToken(@Field("username") String username,
                                       @Field("password") String password,
                                       @Field("client_id") String clientId,
                                       @Field("grant_type") String grantType);

}
