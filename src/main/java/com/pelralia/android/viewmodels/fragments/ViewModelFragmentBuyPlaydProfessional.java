/*
 * Keeps the chosen purchase option, starting at 1, in an AtomicInteger that the screen can read
 * and set from any thread.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;

import com.pelralia.android.viewmodels.base.BaseViewModel;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewModelFragmentBuyPlaydProfessional extends BaseViewModel {
    public AtomicInteger selectedOption = new AtomicInteger(1);

    public ViewModelFragmentBuyPlaydProfessional(Application application) {
        super(application);
    }

    public void onOptionSelected(int selectedOption) {

    }
}
