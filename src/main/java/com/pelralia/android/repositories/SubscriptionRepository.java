package com.pelralia.android.repositories;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Response;
import com.pelralia.android.repositories.controller.ISubscriptionController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Links the user's PayPal account with the backend, which receives payouts through it.
 */
public class SubscriptionRepository {

    private RetrofitManager retrofitManager;
    private ISubscriptionController subscriptionController;

    public SubscriptionRepository(RetrofitManager retrofitManager, ISubscriptionController subscriptionController) {
        this.retrofitManager = retrofitManager;
        this.subscriptionController = subscriptionController;
    }

    /**
     * Hands the PayPal authorization code to the backend and emits the primary e-mail of the
     * linked PayPal account. An empty string means the link failed.
     */
    public Observable<String> subscribeToPayPal(String authorizationCode) {
        return retrofitManager.apiCallAsync((token) -> subscriptionController.subscribeToPaypal(token, authorizationCode))
                .switchMap(new Function<Optional<Response<String>>, ObservableSource<? extends String>>() {
                    @Override
                    public ObservableSource<? extends String> apply(Optional<Response<String>> response) throws Exception {
                        if (response.isPresent() && response.getVal().getValue() != null) {
                            return Observable.just(response.getVal().getValue());
                        } else {
                            return Observable.just("");
                        }
                    }
                });
    }
}
