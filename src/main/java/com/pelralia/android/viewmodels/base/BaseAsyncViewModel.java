/*
 * Adds a loading gate to BaseViewModel: subclasses call onLoadingActionDone as each loading step
 * ends, and observeLoadingPromise emits one true per step and completes after getPromiseSize of
 * them.
 */
package com.pelralia.android.viewmodels.base;

import android.app.Application;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public abstract class BaseAsyncViewModel extends BaseViewModel {
    /**
     * A PublishSubject keeps nothing, so a step signalled before anyone subscribes is lost to that
     * subscriber.
     */
    private PublishSubject<Boolean> loadingPromise = PublishSubject.create();

    public BaseAsyncViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        loadingPromise.onComplete();
    }

    public void onLoadingActionDone() {
        loadingPromise.onNext(true);
    }

    public abstract int getPromiseSize();

    public Observable<Boolean> observeLoadingPromise() {
        // Each signal arrives 100 ms late; with a size of 1, the stream completes after the first
        // signal.
        return loadingPromise.subscribeOn(Schedulers.io())
                .delay(100, TimeUnit.MILLISECONDS)
                .take(getPromiseSize())
                .doOnError(Throwable::printStackTrace);
    }

}
