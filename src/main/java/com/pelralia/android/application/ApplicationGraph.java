/*
 * Works as a hand-written dependency container. Each getter builds its object on the first call,
 * keeps it in a field, and returns that same instance until clear() sets the fields back to null.
 * Getters call one another to supply constructor arguments, so asking for a high-level object such
 * as LoopManager also builds the repositories, Retrofit controllers, RetrofitManager, shared
 * preferences and executor beneath it. One ExecutorService is shared by the network managers,
 * FeedRepository, BitmapCacheManager and StompWebsocketManager, and it reports exceptions from its
 * tasks to Firebase Crashlytics. Only the Context passed on a getter's first call is used for the
 * object it builds.
 */
package com.pelralia.android.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import androidx.room.Room;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.database.ActivityDatabase;
import com.pelralia.android.database.ConversationDatabase;
import com.pelralia.android.database.MessageDatabase;
import com.pelralia.android.managers.AudioManager;
import com.pelralia.android.managers.BillingManager;
import com.pelralia.android.managers.BitmapCacheManager;
import com.pelralia.android.managers.DateTimeManager;
import com.pelralia.android.managers.FollowerManager;
import com.pelralia.android.managers.LoopManager;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.managers.base.IBitmapCacheManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.paypal.repositories.PayPalRepository;
import com.pelralia.android.paypal.repositories.controller.IPayPalController;
import com.pelralia.android.repositories.ActivityRepository;
import com.pelralia.android.repositories.ConditionsRepository;
import com.pelralia.android.repositories.FeedRepository;
import com.pelralia.android.repositories.LoginRepository;
import com.pelralia.android.repositories.LoopRepository;
import com.pelralia.android.repositories.MessageRepository;
import com.pelralia.android.repositories.PaymentRequestRepository;
import com.pelralia.android.repositories.PictureUploadRepository;
import com.pelralia.android.repositories.PlaybackRepository;
import com.pelralia.android.repositories.StreamRepository;
import com.pelralia.android.repositories.SubscriptionRepository;
import com.pelralia.android.repositories.UnsplashRepository;
import com.pelralia.android.repositories.UserRepository;
import com.pelralia.android.repositories.base.IConditionsRepository;
import com.pelralia.android.repositories.base.IFeedRepository;
import com.pelralia.android.repositories.base.IMessageRepository;
import com.pelralia.android.repositories.base.IPictureUploadRepository;
import com.pelralia.android.repositories.base.IPlaybackRepository;
import com.pelralia.android.repositories.base.IStreamRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.repositories.controller.IActivityController;
import com.pelralia.android.repositories.controller.ICityController;
import com.pelralia.android.repositories.controller.IGraphQlController;
import com.pelralia.android.repositories.controller.ILoopController;
import com.pelralia.android.repositories.controller.IMessageController;
import com.pelralia.android.repositories.controller.IPaymentRequestController;
import com.pelralia.android.repositories.controller.IProtocolController;
import com.pelralia.android.repositories.controller.IStreamController;
import com.pelralia.android.repositories.controller.ISubscriptionController;
import com.pelralia.android.repositories.controller.IUnsplashController;
import com.pelralia.android.repositories.controller.IUserController;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.spotify.repositories.SpotifyAuthRepository;
import com.pelralia.android.spotify.repositories.SpotifyWebApiRepository;
import com.pelralia.android.util.exceptions.FirebaseNonFatalException;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * State lives only in the cached fields below. A second ApplicationGraph instance would build its
 * own copy of every object, including its own executor and Room database instances.
 */
public class ApplicationGraph {
    private SharedPreferences sharedPreferencesMyUser;
    /**
     * Opens the private preferences file named by the shared prefix plus ".MyUser". Of everything
     * built here, only LoopManager receives this file, together with MyData.
     */
    public SharedPreferences getSharedPreferencesMyUser(Context context) {
        if(sharedPreferencesMyUser == null){
            sharedPreferencesMyUser = context.getSharedPreferences("com.playd.android" + ".MyUser", Context.MODE_PRIVATE);
        }
        return sharedPreferencesMyUser;
    }

