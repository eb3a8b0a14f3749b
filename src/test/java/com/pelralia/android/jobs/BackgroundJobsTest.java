/*
 * Exercises the app's background paths under Robolectric: push messages handed to the push
 * service, the bound foreground services and the abort actions on their notifications, scheduled
 * jobs run by id, and the chat websocket while the activity is stopped. Each test starts the
 * backend replacement and a new process, signs in through the app, then calls Android's entry
 * points directly and checks the posted notifications, the local databases and the backend's
 * records. The helpers share the host: waitFor idles it until a check holds, background runs
 * database reads off the main thread, and leaveApp and returnToApp move the activity through its
 * lifecycle so that Playd.isAppInForeground changes. Jobs the app schedules stay pending until a
 * test runs them with runJob.
 */
package com.pelralia.android.jobs;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.pelralia.android.AppHost;
import com.pelralia.android.NewProcess;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.application.Playd;
import com.pelralia.android.fragments.FragmentBeingLive;
import com.pelralia.android.fragments.FragmentForeignProfile;
import com.pelralia.android.fragments.FragmentForeignStream;
import com.pelralia.android.fragments.FragmentPrivateChat;
import com.pelralia.android.managers.StompWebsocketManager;
import com.pelralia.android.services.foreground.ForegroundServiceBeingLive;
import com.pelralia.android.services.foreground.ForegroundServiceListenLive;
import com.pelralia.android.services.foreground.ForegroundServiceLoop;
import com.pelralia.android.services.jobservices.JobServiceWakeUp;
import com.pelralia.android.services.pushnotifications.FirebasePushNotificationsService;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.spotify.android.appremote.api.SpotifyAppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.Records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications, jobs, receivers and services in the background, each entered the
 * way Android enters it (the push service with a message, the services as the system runs them,
 * the scheduled jobs), after the app's own sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Ids of the notifications the app posts for a message push, a follow push and a live push;
     * the service notifications further down are read by their literal ids.
     */
    private static final int NOTIFICATION_MESSAGE = 103;
    private static final int NOTIFICATION_FOLLOW = 102;
    private static final int NOTIFICATION_LIVE = 104;

    /**
     * A new host for each test; its current activity, services and idle are what every helper
     * below works through.
     */
    private AppHost host;

    @Before
    public void setUp() {
        BackendServer.start();
        NewProcess.start();
        host = new AppHost();
        // Scheduled jobs are not run by themselves, so each test picks the job and the moment: the
        // live and listening tests run 1003 and 1002 after an abort, and the wake-up tests read
        // the pending jobs from the JobScheduler.
        host.services.runsJobs = false;
    }

    @After
    public void tearDown() {
        // setUp starts the backend again before the next test, so each test begins with the
        // backend's own starting records.
        BackendServer.stop();
    }

    // =====================================================================================
    // push notifications

    @Test
    public void followPushRefreshesTheActivitiesAndOpensTheFollowersProfile() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        new OtherDevice("david", "david-pass-1").follow("anna");
        // The follow happens before this wait, so anything the app stores afterwards falls in a
        // later second of the backend's clock.
        nextSecond();
        // Nothing is stored before the push, so the later stored timestamp can only come from the
        // push's refresh.
        assertNull(background(() -> Playd.graph().getActivityDatabase(Playd.context()).activityNewFollowerDao().getLatestActivityTimestamp("FOLLOW")));

        // Type "1" with a "follower" field is the follow push; notification() then fails at once
        // if nothing was posted under the follow id.
        push(new RemoteMessage.Builder("fcm").addData("type", "1").addData("follower", "david").build());

        waitFor("the follow stored", () -> background(() -> Playd.graph().getActivityDatabase(Playd.context())
                .activityNewFollowerDao().getLatestActivityTimestamp("FOLLOW")) != null);
        Notification notification = notification(NOTIFICATION_FOLLOW);
        assertEquals("david is now following you", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The tap reaches the running activity, which must end up on the follower's profile with
        // the follower's name shown.
        tap(notification);
        host.waitFor("david's profile", () -> host.shows(FragmentForeignProfile.class) && host.visibleTexts().contains("david"));
    }

    @Test
    public void messagePushRefreshesTheConversationsAndOpensTheChat() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        String conversationId = new OtherDevice("ben", "ben-pass-1").sendPrivateMessage("anna", "Hi anna");
        // The conversation is unknown locally before the push, so storing it proves the push
        // refreshed the conversations.
        assertNull(background(() -> Playd.graph().getConversationDatabase(Playd.context()).conversationDao().getConversationIdByForeignUsername("ben")));

        // Type "0" is the message push, carrying the sender and the conversation id from the other
        // device.
        push(new RemoteMessage.Builder("fcm").addData("type", "0").addData("sender", "ben").addData("conversationId", conversationId).build());

        waitFor("the conversation stored", () -> conversationId.equals(background(() -> Playd.graph().getConversationDatabase(Playd.context())
                .conversationDao().getConversationIdByForeignUsername("ben"))));
        // ben goes live too: both notifications show, each opens its own screen
        push(new RemoteMessage.Builder("fcm").addData("type", "2").addData("username", "ben").build());
        // Both notifications are asserted to be present together; only the message one is tapped.
        notification(NOTIFICATION_LIVE);
        Notification notification = notification(NOTIFICATION_MESSAGE);
        assertEquals("ben", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        tap(notification);
        host.waitFor("the chat with ben", () -> host.shows(FragmentPrivateChat.class) && host.visibleTexts().contains("ben"));
        // Tapping the message notification opens the chat only: no stream screen and no listening
        // recorded in the backend.
        assertFalse(host.shows(FragmentForeignStream.class));
        assertNull(Records.listeningTo("anna"));
    }

    @Test
    public void livePushOpensTheStreamAndListensAlong() throws Exception {
        host.signIn("code-anna", "anna-pass-1");

        // Type "2" with a "username" is the live push; tapping it must start the listening service
        // and register anna as ben's listener.
        push(new RemoteMessage.Builder("fcm").addData("type", "2").addData("username", "ben").build());

        Notification notification = notification(NOTIFICATION_LIVE);
        assertEquals("ben went live", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        tap(notification);
        host.waitFor("ben's stream", () -> host.shows(FragmentForeignStream.class));
        waitFor("listening to ben", () -> "ben".equals(Records.listeningTo("anna")));
        assertNotNull(host.services.running(ForegroundServiceListenLive.class));
    }

    @Test
    public void pushWhileTheAppIsInTheBackgroundShowsNothing() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        new OtherDevice("david", "david-pass-1").follow("anna");
        // Same follow as the first test, but the app is sent to the home screen before the push
        // arrives.
        nextSecond();
        leaveApp();

        push(new RemoteMessage.Builder("fcm").addData("type", "1").addData("follower", "david").build());

        // With the app in the background, neither a follow notification nor a stored follow
        // results from the push.
        assertNull(notifications().getNotification(NOTIFICATION_FOLLOW));
        assertNull(background(() -> Playd.graph().getActivityDatabase(Playd.context()).activityNewFollowerDao().getLatestActivityTimestamp("FOLLOW")));
    }

    @Test
    public void newTokenGoesToTheBackend() throws Exception {
        host.signIn("code-anna", "anna-pass-1");

        // The push service is created the way the system creates it, and onNewToken runs on a
        // thread of its own, as in push().
        FirebasePushNotificationsService service = Robolectric.buildService(FirebasePushNotificationsService.class).create().get();
        background(() -> {
            service.onNewToken("device-token-1");
            return null;
        });

        // The backend keys the device token by user and platform; the wait passes only once
        // "device-token-1" is recorded for anna under "ANDROID".
        waitFor("the token in the backend", () -> "device-token-1".equals(Records.deviceToken("anna", "ANDROID")));
    }

    // =====================================================================================
    // being live: the bound service, its notification, its abort action, the stop job

    @Test
    public void beingLiveRunsBoundWithItsNotificationAndItsAbortActionEndsTheStreamInTheBackend() throws Exception {
        host.useJavaImageMemory();
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();

        // anna plays a track, opens the go-live tab and starts the countdown
        SpotifyAppUser.play("spotify:track:background1");
        host.clickId(R.id.tabGoLive);
        host.waitFor("go-live screen", () -> host.visibleTexts().contains("Go live"));
        host.click("Go live");
        host.waitFor("stream screen", () -> host.shows(FragmentBeingLive.class));

        ForegroundServiceBeingLive service = host.services.running(ForegroundServiceBeingLive.class);
        assertNotNull(service);
        waitFor("the stream in the backend", () -> Records.live("anna"));
        // The main view model records the bind; the abort later has to unbind the service.
        assertTrue(mainViewModel().mForegroundServiceLiveIsBound);
        // The live service posts under id 3, and the wait passes only once its sub text reads "You
        // are live".
        waitFor("the live notification", () -> notifications().getNotification(3) != null
                && "You are live".equals(String.valueOf(notifications().getNotification(3).extras.getCharSequence(Notification.EXTRA_SUB_TEXT))));
        // The profile picture is attached as the large icon after the first post, so it gets a
        // wait of its own.
        waitFor("the profile picture on it", () -> notifications().getNotification(3).getLargeIcon() != null);

        abort(service);

        // Right after the abort the service is gone and notification 3 is cancelled, but the
        // backend still lists anna as live; only running job 1003 by hand ends the stream there.
        assertNull(host.services.running(ForegroundServiceBeingLive.class));
        assertNull(notifications().getNotification(3));
        assertTrue(Records.live("anna"));
        host.services.runJob(1003);
        waitFor("the stream ended in the backend", () -> !Records.live("anna"));
    }

    // =====================================================================================
    // listening: the bound service, its notification, its abort action, the disconnect job

    @Test
    public void listeningRunsBoundWithItsNotificationAndItsAbortActionLeavesTheStreamInTheBackend() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        push(new RemoteMessage.Builder("fcm").addData("type", "2").addData("username", "ben").build());
        tap(notification(NOTIFICATION_LIVE));

        ForegroundServiceListenLive service = host.services.running(ForegroundServiceListenLive.class);
        assertNotNull(service);
        waitFor("listening to ben", () -> "ben".equals(Records.listeningTo("anna")));
        // As with the live service, the main view model must record that the listening service is
        // bound.
        assertTrue(mainViewModel().mForegroundServiceListenIsBound);
        // The listening service posts under id 1 with "You are listening" as its text.
        waitFor("the listening notification", () -> notifications().getNotification(1) != null
                && "You are listening".equals(String.valueOf(notifications().getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))));

        abort(service);

        assertNull(host.services.running(ForegroundServiceListenLive.class));
        assertNull(notifications().getNotification(1));
        // Anna stays ben's listener in the backend after the abort until job 1002 runs and leaves
        // the stream.
        host.services.runJob(1002);
        waitFor("ben's stream left in the backend", () -> Records.listeningTo("anna") == null);
    }

    // =====================================================================================
    // loop: the bound service, its notification, its abort action

    @Test
    public void loopRunsBoundWithItsNotificationAndItsAbortActionEndsIt() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        host.click("Your loop");

        ForegroundServiceLoop service = host.services.running(ForegroundServiceLoop.class);
        assertNotNull(service);
        assertTrue(mainViewModel().mForegroundServiceLoopIsBound);
        // The loop service posts under id 17, with its message in the title rather than the text.
        waitFor("the loop notification", () -> notifications().getNotification(17) != null
                && "You are in your own loop".equals(String.valueOf(notifications().getNotification(17).extras.getCharSequence(Notification.EXTRA_TITLE))));

        abort(service);

        assertNull(host.services.running(ForegroundServiceLoop.class));
        assertNull(notifications().getNotification(17));
        // Unlike the other two services, the test also checks that the view model's bound flag is
        // cleared after the abort.
        assertFalse(mainViewModel().mForegroundServiceLoopIsBound);
    }

    // =====================================================================================
    // the location job

    @Test
    public void locationJobStoresTheLocationAndUpdatesTheBackend() throws Exception {
        host.signIn("code-anna", "anna-pass-1");

        // runJob returns the job service so its shadow can tell afterwards whether the job called
        // jobFinished.
        JobService job = host.services.runJob(1001);
        deviceLocates(LocationManager.GPS_PROVIDER, 48.8566, 2.3522);

        // The app stores the location as a JSON-like pair with longitude first: latitude 48.8566
        // and longitude 2.3522 give "[2.3522,48.8566]".
        assertEquals("[2.3522,48.8566]", Playd.graph().getSharedPreferencesMyData(Playd.context()).getString("MyLastKnownLocation", null));
        // The backend record keeps latitude at index 1, the reverse of the app's stored pair.
        waitFor("the location in the backend", () -> Records.location("anna") != null && Records.location("anna")[1] == 48.8566);
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void locationJobWithoutThePermissionAsksForNoLocation() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        // Only fine location is denied; the job must still finish, ask for no reschedule and leave
        // the GPS provider with no request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        JobService job = host.services.runJob(1001);

        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    // =====================================================================================
    // the wake-up chain for devices that stop background work

    @Test
    public void wakeUpJobRestartsTheLoopFromItsBackupInTheBackground() throws Exception {
        // The vendor screen has to be present for the screen-on broadcast to schedule a wake-up
        // job, as the last of the three wake-up tests shows by leaving it out.
        deviceHasVendorBatteryScreen();
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        host.click("Your loop");
        // The playlist id is read only after the loop is playing, so the restarted loop can be
        // compared with it.
        waitFor("the loop playing", () -> host.services.running(ForegroundServiceLoop.class).getCurrentLoop() != null);
        String playlist = host.services.running(ForegroundServiceLoop.class).getCurrentLoop().getPlaydListId();

        // the user leaves the app, Android reclaims the activity, the device stops the loop service
        leaveApp();
        // The activity is destroyed and the service killed, so only the wake-up job can bring the
        // loop back.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(host.current);
        host.services.kill(ForegroundServiceLoop.class);
        // The screen-on broadcast is what makes the app schedule the wake-up job; pendingWakeUpJob
        // then insists there is exactly one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.idle();

        host.services.runJob(pendingWakeUpJob());
        host.idle();

        // Run with the app in the background, the job starts the loop service again with the same
        // playlist as before.
        assertNotNull(host.services.running(ForegroundServiceLoop.class));
        waitFor("the loop playing again", () -> host.services.running(ForegroundServiceLoop.class).getCurrentLoop() != null
                && playlist.equals(host.services.running(ForegroundServiceLoop.class).getCurrentLoop().getPlaydListId()));
        // Exactly one wake-up job is pending again afterwards, so the chain goes on while the app
        // stays in the background.
        pendingWakeUpJob();
    }

    @Test
    public void wakeUpJobInTheForegroundRestartsNothingAndEndsTheChain() throws Exception {
        deviceHasVendorBatteryScreen();
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        host.click("Your loop");
        leaveApp();
        host.services.kill(ForegroundServiceLoop.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.idle();
        // The job id is taken while the app is still in the background, before returnToApp.
        int job = pendingWakeUpJob();

        returnToApp();
        host.services.runJob(job);

        // Run with the app in the foreground, the job neither restarts the service nor schedules a
        // successor.
        assertNull(host.services.running(ForegroundServiceLoop.class));
        assertTrue(wakeUpJobs().isEmpty());
    }

    @Test
    public void withoutAVendorBatteryScreenNoWakeUpIsScheduled() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        host.click("Your loop");
        leaveApp();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.idle();

        assertTrue(wakeUpJobs().isEmpty());
        // Without the vendor screen, no loop backup is written to the playback-state preferences
        // either.
        assertNull(Playd.graph().getSharedPreferencesMyPlaybackState().getString("LOOP", null));
    }

    // =====================================================================================
    // private messages in the background over the chat websocket

    @Test
    public void privateMessageInTheBackgroundIsStoredInTheDatabases() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        skipOnboarding();
        // the chat with ben: his profile, found in the search, and its message button
        host.click("Search");
        host.type("Search", "ben");
        host.waitFor("ben in the search", () -> host.listShows("ben"));
        host.clickRow("ben");
        host.waitFor("ben's profile", () -> host.shows(FragmentForeignProfile.class) && host.showsId(R.id.messageButtonForeign));
        host.clickId(R.id.messageButtonForeign);
        host.waitFor("the chat with ben", () -> host.shows(FragmentPrivateChat.class));
        // The subscription to anna's private inbox topic must exist before the app leaves the
        // foreground, so the message reaches it over the open websocket.
        waitFor("the chat subscribed", () -> Playd.stompDisposables.containsKey("/topic/chat.private.anna"));
        leaveApp();

        String conversationId = new OtherDevice("ben", "ben-pass-1").sendPrivateMessage("anna", "Are you there?");

        // One message stored under the conversation id, and the conversation mapped to ben, both
        // come from the websocket while the activity is stopped.
        waitFor("the message stored", () -> background(() -> Playd.graph().getMessageDatabase(Playd.context())
                .messageDao().getMessageCount(conversationId)) == 1);
        assertEquals(conversationId, background(() -> Playd.graph().getConversationDatabase(Playd.context())
                .conversationDao().getConversationIdByForeignUsername("ben")));
    }

    @Test
    public void chatConnectionReconnectsAndRefreshesConversationsAndActivities() throws Exception {
        host.signIn("code-anna", "anna-pass-1");
        StompWebsocketManager chat = Playd.graph().getStompWebsocketManager(Playd.context());
        // The follow and the message are created only after the chat connection is up, so they do
        // not come in through the sign-in's own loading.
        waitFor("the chat connection", () -> Boolean.TRUE.equals(chat.connected.getValue()));
        new OtherDevice("david", "david-pass-1").follow("anna");
        String conversationId = new OtherDevice("ben", "ben-pass-1").sendPrivateMessage("anna", "Hi anna");
        nextSecond();
        // Neither event is stored while the connection stays open; only the reconnect's refresh
        // stores them.
        assertNull(background(() -> Playd.graph().getActivityDatabase(Playd.context()).activityNewFollowerDao().getLatestActivityTimestamp("FOLLOW")));

        // The backend cuts anna's connections; the app must reconnect and then refresh both
        // conversations and activities.
        Records.dropConnections("anna");

        waitFor("the follow stored", () -> background(() -> Playd.graph().getActivityDatabase(Playd.context())
                .activityNewFollowerDao().getLatestActivityTimestamp("FOLLOW")) != null);
        waitFor("the conversation stored", () -> conversationId.equals(background(() -> Playd.graph().getConversationDatabase(Playd.context())
                .conversationDao().getConversationIdByForeignUsername("ben"))));
    }

    // =====================================================================================
    /** Delivers a message as FCM does: to the push service, on a thread of its own. */
    private void push(RemoteMessage message) throws Exception {
        // A new push service for each message, as the system may create one each time.
        FirebasePushNotificationsService service = Robolectric.buildService(FirebasePushNotificationsService.class).create().get();
        background(() -> {
            service.onMessageReceived(message);
            return null;
        });
        // Work the service posts to the main thread, such as the notification, runs during this
        // idle.
        host.idle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    /**
     * Fails with the missing id in its message, e.g. "notification 104".
     */
    private static Notification notification(int id) {
        Notification notification = notifications().getNotification(id);
        assertNotNull("notification " + id, notification);
        return notification;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's provider finds this location once the app has asked it for one. */
    private void deviceLocates(String provider, double latitude, double longitude) throws Exception {
        // A location simulated before the app has asked for one would reach no listener, so the
        // wait comes first.
        waitFor("a location request", () -> !shadowOf(locationManager()).getLocationRequests(provider).isEmpty());
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        host.idle();
    }

    /** The device's vendor has a settings screen that lets apps run in the background. */
    private static void deviceHasVendorBatteryScreen() {
        // Adding the vendor's activity to the package manager makes it resolvable, which the app
        // checks before scheduling wake-ups.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    }

    /**
     * Keeps only the pending jobs whose service is JobServiceWakeUp; an empty list means no
     * wake-up is scheduled.
     */
    private static List<JobInfo> wakeUpJobs() {
        List<JobInfo> jobs = new ArrayList<>();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(JobServiceWakeUp.class.getName())) jobs.add(job);
        }
        return jobs;
    }

    /**
     * Asserts exactly one wake-up job and returns its id; zero or two fails the test.
     */
    private static int pendingWakeUpJob() {
        List<JobInfo> jobs = wakeUpJobs();
        assertEquals(1, jobs.size());
        return jobs.get(0).getId();
    }

    /** The user opens the app again from the recent apps. */
    private void returnToApp() {
        // Restart, start and resume in the order Android uses when a stopped activity comes back;
        // the app must then count itself in the foreground.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(host.current);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(host.current);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.current);
        host.idle();
        assertTrue(Playd.isAppInForeground());
    }

    /** The user skips the first start's walkthrough; it closes a moment later. */
    private void skipOnboarding() {
        host.click("Skip");
        // Moves the main looper's clock one second on, so the walkthrough's delayed close runs
        // before follow.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.follow();
    }

    private ViewModelActivityMain mainViewModel() {
        // The provider for the same activity owner returns the view model instance the activity
        // itself uses, so its bound flags are the live ones.
        return new ViewModelProvider((ActivityMain) host.current).get(ViewModelActivityMain.class);
    }

    /** The user taps the abort action of the service's "connecting" notification. */
    private void abort(Service service) throws Exception {
        // The service's last foreground notification must have "Cancel" as its first action;
        // sending that action's pending intent is the tap.
        Notification connecting = shadowOf(service).getLastForegroundNotification();
        assertEquals("Cancel", connecting.actions[0].title.toString());
        connecting.actions[0].actionIntent.send();
        host.follow();
    }

    /** The user taps the notification; ActivityMain (singleTask, on top) gets its intent. */
    private void tap(Notification notification) throws Exception {
        // Robolectric records the started activity instead of launching one, so the recorded
        // intent is handed to the current activity here.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(host.current, started);
        host.follow();
    }

    /** The user leaves the app for the home screen: the activity is paused and stopped. */
    private void leaveApp() {
        // Pause then stop, as when going to the home screen; the activity is not destroyed, so
        // returnToApp can bring it back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.current);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(host.current);
        host.idle();
        assertFalse(Playd.isAppInForeground());
    }

    /** Runs work off the main thread (the databases refuse the main thread) and returns its result. */
    private static <T> T background(Callable<T> work) throws Exception {
        // The worker's exception is kept and rethrown on the caller's thread after join, so a
        // failing query fails the test itself.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        thread.start();
        thread.join();
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** The backend's timestamps count seconds: waits until the current second is over. */
    private static void nextSecond() throws InterruptedException {
        // Polls every 20 ms: called at 12.980 s, it returns at 13.000 s or just after.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
    }

    /**
     * A check that may throw, so checks can run database reads through background.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** Idles the app until the check holds, for at most 20 seconds. */
    private void waitFor(String what, Check check) throws Exception {
        // The check runs before each idle, so a check that already holds costs no idle; after 20
        // idles one last check decides, and failure reads e.g. "no the follow stored".
        for (int i = 0; i < 20; i++) {
            if (check.holds()) return;
            host.idle();
        }
        if (!check.holds()) throw new AssertionError("no " + what);
    }
}
