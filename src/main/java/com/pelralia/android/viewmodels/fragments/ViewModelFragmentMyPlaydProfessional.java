/*
 * Loads the user's current balance and whether a payout may be requested. Each value is cached in
 * a subject that replays its latest value, and the screen can also request a payout. The
 * constructor starts both loads through init, and each load reports completion to the base class
 * with onLoadingActionDone. requestPayout runs on its own and reports a single true or false.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;

import com.pelralia.android.application.Playd;
import com.pelralia.android.repositories.PaymentRequestRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

public class ViewModelFragmentMyPlaydProfessional extends BaseAsyncViewModel {

    private BehaviorSubject<Double> currentBalance;
    private BehaviorSubject<Boolean> canUserRequestPayOff;
    private PaymentRequestRepository paymentRequestRepository;

    public ViewModelFragmentMyPlaydProfessional(Application application) {
        super(application);
        paymentRequestRepository = Playd.graph().getPaymentRequestRepository(application.getApplicationContext());
        currentBalance = BehaviorSubject.create();
        canUserRequestPayOff = BehaviorSubject.create();
        // init must run after both subjects exist, because its callbacks push into them.
        init();
    }

    private void init() {
        // Success and failure both call onLoadingActionDone, so each load counts as done whether
        // it succeeds or fails.
        paymentRequestRepository.getCurrentBalance().subscribe(balance -> {
            currentBalance.onNext(balance);
            onLoadingActionDone();
        }, throwable -> {
            throwable.printStackTrace();
            onLoadingActionDone();
        });
        paymentRequestRepository.canUserRequestForPayOff().subscribe(state -> {
            canUserRequestPayOff.onNext(state);
            onLoadingActionDone();
        }, throwable -> {
            throwable.printStackTrace();
            onLoadingActionDone();
        });
    }

    /**
     * The callback runs on the main thread, as it updates the screen.
     */
    public void requestPayout(SimpleCallback<Boolean> callback) {
        // Any error is printed and passed to the callback as false, so the caller sees the same
        // outcome as a refused payout.
        paymentRequestRepository.requestPayment().observeOn(AndroidSchedulers.mainThread()).subscribe(success -> callback.onResult(success), throwable -> {
            throwable.printStackTrace();
            callback.onResult(false);
        });
    }

    /**
     * Late subscribers get the last loaded balance at once, because a BehaviorSubject replays its
     * latest value.
     */
    public Observable<Double> subscribeToCurrentBalance() {
        return currentBalance.observeOn(AndroidSchedulers.mainThread()).doOnError(Throwable::printStackTrace);
    }

    public Observable<Boolean> subscribePayOffAllowedState() {
        return canUserRequestPayOff.observeOn(AndroidSchedulers.mainThread()).doOnError(Throwable::printStackTrace);
    }

    @Override
    public int getPromiseSize() {
        // Matches the two loads started in init.
        return 2;
    }
}