    private SharedPreferences sharedPreferencesMyData;
    /**
     * MyData is the most widely shared file. LocationManager, RetrofitManager, the Spotify
     * Retrofit manager, both Spotify Web API repositories and LoopManager all get this one
     * instance, so a value written by one of them is seen by the others.
     */
    public SharedPreferences getSharedPreferencesMyData(Context context) {
        if(sharedPreferencesMyData == null){
            sharedPreferencesMyData = context.getSharedPreferences("com.playd.android" + ".MyData", Context.MODE_PRIVATE);
        }
        return sharedPreferencesMyData;
    }

    private SharedPreferences sharedPreferencesMyPlaybackState;
    /**
     * Unlike the other preference getters, this one takes no Context. It opens the file through
     * the static context() accessor, which must already return a usable Context when this is first
     * called.
     */
    public SharedPreferences getSharedPreferencesMyPlaybackState() {
        if(sharedPreferencesMyPlaybackState == null){
            sharedPreferencesMyPlaybackState = Playd.context().getSharedPreferences("com.playd.android" + ".MyPlaybackState", Context.MODE_PRIVATE);
        }
        return sharedPreferencesMyPlaybackState;
    }

    private SharedPreferences sharedPreferencesMySettings;
    /**
     * Nothing else in this class is given the settings file, so only direct callers of this getter
     * reach it.
     */
    public SharedPreferences getSharedPreferencesMySettings(Context context) {
        if(sharedPreferencesMySettings == null){
            sharedPreferencesMySettings = context.getSharedPreferences("com.playd.android" + ".MySettings", Context.MODE_PRIVATE);
        }
        return sharedPreferencesMySettings;
    }

    private ExecutorService executorService;
    /**
     * The pool is created lazily, and every consumer built here receives this same instance. After
     * clear(), the next call creates a fresh pool.
     */
    public ExecutorService getExecutorService() {
        if(executorService == null){
            // Core size 0, an unbounded maximum, a SynchronousQueue and a 30 second keep-alive
            // give cached-pool behaviour. A task is handed straight to an idle thread or, if none
            // is free, to a new thread, and never waits in a queue. For example, three tasks
            // submitted at once with no idle threads start three threads, and after 30 idle
            // seconds the pool shrinks back to zero.
            executorService = new ExceptionThreadPoolExecutor(0, Integer.MAX_VALUE,
                        30L, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>());
        }
        return executorService;
    }

