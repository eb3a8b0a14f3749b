/*
 * Explore screen that keeps one inflated view per instance. It hosts a search child fragment, and
 * later a feed child fragment, in the same frame under a toolbar with a "track card". The view is
 * built in onCreateView, which opens in search mode at once. onStart subscribes the track card and
 * notification badge to the parent activity's view model, and onStop disposes those subscriptions.
 * The own-user avatar subscription spans onCreateView to onDestroy. Clicks read the parent view
 * model's current foreign feed item or loop item to choose a navigation target.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.ToolbarState;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.services.foreground.ForegroundServiceListenLive;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentExplorePlayd;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@Deprecated
public class FragmentExplorePlayd extends BaseFragment<ViewModelFragmentExplorePlayd, ViewModelActivityMain> implements View.OnClickListener {

    /**
     * Root view cached across onCreateView calls, so a recreated view hierarchy reuses the first
     * inflation and its bound child views.
     */
    private View view;
    private Handler mainHandler;
    private FragmentManager childFragmentManager;
    private View toolbar;
    private AppCompatTextView trackCardLiveStatus, trackCardUsername, trackCardGoToStream;
    /**
     * Image views share one class but are filled from different sources: own avatar from the user
     * stream, foreign avatar and cover from the toolbar state.
     */
    private SimpleDraweeView profileImage, trackCardForeignProfileImage, trackCardNotificationCenter, trackCardStreamCover;
    private AppCompatImageView trackCardFamousIndicator, badgeNotificationCenter;
    private ViewGroup trackCard;
    private AppCompatImageView backMagnify;
    private EditText searchEditText;

    @Override
    protected Class<ViewModelFragmentExplorePlayd> getViewModel() {
        return ViewModelFragmentExplorePlayd.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_exploreplayd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed before the cache check, so every onCreateView call stores the current child
        // manager, including calls that return the cached view.
        childFragmentManager = getChildFragmentManager();

        if (view != null)
            return view;

        mainHandler = new Handler(Looper.getMainLooper());
        // The layout comes from getLayoutResourceId via the base class; every findViewById below
        // depends on that layout.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        view = root;
        toolbar = root.findViewById(R.id.toolbar);
        trackCard = toolbar.findViewById(R.id.trackCard);

        trackCardGoToStream = toolbar.findViewById(R.id.goToStream);
        DisplayToolkit.setPushClickListener(trackCardGoToStream, this);

        profileImage = toolbar.findViewById(R.id.profileImage_toolbar);

        trackCardUsername = toolbar.findViewById(R.id.username_toolbar);
        trackCardNotificationCenter = toolbar.findViewById(R.id.notificationcenter_toolbar);
        trackCardLiveStatus = toolbar.findViewById(R.id.liveStatus);

        trackCardForeignProfileImage = toolbar.findViewById(R.id.foreignProfileImage_toolbar);
        trackCardStreamCover = toolbar.findViewById(R.id.trackCardStreamCover);
        trackCardFamousIndicator = toolbar.findViewById(R.id.famousIndicator);
        badgeNotificationCenter = toolbar.findViewById(R.id.badgeNotificationCenter);

        // Pushes the logo down by the activity's top margin value, the same offset showSearch
        // gives the back button.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.findViewById(R.id.logo).getLayoutParams();
        lp.setMargins(lp.leftMargin, parentActivity.marginTop, lp.rightMargin, lp.bottomMargin);

        // Records whether the live-listen foreground service is running when the view is first
        // built; observeToolbar reads this flag when it reveals the card.
        viewModel.setTrackCardAnimInitialized(BasicToolkit.isServiceRunning(parentActivity, ForegroundServiceListenLive.class));

        backMagnify = root.findViewById(R.id.back);
        backMagnify.setOnClickListener(this);
        searchEditText = root.findViewById(R.id.searchEditText);
        // Returning false lets the EditText still handle the touch (focus, cursor), so the tap
        // both switches to search mode and starts editing.
        searchEditText.setOnTouchListener((v, event) -> {
            if (!viewModel.isSearchShown)
                showSearch();

            return false;
        });
        // initSearch must run before showSearch, because it adds the search child fragment and
        // binds the text watcher that feeds it.
        initSearch();
        showSearch();

        // Subscribed only on the first onCreateView, since later calls return early, and disposed
        // in onDestroy rather than onStop, so the avatar keeps updating while the fragment is
        // stopped.
        disposableMyUser = parentViewModel.observeMyUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> DisplayToolkit.loadImage(user.getPrincipalImage(), DisplayToolkit.dpToPx(35), profileImage, null));

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both subscriptions are recreated on every start because onStop disposes them; the fields
        // are overwritten each time.
        observeToolbar();
        observeBadgeNotificationCenter();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (disposableCurrentForeignFeedItem != null)
            disposableCurrentForeignFeedItem.dispose();

        if (disposableBadgeNotificationCenter != null)
            disposableBadgeNotificationCenter.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);

        if (disposableMyUser != null)
            disposableMyUser.dispose();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, so this listener can be shared; in the shown code it is only
        // attached to the back/magnify button and the go-to-stream text.
        switch (v.getId()) {
            case R.id.back:
                // The back id only acts in search mode: it hides the keyboard, then delegates to
                // onBackPressed. In explore mode the tap falls through with no action.
                if (viewModel.isSearchShown) {
                    DisplayToolkit.hideKeyboard(parentActivity);
                    onBackPressed();
                }

                break;

            case R.id.profileImage_toolbar:
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_PROFILE, null, null));
                break;

            case R.id.notificationcenter_toolbar:
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.NOTIFICATION_CENTER, null, null));
                break;

            // Avatar and username share one handler. A current foreign feed item takes priority
            // over the loop item; with neither present the click does nothing.
            case R.id.foreignProfileImage_toolbar:
            case R.id.username_toolbar:
                FeedItem foreignFeedItem = parentViewModel.getCurrentForeignFeedItem();
                if (foreignFeedItem == null) {
                    final Loop loopItem = parentViewModel.getCurrentLoopItem();
                    if (loopItem != null) {
                        // Comparing against the logged-in username routes your own card to
                        // MY_PROFILE. Any other user goes to FOREIGN_PROFILE with the name under
                        // the "USERNAME" key.
                        if (loopItem.getUsername().equals(Playd.myUsername())) {
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_PROFILE, null, null));
                        } else {
                            final Bundle bundle = new Bundle();
                            bundle.putString("USERNAME", loopItem.getUsername());
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
                        }
                    }
                }
                else {
                    if (foreignFeedItem.getUsername().equals(Playd.myUsername())) {
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_PROFILE, null, null));
                    } else {
                        final Bundle bundle = new Bundle();
                        bundle.putString("USERNAME", foreignFeedItem.getUsername());
                        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
                    }
                }
                break;

            case R.id.goToStream:
                // Reuses the variable declared in the previous case, which is in scope because the
                // switch body is one block.
                foreignFeedItem = parentViewModel.getCurrentForeignFeedItem();
                if (foreignFeedItem == null) {
                    final Loop loopItem = parentViewModel.getCurrentLoopItem();
                    if (loopItem != null) {
                        // Own loops open MY_LOOP with no arguments. Other loops pass the Loop
                        // itself as a parcelable under "VAL_SINGLE_LOOP" to EXPLORE_LOOPS.
                        if (loopItem.isMyLoop()) {
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_LOOP, null, null));
                        } else {
                            final Bundle bundle = new Bundle();
                            bundle.putParcelable("VAL_SINGLE_LOOP", loopItem);
                            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOOPS, bundle, null));
                        }
                    }
                }
                else if (foreignFeedItem.isLive()) {
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.CURRENT_FOREIGN_STREAM, null, null));
                }

                break;
        }
    }

    /**
     * Handles for the three Rx subscriptions. The first two live from onStart to onStop, the third
     * from onCreateView to onDestroy.
     */
    private Disposable disposableCurrentForeignFeedItem;
    private Disposable disposableBadgeNotificationCenter;
    private Disposable disposableMyUser;

    private void observeToolbar() {
        disposableCurrentForeignFeedItem = parentViewModel.observeCurrentToolbarState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(toolbar -> {
                    // A null state means nothing is playing: the card is hidden, its text and
                    // images are blanked, and the nested feed is told to stop listening.
                    final ToolbarState val = toolbar.getVal();
                    if (val == null) {
                        trackCard.setVisibility(View.GONE);
                        // Text is set through precomputed futures on every branch, including the
                        // empty string, so layout measurement waits for a consistent result
                        // instead of mixing setText calls.
                        trackCardUsername.setTextFuture(PrecomputedTextCompat.getTextFuture("", trackCardUsername.getTextMetricsParamsCompat(), null));
                        trackCardFamousIndicator.setVisibility(View.GONE);
                        trackCardForeignProfileImage.setImageResource(android.R.color.transparent);
                        trackCardStreamCover.setImageResource(android.R.color.transparent);
                        stopListening();
                    } else {
                        // Visibility is only touched when the card is GONE, so repeated non-null
                        // emissions update content without re-setting visibility.
                        if (trackCard.getVisibility() == View.GONE) {
                            if (viewModel.isTrackCardAnimInitialized())
                                trackCard.setVisibility(View.VISIBLE);
                            else
                                trackCard.setVisibility(View.VISIBLE);
                        }
                        trackCardUsername.setTextFuture(PrecomputedTextCompat.getTextFuture(val.getUsername(), trackCardUsername.getTextMetricsParamsCompat(), null));
                        trackCardFamousIndicator.setVisibility(val.isFamous() ? View.VISIBLE : View.GONE);
                        // Live and loop states both use the same primary color. They differ only
                        // in the status string and the go-to button label ("go to stream" versus
                        // "go to loop").
                        if (val.isLive()) {
                            trackCardLiveStatus.setTextColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
                            trackCardLiveStatus.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string._is_live), trackCardLiveStatus.getTextMetricsParamsCompat(), null));
                            trackCardGoToStream.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.goToStream), trackCardGoToStream.getTextMetricsParamsCompat(), null));
                        } else {
                            trackCardLiveStatus.setTextColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
                            trackCardLiveStatus.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.isInLoop), trackCardLiveStatus.getTextMetricsParamsCompat(), null));
                            trackCardGoToStream.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.goToLoop), trackCardGoToStream.getTextMetricsParamsCompat(), null));
                        }
                        // The foreign avatar is requested at 40dp in pixels; the cover is passed
                        // -1 as the size argument instead of a dp value.
                        DisplayToolkit.loadImageUrl(val.getProfileImage(), DisplayToolkit.dpToPx(40), trackCardForeignProfileImage, null);
                        DisplayToolkit.loadImageUrl(val.getBackgroundImage(), -1, trackCardStreamCover, null);
                    }

                });
    }

    private void observeBadgeNotificationCenter() {
        disposableBadgeNotificationCenter = parentViewModel.observeBadgeNotificationNotificationCenter()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tuple -> badgeNotificationCenter.setVisibility(tuple.getKey() || tuple.getValue()
                        ? View.VISIBLE
                        : View.GONE));
    }

    /**
     * Created lazily in showExplore, so it stays null, and these delegating calls do nothing,
     * until explore mode has been shown once.
     */
    private NestedFragmentExplorePlaydFeed nestedFragmentExplorePlaydFeed;
    private void stopListening() {
        if (nestedFragmentExplorePlaydFeed != null)
            nestedFragmentExplorePlaydFeed.stopListening();
    }

    public boolean isSearchShown() {
        return viewModel.isSearchShown;
    }

    /**
     * Empty body: callers get no scrolling from this fragment.
     */
    public void scrollFeedToTop() {

    }

    public void initExploreFeed() {
        if (nestedFragmentExplorePlaydFeed != null)
            nestedFragmentExplorePlaydFeed.initExploreFeed();
    }

    private NestedFragmentSearch nestedFragmentSearch;
    private void initSearch() {
        // Guarded by null so the search fragment and its text watcher are added once per fragment
        // instance, even if initSearch were called again.
        if (nestedFragmentSearch == null) {
            nestedFragmentSearch = new NestedFragmentSearch();
            // commitAllowingStateLoss lets the transaction commit even after state has been saved,
            // at the cost of the change possibly being lost on restore.
            childFragmentManager.beginTransaction()
                    .add(R.id.explorePlaydFrame, nestedFragmentSearch, NestedFragmentSearch.class.getSimpleName())
                    .commitAllowingStateLoss();

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Non-empty text clears previous results with both flags false, then runs a
                    // new search for the whole current string, so each keystroke triggers a fresh
                    // search.
                    if (s.length() > 0) {
                        nestedFragmentSearch.clearSearch(false, false);
                        nestedFragmentSearch.doSearch(s.toString());
                    }
                    else
                        nestedFragmentSearch.clearSearch(true, true);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private void showSearch() {
        // Kept in the view model so the mode survives view recreation; the touch listener and back
        // click read it to decide what to do.
        viewModel.isSearchShown = true;

        backMagnify.setImageResource(R.mipmap.ic_chevron_left_black_48dp);
        // The toolbar is hidden in search mode, so the back button takes the activity's top margin
        // to stay clear of the status area.
        toolbar.setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) backMagnify.getLayoutParams();
        lp.setMargins(lp.leftMargin, parentActivity.marginTop, lp.rightMargin, lp.bottomMargin);
    }

    private void showExplore() {
        // Guards against a call before onCreateView has set the child manager.
        if (childFragmentManager == null)
            return;

        // The first call only adds the feed fragment to the shared frame; the search fragment is
        // not hidden here. Later calls show the feed and hide the search fragment.
        if (nestedFragmentExplorePlaydFeed == null) {
            nestedFragmentExplorePlaydFeed = new NestedFragmentExplorePlaydFeed();
            childFragmentManager.beginTransaction()
                    .add(R.id.explorePlaydFrame, nestedFragmentExplorePlaydFeed, NestedFragmentExplorePlaydFeed.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else
            childFragmentManager.beginTransaction()
                    .show(nestedFragmentExplorePlaydFeed)
                    .hide(nestedFragmentSearch)
                    .commitAllowingStateLoss();

        // Clearing the text fires the watcher's empty branch, which resets the search results as a
        // side effect.
        searchEditText.setText("");
        searchEditText.clearFocus();

        viewModel.isSearchShown = false;

        backMagnify.setImageResource(R.mipmap.ic_custom_magnify_black_36dp);
        toolbar.setVisibility(View.VISIBLE);

        // The top margin goes back to 0 because the now-visible toolbar supplies the offset
        // through the logo margin set in onCreateView.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) backMagnify.getLayoutParams();
        lp.setMargins(lp.leftMargin, 0, lp.rightMargin, lp.bottomMargin);
    }
}
