/*
 * Deprecated view model that holds two screen flags: whether search is shown, and whether the
 * track-card animation was initialized, the latter behind a getter and setter.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;

import com.pelralia.android.viewmodels.base.BaseViewModel;

@Deprecated
public class ViewModelFragmentExplorePlayd extends BaseViewModel {

    public boolean isSearchShown;

    public boolean isTrackCardAnimInitialized() {
        return trackCardAnimInitialized;
    }

    public void setTrackCardAnimInitialized(boolean trackCardAnimInitialized) {
        this.trackCardAnimInitialized = trackCardAnimInitialized;
    }

    private boolean trackCardAnimInitialized;

    public ViewModelFragmentExplorePlayd(Application application) {
        super(application);
    }
}
