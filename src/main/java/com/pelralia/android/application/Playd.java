/*
 * Holds process-wide app state in static fields that onCreate fills in, so every static accessor
 * here expects onCreate to have run first. Connectivity events from ReactiveNetwork feed one
 * BehaviorSubject, and a liveness stream supplied by the caller is forwarded into a second one.
 * Callers read both by polling or through filtered observables. A lazily built ApplicationGraph
 * supplies preferences, the bitmap cache and the user repository. An activity counter and flag
 * decide when that repository hears the user became active or inactive, and logout tears down
 * socket subscriptions, cached identity and the graph.
 */
package com.pelralia.android.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.pelralia.android.broadcastreceiver.BroadcastReceiverWakeUp;
import com.pelralia.android.model.User;
import com.pelralia.android.model.subscriptions.StompSubscription;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BatteryOptimizationToolkit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;

public class Playd extends Application {

    /**
     * Running total of the amounts passed to setActive; activation happens once it reaches 3, and
     * only logout sets it back to 0.
     */
    private static AtomicInteger activeCounter;
    /**
     * True once the repository has been told the user is active; setActive and setInActive both
     * check it, so each change of state is reported once.
     */
    private static AtomicBoolean isActive;

    private static final String TAG = Playd.class.getSimpleName();
    /**
     * Weak so this static field doesn't keep the context alive; it starts empty, so context()
     * returns null until onCreate runs.
     */
    private static WeakReference<Context> contextWeakReference = new WeakReference<>(null);
    /**
     * Built on demand by graph() and set back to null by logout, so the next graph() call creates
     * a fresh instance.
     */
    private static ApplicationGraph applicationGraph;

    /**
     * Cached result of myUsername(); null means it has not been read yet.
     */
    private static String myUsername;

    public static String currentFragmentClassId;

    /**
     * logout empties both maps, after first unsubscribing every value held in stompDisposables.
     */
    public static Map<StompSubscription, BehaviorSubject> stompSubscriptions;
    public static Map<String, Subscription> stompDisposables;

    /**
     * Feeds networkEnabledState; in this class only onCreate creates it, so once
     * disableNetworkListener disposes it no further connectivity values arrive.
     */
    private static Disposable disposableNetworkEnabledState;
    /**
     * Forwards the stream given to enableNetworkListener; each call replaces it.
     */
    private static Disposable disposableNetworkAliveState;

    /**
     * Has no value until the first connectivity event, a case isNetworkEnabled reads as false.
     */
    private static BehaviorSubject<Boolean> networkEnabledState;
    private static BehaviorSubject<Boolean> networkAliveState;

    /**
     * Starts at false, so isAppInForeground can unbox getValue() without a null check.
     */
    public static BehaviorSubject<Boolean> appForegroundState;

    private static BroadcastReceiverWakeUp broadcastReceiverWakeUp;

    public static final boolean DEBUG_MODE = true;

    //-------------------------------------------------------------------------------
    public static void logout() {
        // setInActive runs before the graph is cleared because it needs the user repository from
        // graph(). Any exception is printed and swallowed, so a failure part-way leaves the later
        // steps undone.
        try {
            setInActive();

            for (Subscription subscription : stompDisposables.values()) {
                subscription.unsubscribe();
            }
            stompSubscriptions.clear();
            stompDisposables.clear();

            myUsername = null;
            currentFragmentClassId = null;
            // With the counter back at 0, activation needs another 3 counted units after the next
            // login.
            activeCounter.set(0);

            // The graph's contents are cleared before it is dropped; the next graph() call then
            // builds a new one.
            graph().clear();
            applicationGraph = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters: the maps, subjects and counters must exist before the connectivity
     * subscription can emit into networkEnabledState.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "Create playd");

        // Stores the application context rather than an Activity, so the static accessors can use
        // it for the whole process lifetime.
        contextWeakReference = new WeakReference<>(getApplicationContext());

        // -----------------------
        stompSubscriptions = new ConcurrentHashMap<>();
        stompDisposables = new ConcurrentHashMap<>();

        networkAliveState = BehaviorSubject.create();
        networkEnabledState = BehaviorSubject.create();
        appForegroundState = BehaviorSubject.createDefault(false);

        activeCounter = new AtomicInteger(0);
        isActive = new AtomicBoolean(false);

        broadcastReceiverWakeUp = new BroadcastReceiverWakeUp();

        // -----------------------
        disposableNetworkEnabledState =
                ReactiveNetwork.observeNetworkConnectivity(context()).
                        subscribeOn(Schedulers.io()).
                        subscribe(connectivity -> {
                            Log.d(TAG, "Internet enabled: " + connectivity.state());
                            // Only CONNECTED counts as enabled; any other state, such as
                            // CONNECTING or DISCONNECTED, pushes false.
                            networkEnabledState.onNext(connectivity.state() == NetworkInfo.State.CONNECTED);
                        });

        // -----------------------
        initFresco();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Goes through graph(), so if logout has dropped the graph, a new one is built just to
        // clear its cache.
        graph().getBitmapCacheManager().clearCache();
    }

