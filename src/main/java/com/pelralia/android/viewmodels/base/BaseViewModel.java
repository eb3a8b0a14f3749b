/*
 * Gives each view model two navigation channels, one for screens and one for dialogs: subclasses
 * push a NavState through navigateToScreen or navigateToDialog, and the view observes the matching
 * stream. Both channels are BehaviorSubjects, so a new observer first receives the latest state
 * pushed, and onCleared completes both so that observers finish along with the view model.
 */
package com.pelralia.android.viewmodels.base;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public abstract class BaseViewModel extends AndroidViewModel {
    /**
     * getClass runs on the actual instance, so this holds the concrete subclass's name; subclasses
     * use it as their log tag and identifier.
     */
    public final String CLASS_ID = getClass().getName();
    private BehaviorSubject<NavDirections.NavState<?>> navigationScreenListener = BehaviorSubject.create();
    private BehaviorSubject<NavDirectionsDialog.NavState<?>> navigationDialogListener = BehaviorSubject.create();

    public BaseViewModel(Application application) {
        super(application);
    }

    protected void onCleared() {
        super.onCleared();
        navigationScreenListener.onComplete();
        navigationDialogListener.onComplete();
    }

    /**
     * States are delayed 50 ms and delivered on the main thread, so observers may update views
     * directly. The subscription is made at once, so it receives every state pushed after it.
     */
    public Observable<NavDirections.NavState<?>> observeScreenNavigation() {
        return navigationScreenListener
                .delay(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace);
    }

    public Observable<NavDirectionsDialog.NavState<?>> observeDialogNavigation() {
        // Unlike the screen stream, this one is subscribed on an io thread; states still reach
        // observers on the main thread after a 50 ms delay.
        return navigationDialogListener.subscribeOn(Schedulers.io())
                .delay(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace);
    }

    /**
     * The build flag and nameID are passed into the NavState unchanged, and this class does not
     * read them.
     */
    protected <T> void navigateToScreen(NavDirections navDirection, Bundle arguments, boolean build, T nameID) {
        navigationScreenListener.onNext(new NavDirections.NavState<>(navDirection, arguments, build, nameID));
    }

    protected <T> void navigateToDialog(NavDirectionsDialog navDirection, Bundle arguments, T nameID) {
        navigationDialogListener.onNext(new NavDirectionsDialog.NavState<>(navDirection, arguments, nameID));
    }
}