    /**
     * Overrides only afterExecute, so scheduling and thread handling are the plain
     * ThreadPoolExecutor ones. The added behaviour is reporting any task failure instead of
     * letting it vanish.
     */
    private static class ExceptionThreadPoolExecutor extends ThreadPoolExecutor {
        public ExceptionThreadPoolExecutor(int corePoolSize,
                        int maximumPoolSize,
                        long keepAliveTime,
                        TimeUnit unit,
                        BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }
        /**
         * This second constructor lets a caller supply its own ThreadFactory. getExecutorService
         * uses the five-argument form, which falls back to the default factory.
         */
        public ExceptionThreadPoolExecutor(int corePoolSize,
                        int maximumPoolSize,
                        long keepAliveTime,
                        TimeUnit unit,
                        BlockingQueue<Runnable> workQueue,
                        ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }
        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            super.afterExecute(runnable, throwable);
            // Tasks passed to submit() arrive wrapped in a Future that stores their exception, so
            // throwable is null here even when the task failed. Asking the Future for its result
            // brings that stored failure back out.
            if (throwable == null && runnable instanceof Future) {
                try {
                    Future<?> future = (Future<?>) runnable;
                    // get() is called only on a finished future, so it returns or throws at once
                    // instead of blocking the worker thread.
                    if (future.isDone()) {
                        future.get();
                    }
                } catch (CancellationException ce) {
                    // A cancelled task is reported too, with the CancellationException itself as
                    // the cause.
                    throwable = ce;
                } catch (ExecutionException ee) {
                    // Unwraps the ExecutionException so the report carries the task's own
                    // exception and stack trace.
                    throwable = ee.getCause();
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag so the pool still sees the interruption. Nothing
                    // is reported in this case, because throwable stays null.
                    Thread.currentThread().interrupt(); // ignore/reset
                }
            }
            if (throwable != null) {
                // The detail text is the exception's toString followed by one line per stack
                // frame. A throwable with an empty stack trace yields just the toString.
                StringBuilder stringBuilder = new StringBuilder(throwable.toString());
                if(throwable.getStackTrace().length > 0){
                    for(StackTraceElement stackTraceElement : throwable.getStackTrace()){
                        stringBuilder.append("\n");
                        stringBuilder.append(stackTraceElement.toString());
                    }
                }
                // The report is recorded as a non-fatal Crashlytics event, so the app keeps
                // running. getMaximumPoolSize() returns the configured limit, which is
                // Integer.MAX_VALUE for the pool built in getExecutorService, while
                // getActiveCount() is the number of threads running tasks at that moment.
                FirebaseCrashlytics.getInstance().recordException(new FirebaseNonFatalException("SWALLOWED by ThreadPool",
                        "Active Threads: " + getActiveCount() + "; MaxThreadCountYet: " + getMaximumPoolSize() +
                                " | Message: " + throwable.toString(),
                        stringBuilder.toString()));
                // The same throwable is also printed to standard error, so it shows in the device
                // log alongside the Crashlytics report.
                throwable.printStackTrace();
            }
        }
    }

    private LocationManager androidLocationManager;
    /**
     * Caches the platform location service looked up from the first Context. getLocationManager
     * hands it on.
     */
    public LocationManager getAndroidLocationManager(Context context) {
        if(androidLocationManager == null){
            androidLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return androidLocationManager;
    }

    private com.pelralia.android.managers.LocationManager locationManager;
    /**
     * The fully qualified name separates the app's own LocationManager from the imported Android
     * one. It is built from the same Context together with the MyData preferences and the platform
     * service.
     */
    public com.pelralia.android.managers.LocationManager getLocationManager(Context context) {
        if(locationManager == null){
            locationManager = new com.pelralia.android.managers.LocationManager(context, getSharedPreferencesMyData(context), getAndroidLocationManager(context));
        }
        return locationManager;
    }

    private BillingManager billingManager;
    public BillingManager getBillingManager(Context context) {
        // Keeps the Context passed on the first call for as long as this instance lives.
        if(billingManager == null){
            billingManager = new BillingManager(context);
        }
        return billingManager;
    }

    private MessageDatabase messageDatabase;
    public MessageDatabase getMessageDatabase(Context context) {
        if(messageDatabase == null){
            // Room opens a database file named by the prefix plus "_MessageDatabase". By default
            // Room rejects queries on the main thread, so callers must use a background thread
            // such as one from getExecutorService.
            messageDatabase = Room.databaseBuilder(context, MessageDatabase.class, "com.playd.android" + "_MessageDatabase").build();
        }
        return messageDatabase;
    }

    private ConversationDatabase conversationDatabase;
    public ConversationDatabase getConversationDatabase(Context context) {
        if(conversationDatabase == null){
            // Uses its own file name, separate from the message database. StompWebsocketManager
            // receives this instance together with the message database.
            conversationDatabase = Room.databaseBuilder(context, ConversationDatabase.class, "com.playd.android" + "ConversationDatabase").build();
        }
        return conversationDatabase;
    }

    private ActivityDatabase activityDatabase;
    public ActivityDatabase getActivityDatabase(Context context) {
        if(activityDatabase == null){
            // Each of the three databases is an independent Room instance backed by its own file.
            activityDatabase = Room.databaseBuilder(context, ActivityDatabase.class, "com.playd.android" + "_ActivityNewFollowerDatabase").build();
        }
        return activityDatabase;
    }

    //
    // HTTP (RETROFIT BASED) CONTROLLERS
    //
    private IGraphQlController graphQlController;
    /**
     * Controllers are private and exist only to feed the repositories and managers below. The
     * GraphQL controller is shared by the loop, feed, playback and user repositories.
     */
    private IGraphQlController getGraphQlController() {
        if(graphQlController == null){
            // Each controller gets its own Retrofit interface instance, even when several point at
            // the same host.
            graphQlController = RetrofitManager.build(IGraphQlController.class, "https://api.company.example");
        }
        return graphQlController;
    }

    private ICityController cityController;
    private ICityController getCityController() {
        if(cityController == null){
            cityController = RetrofitManager.build(ICityController.class, "https://api.company.example");
        }
        return cityController;
    }

    private IUserController userController;
    private IUserController getUserController() {
        if(userController == null){
            // The same user controller instance is shared by UserRepository and FollowerManager.
            userController = RetrofitManager.build(IUserController.class, "https://api.company.example");
        }
        return userController;
    }

    private IProtocolController protocolController;
    private IProtocolController getProtocolController() {
        if(protocolController == null){
            protocolController = RetrofitManager.build(IProtocolController.class, "https://api.company.example");
        }
        return protocolController;
    }

    private IMessageController messageController;
    private IMessageController getMessageController() {
        if(messageController == null){
            // Messages use a separate chat host instead of the main API host.
            messageController = RetrofitManager.build(IMessageController.class, "https://chat.company.example");
        }
        return messageController;
    }

    private IActivityController activityController;
    private IActivityController getActivityController() {
        if(activityController == null){
            // Activity calls use a separate notification host.
            activityController = RetrofitManager.build(IActivityController.class, "https://notification.company.example");
        }
        return activityController;
    }

    private IStreamController streamController;
    private IStreamController getStreamController() {
        if(streamController == null){
            streamController = RetrofitManager.build(IStreamController.class, "https://api.company.example");
        }
        return streamController;
    }

    private ILoopController loopController;
    private ILoopController getLoopController() {
        if(loopController == null){
            loopController = RetrofitManager.build(ILoopController.class, "https://api.company.example");
        }
        return loopController;
    }

    private IPayPalController payPalController;
    private IPayPalController getPayPalController() {
        if(payPalController == null){
            // authenticator that never retries
            payPalController = RetrofitManager.build(IPayPalController.class, "https://api-m.sandbox.paypal.com",
                    (route, response) -> null);
        }
        return payPalController;
    }

    private ISubscriptionController subscriptionController;
    private ISubscriptionController getSubscriptionController() {
        if(subscriptionController == null){
            subscriptionController = RetrofitManager.build(ISubscriptionController.class, "https://api.company.example");
        }
        return subscriptionController;
    }

    private IPaymentRequestController paymentRequestController;
    private IPaymentRequestController getPaymentRequestController() {
        if(paymentRequestController == null){
            paymentRequestController = RetrofitManager.build(IPaymentRequestController.class, "https://api.company.example");
        }
        return paymentRequestController;
    }

    private IUnsplashController unsplashController;
    private IUnsplashController getUnsplashController() {
        if(unsplashController == null){
            // Unsplash requests go to the public Unsplash API host instead of the app's own hosts.
            unsplashController = RetrofitManager.build(IUnsplashController.class, "https://api.unsplash.com/");
        }
        return unsplashController;
    }



    //
    // REPOSITORIES
    //
    private IMessageRepository messageRepository;
    public IMessageRepository getMessageRepository(Context context) {
        if(messageRepository == null){
            // Repositories follow one pattern: the shared RetrofitManager plus the controllers for
            // the endpoints they use. Building one therefore also builds any of those controllers
            // not yet created.
            messageRepository = new MessageRepository(
                    getRetrofitManager(context),
                    getMessageController()
            );
        }
        return messageRepository;
    }

    private ActivityRepository activityRepository;
    public ActivityRepository getActivityRepository(Context context) {
        if(activityRepository == null){
            activityRepository = new ActivityRepository(
                    getRetrofitManager(context),
                    getActivityController()
            );
        }
        return activityRepository;
    }

    private IStreamRepository streamRepository;
    public IStreamRepository getStreamRepository(Context context) {
        if(streamRepository == null){
            streamRepository = new StreamRepository(
                    getRetrofitManager(context),
                    getStreamController()
            );
        }
        return streamRepository;
    }

    private LoopRepository loopRepository;
    public LoopRepository getLoopRepository(Context context) {
        if(loopRepository == null){
            // Needs both the GraphQL controller and the REST loop controller.
            loopRepository = new LoopRepository(
                    getRetrofitManager(context),
                    getGraphQlController(),
                    getLoopController()
            );
        }
        return loopRepository;
    }

    private SubscriptionRepository subscriptionRepository;
    public SubscriptionRepository getSubscriptionRepository(Context context) {
        if(subscriptionRepository == null){
            subscriptionRepository = new SubscriptionRepository(
                    getRetrofitManager(context),
                    getSubscriptionController()
            );
        }
        return subscriptionRepository;
    }

    private PaymentRequestRepository paymentRequestRepository;
    public PaymentRequestRepository getPaymentRequestRepository(Context context) {
        if(paymentRequestRepository == null){
            paymentRequestRepository = new PaymentRequestRepository(
                    getRetrofitManager(context),
                    getPaymentRequestController()
            );
        }
        return paymentRequestRepository;
    }


    private PayPalRepository payPalRepository;
    public PayPalRepository getPayPalRepository(Context context) {
        if(payPalRepository == null){
            payPalRepository = new PayPalRepository(
                    getRetrofitManager(context),
                    getPayPalController()
            );
        }
        return payPalRepository;
    }

    private UnsplashRepository unsplashRepository;
    public UnsplashRepository getUnsplashRepository(Context context) {
        if(unsplashRepository == null){
            unsplashRepository = new UnsplashRepository(
                    getRetrofitManager(context),
                    getUnsplashController()
            );
        }
        return unsplashRepository;
    }

    private IFeedRepository feedRepository;
    public IFeedRepository getFeedRepository(Context context) {
        if(feedRepository == null){
            // The only repository given the executor directly, along with three controllers. It
            // shares the GraphQL controller with the other repositories that use it.
            feedRepository = new FeedRepository(
                    getRetrofitManager(context),
                    getGraphQlController(),
                    getCityController(),
                    getExecutorService(),
                    getProtocolController()
            );
        }
        return feedRepository;
    }

    private IPlaybackRepository playbackRepository;
    public IPlaybackRepository getPlaybackRepository(Context context) {
        if(playbackRepository == null){
            playbackRepository = new PlaybackRepository(
                    getRetrofitManager(context),
                    getGraphQlController()
            );
        }
        return playbackRepository;
    }

    private IUserRepository userRepository;
    public IUserRepository getUserRepository(Context context) {
        if(userRepository == null){
            userRepository = new UserRepository(
                    getRetrofitManager(context),
                    getUserController(),
                    getGraphQlController()
            );
        }
        return userRepository;
    }

    private IPictureUploadRepository pictureUploadRepository;
    public IPictureUploadRepository getPictureUploadRepository(Context context) {
        if(pictureUploadRepository == null){
            // Needs only the RetrofitManager; no controller is passed in.
            pictureUploadRepository = new PictureUploadRepository(
                    getRetrofitManager(context)
            );
        }
        return pictureUploadRepository;
    }

    private SpotifyAuthRepository spotifyAuthRepository;
    public SpotifyAuthRepository getSpotifyAuthRepository(Context context) {
        if(spotifyAuthRepository == null){
            // Receives the Context from the first call as well as the RetrofitManager.
            spotifyAuthRepository = new SpotifyAuthRepository(
                    getRetrofitManager(context),
                    context
            );
        }
        return spotifyAuthRepository;
    }

    private SpotifyWebApiRepository spotifyWebApiRepository;
    public SpotifyWebApiRepository getSpotifyWebApiRepository(Context context) {
        if(spotifyWebApiRepository == null){
            // Shares the single SpotifyAuthRepository instance with the anonymous repository
            // below.
            spotifyWebApiRepository = new SpotifyWebApiRepository(
                    getRetrofitManager(context),
                    getSpotifyAuthRepository(context),
                    getSharedPreferencesMyData(context)
            );
        }
        return spotifyWebApiRepository;
    }

    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;
    public SpotifyAnonymusWebApiRepository getSpotifyAnonymusWebApiRepository(Context context) {
        if(spotifyAnonymusWebApiRepository == null){
            // Takes the separate SpotifyRetrofitManager instead of the main RetrofitManager. It
            // still shares the auth repository and MyData preferences.
            spotifyAnonymusWebApiRepository = new SpotifyAnonymusWebApiRepository(
                    getSpotifyRetrofitManager(context),
                    getSpotifyAuthRepository(context),
                    getSharedPreferencesMyData(context)
            );
        }
        return spotifyAnonymusWebApiRepository;
    }

    private LoginRepository loginRepository;
    public LoginRepository getLoginRepository(Context context) {
        if(loginRepository == null){
            loginRepository = new LoginRepository(
                    getRetrofitManager(context)
            );
        }
        return loginRepository;
    }

    private IConditionsRepository conditionsRepository;
    public IConditionsRepository getConditionsRepository(Context context) {
        if(conditionsRepository == null){
            conditionsRepository = new ConditionsRepository(
                    getRetrofitManager(context)
            );
        }
        return conditionsRepository;
    }

    private RetrofitManager retrofitManager;
    /**
     * Central network manager used by nearly every repository here. It shares the MyData
     * preferences and the executor.
     */
    public RetrofitManager getRetrofitManager(Context context) {
        if(retrofitManager == null){
            retrofitManager = new RetrofitManager(getSharedPreferencesMyData(context), getExecutorService());
        }
        return retrofitManager;
    }

    private RetrofitManager.TokenAuthenticator tokenAuthenticator;
    /**
     * Only the event passed on the first call is used. Every later call returns the authenticator
     * built then, whatever event it passes.
     */
    public RetrofitManager.TokenAuthenticator getTokenAuthenticator(RetrofitManager.TokenAuthenticator.Event event) {
        if(tokenAuthenticator == null){
            tokenAuthenticator = new RetrofitManager.TokenAuthenticator(event);
        }
        return tokenAuthenticator;
    }

    private SpotifyAnonymusWebApiRepository.SpotifyRetrofitManager spotifyRetrofitManager;
    public SpotifyAnonymusWebApiRepository.SpotifyRetrofitManager getSpotifyRetrofitManager(Context context) {
        if(spotifyRetrofitManager == null){
            // Built with the same preferences and executor as the main RetrofitManager, but kept
            // as a separate instance.
            spotifyRetrofitManager = new SpotifyAnonymusWebApiRepository.SpotifyRetrofitManager(getSharedPreferencesMyData(context), getExecutorService());
        }
        return spotifyRetrofitManager;
    }

    private FollowerManager followerManager;
    public FollowerManager getFollowerManager(Context context) {
        if(followerManager == null){
            // Uses the user controller directly rather than going through UserRepository.
            followerManager = new FollowerManager(getRetrofitManager(context), getUserController());
        }
        return followerManager;
    }

    private LoopManager loopManager;
    public LoopManager getLoopManager(Context context) {
        if(loopManager == null){
            // Asking for this builds the loop repository, the anonymous Spotify repository and
            // their network stack, and it reads both the MyData and MyUser preference files.
            loopManager = new LoopManager(getLoopRepository(context),
                    getSpotifyAnonymusWebApiRepository(context),
                    getSharedPreferencesMyData(context),
                    getSharedPreferencesMyUser(context));
        }
        return loopManager;
    }

    private IAudioManager audioManager;
    public IAudioManager getAudioManager(Context context) {
        if(audioManager == null){
            audioManager = new AudioManager(context);
        }
        return audioManager;
    }

    /**
     * Unlike the other getters, this one is not cached. Each call returns a new DateTimeManager
     * with its own pair of formatters, so no caller shares a SimpleDateFormat with another.
     */
    public IDateTimeManager getDateTimeManager(){
        // The full timestamp pattern is read and written in UTC. Locale.ENGLISH keeps the output
        // independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The short pattern uses the device's default zone. On a device two hours ahead of UTC, a
        // moment of 12:05 UTC formats here as 14:05.
        SimpleDateFormat formatLocal = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        formatLocal.setTimeZone(TimeZone.getDefault());
        return new DateTimeManager(format, formatLocal);
    }

    private IBitmapCacheManager bitmapCacheManager;
    public IBitmapCacheManager getBitmapCacheManager(){
        if(bitmapCacheManager == null){
            // The bitmap cache runs its work on the shared executor.
            bitmapCacheManager = new BitmapCacheManager(getExecutorService());
        }
        return bitmapCacheManager;
    }

    private SpotifySDKManager spotifySDKManager;
    public SpotifySDKManager getSpotifySDKManager(Context context) {
        if(spotifySDKManager == null){
            // Pulls in the bitmap cache and the audio manager, so the audio manager keeps the
            // Context from whichever getter first needed it.
            spotifySDKManager = new SpotifySDKManager(
                    getBitmapCacheManager(),
                    getAudioManager(context)
            );
        }
        return spotifySDKManager;
    }

    public StompWebsocketManager stompWebsocketManager;
    public StompWebsocketManager getStompWebsocketManager(Context context) {
        if(stompWebsocketManager == null){
            // Shares the executor and both chat databases, so socket traffic and Room writes run
            // on the same pool the network layer uses.
            stompWebsocketManager = new StompWebsocketManager(
                    getExecutorService(), getConversationDatabase(context), getMessageDatabase(context));
        }
        return stompWebsocketManager;
    }

    /**
     * Drops every cached reference so the next getter call rebuilds from scratch, for example with
     * a new Context. Objects already handed out keep the instances they were built with.
     * tokenAuthenticator is not reset here.
     */
    public void clear() {
        sharedPreferencesMyUser = null;
        sharedPreferencesMySettings = null;
        sharedPreferencesMyData = null;
        sharedPreferencesMyPlaybackState = null;

        // Only the reference is dropped. Because the pool's core size is 0, its idle threads end
        // on their own after the 30 second keep-alive.
        executorService = null;
        androidLocationManager = null;
        locationManager = null;
        loopManager = null;
        billingManager = null;
        retrofitManager = null;
        spotifyRetrofitManager  = null;
        followerManager = null;

        playbackRepository = null;
        loginRepository = null;
        feedRepository = null;
        conditionsRepository = null;
        userRepository = null;
        pictureUploadRepository = null;
        spotifyAuthRepository = null;
        spotifyWebApiRepository = null;
        spotifyAnonymusWebApiRepository = null;
        messageRepository = null;
        activityRepository = null;
        unsplashRepository = null;
        streamRepository = null;
        loopRepository = null;
        payPalRepository = null;
        subscriptionRepository = null;
        paymentRequestRepository = null;

        bitmapCacheManager = null;
        audioManager = null;
        stompWebsocketManager = null;
        spotifySDKManager = null;

        cityController = null;
        userController = null;
        graphQlController = null;
        protocolController = null;
        messageController = null;
        activityController = null;
        unsplashController = null;
        streamController = null;
        loopController = null;
        payPalController = null;
        subscriptionController = null;
        paymentRequestController = null;

        // The databases are set to null like everything else, so the next getter call opens a
        // fresh Room instance on the same file name.
        messageDatabase = null;
        conversationDatabase = null;
        activityDatabase = null;
    }
}