    private void initFresco() {
        // Downsampling lets Fresco decode large images at a reduced size; the HTTP connection
        // timeout is in milliseconds, so 240000 is four minutes.
        final ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                .setDownsampleEnabled(true)
                .setHttpConnectionTimeout(240000)
                .build();
        Fresco.initialize(getApplicationContext(), config);
    }

    // =====================================================================================
    public static ApplicationGraph graph() {
        if (applicationGraph == null) {
            applicationGraph = new ApplicationGraph();
        }
        return applicationGraph;
    }

    public static Context context() {
        return contextWeakReference.get();
    }

    public static long now() {
        // Device clock plus an offset stored under PlaydTimeDelay, which defaults to 0. For
        // example, a clock of 1000000 ms with a stored delay of 2500 gives 1002500.
        return System.currentTimeMillis() + graph().getSharedPreferencesMyData(context()).getLong("PlaydTimeDelay", 0);
    }

    // =====================================================================================
    public static boolean isUserLoggedIn() {
        // Logged in means a value exists under MyUsername in the user preferences; the value is
        // not parsed here.
        return (graph().getSharedPreferencesMyUser(context()).getString("MyUsername", null) != null);
    }

    // =====================================================================================
    public static String myUsername() {
        // The MyUsername preference holds a JSON User that is parsed on first use. When parsing
        // yields null, the method returns an empty string and caches nothing, so the next call
        // tries again.
        if (myUsername == null) {
            User user = JacksonFactory.fromString(User.class, graph().getSharedPreferencesMyUser(context()).getString("MyUsername", null));

            if (user == null) {
                return "";

            } else {
                myUsername = user.getUsername();
            }
        }

        return myUsername;
    }

    // =====================================================================================
    public static void enableNetworkListener(BehaviorSubject<Boolean> networkAliveObservable) {
        // The previous forwarder is disposed first so at most one source feeds networkAliveState;
        // passing null just stops forwarding.
        if (disposableNetworkAliveState != null) {
            disposableNetworkAliveState.dispose();
        }

        if (networkAliveObservable != null) {
            disposableNetworkAliveState = networkAliveObservable.
                    subscribeOn(Schedulers.io()).
                    observeOn(Schedulers.io()).
                    subscribe(aBoolean -> {
                        Log.d(TAG, "Internet alive: " + aBoolean);
                        // Values are re-emitted on the io scheduler, so observers of
                        // networkAliveState receive them off the main thread unless they switch
                        // back.
                        networkAliveState.onNext(aBoolean);
                    });
        }
    }

    public static void disableNetworkListener() {
        // This only disposes; nothing here recreates either subscription, and both subjects keep
        // their last values.
        if (disposableNetworkEnabledState != null) {
            disposableNetworkEnabledState.dispose();
        }

        if (disposableNetworkAliveState != null) {
            disposableNetworkAliveState.dispose();
        }
    }

