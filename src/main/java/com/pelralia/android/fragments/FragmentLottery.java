/*
 * Shows the invite-friends screen, whose single button builds a refer-a-friend deep link for the
 * signed-in user and passes it to the system share flow. A click sets the view model's
 * shareViewActive flag, adds a dark loading overlay to the fragment's container and requests the
 * link. When the link arrives, it is shared only if the flag is still set. onResume clears the
 * flag and removes the overlay, so coming back from the share target ends the flow, and a link
 * that arrives after that is dropped.
 */
package com.pelralia.android.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.FirebaseDynamicLinkUtil;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

public class FragmentLottery extends BaseAsyncFragment<FragmentLottery.ViewModelFragmentLottery, ViewModelActivityMain> {

    private View loadingScreen;
    /**
     * Kept from onCreateView because the loading overlay is added to and removed from this parent
     * later; it may be null, and both overlay methods check for that.
     */
    protected ViewGroup container;

    /**
     * Keeps shareViewActive in the view model rather than the fragment, so it is read from the
     * same instance by the click handler, the link callback and onResume.
     */
    public static class ViewModelFragmentLottery extends BaseAsyncViewModel {
        public ViewModelFragmentLottery(@NonNull Application application) {
            super(application);
        }

        /**
         * Returns 1; onFinalViewCreated makes exactly one onLoadingActionDone call.
         */
        @Override
        public int getPromiseSize() {
            return 1;
        }

        public boolean shareViewActive;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);

        header.setText(BasicToolkit.getString(R.string.inviteFriends));
    }

    @Override
    protected void onFinalViewCreated(@NonNull View view) {
        TextView createLink = view.findViewById(R.id.createLink);
        DisplayToolkit.setPushClickListener(createLink, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Set before the link request so that the asynchronous callback and onResume can
                // both see that a share is in progress.
                viewModel.shareViewActive = true;
                showLoadingScreen();

                FirebaseDynamicLinkUtil.createDeeplinkReferAFriend(parentActivity, Playd.myUsername(), tuple -> {
                    // If the user has already returned and onResume cleared the flag, the late
                    // link is not shared.
                    if (viewModel.shareViewActive) {
                        ShareUtil.shareWithThirdPartyApps(parentActivity, tuple.getKey(), tuple.getValue());
                    }
                });
            }
        });

        viewModel.onLoadingActionDone();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume, when the flag is still false, so the overlay is only
        // removed after a share was started.
        if (viewModel.shareViewActive) {
            viewModel.shareViewActive = false;
            hideLoadingScreen();
        }
    }

    @Override
    protected Class<ViewModelFragmentLottery> getViewModel() {
        return FragmentLottery.ViewModelFragmentLottery.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    public void showLoadingScreen() {
        // Inflation runs off the main thread, and the callback can fire after the container is
        // gone, hence the null check before adding.
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (container != null) {
                loadingScreen = view;
                container.addView(loadingScreen);
            }
        });
    }

    /**
     * Does nothing until the asynchronous inflation has stored the overlay; clearing the field
     * lets a later share add a fresh one.
     */
    public void hideLoadingScreen() {
        if (container != null && loadingScreen != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_lottery;
    }

    @Override
    protected int getTopView() {
        return R.id.scrollViewContainer;
    }
}
