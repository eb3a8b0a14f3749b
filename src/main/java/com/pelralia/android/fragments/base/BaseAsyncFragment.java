/*
 * Shows a loading layout at once and fills in the subclass's real layout later. onCreateView
 * inflates a shared container with a spinner, then after a 250 ms delay inflates
 * getLayoutResourceId() off the main thread into that container. Separately, it watches the view
 * model's loading promise; when the promise completes, it removes the spinner and switches from
 * theme 2 to the subclass's theme. The two paths are independent, so the final layout may appear
 * before or after the loading view goes away. onDestroy cancels the pending inflation and the
 * promise subscription.
 */
package com.pelralia.android.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public abstract class BaseAsyncFragment<T extends BaseAsyncViewModel, P extends BaseViewModel> extends BaseFragment<T, P> {

    private AsyncLayoutInflater asyncLayoutInflater;

    private Disposable disposableLoadingPromise;

    private ViewGroup loadingView;
    private ViewGroup root;

    private ViewGroup asyncContainer;
    private Runnable inflateFinalLayoutTask;

    protected AppCompatImageView back;
    protected AppCompatImageView famousIndicator;
    protected AppCompatTextView header;

    private int marginTop;

    /**
     * Inflates the loading container and schedules the inflation of the final layout
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        asyncLayoutInflater = new AsyncLayoutInflater(parentActivity);
        // Theme 2 is used for the loading phase; hideLoadingView later switches to getTheme().
        DisplayToolkit.setTheme(parentActivity, 2);

        View view = inflater.inflate(getContainerLayoutResourceId(), container, false);
        onContainerViewCreated(view);

        root = view.findViewById(R.id.root);
        loadingView = view.findViewById(R.id.loadingView);

        final AutoRotateDrawable autoRotateDrawable = new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar_small), 500);
        autoRotateDrawable.run();
        view.findViewById(R.id.progressBar).setBackground(autoRotateDrawable);

        asyncContainer = view.findViewById(R.id.asyncContainer);
        inflateFinalLayoutTask = inflateFinalLayout();
        // The task is kept in a field so that onDestroy can remove it if the fragment is destroyed
        // within the 250 ms delay.
        asyncContainer.postDelayed(inflateFinalLayoutTask, 250);

        // Drops any earlier subscription when the view is created again, so only one completion
        // handler stays active.
        if (disposableLoadingPromise != null) disposableLoadingPromise.dispose();
        disposableLoadingPromise = viewModel.observeLoadingPromise()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // Emitted values and errors are ignored. Only completion hides the loading
                    // view, so a promise that ends in an error leaves the spinner showing.
                    @Override
                    public void accept(Object o) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                        hideLoadingView();
                    }
                });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (asyncContainer != null) asyncContainer.removeCallbacks(inflateFinalLayoutTask);

        if (disposableLoadingPromise != null) disposableLoadingPromise.dispose();
    }

    protected void onContainerViewCreated(View view){

        header = view.findViewById(R.id.text);
        famousIndicator = view.findViewById(R.id.famousIndicator);
        back = view.findViewById(R.id.back);

        back.setOnClickListener(v -> parentActivity.onBackPressed());
        // The back button is pushed down by the activity's top margin. marginTop adds the button's
        // layout height to that margin, giving the offset for the final layout's top view; for
        // example, a height of 48 and a top margin of 24 give 72.
        ViewGroup.MarginLayoutParams marginBack = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
        marginBack.setMargins(marginBack.leftMargin, parentActivity.marginTop, marginBack.rightMargin, marginBack.bottomMargin);

        marginTop = marginBack.height + parentActivity.marginTop;
    }

    /**
     * Handle layout inflation
     * <p></p>
     *
     * @return a task that inflates the final layout asynchronously
     **/
    private Runnable inflateFinalLayout() {
        return () -> asyncLayoutInflater.inflate(getLayoutResourceId(), asyncContainer, (view, resId, parent) -> {
            // Inflation finishes asynchronously, so the fragment may already be detached by then.
            // In that case the view is dropped and onFinalViewCreated is not called.
            if (asyncContainer != null && isAdded()) {

                asyncContainer.addView(view);

                // Push the top view below the header
                if (getTopView() != -1) {
                    // Subclasses that override getTopView() return a view id here; the default of
                    // -1 leaves the layout's margins unchanged.
                    View toOffset = view.findViewById(getTopView());

                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) toOffset.getLayoutParams();
                    marginParams.setMargins(marginParams.leftMargin, marginTop, marginParams.rightMargin, marginParams.bottomMargin);
                }

                onFinalViewCreated(view);
            }
        });
    }


    /**
     * Kills the loading progress bar.
     */
    private void hideLoadingView() {

        // Setting loadingView to null makes later calls do nothing, so the removal and the theme
        // switch happen only once.
        if (root != null && isAdded() && loadingView != null) {
            root.removeView(loadingView);
            loadingView = null;

            DisplayToolkit.setTheme(parentActivity, getTheme());

            // Theme 2 gets a black back arrow and header text; any other theme gets white.
            int color = BasicToolkit.getColor(getTheme() == 2 ? R.color.colorBlack: R.color.colorPerfectWhite);
            back.setColorFilter(color);
            header.setTextColor(color);
        }
    }

    /**
     * Called once the final layout has been inflated
     **/
    protected abstract void onFinalViewCreated(View view);

    /**
     * The layout to use during the loading-phase of the ViewModel
     **/
    private int getContainerLayoutResourceId(){
        return R.layout.include_baseasyncview;
    }

    protected int getTopView(){
        return -1;
    }
}
