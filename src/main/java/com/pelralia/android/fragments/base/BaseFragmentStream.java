/*
 * Base fragment for a stream screen: a collapsible cover (album art, track text, a horizontal
 * image gallery) sits above a reversed group-chat list with a message input. onFinalViewCreated
 * finds the views, installs layout observers and touch listeners, builds both Epoxy lists, then
 * subscribes to the view model's Rx streams; onStop disposes those subscriptions and onStart
 * subscribes again. State is kept in the view model (chatExpanded, keyboardVisible, the two cover
 * heights, the share and story flags), so expand(), the keyboard listener, back handling and
 * resume logic all read and write the same fields. Expanding the chat shrinks the cover from its
 * default to its minimum height, switches the theme and tells subclasses through onViewExpanded.
 */
package com.pelralia.android.fragments.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.ClickableEpoxyRecyclerView;
import com.pelralia.android.customviews.FadingImageView;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.epoxy.controller.EpoxyControllerGroupChat;
import com.pelralia.android.epoxy.controller.EpoxyControllerImageGallery;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.SlidingTouchListener;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.base.BaseViewModelFragmentStream;

import io.reactivex.disposables.Disposable;

/*
    @Variable scrollableViewDefaultHeight = The height of the stream cover and the control center combined (calculated once on first layout)
    @Variable scrollableViewMinHeight = The minimum height the stream cover can shrink to

 */
public abstract class BaseFragmentStream<T extends BaseViewModelFragmentStream> extends BaseAsyncFragment<T, ViewModelActivityMain> implements View.OnClickListener, EpoxyControllerGroupChat.EventListener {

    /**
     * Length in milliseconds of the cover height animation in expand(); the playback panel slides
     * use 350 ms instead.
     */
    public static final long EXPAND_DURATION = 200;

    /**
     * Built in initEpoxyGroupChat with this fragment as its event listener; the message and typing
     * subscriptions push data into it.
     */
    protected EpoxyControllerGroupChat epoxyControllerGroupChat;
    /**
     * Vertical with reverseLayout set, so adapter position 0, the newest message, is drawn at the
     * bottom; every jump to the newest message in this class scrolls to position 0.
     */
    private LinearLayoutManager layoutManagerGroupChat;
    /**
     * Assigned only by startHandlerThreadGroupChat; onDestroy quits it when it is non-null.
     */
    private HandlerThread handlerThreadGroupChat;

    protected EpoxyControllerImageGallery epoxyControllerGallery;
    private LinearLayoutManager layoutManagerGallery;

    // System Views
    private ConstraintLayout streamScreenRoot;
    /**
     * The cover whose height expand() animates between viewModel.scrollableViewMinHeight and
     * scrollableViewDefaultHeight.
     */
    private ConstraintLayout scrollableView;
    /**
     * Its layout height is added to the display width to get the default cover height.
     */
    private LinearLayout controlCenter;

    // Input related
    private EditText messageInput;
    private AppCompatImageView sendMessage;

    // GroupChat related
    private AppCompatImageView badgeNewMessages;
    private AppCompatImageView badgeButtonScrollDown;
    /**
     * Both layout listeners are kept as fields so onDestroy can unregister them; this one also
     * removes itself after its first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener scrollableViewListener;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    // Subscriptions
    private Disposable disposableAlbumArt;
    /**
     * A non-null disposable means its observe method has run at least once; onStart uses that to
     * decide whether to subscribe again.
     */
    private Disposable disposablePlaybackInformation;
    private Disposable disposableLiveListenerUpdate;
    private Disposable disposableMessageList;
    private Disposable disposableCurrentlyTypingUser;

    private AppCompatTextView trackName;
    private AppCompatTextView trackArtistName;
    private EpoxyRecyclerView epoxyRecyclerGallery;
    private View streamCoverScrollShadow;

