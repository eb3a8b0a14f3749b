/*
 * Common base for fragments hosted by ActivityMain. It casts the host on attach, creates a
 * fragment-scoped view model and an activity-scoped parent view model in onCreate, and forwards
 * the view model's screen and dialog navigation streams to the activity. Subclasses supply the
 * layout and both view model classes; onCreateView applies getTheme() and then inflates the
 * layout.
 */
package com.pelralia.android.fragments.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment<T extends BaseViewModel, P extends BaseViewModel> extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    Disposable disposableDialogNavigation;
    Disposable disposableScreenNavigation;

    public ActivityMain parentActivity;

    protected T viewModel;
    protected P parentViewModel;

    public BaseFragment(){ }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be an ActivityMain; any other host throws a
        // ClassCastException here.
        parentActivity = (ActivityMain) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment and the parent view model to the activity, so
        // fragments in the same activity that ask for the same parent class share one instance.
        // onAttach has already set parentActivity by the time onCreate runs, and the null checks
        // keep existing instances.
        if (viewModel == null) viewModel = new ViewModelProvider(this).get(getViewModel());
        if (parentViewModel == null) parentViewModel = new ViewModelProvider(parentActivity).get(getParentViewModel());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subscribes again only when there is no live subscription, so a repeated
        // onActivityCreated does not forward each navigation event twice.
        if (disposableScreenNavigation == null || disposableScreenNavigation.isDisposed())
            disposableScreenNavigation = viewModel.observeScreenNavigation()
                    .subscribe(screenNavigationState -> parentActivity.navigateToScreen(screenNavigationState));

        if (disposableDialogNavigation == null || disposableDialogNavigation.isDisposed())
            disposableDialogNavigation = viewModel.observeDialogNavigation()
                    .subscribe(dialogNavigationState -> parentActivity.navigateToDialog(dialogNavigationState));
    }

    /**
     * Inflate {@link #getLayoutResourceId()} in this step.
     * <p></p>
     * @return the View
     **/
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState){
        DisplayToolkit.setTheme(parentActivity, getTheme());
        return layoutInflater.inflate(getLayoutResourceId(), viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
    }

    /**
     * Return true if this Fragment handled the back press
     * @return flag
     */
    public boolean onBackPressed() { return false; }

    /**
     * The layout that will be inflated
     **/
    protected abstract int getLayoutResourceId();

    /**
     * The ViewModel the fragment uses
     **/
    protected abstract Class<T> getViewModel();

    /**
     * The parent ViewModel the fragment uses
     **/
    protected abstract Class<P> getParentViewModel();

    public boolean showBottomBar(){ return true; }

    public int getTheme() {
        // Theme 2 is the default. BaseAsyncFragment uses it during loading and gives it black
        // header colors.
        return 2;
    }

    /**
     * Logs the incoming intent
     **/
    public void onNewIntent(Intent intent){

        // Logged at error level, together with whether the intent carries extras.
        Log.e(TAG, new StringBuilder()
                .append("\nIncoming Intent: ")
                .append(intent.toString())
                .append("\nHasExtras: ")
                .append((intent.getExtras() != null))
                .toString());
    }
}
