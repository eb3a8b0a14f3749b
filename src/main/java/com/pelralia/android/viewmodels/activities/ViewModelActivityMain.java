/*
 * Drives the main activity. At start it gets a first location, routes the launch intent to a
 * screen through navigateToScreen, and runs a three-step session check before comparing the app's
 * version code with Remote Config. The intent can carry notification categories, push extras,
 * Spotify links, shared text or a dynamic link. It keeps app-wide playback state in RxJava
 * subjects: own stream, foreign stream, loop, toolbar, badges and user. Screens observe these
 * subjects and change them through paired update and finish methods. initViewModel must run before
 * most other methods, because it creates several subjects and preference handles they use;
 * onCleared releases listeners and completes the subjects.
 */
package com.pelralia.android.viewmodels.activities;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.database.ActivityDatabase;
import com.pelralia.android.database.ConversationDatabase;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.dialogfragments.DialogFragmentLottieStyle;
import com.pelralia.android.dialogfragments.DialogFragmentNoChoice;
import com.pelralia.android.dialogfragments.DialogFragmentReferAFriendLottery;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.managers.LocationManager;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.managers.base.IBitmapCacheManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.model.Deeplink;
import com.pelralia.android.model.KeyValue;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.PlaybackOptional;
import com.pelralia.android.model.PushNotification;
import com.pelralia.android.model.Response;
import com.pelralia.android.model.Settings;
import com.pelralia.android.model.ToolbarState;
import com.pelralia.android.model.User;
import com.pelralia.android.model.activities.ActivityType;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.repositories.ActivityRepository;
import com.pelralia.android.repositories.LoopRepository;
import com.pelralia.android.repositories.base.IConditionsRepository;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IMessageRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.repositories.controller.IUserController;
import com.pelralia.android.services.pushnotifications.FirebasePushNotificationsService;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.interactors.util.RemoteSdkEvent;
import com.pelralia.android.spotify.model.SpotifyUser;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.BatteryOptimizationToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;
import com.spotify.protocol.types.Image;
import com.spotify.protocol.types.ImageUri;
import com.spotify.sdk.android.auth.AuthorizationClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens for Spotify remote events, preference changes, websocket connection and backend-health
 * changes, and HTTP client events. Every registration made in the constructor or initViewModel is
 * undone in onCleared. The Spotify remote listener is the exception: connectToSpotifyRemoteSDK
 * adds it and disconnectFromSpotifyRemoteSDK removes it.
 */
public class ViewModelActivityMain extends BaseViewModel implements RemoteSdkEvent, SharedPreferences.OnSharedPreferenceChangeListener, StompWebsocketManager.ConnectionStateListener, StompWebsocketManager.BackendHealthStateListener, RetrofitManager.RetrofitEvent {

    private IDateTimeManager dateTimeManager;
    private ActivityRepository activityRepository;
    private IMessageRepository messageRepository;
    ConversationDatabase conversationDatabase;
    private ActivityDatabase activityDatabase;
    private IConditionsRepository conditionsRepository;
    private SharedPreferences sharedPreferencesMyData;
    private SharedPreferences sharedPreferencesMySettings;
    private SharedPreferences sharedPreferencesMyUser;
    private LoopRepository loopRepository;
    private IUserRepository userRepository;
    private IFeedRepository feedRepository;
    private IBitmapCacheManager bitmapCacheManager;
    /**
     * Replaced by setCurrentAppSettings at start and by onSharedPreferenceChanged whenever the
     * "MySettings" key changes. A default Settings object is used when nothing is stored. Both
     * writes happen on executor threads.
     */
    public Settings mySettings;
    /**
     * Unread-conversation states from the conversation DAO; only the list size is used. The field
     * is kept so onCleared can detach the forever observer.
     */
    private LiveData<List<Boolean>> unreadMessagesCountLiveData;

    private Observer<List<Boolean>> unreadMessagesCountLiveDataObserver;

    private LocationManager locationManager;

    /**
     * Set at construction and moved forward by pauseSession; isSessionValidYet measures its
     * five-minute window from this value.
     */
    private long lastOnStartTimestamp = System.currentTimeMillis();

    public Handler mainHandler;

    /**
     * True while the first location is being awaited. It is created in initViewModel, so
     * observeFetchingLocation and setFetchingLocation need that call first.
     */
    private BehaviorSubject<Boolean> isFetchingLocation;

    /**
     * Handed to the location manager's provider-change receiver in initViewModel and pushed
     * directly by observeGpsChanges. The first-location wait and the GPS dialog logic both
     * subscribe to it.
     */
    private BehaviorSubject<Boolean> isGpsEnabled;
    private Disposable isGpsEnabledDisposable;

    /**
     * Both flags are reset to false by logout; nothing else in this class sets them.
     */
    public boolean homeInitialized;
    public boolean exploreInitialized;

    public boolean mForegroundServiceListenIsBound;
    public boolean mForegroundServiceLiveIsBound;
    public boolean mForegroundServiceLoopIsBound;

    private SpotifySDKManager spotifySDKManager;
    private Disposable realtimePlayerStateDisposable;

    private ExecutorService executorService;
    private RetrofitManager retrofitManager;
    private StompWebsocketManager stompWebsocketManager;

    /**
     * Starts hidden. In this class only the first-location path in initViewModel switches it to
     * true.
     */
    public BehaviorSubject<Boolean> showBottomView = BehaviorSubject.createDefault(false);

    /**
     * Each current-item subject starts with an empty PlaybackOptional, so getters and observers
     * see a value before anything plays. Update methods wrap the item with setRunning; finish
     * methods emit a fresh instance marked with setFinished.
     */
    private BehaviorSubject<PlaybackOptional<FeedItem>> currentMyFeedItem = BehaviorSubject.createDefault(new PlaybackOptional<>());
    private BehaviorSubject<PlaybackOptional<Loop>> currentLoopItem = BehaviorSubject.createDefault(new PlaybackOptional<>());
    private BehaviorSubject<PlaybackOptional<FeedItem>> currentForeignFeedItem = BehaviorSubject.createDefault(new PlaybackOptional<>());
    /**
     * Has no initial value, so subscribers receive nothing until a stream or loop sets or clears
     * the toolbar. An Optional holding null means no toolbar is shown.
     */
    private BehaviorSubject<Optional<ToolbarState>> currentToolbarState = BehaviorSubject.create();
    private PublishSubject<Boolean> badgeNotificationProfile;
    /**
     * The key flags new activities: fetchLatestActivities sets it and onClickNotificationCenter
     * clears it. The value flags unread conversations: the unread-count observer and
     * fetchLatestConversations set it. The same Tuple instance is mutated and then re-emitted.
     */
    BehaviorSubject<Tuple<Boolean, Boolean>> badgeNotificationNotificationCenter;
    private BehaviorSubject<Boolean> badgeNotificationHome = BehaviorSubject.createDefault(false);

    /**
     * Filled from the stored user JSON in verifyCorrectUserState, and again on every change of the
     * "MyUsername" preference.
     */
    private BehaviorSubject<User> myUser;

    /**
     * Each true value marks one finished start-up step in verifyCorrectUserState. This is a
     * PublishSubject, so values emitted before that subscription exists are lost.
     */
    private PublishSubject<Boolean> initializeAppPromise = PublishSubject.create();

    /**
     * The three steps are the breaking-change check, the account-activity check and the conditions
     * check. inSession fires only after this many true values.
     */
    private final int INITIALIZING_STEPS_COUNT = 3;

    /**
     * A dedicated background looper for this view model, exposed through epoxyHandler. Its name
     * includes the creation time, so each instance gets its own thread name. onCleared quits it.
     */
    private HandlerThread epoxyHandlerThread;
    public Handler epoxyHandler;

    /**
     * Gets the shared managers from the application graph, subscribes to HTTP client events and
     * starts the background handler thread. Preferences and most subjects are created later, in
     * initViewModel.
     */
    public ViewModelActivityMain(Application application) {
        super(application);

        mainHandler = new Handler(Looper.getMainLooper());

        spotifySDKManager = Playd.graph().getSpotifySDKManager(application.getApplicationContext());

        executorService = Playd.graph().getExecutorService();

        retrofitManager = Playd.graph().getRetrofitManager(application.getApplicationContext());
        // Registered here rather than in initViewModel, so HTTP events such as timeouts reach this
        // class even before initViewModel runs.
        retrofitManager.addRetrofitEventListener(this);

        stompWebsocketManager = Playd.graph().getStompWebsocketManager(application.getApplicationContext());

        epoxyHandlerThread = new HandlerThread("epoxy_" + CLASS_ID + System.currentTimeMillis());
        epoxyHandlerThread.start();

        epoxyHandler = new Handler(epoxyHandlerThread.getLooper());
    }

