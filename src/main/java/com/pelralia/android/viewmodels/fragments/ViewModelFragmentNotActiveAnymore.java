/*
 * Holds the username, profile image and category passed in a bundle, plus a main-thread Handler
 * whose pending work is dropped when the view model is cleared.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelralia.android.viewmodels.base.BaseViewModel;

public class ViewModelFragmentNotActiveAnymore extends BaseViewModel {

    private String username;
    private String profileImage;
    private String category;
    public ViewModelFragmentNotActiveAnymore(Application application) {
        super(application);
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public String getUsername() { return username; }
    public String getProfileImage() { return profileImage; }
    public String getCategory() { return category; }
    public Handler getMainHandler() { return mainHandler; }

    @Override protected void onCleared() {
        super.onCleared();
        // Passing null removes every pending callback and message, so nothing posted through
        // mainHandler runs after clearing.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The getters return null until this runs, and for any key missing from args.
     */
    public void init(Bundle args){
        username=args.getString("USERNAME");
        profileImage=args.getString("PROFILE_IMAGE");
        category=args.getString("CATEGORY");
    }
}
