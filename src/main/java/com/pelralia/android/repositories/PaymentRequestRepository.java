/*
 * Wraps three IPaymentRequestController calls (balance, pay-off eligibility and payment request)
 * as Observables. Each call uses a method reference through the single-argument apiCallAsync
 * overload. In every switchMap, an absent result is replaced by a neutral value: 0.0 for the
 * balance and false for both Boolean queries. Subscribers therefore always receive one value and
 * never see an empty stream from these mappings.
 */
package com.pelralia.android.repositories;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Empty;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Response;
import com.pelralia.android.repositories.controller.IPaymentRequestController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class PaymentRequestRepository {

    private RetrofitManager retrofitManager;
    private IPaymentRequestController paymentRequestController;

    public PaymentRequestRepository(RetrofitManager retrofitManager, IPaymentRequestController paymentRequestController){
        this.retrofitManager = retrofitManager;
        this.paymentRequestController = paymentRequestController;
    }

    /**
     * Emits the balance from the response. When the result is absent it emits 0.0, so a real zero
     * balance and a missing response look identical.
     */
    public Observable<Double> getCurrentBalance() {
        return retrofitManager.apiCallAsync(paymentRequestController::getCurrentBalance)
        .switchMap(new Function<Optional<Response<Double>>, ObservableSource<? extends Double>>() {
            @Override
            public ObservableSource<? extends Double> apply(Optional<Response<Double>> response) throws Exception {
                if(response.isPresent()) {
                    return Observable.just(response.getVal().getValue());
                }else {
                    return Observable.just(0.0);
                }
            }
        });
    }

    /**
     * Emits the server's eligibility flag, or false when the result is absent. A missing response
     * therefore reads as "not allowed".
     */
    public Observable<Boolean> canUserRequestForPayOff() {
        return retrofitManager.apiCallAsync(paymentRequestController::canUserRequestForPayOff)
                .switchMap(new Function<Optional<Response<Boolean>>, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(Optional<Response<Boolean>> response) throws Exception {
                        if(response.isPresent()) {
                            return Observable.just(response.getVal().getValue());
                        }else {
                            return Observable.just(false);
                        }
                    }
                });
    }

    /**
     * Success is judged only by whether the Optional holds a value, since the Empty payload
     * carries no data. true means a result arrived and false means it did not.
     */
    public Observable<Boolean> requestPayment() {
        return retrofitManager.apiCallAsync(paymentRequestController::requestPayment)
                .switchMap(new Function<Optional<Empty>, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(Optional<Empty> empty) throws Exception {
                        return Observable.just(empty.isPresent());
                    }
                });
    }

}
