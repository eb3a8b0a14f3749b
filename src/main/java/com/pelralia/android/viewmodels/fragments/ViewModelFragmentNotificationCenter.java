/*
 * Notification-center view model that adds only a loading total of one to BaseAsyncViewModel.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;

import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

public class ViewModelFragmentNotificationCenter extends BaseAsyncViewModel {

    public ViewModelFragmentNotificationCenter(Application application) {
        super(application);
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
