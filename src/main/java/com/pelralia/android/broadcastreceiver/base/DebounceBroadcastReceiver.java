/*
 * Base receiver that collapses bursts of broadcasts: each context and intent pair is pushed into a
 * subject, and only the last pair of a burst reaches onReceiveNotNull once 300 ms pass without
 * another. The pipeline is wired in the constructor and runs until unregister completes the
 * subject.
 */
package com.pelralia.android.broadcastreceiver.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelralia.android.util.Tuple;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public abstract class DebounceBroadcastReceiver extends BroadcastReceiver {
    private BehaviorSubject<Tuple<Context, Intent>> onReceive = BehaviorSubject.create();

    public DebounceBroadcastReceiver() {
        this(true);
    }

    /**
     * For example, broadcasts at 0, 100 and 200 ms yield one call with the 200 ms pair at about
     * 500 ms; pairs with a null context or intent are dropped, and the callback runs on the main
     * thread unless false is passed.
     */
    public DebounceBroadcastReceiver(boolean observeOnMainThread) {
        onReceive.debounce(300L, TimeUnit.MILLISECONDS)
                .filter(t -> t.getKey() != null && t.getValue() != null).subscribeOn(Schedulers.io()).doOnError(Throwable::printStackTrace)
                .observeOn(observeOnMainThread ? AndroidSchedulers.mainThread() : Schedulers.io()).subscribe(new Consumer<Tuple<Context, Intent>>() {
                    @Override
                    public void accept(Tuple<Context, Intent> intentTuple) {
                        Log.d(DebounceBroadcastReceiver.class.getSimpleName(), "Incoming DebounceBroadcastReceiver Message: " + intentTuple.toString());
                        onReceiveNotNull(intentTuple.getKey(), intentTuple.getValue());
                    }
                }
                );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive.onNext(new Tuple<>(context, intent));
    }

    public void unregister() {
        onReceive.onComplete();
    }

    abstract public void onReceiveNotNull(Context context, Intent intent);
}