    // Loading
    private View loadingScreen;
    /**
     * Protected so subclasses can write progress text; set only while the inflated loading overlay
     * is attached and reset to null when it is hidden.
     */
    protected TextView loadingProgress;

    // Observers
    private RecyclerView.AdapterDataObserver chatRecyclerViewObserver;
    private RecyclerView.OnScrollListener chatOnScrollListener;
    /**
     * The loading overlay is inflated into and added to this parent, so it stays null when the
     * fragment has no parent view.
     */
    private ViewGroup container; // This is passed over `onCreateView`

    /**
     * Receives true at the end of the expanding animation and false at the start of the collapsing
     * one.
     */
    protected abstract void onViewExpanded(boolean expanded); // Called when the expand animation changes the chat state
    /**
     * Called with the key and value of each live-listener update: the owner account name and
     * whether live listening is active.
     */
    protected abstract void onLiveListenerChanged(String ownerAccountName, boolean liveListenerActive);

    private FadingImageView albumArt;
    private ConstraintLayout playbackInformation;
    private ClickableEpoxyRecyclerView epoxyRecyclerGroupChat;
    private AppCompatImageView more;
    private View scrollFinishedForeground;
    /**
     * The most recent animator from expand(); kept so a new call can drop its listeners and cancel
     * it before starting another.
     */
    private ValueAnimator expandAnimator;

