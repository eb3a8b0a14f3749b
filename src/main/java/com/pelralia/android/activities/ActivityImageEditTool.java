/*
 * Runs a multi-step image workflow as a stack of fragments in one frame, with steps for choosing
 * an image source, picking an image, cropping and customizing a cover, each opened through
 * navigateToScreen with its arguments. currentFragment tracks the top fragment so activity results
 * can be forwarded to it. Back pops one step until only the first remains, and then closes the
 * activity. finishWorkflow hands one string back to the caller as the result. The loading overlay
 * is shown and hidden through a main-thread handler, with a request flag so that a hide issued
 * while the overlay is still inflating cancels it.
 */
package com.pelralia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.fragments.imageedittool.FragmentCropSelectedImage;
import com.pelralia.android.fragments.imageedittool.FragmentCustomizeStreamCover;
import com.pelralia.android.fragments.imageedittool.FragmentSelectImageSource;
import com.pelralia.android.fragments.imageedittool.FragmentSelectUnsplashImage;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.viewmodels.activities.ViewModelActivityImageEditTool;

public class ActivityImageEditTool extends AppCompatActivity {

    /*
    Variables
    ==================================================================================================================
     */

    // ViewModel
    private ViewModelActivityImageEditTool viewModel;

    // Fragments
    private FragmentManager fragmentManager;
    /**
     * The fragment on top of the stack, set on each add and re-read after recreation and after
     * each back pop.
     */
    private Fragment currentFragment;

    // UI
    protected ViewGroup container;
    private View loadingScreen;
    private boolean loadingScreenRequested;             // False once a hide follows the show
    /**
     * Show and hide both clear this handler's queue before posting, so only the latest overlay
     * action runs.
     */
    private Handler loadingScreenMainHandler;


    /*
    Lifecycle & Callbacks
    ==================================================================================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        container = findViewById(android.R.id.content);
        viewModel = new ViewModelProvider(this).get(ViewModelActivityImageEditTool.class);
        fragmentManager = getSupportFragmentManager();
        loadingScreenMainHandler = new Handler(Looper.getMainLooper());

        // On first launch the first step is added; after recreation the fragment manager has
        // restored the stack, so only the top fragment is looked up.
        if (savedInstanceState == null) {
            addFragment(new FragmentSelectImageSource(), null);
        } else {
            currentFragment = fragmentManager.findFragmentById(R.id.frame_main);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            // Results are forwarded only to the current fragment, not to others on the stack.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued overlay actions so none runs after the activity is destroyed.
        loadingScreenMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // With only the first step left, back closes the activity instead of popping to an empty
        // frame.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
        } else {
            // The overlay is removed before popping so it does not stay over the previous step.
            hideLoadingScreen();
            super.onBackPressed();
            // Re-read after the pop so currentFragment matches the step now shown.
            currentFragment = fragmentManager.findFragmentById(R.id.frame_main);
        }
    }


    /*
    Fragment Navigation & Callbacks
    ==================================================================================================================
     */

    public void navigateToScreen(NavDirections.NavState<?> navDirection) {
        // Add next fragment to backstack
        switch (navDirection.target) {
            case SELECT_IMAGE_SOURCE:
                addFragment(new FragmentSelectImageSource(), navDirection.data);
                break;
            case SELECT_UNSPLASH_IMAGE:
                addFragment(new FragmentSelectUnsplashImage(), navDirection.data);
                break;
            case CROP_SELECTED_IMAGE:
                addFragment(new FragmentCropSelectedImage(), navDirection.data);
                break;
            case CUSTOMIZE_STREAM_COVER:
                addFragment(new FragmentCustomizeStreamCover(), navDirection.data);
                break;
            case OPEN_LINK:
                try {
                    // Any exception from reading the address under VAL_KEY or from starting the
                    // viewer is swallowed, leaving the user on the current step.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(navDirection.data.getString("VAL_KEY")));
                    startActivity(i);
                } catch (Exception e) {
                    // no app can handle the link, ignore
                }
                break;
            // Targets without a case do nothing.
            default:
                break;
        }
    }


    /*
    Core logic
    ==================================================================================================================
     */

    private void addFragment(Fragment nextFragment, Bundle argument) {
        if (argument != null) {
            nextFragment.setArguments(argument);
        }
        // Add new fragment to backstack

        fragmentManager.beginTransaction()
                .add(R.id.frame_main, nextFragment, nextFragment.getClass().getName())
                .addToBackStack(nextFragment.getClass().getName())
                .commitAllowingStateLoss();

        // Set right after commit although the transaction runs later, so currentFragment can name
        // a fragment that is not yet attached.
        currentFragment = nextFragment;
        hideLoadingScreen(); // in case there is an overlay still displaying
    }

    public void finishWorkflow(String value) {
        // The result reuses the launch intent with the value added under VAL_KEY, so the caller
        // also gets its original extras back.
        Intent intent = getIntent();
        intent.putExtra("VAL_KEY", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showLoadingScreen() {
        // Set before the asynchronous inflation so that a hide can clear it and stop the later
        // attach.
        loadingScreenRequested = true;
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);
        asyncLayoutInflater.inflate(R.layout.include_loadingscreen_darktransparent, container,
                (view, resId, parent) -> {
                    // The inflation finishes later; a hide in between cancels the show, and a
                    // shown overlay is not added twice.
                    Runnable runnable = () -> {
                        if (container != null && loadingScreenRequested && loadingScreen == null) {
                            loadingScreen = view;
                            container.addView(loadingScreen);
                        }
                    };
                    // Clearing the queue here also drops a hide that is still pending.
                    loadingScreenMainHandler.removeCallbacksAndMessages(null);
                    loadingScreenMainHandler.post(runnable);
                }
        );
    }

    public void hideLoadingScreen() {
        // A show still inflating sees this flag false when its callback runs and skips attaching.
        loadingScreenRequested = false;
        Runnable runnable = () -> {
            if (container != null && loadingScreen != null) {
                container.removeView(loadingScreen);
                loadingScreen = null;
            }
        };
        loadingScreenMainHandler.removeCallbacksAndMessages(null);
        loadingScreenMainHandler.post(runnable);
    }

}
