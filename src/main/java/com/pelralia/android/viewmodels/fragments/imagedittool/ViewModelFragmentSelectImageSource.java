/*
 * Holds no state or logic of its own; it only hands the Application to BaseViewModel.
 */
package com.pelralia.android.viewmodels.fragments.imagedittool;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pelralia.android.viewmodels.base.BaseViewModel;

public class ViewModelFragmentSelectImageSource extends BaseViewModel {


    public ViewModelFragmentSelectImageSource(@NonNull Application application) {
        super(application);


    }
}
