/*
 * Declares the Retrofit endpoints: two token requests on the same OAuth path, a user-info request,
 * and three checkout order calls to create, read and capture an order. Each method returns an
 * unexecuted Call and takes the Authorization header as an argument, so the caller chooses between
 * basic credentials and a Bearer token.
 */
package com.pelralia.android.paypal.repositories.controller;

import com.pelralia.android.paypal.model.OrderDetails;
import com.pelralia.android.paypal.model.OrderRequest;
import com.pelralia.android.paypal.model.OrderResponse;
import com.pelralia.android.paypal.model.PayPalTokenResponse;
import com.pelralia.android.paypal.model.PayPalUser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IPayPalController {
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("v1/oauth2/token")
    Call<PayPalTokenResponse> getClientCredentialsAccessToken(
            @Header("Authorization") String authorisation,
            @Query("grant_type") String grantType
    );

    /**
     * Authorization-code grant: PayPalRepository passes "authorization_code" and the code it was
     * given, which goes out as the code query parameter.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("v1/oauth2/token")
    Call<PayPalTokenResponse> getAccessToken(
            @Header("Authorization") String authorisation,
            @Query("grant_type") String grantType,
            @Query("code") String value
    );

    @Headers("Content-Type: application/json")
    @GET("v1/identity/oauth2/userinfo")
    Call<PayPalUser> getUserInfo(@Header("Authorization") String authorization, @Query("schema") String requiredVersion);

    @Headers("Content-Type: application/json")
    @POST("v2/checkout/orders")
    Call<OrderResponse> createOrder(@Header("Authorization") String token, @Body OrderRequest orderRequest);


    @Headers("Content-Type: application/json")
    @GET("v2/checkout/orders/{id}")
    Call<OrderDetails> getOrderDetails(@Header("Authorization") String token, @Path("id") String orderId);

    /**
     * Capture sends no body; the order is identified only by the id in the path.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/checkout/orders/{id}/capture")
    Call<OrderDetails> capturePaymentForOrder(@Header("Authorization") String token, @Path("id") String orderId);
}
