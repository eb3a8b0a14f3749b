/*
 * Shows a fixed social-media screen with four platforms, each with an icon and a name view. Either
 * view of a platform opens that platform's URL through OPEN_LINK navigation. The nested view model
 * expects one loading action, and onFinalViewCreated reports it once the click listeners are
 * wired.
 */
package com.pelralia.android.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelralia.android.R;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

public class FragmentPlaydOnSocialMedia extends BaseAsyncFragment<FragmentPlaydOnSocialMedia.ViewModelFragmentPlaydOnSocialMedia, ViewModelActivityMain>
        implements View.OnClickListener {

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);
        header.setText(BasicToolkit.getString(R.string.socialMedia));
    }

    @Override
    protected void onFinalViewCreated(View view) {
        view.findViewById(R.id.icon_ig).setOnClickListener(this);
        view.findViewById(R.id.name_ig).setOnClickListener(this);
        view.findViewById(R.id.icon_twitter).setOnClickListener(this);
        view.findViewById(R.id.name_twitter).setOnClickListener(this);
        view.findViewById(R.id.icon_fb).setOnClickListener(this);
        view.findViewById(R.id.name_fb).setOnClickListener(this);
        view.findViewById(R.id.icon_yt).setOnClickListener(this);
        view.findViewById(R.id.name_yt).setOnClickListener(this);
        // Reports the single loading action that getPromiseSize declares; no data is fetched for
        // this screen.
        viewModel.onLoadingActionDone();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_playdonsocialmedia;
    }

    @Override
    protected Class<ViewModelFragmentPlaydOnSocialMedia> getViewModel() {
        return ViewModelFragmentPlaydOnSocialMedia.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getTopView() {
        return R.id.header_text;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // url stays null for any id not listed, and then no navigation happens.
        String url = null;
        switch(view.getId()) {
            case R.id.icon_fb:
            case R.id.name_fb:
                url = "https://www.facebook.example/exampleapp";
                break;
            case R.id.icon_ig:
            case R.id.name_ig:
                url = "https://www.instagram.example/exampleapp/";
                break;
            case R.id.icon_twitter:
            case R.id.name_twitter:
                url = "https://www.twitter.example/exampleapp";
                break;
            case R.id.icon_yt:
            case R.id.name_yt:
                url = "https://www.youtube.example/exampleapp";
                break;
        }
        // The URL goes under VAL_KEY to OPEN_LINK, with the same false flag used by the play
        // navigation.
        if (url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("VAL_KEY", url);
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.OPEN_LINK, bundle, false, null));
        }
    }




    /**
     * Only overrides the promise count; it holds no state of its own.
     */
    protected static class ViewModelFragmentPlaydOnSocialMedia extends BaseAsyncViewModel {
        public ViewModelFragmentPlaydOnSocialMedia(@NonNull Application application) {
            super(application);
        }

        @Override
        public int getPromiseSize() {
            // One pending action, matching the single onLoadingActionDone call in
            // onFinalViewCreated.
            return 1;
        }
    }
}