    /**
     * Call once per view model with the intent that launched the activity. With a stored last
     * location it goes home and routes the intent at once; otherwise it first waits for GPS and a
     * first fix. After that it wires badges and preference listeners, starts the three-step
     * session check, and hands over to observeGpsChanges for permission and GPS state.
     */
    public void initViewModel(Intent receivedIntent) {

        // Created before anything that may push into them, including the location receiver
        // registered just below.
        isGpsEnabled = BehaviorSubject.create();
        isFetchingLocation = BehaviorSubject.create();
        myUser = BehaviorSubject.create();

        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(getApplication().getApplicationContext());
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(getApplication().getApplicationContext());

        locationManager = Playd.graph().getLocationManager(getApplication().getApplicationContext());
        locationManager.registerChangeLocationProviderBroadcastReceiver(isGpsEnabled);

        Log.d(CLASS_ID, "Check location");

        // A stored location means an earlier run already resolved one, so the wait for GPS is
        // skipped.
        String locationAsString = sharedPreferencesMyData.getString("MyLastKnownLocation", null);

        if (locationAsString == null) {
            // While waiting, the progress state is shown and the bottom view is hidden; both are
            // reversed once the first fix arrives.
            isFetchingLocation.onNext(true);
            showBottomView.onNext(false);

            // takeUntil passes the first true and then completes, so only one location request is
            // ever made. The early return skips the false values that come before it.
            isGpsEnabled
                    .subscribeOn(Schedulers.io())
                    .takeUntil(isEnabled -> isEnabled)
                    .observeOn(Schedulers.io())
                    .subscribe(isEnabled -> {
                        if (! isEnabled)
                            return;

                        // The first fix runs the deferred start: home screen, intent routing, then
                        // the progress state is cleared and the bottom view is shown.
                        locationManager.getSingleLocationUpdate(location -> {
                            navigateToScreen(NavDirections.HOME, null, false, null);

                            extractDeeplink(receivedIntent);

                            isFetchingLocation.onNext(false);
                            showBottomView.onNext(true);
                        });
                    });
        } else {
            // Same order as the deferred path: go home first, so intent routing can replace the
            // home screen with a more specific one.
            navigateToScreen(NavDirections.HOME, null, false, null);
            extractDeeplink(receivedIntent);
        }

        badgeNotificationProfile = PublishSubject.create();
        // Starts as (no new activities, no unread messages).
        badgeNotificationNotificationCenter = BehaviorSubject.createDefault(new Tuple<>(false, false));

        stompWebsocketManager.addConnectionStateListener(this);
        stompWebsocketManager.setBackendHealthStateListener(this);
        // Both preference files report to onSharedPreferenceChanged, which reacts only to the user
        // and settings keys.
        sharedPreferencesMyUser.registerOnSharedPreferenceChangeListener(this);

        sharedPreferencesMySettings = Playd.graph().getSharedPreferencesMySettings(getApplication().getApplicationContext());
        sharedPreferencesMySettings.registerOnSharedPreferenceChangeListener(this);

        // Runs only after all three start-up steps have reported true; the remote version-code
        // check waits for that.
        initializeApp(ready -> {
            Log.d(CLASS_ID, "App is initialized.");

            checkCurrentVersionCode();
        });
        // Runs last, so the first-location wait above is already subscribed when the current GPS
        // state is pushed.
        observeGpsChanges();
    }

