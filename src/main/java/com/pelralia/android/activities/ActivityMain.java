package com.pelralia.android.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ncapdevi.fragnav.FragNavController;
import com.google.android.material.snackbar.Snackbar;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.bottomsheetfragments.BottomSheetClickedOnLink;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.dialogfragments.DialogFragmentFeaturedPlaylistComment;
import com.pelralia.android.dialogfragments.DialogFragmentLottieStyle;
import com.pelralia.android.dialogfragments.DialogFragmentNoChoice;
import com.pelralia.android.dialogfragments.DialogFragmentReferAFriendLottery;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.fragments.FragmentAdvertisingPlaydProfessional;
import com.pelralia.android.fragments.FragmentBeingLive;
import com.pelralia.android.fragments.FragmentCropImage;
import com.pelralia.android.fragments.FragmentEditProfile;
import com.pelralia.android.fragments.FragmentEditProfileImages;
import com.pelralia.android.fragments.FragmentEditStreamInfo;
import com.pelralia.android.fragments.FragmentEditStreamName;
import com.pelralia.android.fragments.FragmentExploreLocalStreams;
import com.pelralia.android.fragments.FragmentExploreLoops;
import com.pelralia.android.fragments.FragmentFeaturedPlaylist;
import com.pelralia.android.fragments.FragmentForeignProfile;
import com.pelralia.android.fragments.FragmentForeignStream;
import com.pelralia.android.fragments.FragmentGoLive;
import com.pelralia.android.fragments.FragmentImprint;
import com.pelralia.android.fragments.FragmentInfoLocationPrivacy;
import com.pelralia.android.fragments.FragmentLiveListener;
import com.pelralia.android.fragments.FragmentLottery;
import com.pelralia.android.fragments.FragmentMyLoop;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.pelralia.android.fragments.FragmentMyPlaydProfessional;
import com.pelralia.android.fragments.FragmentMyProfile;
import com.pelralia.android.fragments.FragmentNotActiveAnymore;
import com.pelralia.android.fragments.FragmentNotFound;
import com.pelralia.android.fragments.FragmentNotificationCenter;
import com.pelralia.android.fragments.FragmentPastStream;
import com.pelralia.android.fragments.FragmentPlaydOnSocialMedia;
import com.pelralia.android.fragments.FragmentPlaydProfessionalDetails;
import com.pelralia.android.fragments.FragmentPrivateChat;
import com.pelralia.android.fragments.FragmentReferAFriend;
import com.pelralia.android.fragments.FragmentSearch;
import com.pelralia.android.fragments.FragmentSendMessageToUser;
import com.pelralia.android.fragments.FragmentSettings;
import com.pelralia.android.fragments.FragmentSubscriptions;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.services.foreground.ForegroundServiceBeingLive;
import com.pelralia.android.services.foreground.ForegroundServiceListenLive;
import com.pelralia.android.services.foreground.ForegroundServiceLoop;
import com.pelralia.android.services.foreground.base.BaseBoundForegroundService;
import com.pelralia.android.services.foreground.base.ForegroundServiceListen;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.BatteryOptimizationToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.spotify.protocol.types.Image;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Launcher and host of the signed-in app. Without a signed-in user it hands over to ActivityLogin,
 * which starts this activity again on HOME.
 * <p></p>
 * It shows the screens the view models and fragments navigate to: one fragment stack per bottom
 * bar tab (home, search, notifications, profile) plus the go-live button, the dialogs, the other
 * activities, and the three foreground services (being live, listening live, loop), whose events
 * it hands to ViewModelActivityMain.
 */
public class ActivityMain extends AppCompatActivity implements ForegroundServiceBeingLive.Event, ForegroundServiceListen.Event, ForegroundServiceLoop.Event {

    private static final int TAB_HOME = 0;
    private static final int TAB_SEARCH = 1;
    private static final int TAB_NOTIFICATIONS = 2;
    private static final int TAB_PROFILE = 3;

    private static final int REQUEST_CODE_POLICIES = 2;

    public int marginTop;                                   // Status bar height: the screens draw behind the status bar and start their content below it
    public FragNavController fragNavController;             // One fragment stack per bottom bar tab
    public SimpleDraweeView profile;                        // Own avatar on the profile tab, loaded by the home feed

    protected ViewGroup container;                          // Container to hold loading screen
    private View loadingScreen;                             // Loading screen reference added to the container
    private boolean loadingScreenRequested;                 // False once a hide follows the show
    private Handler mainHandler;                            // Runs service clean-up and navigation after the current event
    private FragmentManager fragmentManager;
    private List<DialogFragment> currentDialogFragments;    // Keep reference to the dialogfragments to dismiss them later

    private View bottomBar;
    private TextView[] tabLabels;
    private int shownTab = -1;                              // Tab shown at the last transaction
    private View badgeHome, badgeNotifications, badgeProfile;
    private AppCompatImageView goLiveImage;
    private View recordingIndicator;

    private ViewModelActivityMain viewModel;
    private OnBoardingHelper onBoardingHelper;

    private Disposable disposableScreenNavigation;
    private Disposable disposableDialogNavigation;
    private CompositeDisposable disposablesBottomBar;

