package com.pelralia.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.Snackbar;
import com.pelralia.android.R;
import com.pelralia.android.dialogfragments.DialogFragmentOnBoarding;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * First-start explanations shown over ActivityMain. The screens decide when: each view model reads
 * and clears its own first-start flag and the fragment calls the matching method.
 */
public class OnBoardingHelper {

    // =====================================================================================
    /**
     * The walkthrough of the home feed (going live, listening along, instant listening).
     */
    public void showOnBoarding_MyPlaydFeed(ActivityMain activity) {
        showOnBoardingDialog(activity, DialogFragmentOnBoarding.OnBoardingType.MY_PLAYD_FEED, null);
    }

    /**
     * The explorer loads its streams only once the explanation is closed, so onDone runs when the
     * dialog is gone. The dialog covers the whole screen, so marginTop is not needed for it.
     */
    public void showOnBoarding_ExploreLocalStreams(ActivityMain activity, int marginTop, SimpleCallback<Void> onDone) {
        showOnBoardingDialog(activity, DialogFragmentOnBoarding.OnBoardingType.EXPLORE_LOCAL_STREAMS, onDone);
    }

    /**
     * DialogFragmentOnBoarding has no page for the stream screens, so these two are a short hint
     * at the bottom of the screen that stays until the user confirms it.
     */
    public void showOnBoarding_BeingADJ(ActivityMain activity) {
        showHint(activity, R.string.activityMain_onBoardingBeingADJ);
    }

    public void showOnBoarding_BeingALiveListener(ActivityMain activity) {
        showHint(activity, R.string.activityMain_onBoardingBeingALiveListener);
    }

    // =====================================================================================
    private void showOnBoardingDialog(ActivityMain activity, DialogFragmentOnBoarding.OnBoardingType type, SimpleCallback<Void> onDone) {

        // After a configuration change the fragment manager has restored the open dialog; that one
        // gets the observer, and no second dialog is shown.
        Fragment restored = activity.getSupportFragmentManager().findFragmentByTag(type.toString());
        boolean isRestored = restored instanceof DialogFragmentOnBoarding;
        DialogFragmentOnBoarding dialogFragmentOnBoarding = isRestored ? (DialogFragmentOnBoarding) restored : new DialogFragmentOnBoarding();
        if (!isRestored) {
            Bundle b = new Bundle();
            b.putSerializable("dfp", type);
            dialogFragmentOnBoarding.setArguments(b);
        }

        if (onDone != null) {
            // The dialog has no dismiss callback of its own; it is destroyed once it is dismissed.
            // A destroy caused by a configuration change is no dismissal.
            dialogFragmentOnBoarding.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY && !activity.isChangingConfigurations()) {
                        onDone.onResult(null);
                    }
                }
            });
        }

        if (isRestored) return;
        try {
            dialogFragmentOnBoarding.show(activity.getSupportFragmentManager(), type.toString());
        } catch (IllegalStateException e) {
            // After onSaveInstanceState the dialog cannot be shown; the screen goes on without it.
            if (onDone != null) onDone.onResult(null);
        }
    }

    private void showHint(ActivityMain activity, int text) {
        DisplayToolkit.createSnackBar(activity.findViewById(android.R.id.content), text, R.string.okGotIt, Snackbar.LENGTH_INDEFINITE, v -> { })
                .show();
    }
}