    /**
     * Clears pending handler posts (including delayed prompts from checkPositiveActionCounter) and
     * unregisters listeners. Completes the subjects so observers receive onComplete, disposes
     * subscriptions and stops the background thread. The null checks cover fields that
     * initViewModel or connectToSpotifyRemoteSDK may never have set.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        mainHandler.removeCallbacksAndMessages(null);
        retrofitManager.removeRetrofitEventListener(this);

        if (stompWebsocketManager != null) {
            stompWebsocketManager.removeConnectionStateListener(this);
            stompWebsocketManager.setBackendHealthStateListener(null);
        }

        if (locationManager != null)
            locationManager.onCleared();

        if (sharedPreferencesMyUser != null)
            sharedPreferencesMyUser.unregisterOnSharedPreferenceChangeListener(this);

        if (sharedPreferencesMySettings != null)
            sharedPreferencesMySettings.unregisterOnSharedPreferenceChangeListener(this);

        if (isGpsEnabled != null)
            isGpsEnabled.onComplete();

        if (isFetchingLocation != null)
            isFetchingLocation.onComplete();

        if (currentForeignFeedItem != null)
            currentForeignFeedItem.onComplete();

        if (currentMyFeedItem != null)
            currentMyFeedItem.onComplete();

        if (currentToolbarState != null)
            currentToolbarState.onComplete();

        if (myUser != null)
            myUser.onComplete();

        if (badgeNotificationProfile != null)
            badgeNotificationProfile.onComplete();

        if (badgeNotificationHome != null)
            badgeNotificationHome.onComplete();

        if (initializeAppPromise != null)
            initializeAppPromise.onComplete();

        if (isGpsEnabledDisposable != null)
            isGpsEnabledDisposable.dispose();

        if (realtimePlayerStateDisposable != null)
            realtimePlayerStateDisposable.dispose();

        // The observer was attached with observeForever, so it is not tied to any lifecycle and
        // has to be removed here.
        if (unreadMessagesCountLiveData != null && unreadMessagesCountLiveDataObserver != null)
            unreadMessagesCountLiveData.removeObserver(unreadMessagesCountLiveDataObserver);

        if (epoxyHandlerThread != null)
            epoxyHandlerThread.quit();
    }

    /**
     * Routes a launch intent on the executor thread; the first rule that matches navigates and
     * returns. The rules are tried in this order: null intent, basic launch, notification
     * categories, push extras with "type", a Spotify playlist link in the data, shared clip text,
     * and finally a Firebase dynamic link. For example, category CATEGORY_OPEN_MYSTREAM_CHAT opens
     * BEING_LIVE with VAL_KEY set to that category name.
     */
    public void extractDeeplink(Intent receivedIntent) {

        executorService.submit(() -> {

            if (receivedIntent == null) {
                navigateToScreen(NavDirections.HOME, null, true, null);
                return;
            }

            // A plain launcher start adds no navigation, since initViewModel has already gone
            // home.
            if (isBasicLaunch(receivedIntent))
                return;

            // The categories are tested in this fixed order; an intent carrying several of them is
            // handled by the first match only.
            if (receivedIntent.getCategories() != null) {
                if (receivedIntent.hasCategory("CATEGORY_OPEN_GOLIVE")) {
                    navigateToScreen(NavDirections.GO_LIVE, null, true, null);
                    return;
                }
                else if (receivedIntent.hasCategory("CATEGORY_OPEN_MYSTREAM")) {
                    navigateToScreen(NavDirections.BEING_LIVE, null, true, null);
                    return;
                }
                else if (receivedIntent.hasCategory("CATEGORY_OPEN_MYSTREAM_CHAT")) {
                    Bundle b = new Bundle();
                    b.putString("VAL_KEY", "CATEGORY_OPEN_MYSTREAM_CHAT");

                    navigateToScreen(NavDirections.BEING_LIVE, b, true, null);
                    return;
                }

                else if (receivedIntent.hasCategory("CATEGORY_OPEN_PASTSTREAM")) {
                    // The past stream comes from the foreign feed item currently held, not from
                    // the intent. When none is held, the user lands on home.
                    FeedItem feedItem = getCurrentForeignFeedItem();

                    if (feedItem == null) {
                        navigateToScreen(NavDirections.HOME, null, true, null);

                    } else {
                        Bundle b = new Bundle();
                        b.putString("USERNAME", feedItem.getUsername());
                        b.putParcelable("VAL_KEY", feedItem);

                        navigateToScreen(NavDirections.PAST_STREAM, b, true, null);
                    }

                    return;
                }

                else if (receivedIntent.hasCategory("CATEGORY_OPEN_FOREIGNSTREAM")) {
                    navigateToScreen(NavDirections.CURRENT_FOREIGN_STREAM, null, true, null);
                    return;
                }

                else if (receivedIntent.hasCategory("CATEGORY_OPEN_FOREIGNSTREAM_CHAT")) {
                    Bundle b = new Bundle();
                    b.putString("VAL_KEY", "CATEGORY_OPEN_FOREIGNSTREAM_CHAT");

                    navigateToScreen(NavDirections.CURRENT_FOREIGN_STREAM, b, true, null);
                    return;
                }

                else if (receivedIntent.hasCategory("CATEGORY_NOT_ACTIVE_ANYMORE_OTHER_STOPPED")) {
                    // The intent's extras are passed on as they are, so the receiving screen reads
                    // the same keys the sender set.
                    navigateToScreen(NavDirections.NOT_ACTIVE_ANYMORE, receivedIntent.getExtras(), true, null);
                    return;
                }

                else if (receivedIntent.hasCategory("CATEGORY_OPEN_LOOP")) {
                    // The loop is read from the VAL_SINGLE_LOOP extra. The user's own loop opens
                    // MY_LOOP without extras; another user's loop opens EXPLORE_LOOPS with the
                    // intent's extras passed through.
                    if (receivedIntent.getExtras() == null) {
                        navigateToScreen(NavDirections.HOME, null, true, null);
                        return;
                    }

                    Loop loop = receivedIntent.getExtras().getParcelable("VAL_SINGLE_LOOP");

                    if (loop == null) {
                        navigateToScreen(NavDirections.HOME, null, true, null);
                        return;
                    }

                    if (loop.isMyLoop())
                        navigateToScreen(NavDirections.MY_LOOP, null, true, null);
                    else
                        navigateToScreen(NavDirections.EXPLORE_LOOPS, receivedIntent.getExtras(), true, null);

                    return;
                }

                else if (receivedIntent.hasCategory("CATEGORY_OPEN_CREATE_LOOP")) {
                    navigateToScreen(NavDirections.CREATE_MY_LOOP, null, false, null);
                    return;
                }
            }

            // Push-notification intents carry their kind as a "type" string extra. A type that
            // PushNotification cannot map gives null and goes home. A mapped type that the switch
            // doesn't list falls through to the link checks below.
            if (receivedIntent.getExtras() != null && receivedIntent.getExtras().getString("type") != null) {
                PushNotification pushNotification = new PushNotification(receivedIntent.getExtras().getString("type"));

                if (pushNotification.getType() == null) {
                    navigateToScreen(NavDirections.HOME, null, true, null);
                    return;

                } else {
                    switch (pushNotification.getType()) {
                        // Opens the private chat using the conversationId and sender extras.
                        case PRIVATE_MESSAGE: {

                            pushNotification.setConversationId(receivedIntent.getExtras().getString("conversationId"));
                            pushNotification.setConcernedUsername(receivedIntent.getExtras().getString("sender"));

                            Bundle bundle = new Bundle();
                            bundle.putString("USERNAME", pushNotification.getConcernedUsername());
                            bundle.putString("CONVERSATION_ID", pushNotification.getConversationId());

                            navigateToScreen(NavDirections.PRIVATE_CHAT, bundle, true, null);
                            return;
                        }
                        // Opens the follower's profile, taken from the "follower" extra.
                        case FOLLOW_EVENT: {
                            pushNotification.setConcernedUsername(receivedIntent.getExtras().getString("follower"));

                            Bundle bundle = new Bundle();
                            bundle.putString("USERNAME", pushNotification.getConcernedUsername());

                            navigateToScreen(NavDirections.FOREIGN_PROFILE, bundle, true, null);
                            return;
                        }
                        case USER_GOES_LIVE: {
                            pushNotification.setConcernedUsername(receivedIntent.getExtras().getString("username"));

                            // Looks up the user's stream asynchronously; joinLiveSession chooses
                            // the screen.
                            joinLiveSession(pushNotification.getConcernedUsername());
                            return;
                        }
                    }
                }
            }

            // A playlist link in the intent data opens loop creation with the parsed id. If no id
            // can be parsed, checking continues with the clip data.
            Uri deeplink = receivedIntent.getData();

            if (deeplink != null && deeplink.toString().startsWith("https://open.spotify.com/playlist/")) {
                String playlistId = SpotifyHelper.spotifyLinkToPlaylistId(deeplink.toString());

                if (playlistId != null) {
                    Log.e(CLASS_ID, "Received Spotify-Playlist-Link from App like WhatsApp: " + playlistId);

                    Bundle b = new Bundle();
                    b.putString("SPOTIFY_PLAYLIST", playlistId);

                    navigateToScreen(NavDirections.CREATE_MY_LOOP, b, false, null);
                    return;
                }
            }

            // Only the text of the first clip item is read. Text that parses to a playlist id
            // opens loop creation with that id; any other text opens SEND_MESSAGE_TO_FOLLOWED with
            // the text under MESSAGE.
            ClipData clipData = receivedIntent.getClipData();

            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);

                if (item.getText() != null) {
                    String playlistId = SpotifyHelper.spotifyLinkToPlaylistId(item.getText().toString());

                    if (playlistId == null) {
                        Log.e(CLASS_ID, "Received PlainText with charLength: " + item.getText().length());

                        Bundle b = new Bundle();
                        b.putString("MESSAGE", item.getText().toString());

                        navigateToScreen(NavDirections.SEND_MESSAGE_TO_FOLLOWED, b, false, null);
                        return;
                    }

                    Log.e(CLASS_ID, "Received Spotify-Playlist-Link: " + playlistId);

                    Bundle b = new Bundle();
                    b.putString("SPOTIFY_PLAYLIST", playlistId);

                    navigateToScreen(NavDirections.CREATE_MY_LOOP, b, false, null);
                    return;
                }
            }

            // Last resort: resolve a dynamic link, whose callbacks run after this task returns. A
            // resolved link goes to extractPlaydDeeplink. With no link, launcher starts are left
            // alone and others go home. A failed lookup always goes home.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(receivedIntent)
                    .addOnSuccessListener(pendingDynamicLinkData -> {

                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                            extractPlaydDeeplink(pendingDynamicLinkData.getLink().toString(), receivedIntent);
                            return;
                        }

                        if (! receivedIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                            Log.d(CLASS_ID, "playd launched");
                            navigateToScreen(NavDirections.HOME, null, true, null);
                        }
                    }).addOnFailureListener(e -> {
                e.printStackTrace();
                navigateToScreen(NavDirections.HOME, null, true, null);
            });
        });
    }

    /**
     * Starts from whether the intent has the launcher category, then clears that for any sign of a
     * payload: more than one category, data, clip data, a data string or a "type" extra. A launch
     * from recents always counts as basic and overrides the earlier checks. Example: launcher
     * category plus a "type" extra gives false; the same intent with
     * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY gives true.
     */
    public boolean isBasicLaunch(Intent receivedIntent) {
        boolean isBasicLaunch =
                receivedIntent.hasCategory(Intent.CATEGORY_LAUNCHER);

        Log.d(CLASS_ID, "Intent has Launcher Category: " + isBasicLaunch);

        if (receivedIntent.getCategories() != null && receivedIntent.getCategories().size() > 1) {
            Log.d(CLASS_ID, "Intent has more than one Category.");
            isBasicLaunch = false;
        }

        if (receivedIntent.getData() != null) {
            Log.d(CLASS_ID, "Intent has Data included.");
            isBasicLaunch = false;
        }

        if (receivedIntent.getClipData() != null) {
            Log.d(CLASS_ID, "Intent has Clip Data included.");
            isBasicLaunch = false;
        }

        if (receivedIntent.getDataString() != null) {
            Log.d(CLASS_ID, "Intent has a Data-String included.");
            isBasicLaunch = false;
        }

        if (receivedIntent.getExtras() != null && receivedIntent.getExtras().getString("type") != null) {
            Log.d(CLASS_ID, "Intent has an String-Extra 'type' included.");
            isBasicLaunch = false;
        }

        // Checked last, so a relaunch from history is not routed again even when it still carries
        // its old payload.
        if ((receivedIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Log.d(CLASS_ID, "Intent was launched from history.");
            isBasicLaunch = true;
        }

        Log.d(CLASS_ID, "Intent is a 'basic' launch: " + isBasicLaunch);
        return isBasicLaunch;
    }

    /**
     * Resolves a link string through Firebase Dynamic Links for use inside the app. No intent is
     * passed on, so a resolved link outside the app's deeplink path causes no navigation at all.
     * An unresolved link or a failed lookup goes home.
     */
    public void openPlaydDeeplink(String deeplink) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(Uri.parse(deeplink))
                .addOnSuccessListener(pendingDynamicLinkData -> {

                    if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                        extractPlaydDeeplink(pendingDynamicLinkData.getLink().toString(), null);
                        return;
                    }

                    navigateToScreen(NavDirections.HOME, null, true, null);

                }).addOnFailureListener(e -> {
            navigateToScreen(NavDirections.HOME, null, true, null);
            e.printStackTrace();
        });
    }

    /**
     * Handles a resolved link only when it starts with the deeplink_syntax_path string resource;
     * Deeplink.create then gives the subject, id and username. A link naming the current user goes
     * home. USER opens that profile, LIVE and LOOP look up the user's stream or loop, and any
     * other subject goes home.
     */
    private void extractPlaydDeeplink(String deeplink, Intent receivedIntent) {
        if ( ! deeplink.startsWith(BasicToolkit.getString(R.string.deeplink_syntax_path))) {

            // Outside that path, home is shown only for a non-launcher intent. openPlaydDeeplink
            // passes null here and so gets no navigation.
            if (receivedIntent != null && ! receivedIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                Log.d(CLASS_ID, "playd launched");
                navigateToScreen(NavDirections.HOME, null, true, null);
            }

            return;
        }

        Deeplink deeplinkObject = Deeplink.create(deeplink);
        String username = deeplinkObject.getUsername();

        Log.d(CLASS_ID, "Received deeplink with subject " + deeplinkObject.getSubject() + " and ID " + deeplinkObject.getConcernedId() + " and Username " + deeplinkObject.getUsername());

        if (username.equals(Playd.myUsername())) {
            navigateToScreen(NavDirections.HOME, null, true, null);
            return;
        }

        Bundle b = new Bundle();

        switch (deeplinkObject.getSubject()) {
            case USER:
                b.putString("USERNAME", username);
                navigateToScreen(NavDirections.FOREIGN_PROFILE, b, false, null);
                break;

            case LIVE:
                joinLiveSession(username);
                break;

            case LOOP:
                joinLoop(username);
                break;

            default:
                navigateToScreen(NavDirections.HOME, null, true, null);
        }
    }

    /**
     * Uses the first emission of the user's feed item to pick a screen. A missing item goes home.
     * An item that is not live opens NOT_ACTIVE_ANYMORE with the name, picture and
     * CATEGORY_NOT_ACTIVE_ANYMORE_TOO_LATE. The same id as the foreign item already held returns
     * to CURRENT_FOREIGN_STREAM. Anything else opens START_LISTEN_LIVE with the item. The
     * repository is fetched on first use.
     */
    private void joinLiveSession(String username) {
        if (feedRepository == null)
            feedRepository = Playd.graph().getFeedRepository(getApplication().getApplicationContext());

        feedRepository.getSingleFeedItem(username)
                .take(1)
                .subscribe(feedItemOptional -> {

                    if ( ! feedItemOptional.isPresent()) {
                        navigateToScreen(NavDirections.HOME, null, true, null);
                        return;
                    }

                    FeedItem feedItem = feedItemOptional.getVal();
                    Bundle b = new Bundle();

                    if (feedItem == null) {
                        navigateToScreen(NavDirections.HOME, null, true, null);

                    } else if (! feedItem.isLive()) {
                        b.putString("USERNAME", feedItem.getUsername());
                        b.putString("PROFILE_IMAGE", feedItem.getUserProfilePic());
                        b.putString("CATEGORY", "CATEGORY_NOT_ACTIVE_ANYMORE_TOO_LATE");

                        navigateToScreen(NavDirections.NOT_ACTIVE_ANYMORE, b, false, null);

                    } else if (currentForeignFeedItem.getValue() != null && currentForeignFeedItem.getValue().getVal() != null && feedItem.getId().equals(currentForeignFeedItem.getValue().getVal().getId())) {
                        navigateToScreen(NavDirections.CURRENT_FOREIGN_STREAM, null, true, null);

                    } else {
                        b.putParcelable("VAL_KEY", feedItem);

                        navigateToScreen(NavDirections.START_LISTEN_LIVE, b, true, null);
                    }
                });
    }

    /**
     * Uses the first emission of the user's loop. A missing loop, or one without a list id, goes
     * home. Otherwise the loop manager completes it, and the first loop returned opens
     * EXPLORE_LOOPS under VAL_SINGLE_LOOP; an empty result goes home.
     */
    private void joinLoop(String username) {

        if (loopRepository == null)
            loopRepository = Playd.graph().getLoopRepository(getApplication().getApplicationContext());

        loopRepository.getSingleLoop(username)
                .take(1)
                .subscribe(new Consumer<Optional<Loop>>() {
                    @Override
                    public void accept(Optional<Loop> loopOptional) throws Exception {

                        if ( ! loopOptional.isPresent()) {
                            navigateToScreen(NavDirections.HOME, null, true, null);
                            return;
                        }

                        Loop loop = loopOptional.getVal();

                        if (loop == null) {
                            navigateToScreen(NavDirections.HOME, null, true, null);

                        } else if (loop.getPlaydListId() == null) {
                            navigateToScreen(NavDirections.HOME, null, true, null);

                        } else {
                            // completeAndSortLoops gets a one-element list, so index 0 is the only
                            // loop that can come back.
                            Playd.graph().getLoopManager(getApplication().getApplicationContext())
                                    .completeAndSortLoops(Collections.singletonList(loop))
                                    .take(1)
                                    .subscribe(loops -> {
                                        if (loops.isEmpty()) {
                                            navigateToScreen(NavDirections.HOME, null, true, null);
                                            return;
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("VAL_SINGLE_LOOP", loops.get(0));

                                        navigateToScreen(NavDirections.EXPLORE_LOOPS, bundle, true, null);
                                    });
                        }
                    }
                });
    }

    /**
     * Without location permission it first asks through the PERMISSION dialog; a refusal ends the
     * fetching state and opens LOCATION_PRIVACY. With permission it pushes the current GPS state
     * and then reacts to each debounced change.
     */
    public void observeGpsChanges() {

        Runnable runnable = () -> {
            isGpsEnabled.onNext(locationManager.isGpsEnabled());

            // The 200 ms debounce merges quick toggles, so only the settled state opens or closes
            // the dialog. The subscription is stored so onCleared can dispose it.
            isGpsEnabledDisposable = isGpsEnabled.subscribeOn(Schedulers.io())
                    .debounce(200, TimeUnit.MILLISECONDS)
                    .subscribe(isEnabled -> {
                        // GPS on: location updates start and any open ENABLE_GPS prompt is closed,
                        // found by its DIALOG_ID.
                        if (isEnabled) {
                            locationManager.subscribeToLocationUpdates();

                            Bundle b = new Bundle();
                            b.putString("DIALOG_ID", DialogFragmentNoChoice.Role.ENABLE_GPS.toString());

                            navigateToDialog(NavDirectionsDialog.CANCEL_DIALOG, b, null);

                        } else {
                            Bundle b = new Bundle();
                            b.putString("DIALOG_ID", DialogFragmentNoChoice.Role.ENABLE_GPS.toString());
                            b.putSerializable("dfp", DialogFragmentNoChoice.Role.ENABLE_GPS);

                            // GPS off: the no-choice ENABLE_GPS dialog is shown, and the
                            // ENABLE_GPS direction follows when its callback reports true.
                            navigateToDialog(NavDirectionsDialog.OPEN_DIALOG_NOCHOICE, b, (BaseDialogFragment.BaseDialogFragmentCallback) (dfDialogId, bundle) -> {

                                if ((boolean) dfDialogId) {
                                    navigateToDialog(NavDirectionsDialog.ENABLE_GPS, null, null);
                                }
                            });
                        }
                    });
        };

        if (locationManager.isGpsPermissionGranted()) {
            runnable.run();

        } else {
            Bundle b = new Bundle();
            b.putSerializable("dfp", DialogFragmentRequestPermission.Permission.GPS);

            navigateToDialog(NavDirectionsDialog.PERMISSION, b, (BaseDialogFragment.BaseDialogFragmentCallback) (fpIsPermissionGranted, bundle) -> {

                // The first callback argument carries whether permission was granted; only a grant
                // starts GPS observation.
                if ((boolean) fpIsPermissionGranted) {
                    runnable.run();

                } else {
                    isFetchingLocation.onNext(false);
                    navigateToScreen(NavDirections.LOCATION_PRIVACY, null, false, null);
                }
            });
        }
    }

    public PlaybackOptional<FeedItem> getCurrentForeignFeedItemOptional() {
        return currentForeignFeedItem.getValue();
    }

    /**
     * Returns the held feed item, or null when the subject has no value or holds none.
     */
    public FeedItem getCurrentForeignFeedItem() {
        return currentForeignFeedItem.getValue() == null ? null : currentForeignFeedItem.getValue().getVal();
    }

    /**
     * Marks the item as the running foreign stream and rebuilds the toolbar from it. feedItem must
     * be non-null, because the log line reads its username.
     */
    public void updateCurrentForeignFeedItem(FeedItem feedItem) {
        PlaybackOptional<FeedItem> playbackOptional = new PlaybackOptional<>();
        playbackOptional.setRunning(feedItem);

        currentForeignFeedItem.onNext(playbackOptional);
        currentToolbarState.onNext(new Optional<>(ToolbarState.fromFeedItem(feedItem)));

        Log.e(CLASS_ID, "Stream set: " + feedItem.getUsername());
    }

    /**
     * Emits a finished state and clears the toolbar, even when a loop is still running.
     */
    public void finishCurrentForeignFeedItem() {
        PlaybackOptional<FeedItem> playbackOptional = new PlaybackOptional<>();
        playbackOptional.setFinished();

        currentForeignFeedItem.onNext(playbackOptional);
        currentToolbarState.onNext(new Optional<>(null));

        Log.e(CLASS_ID, "Stream finished");
    }

    /**
     * @return Can return a Loop where {@link Loop#isMyLoop()} is true.
     */
    public Loop getCurrentLoopItem() {
        return currentLoopItem.getValue() == null ? null : currentLoopItem.getValue().getVal();
    }

    /**
     * The user's own loop clears the toolbar; another user's loop gets a toolbar built from the
     * loop. loop must be non-null.
     */
    public void updateCurrentLoopItem(Loop loop) {
        PlaybackOptional<Loop> playbackOptional = new PlaybackOptional<>();
        playbackOptional.setRunning(loop);

        currentLoopItem.onNext(playbackOptional);

        if (loop.isMyLoop())
            currentToolbarState.onNext(new Optional<>(null));

        else
            currentToolbarState.onNext(new Optional<>(ToolbarState.fromLoopItem(loop)));

        Log.e(CLASS_ID, "Loop set: " + loop.getUsername() + ", is it my own loop: " + loop.isMyLoop());
    }

    public void finishCurrentLoopItem() {
        PlaybackOptional<Loop> playbackOptional = new PlaybackOptional<>();
        playbackOptional.setFinished();

        currentLoopItem.onNext(playbackOptional);

        // The toolbar is cleared only when getCurrentForeignFeedItem returns null, so finishing a
        // loop leaves a held stream's toolbar in place.
        if (this.getCurrentForeignFeedItem() == null)
            currentToolbarState.onNext(new Optional<>(null));

        Log.e(CLASS_ID, "Loop finished");
    }

    public FeedItem getMyCurrentFeedItem() {
        return currentMyFeedItem.getValue() == null ? null : currentMyFeedItem.getValue().getVal();
    }

    /**
     * Unlike the foreign-stream and loop setters, the own-stream setters leave the toolbar alone.
     */
    public void updateCurrentMyFeedItem(FeedItem feedItem) {
        PlaybackOptional<FeedItem> playbackOptional = new PlaybackOptional<>();
        playbackOptional.setRunning(feedItem);

        currentMyFeedItem.onNext(playbackOptional);
    }

    public void clearCurrentMyFeedItem() {
        PlaybackOptional<FeedItem> playbackOptional = new PlaybackOptional<>();
        playbackOptional.setFinished();

        currentMyFeedItem.onNext(playbackOptional);
    }

    /**
     * Like the other observe methods, it subscribes on the computation scheduler; doOnError only
     * prints, and the error still reaches the observer.
     */
    public Observable<Boolean> observeFetchingLocation() {
        return isFetchingLocation.subscribeOn(Schedulers.computation()).doOnError(Throwable::printStackTrace);
    }

    public void setFetchingLocation(boolean isFetching) {
        isFetchingLocation.onNext(isFetching);
    }

    public void updateBadgeNotificationHome(boolean showBadge) {
        badgeNotificationHome.onNext(showBadge);
    }

    /**
     * Reads the latest value; the subject starts with false.
     */
    public boolean isBadgeNotificationHomeActive() {
        return badgeNotificationHome.getValue();
    }

    public Observable<Boolean> observeBadgeNotificationHome() {
        return badgeNotificationHome.subscribeOn(Schedulers.computation()).doOnError(Throwable::printStackTrace);
    }

    public Observable<Boolean> observeBottomView() {
        return showBottomView.subscribeOn(Schedulers.computation()).doOnError(Throwable::printStackTrace);
    }

    /**
     * Maps each own-stream state to its recording flag, or to an empty Optional when no feed item
     * is held. switchMap replaces the earlier mapping on every new state.
     */
    public Observable<Optional<Boolean>> observeRecordingState() {
        return currentMyFeedItem
                .subscribeOn(Schedulers.computation())
                .switchMap(feedItemOptional -> {
                    if (feedItemOptional.getVal() == null)
                        return Observable.just(new Optional<>(null));

                    return Observable.just(new Optional<>(feedItemOptional.getVal().isRecording()));
                });
    }

    /**
     * Clears only the activities flag; the unread-messages flag stays as it is.
     */
    public void onClickNotificationCenter() {
        Tuple<Boolean, Boolean> tuple = badgeNotificationNotificationCenter.getValue();
        tuple.setKey(false);

        badgeNotificationNotificationCenter.onNext(tuple);
    }

    public Observable<Tuple<Boolean, Boolean>> observeBadgeNotificationNotificationCenter() {
        return badgeNotificationNotificationCenter.subscribeOn(Schedulers.computation()).doOnError(Throwable::printStackTrace);
    }

    public Observable<Boolean> observeBadgeNotificationProfile() {
        return badgeNotificationProfile.subscribeOn(Schedulers.computation()).doOnError(Throwable::printStackTrace);
    }

    /**
     * Errors are also recorded in Crashlytics as non-fatal, tagged with the method name, as in the
     * observe methods below.
     */
    public Observable<User> observeMyUser() {
        return myUser.subscribeOn(Schedulers.computation()).doOnError(e -> {
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "observeMyUser", e.getMessage()));
            e.printStackTrace();
        });
    }

    public Observable<PlaybackOptional<FeedItem>> observeCurrentForeignFeedItem() {
        return currentForeignFeedItem.subscribeOn(Schedulers.computation()).doOnError(e -> {
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "observeCurrentForeignFeedItem", e.getMessage()));
            e.printStackTrace();
        });
    }

    public Observable<PlaybackOptional<FeedItem>> observeMyCurrentMyFeedItem() {
        return currentMyFeedItem.subscribeOn(Schedulers.computation()).doOnError(e -> {
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "observeMyCurrentMyFeedItem", e.getMessage()));
            e.printStackTrace();
        });
    }

    public Observable<PlaybackOptional<Loop>> observeCurrentLoopItem() {
        return currentLoopItem.subscribeOn(Schedulers.computation()).doOnError(e -> {
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "observeCurrentLoopItem", e.getMessage()));
            e.printStackTrace();
        });
    }

    public Observable<Optional<ToolbarState>> observeCurrentToolbarState() {
        return currentToolbarState.subscribeOn(Schedulers.computation()).doOnError(e -> {
            FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "observeCurrentToolbarState", e.getMessage()));
            e.printStackTrace();
        });
    }

    /**
     * Fetches the album art of the current foreign feed item, if there is one.
     * @param dimension size of the fetched album art.
     */
    public Observable<KeyValue<BitmapDrawable>> observeCurrentForeignAlbumArt(Image.Dimension dimension) {
        // switchMap drops the fetch for the earlier item when the foreign item changes. With no
        // item or no playback, a KeyValue with both parts null is emitted.
        return currentForeignFeedItem
                .subscribeOn(Schedulers.computation())
                .switchMap(new Function<PlaybackOptional<FeedItem>, ObservableSource<KeyValue<BitmapDrawable>>>() {
                    @Override
                    public ObservableSource<KeyValue<BitmapDrawable>> apply(PlaybackOptional<FeedItem> feedItemOptional) throws Exception {
                        if (feedItemOptional.getVal() == null || feedItemOptional.getVal().getPlayback() == null)
                            return Observable.just(new KeyValue<>(null, null));

                        return getAlbumArt(feedItemOptional.getVal().getPlayback().getAlbumArt(), dimension);
                    }
                });
    }

    /**
     * Looks up the square album art by its Spotify image URI at the requested size through the SDK
     * manager.
     */
    public Observable<KeyValue<BitmapDrawable>> getAlbumArt(String uri, Image.Dimension dimension) {
        return spotifySDKManager.fetchSquareImage(new ImageUri(uri), dimension);
    }

    /**
     * Fetches the album art while the host's playback is running. Otherwise the stream cover is loaded from its URL and rounded.
     * @param dimension size of the fetched album art.
     * @param masked passed on when fetching the rounded album art.
     */
    public Observable<KeyValue<RoundedBitmapDrawable>> observeMyCurrentAlbumArt(Image.Dimension dimension, boolean masked) {
        // Paused or missing playback shows the stream cover, loaded from its URL, rounded and
        // keyed by that URL. Running playback shows the track's album art from Spotify. With no
        // own feed item, an empty pair is emitted. switchMap cancels the previous load whenever
        // the item changes.
        return currentMyFeedItem
                .subscribeOn(Schedulers.computation())
                .switchMap(feedItemOptional -> {

                    if (feedItemOptional.getVal() != null) {

                        FeedItem feedItem = feedItemOptional.getVal();
                        Playback playback = feedItem.getPlayback();

                        if (playback == null || playback.isPaused()) {

                            // The bitmap cache manager is fetched on first use.
                            if (bitmapCacheManager == null)
                                bitmapCacheManager = Playd.graph().getBitmapCacheManager();

                            return DisplayToolkit.observeBitmapFromUrl(
                                    feedItem.getStreamCoverUrl(),
                                    false,
                                    executorService,
                                    bitmapCacheManager

                            ).switchMap(bitmap -> Observable.just(new KeyValue<>(feedItem.getStreamCoverUrl(), DisplayToolkit.roundBitmap(bitmap, true))));

                        } else {
                            return spotifySDKManager.fetchRoundedImage(new ImageUri(playback.getAlbumArt()), dimension, masked);
                        }
                    }

                    return Observable.just(new KeyValue<>(null, null));
                });
    }

    /**
     * Resets the screen flags and clears four preference files with commit, so the wipe has
     * finished before the login screen opens. Cookies, the push token and the message,
     * conversation and follower-activity tables are cleared later on the executor. Spotify is
     * disconnected and the app-level logout runs before LOGIN opens with the reason under
     * LOGOUT_REASON_KEY.
     */
    public void logout(int reason) {

        homeInitialized = false;
        exploreInitialized = false;

        sharedPreferencesMyUser.edit().clear().commit();
        sharedPreferencesMyData.edit().clear().commit();
        sharedPreferencesMySettings.edit().clear().commit();

        Playd.graph().getSharedPreferencesMyPlaybackState().edit().clear().commit();

        executorService.submit(() -> {
            try {
                CookieManager.getInstance().removeAllCookies(null);

                FirebaseMessaging.getInstance().deleteToken();
                // When the token-deletion task isn't reported as successful here, the instance id
                // is deleted as well.
                if ( ! FirebaseMessaging.getInstance().deleteToken().isSuccessful())
                    FirebaseInstanceId.getInstance().deleteInstanceId();

                AuthorizationClient.clearCookies(Playd.context()); // for Spotify auth

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The database clearing sits after the try block, so it still runs when a cookie or
            // token step throws.
            Playd.graph().getMessageDatabase(getApplication().getApplicationContext()).messageDao().deleteAll();

            if (conversationDatabase == null)
                conversationDatabase = Playd.graph().getConversationDatabase(getApplication().getApplicationContext());

            conversationDatabase.conversationDao().deleteAll();

            if (activityDatabase == null)
                activityDatabase = Playd.graph().getActivityDatabase(getApplication().getApplicationContext());

            activityDatabase.activityNewFollowerDao().deleteAll();
        });

        Objects.requireNonNull(spotifySDKManager).disconnect();

        Bundle b = new Bundle();
        b.putInt("LOGOUT_REASON_KEY", reason);

        Playd.logout();

        navigateToScreen(NavDirections.LOGIN, b, false, null);
    }

    @Override
    public void spotifyLoggedOut() {
        // A Spotify logout also ends the app session, with reason code 2.
        logout(2);
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    /**
     * Only error type 6 opens SPOTIFY_ERROR_OCCURED, with the type under VAL_KEY; all other types
     * are ignored.
     */
    @Override
    public void spotifyErrorOccurred(int errorType) {

        if (errorType == 6) {
            Bundle b = new Bundle();
            b.putInt("VAL_KEY", errorType);

            navigateToScreen(NavDirections.SPOTIFY_ERROR_OCCURED, b, false, null);
        }
    }

    /**
     * Called for changes in both the user and the settings file. Parsing runs on the executor. A
     * value that parses to null is ignored, so the previous user or settings stay in place.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        executorService.submit(() -> {

            if (key.equals("MyUsername")) {
                User user = JacksonFactory.fromString(User.class, sharedPreferences.getString("MyUsername", null));

                if (user != null)
                    myUser.onNext(user);

            } else if (key.equals("MySettings")) {
                Settings settings = JacksonFactory.fromString(Settings.class, sharedPreferences.getString("MySettings", null));

                if (settings != null)
                    mySettings = settings;
            }
        });
    }

    /**
     * A bad gateway is handled like a timeout and opens BACKEND_DOWN.
     */
    @Override
    public void onBadGateway() {
        onTimeout();
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onQueriesReset() {
    }

    @Override
    public void spotifyTerminated() {
    }

    /**
     * After a websocket reconnect, it emits this class's id into resetLoops and then fetches
     * conversations and activities newer than the stored ones.
     */
    @Override
    public void onReconnected(BehaviorSubject<String> resetLoops) {
        resetLoops.onNext(CLASS_ID);

        fetchLatestConversations();
        fetchLatestActivities();
    }

    /**
     * True while less than five minutes have passed since construction or the last pauseSession.
     * Example: pausing at t and checking at t + 299,999 ms gives true; checking at t + 300,000 ms
     * gives false.
     */
    public boolean isSessionValidYet() {
        return System.currentTimeMillis() - lastOnStartTimestamp < TimeUnit.MINUTES.toMillis(5);
    }

    public void pauseSession() {
        lastOnStartTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onTimeout() {
        navigateToScreen(NavDirections.BACKEND_DOWN, null, false, null);
    }

    /**
     * Runs the session checks and the start-up syncs (server time, settings, push token, genres)
     * one after another on the executor. On the calling thread it attaches a forever observer that
     * sets the unread badge whenever the unread list is non-empty.
     */
    private void initializeApp(SimpleCallback<Boolean> inSession) {

        executorService.submit(() -> {

            verifyCorrectUserState(inSession);

            setSynchronizedPlaydTime();
            setCurrentAppSettings();
            updateFirebasePushToken();
            setUsersGenres();
        });

        if (conversationDatabase == null)
            conversationDatabase = Playd.graph().getConversationDatabase(getApplication().getApplicationContext());

        // The DAO returns LiveData, which is why observeForever is used and onCleared has to
        // detach the observer.
        unreadMessagesCountLiveData = conversationDatabase.conversationDao().getUnreadMessagesCount();

        unreadMessagesCountLiveDataObserver = new Observer<List<Boolean>>() {
            @Override
            public void onChanged(List<Boolean> unreadMessagesStates) {
                Tuple<Boolean, Boolean> tuple = badgeNotificationNotificationCenter.getValue();
                // Any entry in the list counts as unread; an empty list clears the unread flag.
                tuple.setValue(unreadMessagesStates.size() > 0);

                badgeNotificationNotificationCenter.onNext(tuple);
            }
        };

        unreadMessagesCountLiveData.observeForever(unreadMessagesCountLiveDataObserver);
    }

    /**
     * Needs a stored user under "MyUsername"; requireNonNull throws before any check starts if
     * there is none. It subscribes to initializeAppPromise first, then starts three asynchronous
     * checks, each emitting true on success: version not breaking, account active, conditions
     * signed. A failing check navigates away instead. For unsigned conditions,
     * onPolicySignedRetroactively later supplies the missing true.
     */
    private void verifyCorrectUserState(SimpleCallback<Boolean> inSession) {

        User user = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
        String username = Objects.requireNonNull(user).getUsername();

        myUser.onNext(user);

        if (conditionsRepository == null)
            conditionsRepository = Playd.graph().getConditionsRepository(getApplication().getApplicationContext());

        final AtomicInteger stepsDone = new AtomicInteger(0);

        // take(3) ends the subscription after three emissions. stepsDone counts only true values
        // and calls inSession when it reaches three.
        initializeAppPromise
                .take(INITIALIZING_STEPS_COUNT)
                .subscribe(new io.reactivex.Observer<Boolean>() {
                    @Override public void onSubscribe(Disposable d) {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean ready) {
                        if (! ready)
                            return;

                        if (stepsDone.incrementAndGet() == INITIALIZING_STEPS_COUNT) {
                            Log.d(CLASS_ID, "All Initializing Steps are done.");
                            inSession.onResult(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        String appVersionName;
        try {
            // The version name goes with the OS string resource to the breaking-change check. A
            // null PackageInfo is recorded as non-fatal and a single space is sent instead. On
            // NameNotFoundException the check is not made, so this step never reports.
            PackageInfo pInfo = getApplication().getApplicationContext().getPackageManager().getPackageInfo(getApplication().getApplicationContext().getPackageName(), 0);

            if (pInfo == null) {
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "verifyCorrectUserState", "PackageInfo pInfo == null"));
                appVersionName = " ";

            } else {
                appVersionName = pInfo.versionName;
            }

            // A null result means the check itself failed and leads to UNEXPECTED_ERROR. True
            // forces UPDATE_APP. False counts one step as done.
            conditionsRepository.isBreakingChange(BasicToolkit.getString(R.string.app_os), appVersionName, changeOccurred -> {
                if (changeOccurred == null) {
                    FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "verifyCorrectUserState", "changeOccurred == null"));
                    navigateToScreen(NavDirections.UNEXPECTED_ERROR, null, false, null);

                } else if (changeOccurred) {
                    Log.d(CLASS_ID, "Breaking Change occurred");

                    navigateToScreen(NavDirections.UPDATE_APP, null, true, null);

                } else {
                    Log.d(CLASS_ID, "No Breaking Change occurred");

                    initializeAppPromise.onNext(true);
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (userRepository == null)
            userRepository = Playd.graph().getUserRepository(getApplication().getApplicationContext());

        // The account counts as active when no suspended services come back (null or an empty
        // array); otherwise UNEXPECTED_ERROR is shown.
        userRepository.isActive(username, suspendedServices -> {

            if (suspendedServices == null || suspendedServices.length == 0) {
                Log.d(CLASS_ID, "User is active");
                initializeAppPromise.onNext(true);

            } else {
                Log.d(CLASS_ID, "User is not active");

                navigateToScreen(NavDirections.UNEXPECTED_ERROR, null, false, null);
            }
        });

        // Both condition checks run on the io scheduler; zip waits for one result from each, and
        // take(1) keeps only that first pair.
        List<Observable<Tuple<ConditionAcceptanceType, Boolean>>> observables = new ArrayList<>();
        observables.add(conditionsRepository.checkIfNotSignedVersionAvailable(ConditionAcceptanceType.DATA_POLICY).subscribeOn(Schedulers.io()));
        observables.add(conditionsRepository.checkIfNotSignedVersionAvailable(ConditionAcceptanceType.TERMS_AND_CONDITION).subscribeOn(Schedulers.io()));

        Observable.zip(observables, objects -> {
            List<Tuple<ConditionAcceptanceType, Boolean>> conditionAcceptanceTypes = new ArrayList<>();
            for (Object object : objects) {
                conditionAcceptanceTypes.add((Tuple<ConditionAcceptanceType, Boolean>) object);
            }
            return conditionAcceptanceTypes;
        })
                .take(1)
                .subscribe(new Consumer<List<Tuple<ConditionAcceptanceType, Boolean>>>() {
                    @Override
                    public void accept(List<Tuple<ConditionAcceptanceType, Boolean>> tuples) throws Exception {

                        boolean dataPolicyNotSigned = false;
                        boolean termsAndConditionsNotSigned = false;

                        // Each tuple pairs a document type with whether an unsigned version of it
                        // exists.
                        for (Tuple<ConditionAcceptanceType, Boolean> tuple : tuples) {
                            if (tuple.getKey() == ConditionAcceptanceType.DATA_POLICY) {
                                dataPolicyNotSigned = tuple.getValue();

                                if (dataPolicyNotSigned) {
                                    Log.e(CLASS_ID, "User must sign Data Policy.");
                                } else {
                                    Log.d(CLASS_ID, "Data Policy is up-to-date.");
                                }

                            } else if (tuple.getKey() == ConditionAcceptanceType.TERMS_AND_CONDITION) {
                                termsAndConditionsNotSigned = tuple.getValue();

                                if (termsAndConditionsNotSigned) {
                                    Log.e(CLASS_ID, "User must sign Terms and Condition.");
                                } else {
                                    Log.d(CLASS_ID, "Terms and Conditionis up-to-date.");
                                }
                            }
                        }

                        // If both documents are unsigned, POLICIES opens with FULL_CONDITIONS; if
                        // one is, it opens for that document; if both are signed, the step counts
                        // as done. Every policy case passes the SIGN role.
                        if (dataPolicyNotSigned && termsAndConditionsNotSigned) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("POLICY", ConditionAcceptanceType.FULL_CONDITIONS);
                            bundle.putSerializable("VAL_KEY", ViewModelActivityPolicies.Role.SIGN);

                            navigateToScreen(NavDirections.POLICIES, bundle, false, null);

                        } else if (dataPolicyNotSigned) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("POLICY", ConditionAcceptanceType.DATA_POLICY);
                            bundle.putSerializable("VAL_KEY", ViewModelActivityPolicies.Role.SIGN);

                            navigateToScreen(NavDirections.POLICIES, bundle, false, null);

                        } else if (termsAndConditionsNotSigned) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("POLICY", ConditionAcceptanceType.TERMS_AND_CONDITION);
                            bundle.putSerializable("VAL_KEY", ViewModelActivityPolicies.Role.SIGN);

                            navigateToScreen(NavDirections.POLICIES, bundle, false, null);

                        } else
                            initializeAppPromise.onNext(true);
                    }
                });
    }

    /**
     * Supplies the conditions step once the user signs after being sent to POLICIES, so the
     * start-up count can still reach three.
     */
    public void onPolicySignedRetroactively() {
        initializeAppPromise.onNext(true);
    }

    /**
     * Loads the stored settings, or a new Settings when none are stored. When the stored language
     * code differs from the device's, changeStream is called with the stored spot name (or the
     * default string) and the device language. No request is made for the default object.
     */
    private void setCurrentAppSettings() {

        mySettings = JacksonFactory.fromString(Settings.class, sharedPreferencesMySettings.getString("MySettings", null));

        if (mySettings == null) {
            mySettings = new Settings();

        } else {
            String currentLanguageCode = Locale.getDefault().getLanguage();

            if (! currentLanguageCode.equals(mySettings.getLanguageCode())) {
                Playd.graph().getStreamRepository(getApplication().getApplicationContext())
                        .changeStream(
                                sharedPreferencesMyData.getString(
                                        "MySpotName",
                                        BasicToolkit.getString(R.string.default_spotname)),
                                Locale.getDefault().getLanguage(),
                                null
                        );
            }
        }
    }

    /**
     * Only for a logged-in user: registers with the Spotify manager and logs each present player
     * state. Any earlier player-state subscription is disposed first, so repeated calls don't pile
     * up subscriptions.
     */
    public void connectToSpotifyRemoteSDK() {
        if (Playd.isUserLoggedIn()) {
            spotifySDKManager.addSpotifyUsingComponentListener(CLASS_ID);
            spotifySDKManager.addSpotifyRemoteListener(this);

            if (realtimePlayerStateDisposable != null)
                realtimePlayerStateDisposable.dispose();

            realtimePlayerStateDisposable = spotifySDKManager.getRealtimePlayerState().subscribe(playerStateOptional -> {

                if (playerStateOptional.isPresent())
                    Log.d(CLASS_ID, "Spotify State: " + playerStateOptional.getVal());
            });
        }
    }

    /**
     * Undoes connectToSpotifyRemoteSDK; the null check allows a call when no subscription was ever
     * made.
     */
    public void disconnectFromSpotifyRemoteSDK() {
        if (realtimePlayerStateDisposable != null)
            realtimePlayerStateDisposable.dispose();

        spotifySDKManager.removeSpotifyUsingComponentListener(CLASS_ID);
        spotifySDKManager.removeSpotifyRemoteListener(this);
    }

    /**
     * Waits for the first network-available emission and then 2 seconds, resets Remote Config and
     * fetches. Only when new values were activated is the remote "version" compared with the
     * installed version code (the long version code from API 28 on). Example: installed 41 and
     * remote 42 opens NEW_UPDATE_AVAILABLE; remote 41 does nothing.
     */
    private void checkCurrentVersionCode() {

        Playd.observeEnabledNetwork().take(1).delay(2, TimeUnit.SECONDS).subscribe(v -> {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            firebaseRemoteConfig.reset();

            firebaseRemoteConfig.fetchAndActivate()
                    .addOnSuccessListener(activated -> {
                        if (activated) {
                            try {
                                PackageInfo packageInfo = Playd.context().getPackageManager().getPackageInfo(Playd.context().getPackageName(), 0);
                                long myVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                                long firebaseVersionCode = firebaseRemoteConfig.getLong("version");

                                Log.d(CLASS_ID, "VersionCode locally: " + myVersionCode);
                                Log.d(CLASS_ID, "VersionCode remote: " + firebaseVersionCode);

                                // getLong gives 0 when the key is absent, so 0 is skipped rather
                                // than compared.
                                if (firebaseVersionCode == 0) // No remote version code available.
                                    return;

                                if (firebaseVersionCode > myVersionCode) {
                                    navigateToScreen(NavDirections.NEW_UPDATE_AVAILABLE, null, false, null);
                                }

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        });
    }

    /**
     * Parses a track id from the link on the executor; a link that doesn't parse returns without
     * calling the callback. The SDK's first result reaches the callback on the main thread.
     */
    public void addSongToSpotifyQueueByLink(String link, SimpleCallback<Boolean> callback) {

        executorService.execute(() -> {

            String trackId = SpotifyHelper.spotifyLinkToTrackId(link);

            if (trackId == null)
                return;

            spotifySDKManager
                    .addToPlaybackQueue(trackId)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback::onResult);
        });
    }

    /**
     * Stores the server clock offset under "PlaydTimeDelay" in the data preferences. It blocks on
     * a synchronous call for the server's current time. Example: server 1,000,500 ms and local
     * 1,000,000 ms store 500. Without a server answer, local time passed through the date-time
     * manager's string format is used, which gives an offset near zero.
     */
    private void setSynchronizedPlaydTime() {

        try {
            Future<Optional<Response<Long>>> future = executorService.submit(() -> {

                return Playd.graph()
                        .getRetrofitManager(getApplication().getApplicationContext())
                        .apiCallSync(request -> RetrofitManager.build(IUserController.class, "https://api.backend.example").now(request));
            });

            Optional<Response<Long>> optional = future.get();

            long serverTimestamp;

            if (optional.isPresent() && optional.getVal() != null) {

                serverTimestamp = optional.getVal().getValue();

            } else {
                IDateTimeManager dateTimeManager = Playd.graph().getDateTimeManager();

                String unixTimestampAsString = dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis());
                serverTimestamp = dateTimeManager.parseTimestampStringToUnixTimestamp(unixTimestampAsString);
            }

            // A positive delay means the server clock is ahead of the device.
            long delay = serverTimestamp - System.currentTimeMillis();
            Log.d(CLASS_ID, "Time delay is " + delay);

            sharedPreferencesMyData
                    .edit()
                    .putLong("PlaydTimeDelay", delay)
                    .apply();

        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void updateFirebasePushToken() {
        FirebasePushNotificationsService.updateDeviceToken();
    }

    /**
     * Runs only while the stored favourite-genre list is empty. It needs the stored Spotify user
     * and its id, recording a non-fatal and returning when either is missing. It then subscribes
     * to the first genre result with no handler of its own.
     */
    private void setUsersGenres() {

        if (JacksonFactory.fromListString(String.class, sharedPreferencesMyData.getString("SpotifyMyFavouriteMusicGenres", null)).isEmpty()) {

            SpotifyUser spotifyUser = JacksonFactory.fromString(SpotifyUser.class, sharedPreferencesMyData.getString("MySpotifyUser", null));

            if (spotifyUser == null) {
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "setUsersGenres", "spotifyUser == null"));
                return;
            }

            if (spotifyUser.getId() == null) {
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException(CLASS_ID, "setUsersGenres", "spotifyUser.getId == null"));
                return;
            }

            Playd.graph().getSpotifyAnonymusWebApiRepository(getApplication().getApplicationContext())
                    .getUsersFavouriteGenres(spotifyUser.getId(), true)
                    .take(1)
                    .subscribe();
        }
    }

    /**
     * Sends the user to Spotify authentication when no Spotify cookies are stored.
     */
    private void verifySpotifyCookieState() {
        if (sharedPreferencesMyData.getString("SpotifyCookies", null) == null)
            navigateToScreen(NavDirections.AUTHENTICATE_SPOTIFY, null, false, null);
    }

    /**
     * On the executor, finds the newest stored FOLLOW activity time. With none, it loads
     * activities before now; otherwise it loads those after that time. Non-empty results are
     * inserted and set the activities flag (the key) of the notification-center badge.
     */
    public void fetchLatestActivities() {

        executorService.submit(() -> {

            if (activityDatabase == null)
                activityDatabase = Playd.graph().getActivityDatabase(getApplication().getApplicationContext());

            if (activityRepository == null)
                activityRepository = Playd.graph().getActivityRepository(getApplication().getApplicationContext().getApplicationContext());

            String latestActivityTimestamp = activityDatabase.activityNewFollowerDao().getLatestActivityTimestamp(ActivityType.FOLLOW.toString());

            if (latestActivityTimestamp == null) {
                if (dateTimeManager == null)
                    dateTimeManager = Playd.graph().getDateTimeManager();

                String unixTimestampAsString = dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis());

                activityRepository
                        .getActivitiesBefore(unixTimestampAsString)
                        .subscribe(newActivities -> {

                            if ( ! newActivities.isEmpty()) {
                                activityDatabase.activityNewFollowerDao().insertAll(newActivities);

                                Tuple<Boolean, Boolean> tuple = badgeNotificationNotificationCenter.getValue();
                                tuple.setKey(true);

                                badgeNotificationNotificationCenter.onNext(tuple);
                            }
                        });

            } else {

                activityRepository
                        .getActivitiesAfter(latestActivityTimestamp)
                        .subscribe(newActivities -> {

                            if ( ! newActivities.isEmpty()) {
                                activityDatabase.activityNewFollowerDao().insertAll(newActivities);

                                Tuple<Boolean, Boolean> tuple = badgeNotificationNotificationCenter.getValue();
                                tuple.setKey(true);

                                badgeNotificationNotificationCenter.onNext(tuple);
                            }
                        });
            }
        });
    }

    /**
     * Requests conversations after the newest stored last-message date, which may be null when
     * none is stored. When any arrive, the unread flag is set and they are stored.
     */
    public void fetchLatestConversations() {

        executorService.submit(() -> {

            if (conversationDatabase == null)
                conversationDatabase = Playd.graph().getConversationDatabase(getApplication().getApplicationContext());

            if (messageRepository == null)
                messageRepository = Playd.graph().getMessageRepository(getApplication().getApplicationContext());

            String latestLastMessageTimestamp = conversationDatabase.conversationDao().getLatestLastMessageDate();

            messageRepository.getConversationsAfter(latestLastMessageTimestamp).subscribe(new Consumer<List<Conversation>>() {
                @Override
                public void accept(List<Conversation> conversations) throws Exception {

                    if (! conversations.isEmpty()) {

                        Tuple<Boolean, Boolean> tuple = badgeNotificationNotificationCenter.getValue();
                        tuple.setValue(true);

                        badgeNotificationNotificationCenter.onNext(tuple);

                        conversationDatabase.conversationDao().insertConversations(conversations);
                    }
                }
            });
        });
    }

    /**
     * Counts positive actions from a default of 12, so the first call stores 13. Multiples of 15
     * (15, 30, ...) show the refer-a-friend lottery while it is valid; multiples of 18 show the
     * rate prompt until it has been accepted once. On shared multiples 15 wins: at 90 the rate
     * prompt is never considered. The chosen prompt opens 5 seconds later on the main handler.
     */
    public void checkPositiveActionCounter() {

        int counter = sharedPreferencesMyData.getInt("PositiveActionCounter", 12);
        counter++;

        sharedPreferencesMyData.edit().putInt("PositiveActionCounter", counter).apply();

        Runnable runnable;

        if (counter % 15 == 0) {

            // When the lottery is no longer valid, a multiple of 15 shows nothing, even if it is
            // also a multiple of 18.
            if (BasicToolkit.isLotteryStillValid()) {

                Bundle bundle = new Bundle();
                // Upper bound is exclusive: picks 0 or 1
                int random = ThreadLocalRandom.current().nextInt(0, 2);

                if (random == 0) {
                    bundle.putSerializable("dfp", DialogFragmentReferAFriendLottery.Role.MAIN);

                } else {
                    bundle.putSerializable("dfp", DialogFragmentReferAFriendLottery.Role.ALTERNATIVE);
                }

                // Whatever the dialog reports, its callback opens the LOTTERY screen.
                runnable = () -> navigateToDialog(NavDirectionsDialog.REFER_A_FRIEND_LOTTERY, bundle, (BaseDialogFragment.BaseDialogFragmentCallback) (fpIsConfirmed, bundle1) -> {

                    navigateToScreen(NavDirections.LOTTERY, null, false, null);
                });

            } else
                runnable = null;

        } else if (counter % 18 == 0 && ! sharedPreferencesMyData.getBoolean("RateAlreadyShown", false)) {
            runnable = () -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("dfp", DialogFragmentLottieStyle.Role.RATE_APP);

                navigateToDialog(NavDirectionsDialog.LOTTIE_STYLE_DIALOG, bundle, (BaseDialogFragment.BaseDialogFragmentCallback) (fpIsConfirmed, fpNameSource) -> {

                    if ((boolean) fpIsConfirmed) {
                        Bundle bundleG = new Bundle();
                        bundleG.putString("VAL_KEY", BasicToolkit.getStoreUrl());

                        navigateToScreen(NavDirections.OPEN_LINK, bundleG, false, null);

                        // RateAlreadyShown is stored only after a confirmation opens the store
                        // link, so a dismissed prompt can come back at the next multiple of 18.
                        sharedPreferencesMyData.edit().putBoolean("RateAlreadyShown", true).apply();
                    }
                });
            };
        } else {
            runnable = null;
        }

        // The delayed post is cleared by onCleared through removeCallbacksAndMessages.
        if (runnable != null)
            mainHandler.postDelayed(runnable, 5000);
    }

    /**
     * Shows the choice dialog when the toolkit offers a battery-optimization intent and the user
     * hasn't disabled it yet; force shows it regardless. The answer is stored under
     * BatteryOptimizationsDisabled, and a true answer opens DISABLE_BATTERY_OPTIMIZATION. A false
     * answer stores false, so the dialog can appear again.
     */
    public void checkChineseBatteryOptimization(boolean force) {
        boolean showDialog = BatteryOptimizationToolkit.getBatteryOptimizationIntent() != null && ! sharedPreferencesMyData.getBoolean("BatteryOptimizationsDisabled", false);

        if (force) {
            showDialog = true;
        }

        if (showDialog) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("dfp", DialogFragmentChoice.Role.DISABLE_CHINESE_BATTERY_OPTIMIZATION);

            navigateToDialog(NavDirectionsDialog.OPEN_DIALOG_CHOICE, bundle, (BaseDialogFragment.BaseDialogFragmentCallback) (disableBatteryOptimization, navigationSrcId) -> {

                sharedPreferencesMyData.edit().putBoolean("BatteryOptimizationsDisabled", (boolean) disableBatteryOptimization).apply();

                if ((boolean) disableBatteryOptimization)
                    navigateToScreen(NavDirections.DISABLE_BATTERY_OPTIMIZATION, null, false, null);
            });
        }
    }
}
