/*
 * View model for the image edit screen that adds nothing to BaseViewModel.
 */
package com.pelralia.android.viewmodels.activities;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pelralia.android.viewmodels.base.BaseViewModel;

public class ViewModelActivityImageEditTool extends BaseViewModel {

    public ViewModelActivityImageEditTool(@NonNull Application application) {
        super(application);
    }
}
