/*
 * Builds the invite-friends screen, which shares a referral link. Tapping the create-link button
 * sets a flag in the view model, shows a loading overlay and asks FirebaseDynamicLinkUtil for a
 * link for the current username. The callback opens the share sheet only if that flag is still
 * set. On resume, a set flag is cleared and the overlay removed. The overlay is added to and
 * removed from the container captured in onCreateView.
 */
package com.pelralia.android.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class FragmentReferAFriend extends BaseAsyncFragment<FragmentReferAFriend.ViewModelFragmentReferAFriend, ViewModelActivityMain> {

    /**
     * Parent passed to onCreateView. The loading overlay is attached to it, so a null container
     * means no overlay is ever shown.
     */
    protected ViewGroup container;
    /**
     * The overlay currently attached to container, or null when none is shown.
     */
    private View loadingScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container = container;

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected void onContainerViewCreated(View containerView) {

        super.onContainerViewCreated(containerView);

        header.setText(BasicToolkit.getString(R.string.inviteFriends));

    }

    @Override
    protected void onFinalViewCreated(View finalView) {

        TextView createLink = finalView.findViewById(R.id.createLink);
        DisplayToolkit.setPushClickListener(createLink, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View view) {

                // Set before the link request so that the callback and onResume can tell a share
                // is in progress. If onResume clears it first, a late callback skips the share
                // sheet.
                viewModel.shareViewActive = true;

                showLoadingScreen();

                FirebaseDynamicLinkUtil.createDeeplinkReferAFriend(parentActivity, Playd.myUsername(), shareLink -> {
                    if (viewModel.shareViewActive) {
                        // The callback delivers a key/value pair, and both parts are handed to the
                        // share helper.
                        ShareUtil.shareWithThirdPartyApps(parentActivity, shareLink.getKey(), shareLink.getValue());
                    }
                });

            }
        });

        // loading finished
        viewModel.onLoadingActionDone();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts when a share was started. It resets the flag and removes the overlay, so
        // returning to the fragment restores the normal screen.
        if(viewModel.shareViewActive) {
            viewModel.shareViewActive = false;
            hideLoadingScreen();
        }
    }

    @Override
    protected Class<ViewModelFragmentReferAFriend> getViewModel() {
        return ViewModelFragmentReferAFriend.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    public static class ViewModelFragmentReferAFriend extends BaseAsyncViewModel {

        public ViewModelFragmentReferAFriend(Application application) {
            super(application);
        }

        public boolean shareViewActive;

        // Checklist
        // load item [0]
        @Override
        public int getPromiseSize() {
            // One loading step, matching the single onLoadingActionDone call made in
            // onFinalViewCreated.
            return 1;
        }
    }


    public void showLoadingScreen() {

        // Inflation runs off the main thread. The callback runs on the main thread, attaches the
        // view and remembers it for hideLoadingScreen.
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {

            if(container != null) {
                loadingScreen = view;
                container.addView(view);
            }

        });

    }

    public void hideLoadingScreen() {

        // Does nothing when no overlay has been attached yet.
        if(container != null && loadingScreen != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_referafriend;
    }

    @Override
    protected int getTopView() {
        return R.id.scrollViewContainer;
    }

    @Override
    public boolean showBottomBar() {
        return true;
    }



}
