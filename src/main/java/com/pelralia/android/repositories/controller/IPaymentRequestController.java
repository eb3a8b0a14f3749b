/*
 * Retrofit interface for payouts: it checks whether a request is possible, reads the current
 * balance and submits a request, each with an Authorization header.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Empty;
import com.pelralia.android.model.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface IPaymentRequestController {

    @GET("requests/possible")
    Call<Response<Boolean>> canUserRequestForPayOff(@Header("Authorization") String authorization);

    @GET("requests/amount")
    Call<Response<Double>> getCurrentBalance(@Header("Authorization") String authorization);

    /**
     * POST with no body. The Empty result carries no data, so success shows only in the HTTP
     * status.
     */
    @POST("requests")
    Call<Empty> requestPayment(@Header("Authorization") String authorization);

}
