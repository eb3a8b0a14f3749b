/*
 * Turns a PayPal authorization code into the user's profile with two chained requests: the code is
 * exchanged for an access token, and that token then fetches the user info. Both go through
 * RetrofitManager.apiCallAsync, which yields Optionals, and switchMap starts the second request
 * only after the first emits. A missing token or a missing profile makes the stream complete
 * without an item instead of failing.
 */
package com.pelralia.android.paypal.repositories;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.paypal.PayPalUtil;
import com.pelralia.android.paypal.model.PayPalTokenResponse;
import com.pelralia.android.paypal.model.PayPalUser;
import com.pelralia.android.paypal.repositories.controller.IPayPalController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class PayPalRepository {

    private IPayPalController iPayPalController;
    private RetrofitManager retrofitManager;

    public PayPalRepository(RetrofitManager retrofitManager, IPayPalController iPayPalController){
        this.retrofitManager = retrofitManager;
        this.iPayPalController = iPayPalController;
    }

    /**
     * The token request authenticates with PayPalUtil.getAuthorization and the authorization_code
     * grant, and the stream yields at most one PayPalUser.
     */
    public Observable<PayPalUser> authenticateWithPayPal(String authorizationCode) {
        return retrofitManager.apiCallAsync(
                iPayPalController.getAccessToken(PayPalUtil.getAuthorization(), "authorization_code", authorizationCode)).switchMap(new Function<Optional<PayPalTokenResponse>, ObservableSource<? extends PayPalUser>>() {
            @Override
            public ObservableSource<? extends PayPalUser> apply(Optional<PayPalTokenResponse> payPalTokenResponse) throws Exception {
                // The Bearer header is built from this token response, and the schema query asks
                // for the paypalv1.1 form of the user info.
                if(payPalTokenResponse.isPresent())
                    return retrofitManager.apiCallAsync(iPayPalController.getUserInfo("Bearer " + payPalTokenResponse.getVal().getAccess_token(), "paypalv1.1")).
                            switchMap(new Function<Optional<PayPalUser>, ObservableSource<? extends PayPalUser>>() {
                        @Override
                        public ObservableSource<? extends PayPalUser> apply(Optional<PayPalUser> payPalUserOptional) throws Exception {
                            if(payPalUserOptional.isPresent())
                                return Observable.just(payPalUserOptional.getVal());
                            else
                                return Observable.empty();
                        }
                    });
                else
                    return Observable.empty();
            }
        });
    }
}
