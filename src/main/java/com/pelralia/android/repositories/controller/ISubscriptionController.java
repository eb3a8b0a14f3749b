/*
 * Retrofit interface that sends a code as a query parameter to the PayPal subscription endpoint
 * with PUT and an Authorization header, receiving a String.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Response;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ISubscriptionController {
    
    @PUT("subscriptions/paypal")
    Call<Response<String>> subscribeToPaypal(@Header("Authorization") String authorization, @Query("code") String code);
    
    
}
