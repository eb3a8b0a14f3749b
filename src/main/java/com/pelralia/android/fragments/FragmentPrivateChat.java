/*
 * Runs a one-to-one chat screen whose view model supplies message lists and a typing flag through
 * Rx streams, which this fragment feeds into an Epoxy controller on a vertical list. Subscriptions
 * are made in onFinalViewCreated, disposed in onStop and renewed in onStart, while onStart and
 * onStop also switch the view model's backend connection on and off. Several events decide whether
 * the list jumps to position 0 or a new-message badge appears: insertions near position 0, the
 * scroll position and the keyboard opening or closing. Text changes drive typing updates, and the
 * send button hands trimmed text to the view model.
 */
package com.pelralia.android.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.epoxy.DiffResult;
import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.epoxy.EpoxyVisibilityTracker;
import com.airbnb.epoxy.OnModelBuildFinishedListener;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.EasyScrollLayoutManager;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.epoxy.controller.EpoxyControllerPrivateChat;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentPrivateChat;

import io.reactivex.disposables.Disposable;

import java.util.Stack;

public class FragmentPrivateChat extends BaseAsyncFragment<ViewModelFragmentPrivateChat, ViewModelActivityMain>
        implements View.OnClickListener, EpoxyControllerPrivateChat.EventListener {

    /**
     * Each observe method uses this handle to dispose the previous subscription, and onStop
     * disposes it too; the handle stays non-null after disposal, which is how onStart knows a
     * resubscription is due.
     */
    private Disposable disposableMessageList;
    private EditText messageInput;
    private AppCompatImageView sendMessage, buttonScrollDown, badgeNewMessages;
    private EpoxyRecyclerView epoxyList;
    private Disposable disposableCurrentlyTypingUser;
    private HandlerThread handlerThreadChat;
    private EpoxyControllerPrivateChat epoxyControllerPrivateChat;
    private NotificationManager androidNotificationManager;
    private EasyScrollLayoutManager layoutManager;
    /**
     * Kept in fields so onDestroy can unregister exactly the instances added in initEpoxyList.
     */
    RecyclerView.AdapterDataObserver chatAdapterDataObserver;
    RecyclerView.OnScrollListener chatOnScrollListener;
    private View view;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model reads the fragment arguments before any view is built, so currentUsername
        // is set by the time the header and the controller use it.
        viewModel.init(getArguments());

        androidNotificationManager = (NotificationManager) parentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any posted notification with id 103 when the chat opens.
        androidNotificationManager.cancel(103);
    }


    @Override
    protected void onContainerViewCreated(View containerView) {
        super.onContainerViewCreated(containerView);

        header.setText(viewModel.currentUsername);

        // Tapping the title opens the profile for currentUsername, passed under the USERNAME key.
        header.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USERNAME", viewModel.currentUsername);
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
            }
        });
    }

    @Override
    protected void onFinalViewCreated(View view) {
        // Must be stored before setKeyboardVisibilityListener runs, because that method reads this
        // view's first child.
        this.view = view;

        messageInput = view.findViewById(R.id.messageInput);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit; non-empty text reports typing, and an emptied field reports
                // not typing.
                viewModel.sendTypingUpdate(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendMessage = view.findViewById(R.id.sendMessage);
        DisplayToolkit.setPushClickListener(sendMessage, this);

        epoxyList = view.findViewById(R.id.epoxyChatHistory);

        buttonScrollDown = view.findViewById(R.id.buttonScrollDown);
        DisplayToolkit.setPushClickListener(buttonScrollDown, this);

        badgeNewMessages = view.findViewById(R.id.badgeNewMessages);
        badgeNewMessages.setOnClickListener(this);

        // initEpoxyList has to run before both observers, because their subscribers write into the
        // controller it creates.
        initEpoxyList();
        setKeyboardVisibilityListener();

        observeMessageList();
        observeTypingEvent();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A non-null handle means a subscription was made earlier and onStop may have disposed it,
        // so it is renewed; while the handles are null, subscribing is left to onFinalViewCreated.
        if (disposableMessageList != null) {
            observeMessageList();
        }

        if (disposableCurrentlyTypingUser != null) {
            observeTypingEvent();
        }

        viewModel.setConnectedToBackend(true);
        // Passing null asks for the latest messages without naming a conversation, the same
        // request onNewIntent makes when its intent has no extras.
        viewModel.queueFetchingLatestMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (disposableMessageList != null) disposableMessageList.dispose();
        if (disposableCurrentlyTypingUser != null) disposableCurrentlyTypingUser.dispose();

        viewModel.setConnectedToBackend(false);
        viewModel.sendTypingUpdate(false);
    }

    @Override
    public boolean onBackPressed() {
        // If the previous screen is the send-message screen, skip it as well
        boolean shouldExit = false;
        // With a stack of size 3, index 1 is the screen directly below this one; if that is
        // FragmentSendMessageToUser, both are popped so back lands on the screen before them.
        Stack<Fragment> stack = parentActivity.fragNavController.getCurrentStack();
        if (stack != null && stack.size() >= 2) {
            Fragment currentFrag = stack.get(stack.size() - 2);
            shouldExit = currentFrag instanceof FragmentSendMessageToUser;
        }

        if (shouldExit) {
            parentActivity.popFragments(2);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String conversationId = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Stays null when the intent has no extras or lacks this key, and is passed on
            // unchanged.
            conversationId = extras.getString("conversationId");
        }

        viewModel.queueFetchingLatestMessages(conversationId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopHandlerThreadChat();

        // CLEANUP
        if (epoxyControllerPrivateChat != null && chatAdapterDataObserver != null) {
            // Unregisters the observer and the scroll listener and detaches the adapter, so the
            // controller and the list stop calling back into this fragment after destruction.
            epoxyControllerPrivateChat.getAdapter().unregisterAdapterDataObserver(chatAdapterDataObserver);
        }
        if (epoxyList != null) {
            if (chatOnScrollListener != null) {
                epoxyList.removeOnScrollListener(chatOnScrollListener);
            }
            epoxyList.setAdapter(null);
        }
    }

    @Override
    protected Class<ViewModelFragmentPrivateChat> getViewModel() {
        return ViewModelFragmentPrivateChat.class;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_privatechat;
    }

    @Override
    protected int getTopView() {
        return R.id.epoxyChatHistory;
    }


    @Override
    public void onClick(View v) {
        // The badge and the scroll-down button share one action: stop any running fling, then jump
        // to position 0; the null check covers clicks before initEpoxyList has set the manager.
        switch (v.getId()) {
            case R.id.badgeNewMessages:
            case R.id.buttonScrollDown: {
                if (layoutManager != null) {
                    epoxyList.stopScroll();
                    layoutManager.scrollToPosition(0);
                }
                break;
            }
            case R.id.sendMessage: {
                TrackingUtil.c_privateMessageSent();
                // Clearing the field after sending also fires onTextChanged with empty text, which
                // sends a not-typing update.
                viewModel.sendMessage(messageInput.getText().toString().trim());
                messageInput.setText("");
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
        Bundle bundle = new Bundle();
        bundle.putString("VAL_KEY", link);
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.OPEN_LINK, bundle, false, null));
    }

    @Override
    public void onLoadMoreData() {
        viewModel.onLoadNextPage();
    }


    private void observeMessageList() {
        // Disposing first leaves only one live subscription, even when both onFinalViewCreated and
        // onStart call this method.
        if (disposableMessageList != null) disposableMessageList.dispose();
        disposableMessageList = viewModel.observeChatMessages()
                .subscribe(messageItems -> {
                    // An empty list skips setData, so the model build listener would not end the
                    // loading state or send a message passed in at init. Both are done here instead.
                    if (messageItems.isEmpty()) {
                        viewModel.onLoadingActionDone();
                        if (viewModel.initializedMessage != null && !viewModel.initializedMessage.isEmpty()) {
                            viewModel.sendMessage(viewModel.initializedMessage);
                            viewModel.initializedMessage = null;
                        }
                    } else {
                        // The first build the controller finishes for a non-empty list runs the
                        // one-time listener set up in initEpoxyList.
                        epoxyControllerPrivateChat.setData(messageItems);
                    }
                });
    }

    private void observeTypingEvent() {
        if (disposableCurrentlyTypingUser != null) disposableCurrentlyTypingUser.dispose();
        // Each emitted flag shows or hides the typing indicator in the controller.
        disposableCurrentlyTypingUser = viewModel.observeCurrentlyTypingUser()
                .subscribe(isTyping -> epoxyControllerPrivateChat.setTyping(isTyping));
    }

    private void initEpoxyList() {
        // Keeps up to 50 off-screen item views cached and turns off nested scrolling, so the list
        // handles its own scroll events.
        epoxyList.setHasFixedSize(true);
        epoxyList.setItemViewCacheSize(50);
        epoxyList.setDrawingCacheEnabled(true);
        epoxyList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        epoxyList.setNestedScrollingEnabled(false);

        epoxyControllerPrivateChat = new EpoxyControllerPrivateChat(this, viewModel.currentUsername);
        // With duplicate filtering on, Epoxy drops models whose id repeats an earlier one instead
        // of failing on them.
        epoxyControllerPrivateChat.setFilterDuplicates(true);
        epoxyList.setController(epoxyControllerPrivateChat);

        EpoxyVisibilityTracker epoxyVisibilityTracker = new EpoxyVisibilityTracker();
        epoxyVisibilityTracker.attach(epoxyList);

        // Ends the loading state and sends any message passed in at init once the first build
        // completes; the empty-list branch in observeMessageList does the same when no build takes
        // place.
        epoxyControllerPrivateChat.addModelBuildListener(new OnModelBuildFinishedListener() {
            @Override
            public void onModelBuildFinished(@NonNull DiffResult result) {
                viewModel.onLoadingActionDone();

                if (viewModel.initializedMessage != null && !viewModel.initializedMessage.isEmpty()) {
                    viewModel.sendMessage(viewModel.initializedMessage);
                    viewModel.initializedMessage = null;
                }

                // only the first build is of interest, so the listener removes itself
                epoxyControllerPrivateChat.removeModelBuildListener(this);
            }
        });

        // Created with the reverse-layout flag set; scrollToPosition(0) is the jump that the
        // scroll-down button, the badge, new insertions and the keyboard listener all use.
        layoutManager = new EasyScrollLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        epoxyList.setLayoutManager(layoutManager);


        // Only insertions lead to an action; the two change overrides just call through.
        chatAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                handleItemRangeChange(positionStart);
            }
        };

        epoxyControllerPrivateChat.getAdapter().registerAdapterDataObserver(chatAdapterDataObserver);

        chatOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) returning false means the list cannot move further down,
                // so the badge and the button are both hidden; otherwise the button is shown and
                // the badge keeps its state.
                if (!recyclerView.canScrollVertically(1)) {
                    badgeNewMessages.setVisibility(View.INVISIBLE);
                    buttonScrollDown.setVisibility(View.INVISIBLE);
                } else {
                    buttonScrollDown.setVisibility(View.VISIBLE);
                }
            }
        };
        epoxyList.addOnScrollListener(chatOnScrollListener);
    }

    private void handleItemRangeChange(int positionStart) {
        // only scroll if the newly added element was in the region that we could see anyway
        // or that we were on the bottom of the list
        if (positionStart <= 1) {
            // findFirstCompletelyVisibleItemPosition gives 0 when position 0 is fully shown and -1
            // when no item is fully shown, and both cause a jump; if item 5 is the first fully
            // visible, an insert at 0 shows the badge unless the last message was the user's own,
            // and an insert at 30 does nothing.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                epoxyList.stopScroll();
                layoutManager.scrollToPosition(0);
            } else {
                if (viewModel.wasLastMessageMine()) {
                    epoxyList.stopScroll();
                    layoutManager.scrollToPosition(0);
                } else {
                    // otherwise show the badge that a new message arrived
                    badgeNewMessages.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private Handler startHandlerThreadChat() {
        handlerThreadChat = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadChat.start();
        return new Handler(handlerThreadChat.getLooper());
    }

    private void stopHandlerThreadChat() {
        // quitSafely lets messages already queued on the thread finish before it stops; the null
        // check covers a thread that was never started.
        if (handlerThreadChat != null) {
            handlerThreadChat.quitSafely();
        }
    }


    private void setKeyboardVisibilityListener() {
        // here we measure the growth of the hidden area (which happens when we open the keyboard) and once
        // it reaches the estimated keyboard height we scroll to the first item position once again
        // alreadyOpen serves as a flag to prevent multiple calls on different events

        final View parentView = ((ViewGroup) view).getChildAt(0); // Here we need to get the convertView inside the DecoratorView which represents our layout
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // 148 dp on API 21 and above, 100 dp below it.
            private final int EstimatedKeyboard = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0); // TODO: Check that this value is still valid for some devices
            private final Rect rect = new Rect();
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                // Converted to pixels on every layout pass; at a density of 2.0, 148 dp becomes
                // 296 px.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboard, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect); // ParentView.getRootView().getHeight() = size of the whole screen; rect.bottom = bottom (nothing 0)

                // With a root height of 2000 px and a visible frame 1200 px tall, 800 px are
                // hidden, which is at least 296 px, so the keyboard counts as shown.
                boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight; // TODO: Adjust height estimate if this does not work properly

                if (isShown == alreadyOpen) return;

                alreadyOpen = isShown;

                // Runs when the keyboard opens and when it closes, so position 0 is brought back
                // into view each time the visible area changes size.
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
            }
        });
    }
}