    @Override
    public boolean showBottomBar() {
        // Stream screens keep the bottom bar hidden.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before calling super so showLoadingScreen and hideLoadingScreen can add and
        // remove the overlay in this parent.
        this.container = container;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFinalViewCreated(View view) {
        // Order matters: views must be found before listeners touch them, and both controllers
        // must exist before the message and typing subscriptions call setData and
        // setTypingUsername on them.
        initUI(view);
        initUIObserver();

        initClickListener();

        initEpoxyGallery();
        initEpoxyGroupChat();

        observeAlbumArt();
        observePlaybackInformation();
        observeLiveListenerUpdate();
        observeMessageList();
        observeTypingEvent();
    }

    @Override
    public void onStart() {
        super.onStart();

        // When a field is still null nothing happens here and onFinalViewCreated does the first
        // subscribing; once set, each stream disposed in onStop is resubscribed.
        if (disposableAlbumArt != null) observeAlbumArt();
        if (disposablePlaybackInformation != null) observePlaybackInformation();
        if (disposableLiveListenerUpdate != null) observeLiveListenerUpdate();
        if (disposableMessageList != null) observeMessageList();
        if (disposableCurrentlyTypingUser != null) observeTypingEvent();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop subscriptions
        if (disposableAlbumArt != null) disposableAlbumArt.dispose();
        if (disposablePlaybackInformation != null) disposablePlaybackInformation.dispose();
        if (disposableLiveListenerUpdate != null) disposableLiveListenerUpdate.dispose();
        if (disposableMessageList != null) disposableMessageList.dispose();
        if (disposableCurrentlyTypingUser != null) disposableCurrentlyTypingUser.dispose();

        // The text watcher only reports on edits, so leaving the screen explicitly clears this
        // user's typing state.
        viewModel.sendTypingUpdate(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Becoming visible after the view model was suspended in the background navigates back
        // instead of showing the stream.
        if (hidden == false && viewModel.suspendedInBackground) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
        }

        // An expanded chat uses theme 2, the one changeTheme(true) applies, so it is restored
        // whenever the fragment is shown again.
        if (hidden == false && viewModel.chatExpanded) {
            DisplayToolkit.setTheme(parentActivity, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewModel.suspendedInBackground) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
        }

        // Coming back from a share ends it and removes the loading overlay.
        if (viewModel.isShareActive) {
            viewModel.isShareActive = false;
            hideLoadingScreen();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Without a view model none of the flags below can be read, so default handling applies.
        if (viewModel == null) {
            return super.onBackPressed();
        }

        // Back presses are consumed and ignored while the story calculation flag is set.
        if (viewModel.isInstagramStoryCalculationActive) {
            return true;
        }

        // Priority: end an active share first, then collapse an expanded chat, and only then fall
        // back to default handling.
        if (viewModel.isShareActive) {
            viewModel.isShareActive = false;
            hideLoadingScreen();
            return true;
        }

        if (viewModel.chatExpanded) {
            expand(false);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every teardown step is guarded by a null check, so fields never assigned during view
        // setup are skipped.
        stopHandlerThreadGroupChat();

        // ChatView
        if (epoxyControllerGroupChat != null && chatRecyclerViewObserver != null) {
            epoxyControllerGroupChat.getAdapter().unregisterAdapterDataObserver(chatRecyclerViewObserver);
        }

        if (epoxyRecyclerGroupChat != null) {
            if (chatOnScrollListener != null) {
                epoxyRecyclerGroupChat.removeOnScrollListener(chatOnScrollListener);
            }

            // Detaching the adapter lets the list release its item views and the adapter's link to
            // it.
            epoxyRecyclerGroupChat.setAdapter(null);
        }

        // View Listener
        if (scrollableViewListener != null && scrollableView != null) {
            // The listener normally removes itself on the first layout; this covers the case where
            // that layout never happened.
            scrollableView.getViewTreeObserver().removeOnGlobalLayoutListener(scrollableViewListener);
        }

        if (keyboardListener != null && streamScreenRoot != null) {
            streamScreenRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public int getTheme() { return 1; }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendMessage: {
                // The text is trimmed before sending, and clearing the input fires the text
                // watcher with empty text, which sends a typing update of false.
                TrackingUtil.c_groupMessageSent();
                viewModel.sendMessage(messageInput.getText().toString().trim());
                messageInput.setText("");
                break;
            }
            case R.id.badgeButtonScrollDown:
            case R.id.badgeNewMessages: {
                // Both badges jump to the newest message at position 0; stopScroll comes first so
                // a running fling cannot carry the list away again.
                if (layoutManagerGroupChat != null) {
                    epoxyRecyclerGroupChat.stopScroll();
                    layoutManagerGroupChat.scrollToPosition(0);
                }

                break;
            }
        }
    }

    @Override
    public void onCopyText(String text) {
        parentActivity.copyTextToClipboard(text);
    }

    @Override
    public void onClickLink(String link) {
        // The link travels to the link screen under the key VAL_KEY.
        Bundle bundle = new Bundle();
        bundle.putString("VAL_KEY", link);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.OPEN_LINK, bundle, false, null));
    }

    @Override
    public void onClickOutside() {
        // A tap outside chat items toggles the expanded state.
        expand();
    }

    @Override
    public void onClickUsername(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", username);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
    }

    @Override
    public void onLoadMoreData() {
        // Forwards the chat controller's request for more messages to the view model's paging.
        viewModel.onLoadNextPage();
    }

    private void observeAlbumArt() {
        // Each emitted bitmap replaces the cover image through the fading round-image setter.
        disposableAlbumArt = viewModel.observeAlbumArt().subscribe(bitmap -> {
            albumArt.setFadingRoundImage(bitmap);
        });
    }

    private void observePlaybackInformation() {
        disposablePlaybackInformation = viewModel.observePlaybackInformation().subscribe(track -> {
            // Text layout is precomputed with PrecomputedTextCompat; the pair's key becomes the
            // track name and its value the artist name, and the panel then slides into view.
            trackName.setTextFuture(PrecomputedTextCompat.getTextFuture(track.getKey(), trackName.getTextMetricsParamsCompat(), null));
            trackArtistName.setTextFuture(PrecomputedTextCompat.getTextFuture(track.getValue(), trackArtistName.getTextMetricsParamsCompat(), null));

            showPlaybackInformation();
        });
    }

    private void observeLiveListenerUpdate() {
        disposableLiveListenerUpdate = viewModel.observeLiveListenerUpdate().subscribe(update -> {
            // Delegates straight to the subclass hook with the update's key and value.
            onLiveListenerChanged(update.getKey(), update.getValue());
        });
    }

    private void observeMessageList() {
        disposableMessageList = viewModel.observeChatMessages().subscribe(messages -> {
            // The controller diffs the full list with duplicate models filtered; inserted ranges
            // reach chatRecyclerViewObserver and then handleItemRangeChange.
            epoxyControllerGroupChat.setData(messages);
        });
    }

    private void observeTypingEvent() {
        disposableCurrentlyTypingUser = viewModel.observeCurrentlyTypingUser().subscribe(username -> {
            // Passes the unwrapped current typing username to the chat controller.
            epoxyControllerGroupChat.setTypingUsername(username.getVal());
        });
    }

    protected void initUI(View view) {
        // Only the top margin changes, to the activity's marginTop; the left, right and bottom
        // margins are read back and kept.
        more = view.findViewById(R.id.more);
        ((ViewGroup.MarginLayoutParams) more.getLayoutParams()).setMargins(((ViewGroup.MarginLayoutParams) more.getLayoutParams()).leftMargin, parentActivity.marginTop, ((ViewGroup.MarginLayoutParams) more.getLayoutParams()).rightMargin, ((ViewGroup.MarginLayoutParams) more.getLayoutParams()).bottomMargin);

        streamScreenRoot = view.findViewById(R.id.streamScreenRoot);
        scrollableView = view.findViewById(R.id.scrollableView);
        controlCenter = view.findViewById(R.id.controlCenter);
        messageInput = view.findViewById(R.id.messageInput);
        sendMessage = view.findViewById(R.id.sendMessage);
        badgeNewMessages = view.findViewById(R.id.badgeNewMessages);
        badgeButtonScrollDown = view.findViewById(R.id.badgeButtonScrollDown);

        playbackInformation = view.findViewById(R.id.playbackInformation);
        albumArt = view.findViewById(R.id.albumArt);
        trackName = view.findViewById(R.id.trackName);
        trackArtistName = view.findViewById(R.id.trackArtistName);
        epoxyRecyclerGallery = view.findViewById(R.id.epoxyRecyclerGallery);
        streamCoverScrollShadow = view.findViewById(R.id.streamCoverScrollShadow);
        scrollFinishedForeground = view.findViewById(R.id.scrollFinishedForeground);

        epoxyRecyclerGroupChat = view.findViewById(R.id.epoxyRecyclerGroupChat);
    }

    protected void initClickListener() {
        // Taps on the chat list's layout toggle the chat through expand().
        epoxyRecyclerGroupChat.setLayoutClickListener(this::expand);
        DisplayToolkit.setPushClickListener(sendMessage, this);
        DisplayToolkit.setPushClickListener(badgeButtonScrollDown, this);
        badgeNewMessages.setOnClickListener(this);
        more.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                openMoreView();
            }
        });

        // On the playback panel a downward slide collapses and an upward slide expands; returning
        // false leaves the touch unconsumed.
        SlidingTouchListener touchListener = new SlidingTouchListener(getContext()) {
            @Override
            public boolean onSlideDown() {
                expand(false);
                return false;
            }

            @Override
            public boolean onSlideUp() {
                expand(true);
                return false;
            }
        };

        // The header handles only downward slides, collapses the chat and consumes the touch.
        header.setOnTouchListener(new SlidingTouchListener(getContext()) {
            @Override
            public boolean onSlideDown() {
                expand(false);
                return true;
            }
        });

        playbackInformation.setOnTouchListener(touchListener);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends true for any non-empty text and false when the field becomes empty, on
                // every edit, including the clear after sending.
                viewModel.sendTypingUpdate(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hook for subclasses, run by the more button's single-click listener; empty here.
     */
    protected void openMoreView() {
        // Override
    }

    private void initUIObserver() {
        scrollableViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the heights are computed only on the first layout.
                scrollableView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams paramsStreamCover = scrollableView.getLayoutParams();
                ViewGroup.LayoutParams paramsControlCenter = controlCenter.getLayoutParams();
                // Default height is the display width plus the control center's layout height; for
                // example a 1080 px wide display and a 200 px control center give 1280.
                viewModel.scrollableViewDefaultHeight = DisplayToolkit.getDisplayWidth(parentActivity.getWindowManager()) + paramsControlCenter.height;
                paramsStreamCover.height = viewModel.scrollableViewDefaultHeight;

                ViewGroup.MarginLayoutParams paramsBack = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
                // Minimum height is the back button height plus three times marginTop; for example
                // 48 + 3 × 24 = 120.
                viewModel.scrollableViewMinHeight = paramsBack.height + parentActivity.marginTop * 2 + parentActivity.marginTop;

                // Writing the params back triggers a relayout at the new height.
                scrollableView.setLayoutParams(paramsStreamCover);
            }
        };

        scrollableView.getViewTreeObserver().addOnGlobalLayoutListener(scrollableViewListener);

        keyboardListener = () -> {
            Rect r = new Rect();
            streamScreenRoot.getWindowVisibleDisplayFrame(r);
            DisplayMetrics metrics = streamScreenRoot.getResources().getDisplayMetrics();

            // The gap between the root's bottom and the bottom of the visible window frame is the
            // area covered by the keyboard.
            int heightDiff = streamScreenRoot.getBottom() - r.bottom;

            // The keyboard counts as open above 100 dp; at density 2.75 the gap must exceed 275
            // px.
            boolean isOpen = heightDiff > 100 * metrics.density;

            // Global layout fires often, so only changes of keyboard state are acted on.
            if (isOpen != viewModel.keyboardVisible) {
                viewModel.keyboardVisible = isOpen;

                if (isOpen) {
                    // Keyboard is shown
                    epoxyRecyclerGroupChat.stopScroll();
                    layoutManagerGroupChat.scrollToPosition(0);

                    // After 100 ms an expanded chat is collapsed; since expand(true) returns early
                    // while the keyboard is visible, it cannot re-expand until the keyboard hides.
                    epoxyRecyclerGroupChat.postDelayed(() -> {
                        if (viewModel.chatExpanded) { // Minimize again if we're in full chat view, because keyboard is up
                            expand(false);
                        }
                    }, 100);
                } else {
                    // Keyboard is hidden
                    epoxyRecyclerGroupChat.stopScroll();
                    layoutManagerGroupChat.scrollToPosition(0);
                }
            }
        };

        streamScreenRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private void initEpoxyGallery() {
        epoxyControllerGallery = new EpoxyControllerImageGallery();
        // With duplicate filtering Epoxy drops models with repeated ids instead of failing.
        epoxyControllerGallery.setFilterDuplicates(true);
        // Models are built immediately here, unlike the chat list, which only sets its controller
        // and waits for setData.
        epoxyRecyclerGallery.setControllerAndBuildModels(epoxyControllerGallery);

        layoutManagerGallery = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        layoutManagerGallery.setRecycleChildrenOnDetach(true);
        epoxyRecyclerGallery.setLayoutManager(layoutManagerGallery);

        // The snap helper makes the horizontal gallery settle on one item after each fling.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(epoxyRecyclerGallery);
    }

    private void initEpoxyGroupChat() {
        epoxyControllerGroupChat = new EpoxyControllerGroupChat(this);
        epoxyControllerGroupChat.setFilterDuplicates(true);
        epoxyRecyclerGroupChat.setController(epoxyControllerGroupChat);

        // One-shot listener: after the first model build it tells the view model loading is done
        // and unregisters itself, so later builds do not call it again.
        epoxyControllerGroupChat.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull DiffResult diffResult) {
                viewModel.onLoadingActionDone();
                epoxyControllerGroupChat.removeModelBuildListener(this);
            }
        });

        epoxyRecyclerGroupChat.setHasFixedSize(true);
        // Keeps up to 50 scrolled-off message views bound for quick reuse.
        epoxyRecyclerGroupChat.setItemViewCacheSize(50);
        epoxyRecyclerGroupChat.setDrawingCacheEnabled(true);
        epoxyRecyclerGroupChat.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The visibility tracker reports visibility changes of chat items to their Epoxy models.
        EpoxyVisibilityTracker tracker = new EpoxyVisibilityTracker();
        tracker.attach(epoxyRecyclerGroupChat);

        layoutManagerGroupChat = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        layoutManagerGroupChat.setRecycleChildrenOnDetach(true);
        layoutManagerGroupChat.setRecycleChildrenOnDetach(true);
        layoutManagerGroupChat.setSmoothScrollbarEnabled(true);
        epoxyRecyclerGroupChat.setLayoutManager(layoutManagerGroupChat);

        // Only insertions trigger behaviour; the two changed-range overrides just call super.
        chatRecyclerViewObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                handleItemRangeChange(positionStart);
            }
        };
        epoxyControllerGroupChat.getAdapter().registerAdapterDataObserver(chatRecyclerViewObserver);

        chatOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // In the reversed list, being able to scroll down means the newest message is off
                // screen, so the scroll-down button shows; at the bottom both badges are hidden.
                if (recyclerView.canScrollVertically(1)) {
                    badgeButtonScrollDown.setVisibility(View.VISIBLE);
                } else {
                    badgeNewMessages.setVisibility(View.INVISIBLE);
                    badgeButtonScrollDown.setVisibility(View.INVISIBLE);
                }
            }
        };
        epoxyRecyclerGroupChat.addOnScrollListener(chatOnScrollListener);
    }

    private void handleItemRangeChange(int positionStart) {
        // Only insertions at position 0 or 1, the newest end, are handled; insertions further up
        // are ignored.
        if (positionStart <= 1) {
            // A first fully visible position of 0, or -1 when no item is fully visible, counts as
            // showing the newest message, so the list follows it.
            if (layoutManagerGroupChat.findFirstCompletelyVisibleItemPosition() <= 0) {
                // Newest message is fully visible
                epoxyRecyclerGroupChat.stopScroll();
                layoutManagerGroupChat.scrollToPosition(0);
            } else {
                // User has a dynamic view state, need more information
                if (viewModel.wasLastMessageMine()) {
                    // We were the one who spoke last
                    epoxyRecyclerGroupChat.stopScroll();
                    layoutManagerGroupChat.scrollToPosition(0);
                } else {
                    // Someone else sent a message, let's show the badge
                    badgeNewMessages.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private Handler startHandlerThreadGroupChat() {
        // The thread is named from TAG plus the current time, and the returned Handler posts to
        // its looper.
        handlerThreadGroupChat = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadGroupChat.start();
        return new Handler(handlerThreadGroupChat.getLooper());
    }

    private void stopHandlerThreadGroupChat() {
        if (handlerThreadGroupChat != null) {
            // quitSafely lets messages already due finish before the looper stops.
            handlerThreadGroupChat.quitSafely();
        }
    }

    protected void showLoadingScreen() {
        // Inflates off the main thread; container can be null when the fragment has no parent
        // view, and then nothing is added. Nor is it when the share has ended (and hidden the
        // screen) before the inflation finished.
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            // The overlay is added only if the share or story flag is still set, since
            // hideLoadingScreen may have run before inflation finished.
            if (container != null && (viewModel.isShareActive || viewModel.isInstagramStoryCalculationActive)) {
                loadingScreen = view;
                loadingProgress = view.findViewById(R.id.optionalSubtext);
                container.addView(loadingScreen);
            }
        });
    }

    /**
     * Before the overlay from showLoadingScreen is inflated, there is nothing to remove yet.
     */
    protected void hideLoadingScreen() {
        // Clears the progress text, detaches the overlay and drops both references, then ends the
        // share flag.
        if (container != null) {
            if (loadingProgress != null) loadingProgress.setText("");
            container.removeView(loadingScreen);
            loadingScreen = null;
            loadingProgress = null;

            viewModel.isShareActive = false;
        }
    }

    protected void expand() {
        // Toggles: collapsed becomes expanded and the reverse.
        expand(!viewModel.chatExpanded);
    }

    protected void expand(boolean expand) {
        if (viewModel.keyboardVisible && expand) {
            // Expanding is blocked while the keyboard is visible
            return;
        }

        // Starting from the current measured height lets a reversed toggle continue from where a
        // cancelled animation stopped.
        int start = scrollableView.getMeasuredHeight();
        // Expanding the chat shrinks the cover to its minimum height; collapsing restores the
        // default height.
        int end = expand ? viewModel.scrollableViewMinHeight : viewModel.scrollableViewDefaultHeight;

        // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
        // would otherwise apply the old animation's theme change.
        if (expandAnimator != null) {
            expandAnimator.removeAllListeners();
            expandAnimator.cancel();
        }

        ValueAnimator anim = ValueAnimator.ofInt(start, end);
        expandAnimator = anim;
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = scrollableView.getLayoutParams();
            layoutParams.height = val;
            scrollableView.setLayoutParams(layoutParams);

            // With a default of 1280, val 640 gives 0.5: shadow alpha 0.5 and playback alpha 0;
            // val 960 gives 0.75: shadow 0.25, playback 0.75.
            float basicScrollPercentage = (float) val / (float) viewModel.scrollableViewDefaultHeight;
            streamCoverScrollShadow.setAlpha(1f - basicScrollPercentage);

            float pbiAlpha = basicScrollPercentage <= .5f ? 0f : basicScrollPercentage;
            playbackInformation.setAlpha(pbiAlpha);
        });

        // Expanding switches theme only when the animation ends; collapsing switches at its start.
        if (expand) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    changeTheme(true);
                    onViewExpanded(true);
                    more.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                }
            });
        } else {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    changeTheme(false);
                    onViewExpanded(false);
                    more.setColorFilter(BasicToolkit.getColor(R.color.colorPerfectWhite));
                }
            });
        }

        anim.setDuration(EXPAND_DURATION);
        anim.start();

        // Set right away, not at animation end, so a toggle during the animation goes in the other
        // direction.
        viewModel.chatExpanded = expand;
    }

    protected void changeTheme(boolean isLightMode) {
        // Light mode applies theme 2, black header and back icon, and shows the foreground at
        // once; the other branch applies theme 1, white, and fades the foreground out over 50 ms.
        if (isLightMode) {
            DisplayToolkit.setTheme(parentActivity, 2);
            header.setTextColor(BasicToolkit.getColor(R.color.colorBlack));
            back.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
            scrollFinishedForeground.setAlpha(1f);
        } else {
            DisplayToolkit.setTheme(parentActivity, 1);
            header.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
            back.setColorFilter(BasicToolkit.getColor(R.color.colorPerfectWhite));
            scrollFinishedForeground.animate().alpha(0f).setDuration(50).start();
        }
    }

    protected void showPlaybackInformation() {
        // Slides the panel back to its resting position over 350 ms with a strong decelerate
        // curve.
        playbackInformation.animate()
                .translationY(0)
                .withLayer()
                .setInterpolator(new DecelerateInterpolator(2f))
                .setDuration(350)
                .start();
    }

    protected void hidePlaybackInformation() {
        // Moves the panel down by its own measured height, just out of its resting place.
        playbackInformation.animate()
                .translationY(playbackInformation.getMeasuredHeight())
                .withLayer()
                .setInterpolator(new DecelerateInterpolator(1f))
                .setDuration(350)
                .start();
    }
}