    // =====================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nobody is signed in: the login takes the launch intent, so a deeplink it carries comes
        // back with the HOME that ends the login.
        if (!Playd.isUserLoggedIn()) {
            Intent intentLogin = new Intent(this, ActivityLogin.class);
            intentLogin.setData(getIntent().getData());
            if (getIntent().getExtras() != null) intentLogin.putExtras(getIntent().getExtras());

            finish();
            startActivity(intentLogin);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        setContentView(R.layout.activity_main);

        // The screens draw behind the status bar and push their headers down by marginTop.
        DisplayToolkit.setTheme(this, 2);
        marginTop = DisplayToolkit.getStatusBarHeight(getResources());

        container = findViewById(android.R.id.content);
        mainHandler = new Handler(Looper.getMainLooper());
        fragmentManager = getSupportFragmentManager();
        currentDialogFragments = new ArrayList<>();
        onBoardingHelper = new OnBoardingHelper();

        viewModel = new ViewModelProvider(this).get(ViewModelActivityMain.class);

        initBottomBar();

        fragNavController = new FragNavController(fragmentManager, R.id.frame_main, 4, this::getRootFragment);
        fragNavController.setTransactionListener(this::onFragmentTransaction);
        fragNavController.restoreFromBundle(savedInstanceState);

        // observe for navigation before the session starts, which navigates to HOME at once
        disposableScreenNavigation = viewModel.observeScreenNavigation().subscribe(this::navigateToScreen);
        disposableDialogNavigation = viewModel.observeDialogNavigation().subscribe(this::navigateToDialog);

        // A view model kept over a configuration change has been initialized by the previous
        // instance. A new one (first start, or after the process was killed) starts the session:
        // the start-up checks, HOME and the deeplink of the intent.
        if (getLastCustomNonConfigurationInstance() == null) viewModel.initViewModel(getIntent());

        observeBottomBar();

        // Services still running (started before this activity was recreated, or restored by the
        // wake-up job) report to this activity again.
        bindingBeingLive.bindIfRunning();
        bindingListenLive.bindIfRunning();
        bindingLoop.bindIfRunning();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return Boolean.TRUE;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragNavController != null) fragNavController.onSaveInstanceState(outState);
    }

    /**
     * The push service and the wake-up job read the foreground state; the Spotify connection is
     * held while the app is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Playd.appForegroundState.onNext(true);
        viewModel.connectToSpotifyRemoteSDK();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Playd.appForegroundState.onNext(false);
        viewModel.disconnectFromSpotifyRemoteSDK();
    }

    /**
     * Notifications, shared texts and links arrive here while the app runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Fragment currentFragment = fragNavController.getCurrentFrag();
        if (currentFragment instanceof BaseFragment) ((BaseFragment<?, ?>) currentFragment).onNewIntent(intent);

        viewModel.extractDeeplink(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Signing the updated conditions is the last start-up check. Leaving the policies screen
        // without signing leaves that check open.
        if (requestCode == REQUEST_CODE_POLICIES && resultCode == RESULT_OK) viewModel.onPolicySignedRetroactively();
    }

    /**
     * The current screen handles the back press first, then its stack is popped. On the root of
     * another tab back leads to home; on the root of home it leaves the app.
     */
    @Override
    public void onBackPressed() {

        Fragment currentFragment = fragNavController.getCurrentFrag();
        if (currentFragment instanceof BaseFragment && ((BaseFragment<?, ?>) currentFragment).onBackPressed()) return;

        if (!fragNavController.isRootFragment()) fragNavController.popFragment();
        else if (fragNavController.getCurrentStackIndex() != TAB_HOME) fragNavController.switchTab(TAB_HOME);
        else super.onBackPressed();
    }

    /**
     * Dispose observers and handlers
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Handed over to the login before anything was set up
        if (viewModel == null) return;

        mainHandler.removeCallbacksAndMessages(null);

        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
        if (disposablesBottomBar != null) disposablesBottomBar.dispose();

        // The services keep running as started services; only this activity stops listening.
        bindingBeingLive.unbind();
        bindingListenLive.unbind();
        bindingLoop.unbind();
    }

    // =====================================================================================
    /**
     * Show screen
     */
    public void navigateToScreen(NavDirections.NavState<?> state) {

        if (state.closeAnyDialog) dismissDialogs(null);

        switch (state.target) {

            // ---- tabs
            case HOME:
                showTab(TAB_HOME);
                break;
            case EXPLORE:
                showTab(TAB_SEARCH);
                break;
            case NOTIFICATION_CENTER:
                showTab(TAB_NOTIFICATIONS);
                break;
            case MY_PROFILE:
                showTab(TAB_PROFILE);
                break;

            // ---- screens on the current tab
            case EXPLORE_LOCAL_STREAMS:
                openScreen(new FragmentExploreLocalStreams(), state.data);
                break;
            case FEATURED_PLAYLIST:
                openScreen(new FragmentFeaturedPlaylist(), state.data);
                break;
            case GO_LIVE:
                openGoLive(state.data);
                break;
            case BEING_LIVE:
                if (!(fragNavController.getCurrentFrag() instanceof FragmentBeingLive)) openScreen(new FragmentBeingLive(), state.data);
                break;
            case CURRENT_FOREIGN_STREAM:
                if (!(fragNavController.getCurrentFrag() instanceof FragmentForeignStream)) openScreen(new FragmentForeignStream(), state.data);
                break;
            case PAST_STREAM:
                openScreen(new FragmentPastStream(), state.data);
                break;
            case FOREIGN_PROFILE:
                openScreen(new FragmentForeignProfile(), state.data);
                break;
            case LIST_FOLLOWED:
            case LIST_FOLLOWERS:
                openScreen(new FragmentSubscriptions(), state.data);
                break;
            case LIVE_LISTENER:
                openScreen(new FragmentLiveListener(), state.data);
                break;
            case SETTINGS:
                openScreen(new FragmentSettings(), state.data);
                break;
            case EDIT_MY_PROFILE:
                openScreen(new FragmentEditProfile(), state.data);
                break;
            case EDIT_MY_PROFILE_IMAGES:
                openScreen(new FragmentEditProfileImages(), state.data);
                break;
            case EDIT_STREAM_INFO:
                openScreen(new FragmentEditStreamInfo(), state.data);
                break;
            case EDIT_STREAM_NAME:
                openScreen(new FragmentEditStreamName(), state.data);
                break;
            case MY_PLAYD_PROFESSIONAL:
                openScreen(new FragmentMyPlaydProfessional(), state.data);
                break;
            case ADVERTISING_PLAYD_PROFESSIONAL:
                openScreen(new FragmentAdvertisingPlaydProfessional(), state.data);
                break;
            case ADVERTISING_PLAYD_PROFESSIONAL_DETAILS:
                openScreen(new FragmentPlaydProfessionalDetails(), state.data);
                break;
            case CROP_IMAGE:
                // The crop result goes to the callback the requesting screen passed as listener.
                FragmentCropImage fragmentCropImage = new FragmentCropImage();
                fragmentCropImage.setCallback((FragmentCropImage.Callback) state.listener);
                openScreen(fragmentCropImage, state.data);
                break;
            case NOT_ACTIVE_ANYMORE:
                openScreen(new FragmentNotActiveAnymore(), state.data);
                break;
            case NOT_FOUND:
                // The profile of an unknown user asks for it: not-found takes that empty profile's place.
                if (fragNavController.getCurrentFrag() instanceof FragmentForeignProfile) fragNavController.popFragment();
                openScreen(new FragmentNotFound(), state.data);
                break;
            case LOCATION_PRIVACY:
                openScreen(new FragmentInfoLocationPrivacy(), state.data);
                break;
            case IMPRINT:
                openScreen(new FragmentImprint(), state.data);
                break;
            case LOTTERY:
                openScreen(new FragmentLottery(), state.data);
                break;
            case REFER_A_FRIEND:
                openScreen(new FragmentReferAFriend(), state.data);
                break;
            case PLAYD_ON_SOCIAL_MEDIA:
                openScreen(new FragmentPlaydOnSocialMedia(), state.data);
                break;
            case PRIVATE_CHAT:
                // A notification for the chat already open goes to that chat through onNewIntent.
                if (!isChatOpen(state.data)) openScreen(new FragmentPrivateChat(), state.data);
                break;
            case SEND_MESSAGE_TO_FOLLOWED:
                openScreen(new FragmentSendMessageToUser(), state.data);
                break;
            case MY_LOOP:
                openScreen(new FragmentMyLoop(), state.data);
                break;
            case EXPLORE_LOOPS:
                openScreen(new FragmentExploreLoops(), state.data);
                break;
            case GO_BACK:
                onBackPressed();
                break;

            // ---- other activities
            case CREATE_MY_LOOP:
                Intent intentCreateLoop = new Intent(this, ActivityCreateLoop.class);
                if (state.data != null) intentCreateLoop.putExtras(state.data);
                startActivity(intentCreateLoop);
                break;
            case VIEW_POLICIES:
                Intent intentViewPolicies = new Intent(this, ActivityPolicies.class);
                if (state.data != null) intentViewPolicies.putExtras(state.data);
                startActivity(intentViewPolicies);
                break;
            case POLICIES:
                Intent intentPolicies = new Intent(this, ActivityPolicies.class);
                intentPolicies.putExtras(state.data);
                // The result comes back to onActivityResult under REQUEST_CODE_POLICIES.
                startActivityForResult(intentPolicies, REQUEST_CODE_POLICIES);
                break;
            case OPEN_LINK:
                openLink(state.data.getString("VAL_KEY"));
                break;
            case DISABLE_BATTERY_OPTIMIZATION:
                // No settings screen for this device, or none that opens, is ignored.
                try { startActivity(BatteryOptimizationToolkit.getBatteryOptimizationIntent()); } catch (Exception ignore) {}
                break;
            case UPDATE_APP:
                leaveTo(new Intent(this, ActivityBreakingChange.class));
                break;
            case BACKEND_DOWN:
                leaveTo(new Intent(this, ActivityBackendDown.class));
                break;
            case LOGIN:
                // The session is over: nothing plays or streams for a signed-out user.
                stopForegroundService(bindingBeingLive, false);
                stopForegroundService(bindingListenLive, false);
                stopForegroundService(bindingLoop, false);

                Intent intentLogin = new Intent(this, ActivityLogin.class);
                if (state.data != null) intentLogin.putExtras(state.data);
                leaveTo(intentLogin);
                break;
            case CLOSE_PLAYD:
                finish();
                break;

            // ---- messages
            case UNEXPECTED_ERROR:
                Toast.makeText(ActivityMain.this, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_LONG).show();
                break;
            case NEW_UPDATE_AVAILABLE:
                DisplayToolkit.createSnackBar(container, R.string.activityMain_newUpdateAvailable, R.string.activityMain_updateNow, Snackbar.LENGTH_LONG, v -> {
                    try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BasicToolkit.getStoreUrl()))); } catch (Exception ignore) {}
                }).show();
                break;
            case SPOTIFY_ERROR_OCCURED:
                showSpotifyDialog(DialogFragmentNoChoice.Role.OPEN_SPOTIFY_BECAUSE_OF_ERROR);
                break;
            case SHOW_LOADING_SCREEN:
                showLoadingScreen();
                break;
            case HIDE_LOADING_SCREEN:
                hideLoadingScreen();
                break;

            // ---- services
            case START_BEING_LIVE:
                startBeingLive();
                break;
            case STOP_BEING_LIVE:
                stopForegroundService(bindingBeingLive, false);
                break;
            case START_LISTEN_LIVE:
                startListenLive(state.data.getParcelable("VAL_KEY"), true);
                break;
            case STOP_LISTEN_LIVE:
                stopForegroundService(bindingListenLive, false);
                break;
        }
    }

    /**
     * Show dialogfragment
     */
    public void navigateToDialog(NavDirectionsDialog.NavState<?> state) {

        // The listener must be null or a BaseDialogFragmentCallback.
        BaseDialogFragment.BaseDialogFragmentCallback dialogFragmentCallback = (BaseDialogFragment.BaseDialogFragmentCallback) state.listener;

        switch (state.target) {

            case CANCEL_DIALOG:
                // With a DIALOG_ID only the dialog opened under that id is closed, otherwise all.
                dismissDialogs(state.data == null ? null : state.data.getString("DIALOG_ID"));
                break;

            case OPEN_DIALOG_CHOICE:
                DialogFragmentChoice dialogFragmentChoice = DialogFragmentChoice.newInstance((DialogFragmentChoice.Role) state.data.getSerializable("dfp"));
                dialogFragmentChoice.setCallback(dialogFragmentCallback);
                showDialogFragment(dialogFragmentChoice, state.data);
                break;

            case OPEN_DIALOG_NOCHOICE:
                DialogFragmentNoChoice dialogFragmentNoChoice = DialogFragmentNoChoice.newInstance((DialogFragmentNoChoice.Role) state.data.getSerializable("dfp"));
                dialogFragmentNoChoice.setCallback(dialogFragmentCallback);
                showDialogFragment(dialogFragmentNoChoice, state.data);
                break;

            case LOTTIE_STYLE_DIALOG:
                DialogFragmentLottieStyle dialogFragmentLottieStyle = DialogFragmentLottieStyle.newInstance((DialogFragmentLottieStyle.Role) state.data.getSerializable("dfp"));
                dialogFragmentLottieStyle.setCallback(dialogFragmentCallback);
                showDialogFragment(dialogFragmentLottieStyle, state.data);
                break;

            case PERMISSION:
                DialogFragmentRequestPermission dialogFragmentRequestPermission = DialogFragmentRequestPermission.newInstance((DialogFragmentRequestPermission.Permission) state.data.getSerializable("dfp"));
                dialogFragmentRequestPermission.setCallback(dialogFragmentCallback);
                showDialogFragment(dialogFragmentRequestPermission, state.data);
                break;

            case REFER_A_FRIEND_LOTTERY:
                DialogFragmentReferAFriendLottery dialogFragmentReferAFriendLottery = DialogFragmentReferAFriendLottery.newInstance((DialogFragmentReferAFriendLottery.Role) state.data.getSerializable("dfp"));
                dialogFragmentReferAFriendLottery.setEventListener(dialogFragmentCallback);
                showDialogFragment(dialogFragmentReferAFriendLottery, state.data);
                break;

            case FEATUREDPLAYLIST_COMMENT:
                showDialogFragment(DialogFragmentFeaturedPlaylistComment.newInstance(state.data), state.data);
                break;

            case ENABLE_GPS:
                // The system location settings; the view model notices GPS going on by itself.
                try { startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)); } catch (Exception ignore) {}
                break;

            case OPEN_SPOTIFY:
                SpotifyHelper.openSpotify(this);
                break;
        }
    }

    public void showBottomSheet(BottomSheetDialogFragment bottomSheet) {
        try {
            bottomSheet.show(fragmentManager, bottomSheet.getClass().getName());
        } catch (IllegalStateException ignore) {}
    }

    public void popFragment() {
        fragNavController.popFragment();
    }

    public void popFragments(int count) {
        fragNavController.popFragments(count);
    }

    public OnBoardingHelper getOnBoardingHelper() {
        return onBoardingHelper;
    }

    /**
     * The chats call this from the timer thread of their long-press listener, so the copy and its
     * toast run on the main thread.
     */
    public void copyTextToClipboard(String text) {
        runOnUiThread(() -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboardManager == null) return;

            clipboardManager.setPrimaryClip(ClipData.newPlainText(BasicToolkit.getString(R.string.app_name), text));
            Toast.makeText(ActivityMain.this, BasicToolkit.getString(R.string.activityMain_copiedToClipboard), Toast.LENGTH_SHORT).show();
        });
    }

    // =====================================================================================
    // Listening, loops and being live
    // =====================================================================================
    /**
     * Listening along ends being live, so while live the user is asked first.
     * @return true if the caller may go on now; otherwise onDecision gets true once the user has
     * agreed to end the own stream, and nothing if not.
     */
    public boolean isSafeLiveListeningEnabled(SimpleCallback<Boolean> onDecision) {

        if (!isBeingLive()) return true;

        Bundle bundle = new Bundle();
        bundle.putSerializable("dfp", DialogFragmentChoice.Role.INTERRUPTED_AS_DJ);
        navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.OPEN_DIALOG_CHOICE, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (confirmed, payload) -> {
            if (confirmed) {
                stopForegroundService(bindingBeingLive, false);
                onDecision.onResult(true);
            }
        }));

        return false;
    }

    /**
     * Listens along to the stream of the feed item; a running loop stops, since both drive the
     * Spotify player. The same service switches from one stream to the next.
     * @param openStream also show the stream screen
     */
    public void startListenLive(FeedItem feedItem, boolean openStream) {

        Runnable listen = () -> {
            stopForegroundService(bindingLoop, true);

            Intent intent = new Intent(this, ForegroundServiceListenLive.class);
            intent.addCategory("CATEGORY_START_SERVICE");
            intent.putExtra("SERVICE_LISTEN_FEEDITEM", feedItem);
            ContextCompat.startForegroundService(this, intent);
            bindingListenLive.bind();

            if (openStream) navigateToScreen(new NavDirections.NavState<>(NavDirections.CURRENT_FOREIGN_STREAM, null, null));
        };

        if (isSafeLiveListeningEnabled(agreed -> listen.run())) listen.run();
    }

    /**
     * Plays the loop; a stream listened to stops, since both drive the Spotify player.
     * @param openLoop also show the loop: the own loop screen, or the loop explorer on this loop
     */
    public void startLoop(Loop loop, boolean openLoop) {

        stopForegroundService(bindingListenLive, true);

        Intent intent = new Intent(this, ForegroundServiceLoop.class);
        intent.addCategory("CATEGORY_START_SERVICE");
        intent.putExtra("SERVICE_LISTEN_LOOP", loop);
        ContextCompat.startForegroundService(this, intent);
        bindingLoop.bind();

        if (openLoop) {
            if (loop.isMyLoop()) {
                navigateToScreen(new NavDirections.NavState<>(NavDirections.MY_LOOP, null, null));
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("VAL_SINGLE_LOOP", loop);
                navigateToScreen(new NavDirections.NavState<>(NavDirections.EXPLORE_LOOPS, bundle, null));
            }
        }
    }

    /**
     * The user leaves the loop; the service then leaves the Spotify player playing.
     */
    public void stopForegroundServiceLoop() {
        stopForegroundService(bindingLoop, true);
    }

    // ---- being live: the bound ForegroundServiceBeingLive does the work
    public void switchAudioStreamingState() {
        if (bindingBeingLive.service != null) bindingBeingLive.service.switchAudioStreamingState();
    }

    public boolean isRecording() {
        return bindingBeingLive.service != null && bindingBeingLive.service.isRecording();
    }

    public void muteAntMedia() {
        if (bindingBeingLive.service != null) bindingBeingLive.service.muteAntMedia();
    }

    public void stopAntMediaNow() {
        if (bindingBeingLive.service != null) bindingBeingLive.service.stopAntMedia();
    }

    // ---- listening: the bound ForegroundServiceListenLive and the volume keys
    public void switchDJMuteState() {
        ForegroundServiceListenLive service = bindingListenLive.service;
        if (service != null) service.muteVoiceStream(!service.isRecordingMuted());
    }

    /**
     * While the DJ talks, the voice arrives as a call; the audio mode goes back to the given one
     * (0 is AudioManager.MODE_NORMAL) and the volume keys keep controlling the music.
     */
    public void changeVolumeModeToMusic(int audioMode) {
        android.media.AudioManager audioManager = (android.media.AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) audioManager.setMode(audioMode);

        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    public void resetVolumeMode() {
        setVolumeControlStream(android.media.AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    // =====================================================================================
    // Service events
    // =====================================================================================
    @Override
    public String getIdentifier() {
        return getClass().getName();
    }

    // ---- ForegroundServiceBeingLive.Event
    @Override
    public void onLiveNext(FeedItem feedItem) {
        viewModel.updateCurrentMyFeedItem(feedItem);
    }

    @Override
    public void onLiveComplete() {
        viewModel.clearCurrentMyFeedItem();

        // The service calls its listeners in a loop over its listener list, so the listener is
        // removed after that loop.
        mainHandler.post(bindingBeingLive::unbind);
    }

    /**
     * The stream screen keeps its own listener count.
     */
    @Override
    public void onLiveListenerCountChanged(int listenerSize) { }

    /**
     * In the background the service posts a notification for a new listener; in the foreground
     * the app shows it.
     */
    @Override
    public void onNewLiveListener(UserOverview user) {
        Toast.makeText(ActivityMain.this, String.format(BasicToolkit.getString(R.string.x_now_listen_to_you), user.getUsername()), Toast.LENGTH_SHORT).show();
    }

    // ---- ForegroundServiceListen.Event
    @Override
    public void onListenNext(FeedItem feedItem) {
        viewModel.updateCurrentForeignFeedItem(feedItem);
    }

    /**
     * @param finishActivity true if the listener ended it (or the player), false if the stream
     * ended or failed
     */
    @Override
    public void onListenComplete(FeedItem feedItem, boolean finishActivity) {

        boolean streamShown = fragNavController.getCurrentFrag() instanceof FragmentForeignStream;

        // The stream screen leaves itself when the item is finished.
        viewModel.finishCurrentForeignFeedItem();
        mainHandler.post(bindingListenLive::unbind);

        // In the background the service posts a notification that opens NOT_ACTIVE_ANYMORE. On
        // the stream screen the same screen follows once the stream screen has left.
        if (!finishActivity && feedItem != null && streamShown) {
            Bundle bundle = new Bundle();
            bundle.putString("USERNAME", feedItem.getUsername());
            bundle.putString("PROFILE_IMAGE", feedItem.getUserProfilePic());
            bundle.putString("CATEGORY", "CATEGORY_NOT_ACTIVE_ANYMORE_OTHER_STOPPED");

            mainHandler.post(() -> navigateToScreen(new NavDirections.NavState<>(NavDirections.NOT_ACTIVE_ANYMORE, bundle, null)));
        }
    }

    @Override
    public void onListenError(boolean spotifyIsSupportedAndSetUpProperly) {
        showSpotifyDialog(spotifyIsSupportedAndSetUpProperly ? DialogFragmentNoChoice.Role.OPEN_SPOTIFY_BECAUSE_OF_ERROR : DialogFragmentNoChoice.Role.SPOTIFY_CONNECT);
    }

    // ---- ForegroundServiceLoop.Event
    @Override
    public void onNextLoop(Loop nextLoop) {
        viewModel.updateCurrentLoopItem(nextLoop);
    }

    @Override
    public void onPlayError(int errorCode) {
        showSpotifyDialog(DialogFragmentNoChoice.Role.OPEN_SPOTIFY_BECAUSE_OF_ERROR);
    }

    @Override
    public void onLoopComplete(Loop lastLoop, boolean completed, boolean interrupted) {
        viewModel.finishCurrentLoopItem();
        mainHandler.post(bindingLoop::unbind);
    }

    // =====================================================================================
    // Service connections
    // =====================================================================================
    /**
     * Binding to one of the bound foreground services. The activity binds when it starts a
     * service, or on create when the service already runs, and unbinds when the service reports
     * its end or the activity is destroyed.
     */
    private abstract class ForegroundServiceBinding<S extends BaseBoundForegroundService> implements ServiceConnection {

        private final Class<S> serviceClass;
        private boolean bindRequested;
        S service;

        ForegroundServiceBinding(Class<S> serviceClass) {
            this.serviceClass = serviceClass;
        }

        abstract void onBound(S service);

        abstract void onUnbound(S service);

        void bind() {
            if (bindRequested) return;
            bindRequested = bindService(new Intent(ActivityMain.this, serviceClass), this, BIND_AUTO_CREATE);
        }

        void bindIfRunning() {
            if (BasicToolkit.isServiceRunning(ActivityMain.this, serviceClass)) bind();
        }

        boolean isRunning() {
            return bindRequested || BasicToolkit.isServiceRunning(ActivityMain.this, serviceClass);
        }

        Intent intent() {
            return new Intent(ActivityMain.this, serviceClass);
        }

        void unbind() {
            if (!bindRequested) return;
            bindRequested = false;

            if (service != null) onUnbound(service);
            service = null;

            try { unbindService(this); } catch (IllegalArgumentException ignore) {}
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!bindRequested || !(binder instanceof BaseBoundForegroundService.LocalBinder)) return;

            service = serviceClass.cast(((BaseBoundForegroundService.LocalBinder) binder).getService());
            onBound(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (service != null) onUnbound(service);
            service = null;
        }
    }

    private final ForegroundServiceBinding<ForegroundServiceBeingLive> bindingBeingLive = new ForegroundServiceBinding<ForegroundServiceBeingLive>(ForegroundServiceBeingLive.class) {
        @Override
        void onBound(ForegroundServiceBeingLive service) {
            service.addEventListener(ActivityMain.this);
            viewModel.mForegroundServiceLiveIsBound = true;

            if (service.getCurrentMyFeedItem() != null) viewModel.updateCurrentMyFeedItem(service.getCurrentMyFeedItem());
        }

        @Override
        void onUnbound(ForegroundServiceBeingLive service) {
            service.removeEventListener(ActivityMain.this);
            viewModel.mForegroundServiceLiveIsBound = false;
        }
    };

    private final ForegroundServiceBinding<ForegroundServiceListenLive> bindingListenLive = new ForegroundServiceBinding<ForegroundServiceListenLive>(ForegroundServiceListenLive.class) {
        @Override
        void onBound(ForegroundServiceListenLive service) {
            service.addEventListener(ActivityMain.this);
            viewModel.mForegroundServiceListenIsBound = true;

            if (service.getCurrentFeedItem() != null) viewModel.updateCurrentForeignFeedItem(service.getCurrentFeedItem());
        }

        @Override
        void onUnbound(ForegroundServiceListenLive service) {
            service.removeEventListener(ActivityMain.this);
            viewModel.mForegroundServiceListenIsBound = false;
        }
    };

    private final ForegroundServiceBinding<ForegroundServiceLoop> bindingLoop = new ForegroundServiceBinding<ForegroundServiceLoop>(ForegroundServiceLoop.class) {
        @Override
        void onBound(ForegroundServiceLoop service) {
            service.addEventListener(ActivityMain.this);
            viewModel.mForegroundServiceLoopIsBound = true;

            if (service.getCurrentLoop() != null) viewModel.updateCurrentLoopItem(service.getCurrentLoop());
        }

        @Override
        void onUnbound(ForegroundServiceLoop service) {
            service.removeEventListener(ActivityMain.this);
            viewModel.mForegroundServiceLoopIsBound = false;
        }
    };

    /**
     * Sends the stop category to a running service; its end arrives as the service's complete
     * event.
     * @param keepPlaying leave the Spotify player playing (the VAL_KEY extra), e.g. when another
     * service takes over the player
     */
    private void stopForegroundService(ForegroundServiceBinding<?> binding, boolean keepPlaying) {

        if (!binding.isRunning()) return;

        Intent intent = binding.intent();
        intent.addCategory("CATEGORY_STOP_SERVICE");
        if (keepPlaying) intent.putExtra("VAL_KEY", true);

        try {
            startService(intent);
        } catch (IllegalStateException ignore) {
            // Starting a service from the background is not allowed; the service keeps running.
        }
    }

    private boolean isBeingLive() {
        return viewModel.getMyCurrentFeedItem() != null || bindingBeingLive.service != null;
    }

    /**
     * Going live ends listening along, so while listening the user is asked first.
     */
    private void openGoLive(Bundle data) {

        if (viewModel.getCurrentForeignFeedItem() == null && viewModel.getCurrentLoopItem() == null) {
            openScreen(new FragmentGoLive(), data);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("dfp", DialogFragmentChoice.Role.INTERRUPTED_AS_LISTENER);
        navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.OPEN_DIALOG_CHOICE, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (confirmed, payload) -> {
            if (confirmed) {
                // The current track keeps playing; going live starts from it.
                stopForegroundService(bindingListenLive, true);
                stopForegroundService(bindingLoop, true);
                openScreen(new FragmentGoLive(), data);
            }
        }));
    }

    /**
     * The countdown on the go-live screen is over: the service starts the stream, the stream
     * screen opens above the go-live screen.
     */
    private void startBeingLive() {

        stopForegroundService(bindingListenLive, true);
        stopForegroundService(bindingLoop, true);

        ContextCompat.startForegroundService(this, new Intent(this, ForegroundServiceBeingLive.class));
        bindingBeingLive.bind();

        navigateToScreen(new NavDirections.NavState<>(NavDirections.BEING_LIVE, null, null));

        // Devices that stop background work on their own are asked to let the stream run.
        viewModel.checkChineseBatteryOptimization(false);
    }

    // =====================================================================================
    // Screens
    // =====================================================================================
    private Fragment getRootFragment(int index) {
        switch (index) {
            case TAB_SEARCH:
                return new FragmentSearch();
            case TAB_NOTIFICATIONS:
                return new FragmentNotificationCenter();
            case TAB_PROFILE:
                return new FragmentMyProfile();
            default:
                FragmentMyPlayd fragmentMyPlayd = new FragmentMyPlayd();

                // The feed walkthrough on the first start. The fragment knows about the first
                // start once its view model exists, after its onCreate.
                fragmentMyPlayd.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                        if (event != Lifecycle.Event.ON_CREATE) return;

                        source.getLifecycle().removeObserver(this);
                        fragmentMyPlayd.showOnBoarding(firstStart -> {
                            if (firstStart) onBoardingHelper.showOnBoarding_MyPlaydFeed(ActivityMain.this);
                        });
                    }
                });
                return fragmentMyPlayd;
        }
    }

    /**
     * Shows the tab at its root screen.
     */
    private void showTab(int index) {
        fragNavController.switchTab(index);
        fragNavController.clearStack();
    }

    /**
     * A tap on the current tab goes back to its root screen.
     */
    private void onClickTab(int index) {
        if (fragNavController.getCurrentStackIndex() == index) fragNavController.clearStack();
        else fragNavController.switchTab(index);
    }

    private void openScreen(Fragment fragment, Bundle data) {
        if (data != null) fragment.setArguments(data);
        fragNavController.pushFragment(fragment);
    }

    private boolean isChatOpen(Bundle data) {
        Fragment currentFragment = fragNavController.getCurrentFrag();
        if (!(currentFragment instanceof FragmentPrivateChat) || currentFragment.getArguments() == null || data == null) return false;

        String username = data.getString("USERNAME");
        return username != null && username.equals(currentFragment.getArguments().getString("USERNAME"));
    }

    /**
     * After every change of the shown screen: the bottom bar and the screen the services and
     * chats ask about.
     */
    private void onFragmentTransaction(Fragment fragment) {

        Playd.currentFragmentClassId = fragment == null ? null : fragment.getClass().getName();

        boolean showBottomBar = fragment instanceof BaseFragment && ((BaseFragment<?, ?>) fragment).showBottomBar();
        viewModel.showBottomView.onNext(showBottomBar);

        int currentTab = fragNavController.getCurrentStackIndex();

        // The notification center is a tab root that is never destroyed, so leaving its tab does
        // what its onDestroy would: the activities badge is cleared.
        if (shownTab == TAB_NOTIFICATIONS && currentTab != TAB_NOTIFICATIONS) viewModel.onClickNotificationCenter();
        shownTab = currentTab;

        for (int i = 0; i < tabLabels.length; i++) {
            tabLabels[i].setTextColor(BasicToolkit.getColor(i == currentTab ? R.color.colorPrimaryFirst : R.color.colorGrey));
        }
    }

    /**
     * Links from chats and profiles: app links resolve inside the app, a Spotify track offers to
     * open or queue it, anything else opens outside.
     */
    private void openLink(String link) {

        if (link == null) return;

        if (BasicToolkit.isPlaydDeeplink(link)) {
            viewModel.openPlaydDeeplink(link);

        } else if (SpotifyHelper.isSpotifyTrackLink(link)) {
            BottomSheetClickedOnLink bottomSheetClickedOnLink = BottomSheetClickedOnLink.getInstance();
            bottomSheetClickedOnLink.setClickListener(new BottomSheetClickedOnLink.ClickListener() {
                @Override
                public void onClickOpenSpotify() {
                    SpotifyHelper.openContentInSpotify(ActivityMain.this, link);
                }

                @Override
                public void onClickAddToPlaybackQueue() {
                    viewModel.addSongToSpotifyQueueByLink(link, added -> Toast.makeText(ActivityMain.this,
                            BasicToolkit.getString(added ? R.string.activityMain_addedToSpotifyQueue : R.string.activityMain_notAddedToSpotifyQueue),
                            Toast.LENGTH_SHORT).show());
                }
            });
            showBottomSheet(bottomSheetClickedOnLink);

        } else {
            // No app for the link is ignored.
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))); } catch (Exception ignore) {}
        }
    }

    /**
     * Ends this activity for one that replaces it in a new task (login, backend down, update).
     */
    private void leaveTo(Intent intent) {

        // Both subscriptions are disposed before finishing, so no further navigation events reach
        // this activity.
        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();

        finish();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ignore) {}
    }

    // =====================================================================================
    // Dialogs
    // =====================================================================================
    private void showDialogFragment(DialogFragment dialogFragment, Bundle data) {

        // A dialog opened under a DIALOG_ID can be closed by CANCEL_DIALOG with that id.
        String tag = data != null && data.getString("DIALOG_ID") != null ? data.getString("DIALOG_ID") : dialogFragment.getClass().getName();

        try {
            currentDialogFragments.add(dialogFragment);
            dialogFragment.show(fragmentManager, tag);
        } catch (IllegalStateException ignore) {}
    }

    private void dismissDialogs(String dialogId) {
        Iterator<DialogFragment> iterator = currentDialogFragments.iterator();
        while (iterator.hasNext()) {
            DialogFragment dialogFragment = iterator.next();
            if (dialogId == null || dialogId.equals(dialogFragment.getTag())) {
                dialogFragment.dismissAllowingStateLoss();
                iterator.remove();
            }
        }
    }

    /**
     * Spotify is missing, not connected or failed: the dialog leads to the Spotify app (or its
     * store page).
     */
    private void showSpotifyDialog(DialogFragmentNoChoice.Role role) {
        DialogFragmentNoChoice dialogFragmentNoChoice = DialogFragmentNoChoice.newInstance(role);
        dialogFragmentNoChoice.setCallback((confirmed, payload) -> {
            // This dialog does not close itself on confirm.
            dialogFragmentNoChoice.dismissWindow();

            if (SpotifyHelper.isSpotifyInstalled()) SpotifyHelper.openSpotify(this);
            else SpotifyHelper.installSpotify(this);
        });
        showDialogFragment(dialogFragmentNoChoice, null);
    }

    // =====================================================================================
    // Bottom bar
    // =====================================================================================
    private void initBottomBar() {

        bottomBar = findViewById(R.id.bottomBar);
        badgeHome = findViewById(R.id.badgeHome);
        badgeNotifications = findViewById(R.id.badgeNotifications);
        badgeProfile = findViewById(R.id.badgeProfile);
        goLiveImage = findViewById(R.id.goLiveImage);
        recordingIndicator = findViewById(R.id.recordingIndicator);

        profile = findViewById(R.id.profile);
        profile.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        profile.getHierarchy().setPlaceholderImage(new ColorDrawable(BasicToolkit.getColor(R.color.colorMediumGrey)));

        // In the order of the tab indices
        tabLabels = new TextView[] {
                findViewById(R.id.tabHomeText),
                findViewById(R.id.tabSearchText),
                findViewById(R.id.tabNotificationsText),
                findViewById(R.id.tabProfileText)
        };

        findViewById(R.id.tabHome).setOnClickListener(v -> onClickTab(TAB_HOME));
        findViewById(R.id.tabSearch).setOnClickListener(v -> onClickTab(TAB_SEARCH));
        findViewById(R.id.tabNotifications).setOnClickListener(v -> onClickTab(TAB_NOTIFICATIONS));
        findViewById(R.id.tabProfile).setOnClickListener(v -> onClickTab(TAB_PROFILE));

        // While live the button leads back to the own stream.
        DisplayToolkit.setPushClickListener(findViewById(R.id.tabGoLive), v ->
                navigateToScreen(new NavDirections.NavState<>(isBeingLive() ? NavDirections.BEING_LIVE : NavDirections.GO_LIVE, null, null)));
    }

    /**
     * The bar follows showBottomBar() of the shown screen, hides while the first location is
     * fetched, and shows the badges, the own album art while live and the recording state.
     */
    private void observeBottomBar() {

        disposablesBottomBar = new CompositeDisposable();

        disposablesBottomBar.add(viewModel.observeBottomView()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> bottomBar.setVisibility(show ? View.VISIBLE : View.GONE), Throwable::printStackTrace));

        disposablesBottomBar.add(viewModel.observeFetchingLocation()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fetching -> {
                    if (fetching) showLoadingScreen();
                    else hideLoadingScreen();
                }, Throwable::printStackTrace));

        disposablesBottomBar.add(viewModel.observeBadgeNotificationHome()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> badgeHome.setVisibility(show ? View.VISIBLE : View.GONE), Throwable::printStackTrace));

        disposablesBottomBar.add(viewModel.observeBadgeNotificationProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> badgeProfile.setVisibility(show ? View.VISIBLE : View.GONE), Throwable::printStackTrace));

        // Key: new activities, value: unread chats
        disposablesBottomBar.add(viewModel.observeBadgeNotificationNotificationCenter()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(badges -> badgeNotifications.setVisibility(badges.getKey() || badges.getValue() ? View.VISIBLE : View.GONE), Throwable::printStackTrace));

        disposablesBottomBar.add(viewModel.observeRecordingState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recording -> recordingIndicator.setVisibility(Boolean.TRUE.equals(recording.getVal()) ? View.VISIBLE : View.GONE), Throwable::printStackTrace));

        disposablesBottomBar.add(viewModel.observeMyCurrentAlbumArt(Image.Dimension.X_SMALL, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albumArt -> {
                    if (albumArt.getValue() == null) {
                        goLiveImage.setImageResource(android.R.drawable.ic_btn_speak_now);
                        goLiveImage.setBackgroundColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
                    } else {
                        goLiveImage.setImageDrawable(albumArt.getValue());
                        goLiveImage.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, Throwable::printStackTrace));
    }

    // =====================================================================================
    // Loading screen
    // =====================================================================================
    /**
     * Show loading screen
     */
    private void showLoadingScreen() {

        loadingScreenRequested = true;

        // The inflation finishes later on the main thread; a hide in between cancels the show.
        new AsyncLayoutInflater(this).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (loadingScreenRequested && loadingScreen == null && container != null) {
                loadingScreen = view;
                container.addView(view);
            }
        });
    }

    /**
     * Hide loading screen
     */
    private void hideLoadingScreen() {

        loadingScreenRequested = false;

        if (container != null && loadingScreen != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }
    }
}
