/*
 * View model for listening along to another user's stream, built on the shared stream view model;
 * it remembers whether this is the first listen-along start, owns a main-thread handler for
 * recording work and exposes the Spotify premium state.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pelralia.android.viewmodels.fragments.base.BaseViewModelFragmentStream;

import io.reactivex.Observable;

public class ViewModelFragmentForeignStream extends BaseViewModelFragmentStream {

    public Handler recordingHandler;
    public boolean firstStart;

    public ViewModelFragmentForeignStream(Application application) {
        super(application);

        recordingHandler = new Handler(Looper.getMainLooper());

        // First Start //
        this.firstStart = this.sharedPreferencesMyData.getBoolean("FirstStartListenAlong", true);
        this.sharedPreferencesMyData.edit().putBoolean("FirstStartListenAlong", false).apply();
        // First Start - End //
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // A null token removes every pending callback and message, so none runs after clearing.
        this.recordingHandler.removeCallbacksAndMessages(null);
    }

    public Observable<Boolean> observeSpotifyPremiumState() {
        return this.spotifySDKManager.isUserSpotifyPremium();
    }
}