    // =====================================================================================
    public static Observable<Boolean> observeEnabledNetwork() {
        // Emits only true values. Because the subject replays its latest value, a subscriber gets
        // an immediate true if the network is already connected, and nothing while it is down.
        return networkEnabledState.
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).
                filter(aBoolean -> aBoolean);
    }

    public static Observable<Boolean> observeRawNetwork() {
        // Unlike observeEnabledNetwork, this passes false values through too and adds no
        // observeOn.
        return networkEnabledState.
                subscribeOn(Schedulers.io());
    }

    //-----------------------------------------
    public static Observable<Boolean> observeAliveNetwork() {
        return networkAliveState.
                subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).
                filter(aBoolean -> aBoolean);
    }

    //----------------------------------------
    public static boolean isNetworkEnabled() {
        // getValue() is null before the first connectivity event, and that case reads as false.
        return networkEnabledState.getValue() == null ? false : networkEnabledState.getValue();
    }

    // =====================================================================================
    public static Observable<Boolean> observeAppForegroundState() {
        // Emits only true, starting with the current value if the app is already in the
        // foreground.
        return appForegroundState.
                subscribeOn(Schedulers.computation()).
                filter(aBoolean -> aBoolean);
    }

    public static Observable<Boolean> observeRawAppForegroundState() {
        // Passes both true and false, with the current value first because the subject has a
        // default.
        return appForegroundState.subscribeOn(Schedulers.computation());
    }

    public static boolean isAppInForeground() {
        return appForegroundState.getValue().booleanValue();
    }

    // =====================================================================================
    public static boolean isPlaydProfessional() {
        return true;
    }

    // =====================================================================================
    // BROADCAST RECEIVER ==================================================================

    public static void unregisterWakeupReceiver() {
        // unregisterReceiver throws when the receiver isn't registered; that exception is
        // swallowed, so calling this without a prior registration has no effect.
        try {
            context().unregisterReceiver(broadcastReceiverWakeUp);
        } catch (Exception ex) {
            // receiver was not registered
        }
    }

    public static void registerWakeupReceiver() {
        // Registers only when BatteryOptimizationToolkit returns a non-null intent; otherwise any
        // existing registration is left as it is.
        if (BatteryOptimizationToolkit.getBatteryOptimizationIntent() != null) {
            IntentFilter intentFilter = new IntentFilter();

            // Spotify events
            intentFilter.addAction("com.spotify.music.active");

            // Firebase Events
            intentFilter.addAction("com.google.firebase.MESSAGING_EVENT");
            intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
            intentFilter.addAction("com.google.firebase.messaging.RECEIVE_DIRECT_BOOT");
            intentFilter.addAction("com.google.firebase.messaging.NOTIFICATION_DISMISS");
            intentFilter.addAction("com.google.firebase.messaging.NOTIFICATION_OPEN");
            intentFilter.addAction("com.google.firebase.messaging.NEW_TOKEN");

            // wake up events
            intentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

            // Unregister first so the single receiver instance is never registered twice.
            unregisterWakeupReceiver();

            context().registerReceiver(broadcastReceiverWakeUp, intentFilter);
        }
    }

    // =====================================================================================
    public static void setActive(int increaseBy) {
        // The counter grows by increaseBy even when already active. Calls of 1, 1 and 1 give
        // totals of 1, 2 and 3, and the third call sets the flag and reports active to the
        // repository; later calls return early.
        int counter = Playd.activeCounter.addAndGet(increaseBy);

        if (Playd.isActive.get()) {
            return;

        }

        if (counter >= 3) {
            Playd.isActive.set(true);
            Playd.graph().getUserRepository(Playd.context()).setActive(true, null);
        }
    }

    public static void setInActive() {
        // The counter is left unchanged here, so a following setActive call with the counter still
        // at 3 or more reports active again at once.
        if (!Playd.isActive.get()) {
            return;

        }

        Playd.isActive.set(false);
        Playd.graph().getUserRepository(Playd.context()).setActive(false, null);
    }
}
