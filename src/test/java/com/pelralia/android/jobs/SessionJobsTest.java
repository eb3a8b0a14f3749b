/*
 * Robolectric tests that log in through the app's own screens via AppHost against BackendServer,
 * then follow what the signed-in app does first. They cover the location permission and job,
 * version and policy checks, the clock offset, the stream language, the update and rating offers,
 * the backend-down screen and the presence the backend records. SessionAdmin sets backend
 * conditions before login, such as minimum version, suspension, new conditions, remote config or
 * clock offset, or during the session, such as down, and reads backend state back afterwards. Most
 * tests set state, sign in, wait with host.waitFor and then assert on the current activity,
 * visible texts, started intents or backend values.
 */
package com.pelralia.android.jobs;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityBackendDown;
import com.pelralia.android.activities.ActivityBreakingChange;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.activities.ActivityPolicies;
import com.pelralia.android.application.Playd;
import com.pelralia.android.dialogfragments.DialogFragmentReferAFriendLottery;
import com.pelralia.android.fragments.FragmentInfoLocationPrivacy;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.pelralia.android.fragments.loginworkflow.FragmentEnterPassword;
import com.pelralia.android.services.jobservices.JobServiceRetrieveLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.SessionAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-up checks and the session of the signed-in app (ViewModelActivityMain run by
 * ActivityMain), each run from the launcher through the app's own login against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * A new AppHost for each test, built in setUp; current, startedElsewhere and every click and
     * wait helper below read from it.
     */
    private AppHost host;
    private Application app;

    @Before
    public void setUp() {
        // The backend is started before the host is built and stopped last in tearDown, so each
        // test runs against its own backend start.
        BackendServer.start();
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Undoes what single tests change: clockAhead(90_000) in the clock test and Locale.FRANCE
        // in the language test. Locale.setDefault is JVM-wide, so without this reset later tests
        // in the same run would inherit the French default.
        SessionAdmin.clockAhead(0);
        Locale.setDefault(Locale.US);
        BackendServer.stop();
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Signs in through the app's login; the signed-in app then starts with its checks. */
    private void logIn(String spotifyCode, String password) {
        host.installSpotify();
        host.launch();
        host.logInWithSpotify(spotifyCode);
        // Typing has to wait until the Spotify result has brought up the password screen,
        // otherwise the password field is not there yet.
        host.waitFor("password screen", () -> host.shows(FragmentEnterPassword.class));
        host.type(string(R.string.lyt_password), password);
        host.click(string(R.string.lyt_log_in));
    }

    /** Taps a view that shows no text of its own (an icon, a tab). */
    private void tap(int id) {
        // Looks the id up only in the current activity; an id not in its view hierarchy makes
        // findViewById return null, and performClick then throws.
        host.current.findViewById(id).performClick();
        host.follow();
    }

    /** From home to the settings, through the profile tab and its settings button. */
    private void openSettings() {
        skipWalkthrough();
        tap(R.id.tabProfile);
        tap(R.id.more);
    }

    private boolean showsText(int id) {
        return host.visibleTexts().contains(string(id));
    }

    /** The intent the app last started for another app. */
    private Intent startedElsewhere() {
        // An empty list fails here with a readable message instead of an index error; otherwise
        // the last entry is the most recently started intent.
        assertFalse("nothing was started outside the app", host.startedElsewhere.isEmpty());
        return host.startedElsewhere.get(host.startedElsewhere.size() - 1);
    }

    /** Closes the walkthrough the home shows on the first start, as the user does. */
    private void skipWalkthrough() {
        // Clicks only when the skip text is visible, so it does nothing on starts that show no
        // walkthrough.
        if (host.visibleTexts().contains(string(R.string.lyt_skip))) host.click(string(R.string.lyt_skip));
    }

    /** Lets the app's delayed work of this many seconds run. */
    private void pass(int seconds) {
        // Runs main-looper work that falls due within this many seconds, so pass(5) runs anything
        // posted with a delay of up to 5 s before the screen is checked.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        host.follow();
    }

    // =====================================================================================
    // the first location fix, the location job

    @Test
    public void firstLocationFixOpensHomeAndSchedulesTheLocationJob() {
        logIn("code-anna", "anna-pass-1");
        // Both conditions are needed: the prompt has to show in ActivityMain, after the login has
        // moved on from ActivityLogin.
        host.waitFor("location permission", () -> host.current instanceof ActivityMain && showsText(R.string.requestPermissionLocation));
        host.click(string(R.string.okGotIt));
        host.allowPermissions();

        // Latitude 52.52 and longitude 13.405. The stored preference checked below holds them
        // longitude first, as [13.405,52.52].
        host.locate(52.52, 13.405);

        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));
        assertEquals("[13.405,52.52]", Playd.graph().getSharedPreferencesMyData(app).getString("MyLastKnownLocation", null));
        // getPendingJob returns null when nothing is scheduled under this id, and assertNotNull
        // catches that before the service class and the periodic flag are checked.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1001);
        assertNotNull(job);
        assertEquals(JobServiceRetrieveLocation.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
    }

    @Test
    public void locationOffAsksToTurnItOnAndGoesOnOnceItIs() {
        LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location services reported off before login, granting the permission is not enough
        // and the app has to ask for them to be turned on.
        shadowOf(device).setLocationEnabled(false);
        logIn("code-anna", "anna-pass-1");
        host.waitFor("location permission", () -> host.current instanceof ActivityMain && showsText(R.string.requestPermissionLocation));
        host.click(string(R.string.okGotIt));
        host.allowPermissions();
        host.waitFor("turn-on dialog", () -> showsText(R.string.infoText_enableGps));

        host.click(string(R.string.okGotIt));

        // The dialog's OK is expected to open the system location settings, which is recorded as
        // an intent started outside the app.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, startedElsewhere().getAction());
        // Enabling on the shadow alone is not announced to the app; the broadcast plus one second
        // of looper time lets it react before the fix arrives.
        shadowOf(device).setLocationEnabled(true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));   // as Android announces it
        pass(1);
        host.locate(52.52, 13.405);
        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));
        // Once home shows, the turn-on dialog must be gone.
        assertFalse(showsText(R.string.infoText_enableGps));
    }

    // =====================================================================================
    // the location-privacy screen

    @Test
    public void refusingLocationExplainsItAndAllowingItThereGoesOn() {
        logIn("code-anna", "anna-pass-1");
        host.waitFor("location permission", () -> host.current instanceof ActivityMain && showsText(R.string.requestPermissionLocation));

        // Declining here leads to the privacy explanation instead of the system permission dialog.
        host.click(string(R.string.no));

        host.waitFor("location privacy", () -> host.shows(FragmentInfoLocationPrivacy.class));
        // The walkthrough is closed first if shown, then the allow button goes on to the system
        // permission and the first fix.
        skipWalkthrough();
        host.click(string(R.string.lyt_allow_location));
        host.allowPermissions();
        host.locate(52.52, 13.405);
        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));
        assertFalse(host.shows(FragmentInfoLocationPrivacy.class));
    }

    @Test
    public void leavingTheLocationPrivacyScreenClosesTheApp() {
        logIn("code-anna", "anna-pass-1");
        host.waitFor("location permission", () -> host.current instanceof ActivityMain && showsText(R.string.requestPermissionLocation));
        host.click(string(R.string.no));
        host.waitFor("location privacy", () -> host.shows(FragmentInfoLocationPrivacy.class));
        skipWalkthrough();

        host.click(string(R.string.lyt_not_now));

        // isFinishing is true once finish() has been called, so "not now" has to end the activity
        // rather than move to another screen.
        assertTrue(host.current.isFinishing());
    }

    // =====================================================================================
    // breaking change

    @Test
    public void tooOldAVersionShowsTheUpdateScreenWhoseButtonOpensTheStore() {
        // A minimum of 2.0.0 for android is above the installed app, so the login has to end on
        // ActivityBreakingChange instead of the main screen.
        SessionAdmin.minimumAppVersion("android", "2.0.0");
        logIn("code-anna", "anna-pass-1");
        host.waitFor("update screen", () -> host.current instanceof ActivityBreakingChange);

        host.click(string(R.string.lyt_update));

        Intent store = startedElsewhere();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button must open the store page of this package with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=com.pelralia.android", store.getDataString());
    }

    // =====================================================================================
    // suspended account, unsigned new terms

    @Test
    public void aSuspendedAccountGetsTheErrorMessage() {
        // The account is suspended with reason STREAMING before it logs in.
        SessionAdmin.suspend("ben", "STREAMING");

        logIn("code-ben", "ben-pass-1");

        // getTextOfLatestToast only gives the newest toast, so the wait passes once the suspension
        // message is the last toast shown.
        host.waitFor("error message", () -> string(R.string.site_not_found_infoText).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewDataPolicyIsSignedInTheBackendAndTheAppGoesOn() {
        // Publishing data-policy 1.2 leaves the account's accepted 1.1 outdated, which brings up
        // ActivityPolicies with the data-policy header.
        SessionAdmin.publishCondition("data-policy", "1.2");
        logIn("code-anna", "anna-pass-1");
        host.waitFor("policies to sign", () -> host.current instanceof ActivityPolicies && showsText(R.string.header_newDSEAvailable));
        host.click(string(R.string.yes));

        host.click(string(R.string.lyt_i_have_read_and_accept_this_policy));
        host.click(string(R.string.lyt_sign));

        host.waitFor("signed-in app", () -> host.current instanceof ActivityMain);
        assertEquals("1.2", SessionAdmin.acceptedVersion("anna", "data-policy"));
        // The terms stay at the already accepted 2.0, so signing only the data policy must leave
        // them as they were.
        assertEquals("2.0", SessionAdmin.acceptedVersion("anna", "terms-and-condition"));
    }

    @Test
    public void newTermsAndDataPolicyAreSignedTogether() {
        SessionAdmin.publishCondition("data-policy", "1.2");
        SessionAdmin.publishCondition("terms-and-condition", "2.1");
        logIn("code-anna", "anna-pass-1");
        // With both conditions newer, the full-conditions header shows and one signature has to
        // record both new versions.
        host.waitFor("policies to sign", () -> host.current instanceof ActivityPolicies && showsText(R.string.header_newFullConditionsAvailable));
        host.click(string(R.string.yes));

        host.click(string(R.string.lyt_i_have_read_and_accept_this_policy));
        host.click(string(R.string.lyt_sign));

        host.waitFor("signed-in app", () -> host.current instanceof ActivityMain);
        assertEquals("1.2", SessionAdmin.acceptedVersion("anna", "data-policy"));
        assertEquals("2.1", SessionAdmin.acceptedVersion("anna", "terms-and-condition"));
    }

    @Test
    public void refusingTheNewDataPolicyLeavesItUnsigned() {
        SessionAdmin.publishCondition("data-policy", "1.2");
        logIn("code-anna", "anna-pass-1");
        host.waitFor("policies to sign", () -> host.current instanceof ActivityPolicies && showsText(R.string.header_newDSEAvailable));

        host.click(string(R.string.no));

        host.waitFor("signed-in app", () -> host.current instanceof ActivityMain);
        // Refusing still continues to ActivityMain but leaves the accepted version at 1.1 in the
        // backend.
        assertEquals("1.1", SessionAdmin.acceptedVersion("anna", "data-policy"));
    }

    // =====================================================================================
    // session setup

    @Test
    public void theServerClockOffsetIsStoredAndUsedForTheAppTime() {
        // Sets the backend clock 90 000 ms ahead of the device.
        SessionAdmin.clockAhead(90_000);

        host.signIn("code-anna", "anna-pass-1");

        // Playd.now() minus the device time is the offset the app applied. The 5 000 ms tolerance
        // allows for request time: 88 700 passes (difference 1 300), 84 000 fails.
        long offset = Playd.now() - System.currentTimeMillis();
        assertTrue("offset " + offset, Math.abs(offset - 90_000) < 5_000);
    }

    @Test
    public void aChangedDeviceLanguageIsSentAsTheStreamLanguage() {
        host.signIn("code-anna", "anna-pass-1");
        openSettings();
        host.current.onBackPressed();   // leaving the settings stores them, with the device language
        host.follow();
        // The app is closed before the locale changes, so the next launch starts with the new
        // default.
        host.current.finish();
        host.follow();

        // JVM-wide; tearDown sets it back to US.
        Locale.setDefault(Locale.FRANCE);
        host.launch();

        // Passes once the backend has stored fr, the language of Locale.FRANCE, for the account.
        host.waitFor("stream language", () -> "fr".equals(SessionAdmin.language("anna")));
    }

    @Test
    public void aNewerAppVersionInTheRemoteConfigOffersTheUpdate() {
        // Version 2 in the remote config counts as newer than the app, while 1 in the next test
        // counts as the same.
        SessionAdmin.remoteConfig("version", "2");

        logIn("code-anna", "anna-pass-1");

        // the offer shows for a few seconds, whatever else the first start asks: watched in short steps
        for (int i = 0; i < 300 && !showsText(R.string.activityMain_newUpdateAvailable); i++) {
            // At most 300 steps of 100 ms looper time plus 100 ms real sleep each, about 30 s in
            // all. The loop stops as soon as the offer text shows, so the short-lived offer is
            // caught between two steps.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Turns the interrupt into an unchecked exception, so the test method needs no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
        assertTrue(host.current instanceof ActivityMain);
        assertTrue(showsText(R.string.activityMain_newUpdateAvailable));
        assertTrue(showsText(R.string.activityMain_updateNow));
    }

    @Test
    public void theSameAppVersionInTheRemoteConfigOffersNoUpdate() {
        SessionAdmin.remoteConfig("version", "1");
        host.signIn("code-anna", "anna-pass-1");

        // The no-offer assertion only means something after the app has fetched the config, so the
        // test waits for at least one fetch counted by the backend.
        host.waitFor("remote config fetch", () -> SessionAdmin.remoteConfigFetches() > 0);
        host.follow();

        assertFalse(showsText(R.string.activityMain_newUpdateAvailable));
    }

    // =====================================================================================
    // backend down

    @Test
    public void aBadGatewayOpensTheBackendDownScreen() {
        host.signIn("code-anna", "anna-pass-1");

        // From here on the backend answers as down, and the app notices on its next request.
        SessionAdmin.down(true);

        // At most 10 one-second looper steps, stopping as soon as the backend-down activity is
        // current.
        for (int i = 0; i < 10 && !(host.current instanceof ActivityBackendDown); i++) pass(1);
        assertTrue(host.current instanceof ActivityBackendDown);
        assertTrue(showsText(R.string.lyt_our_servers_are_taking_a_break_please_tr));
    }

    // =====================================================================================
    // nudges

    @Test
    public void theSixthStreamPlayedAsksForARatingThatOpensTheStore() {
        host.signIn("code-anna", "anna-pass-1");
        skipWalkthrough();

        // Six plays in turn. assertEquals against played == 6 requires the rating prompt to be
        // missing after plays 1 to 5 and shown after play 6.
        for (int played = 1; played <= 6; played++) {
            // ben's and clara's streams on the home feed, in turn: the one listened to leaves the list
            host.click(played % 2 == 1 ? "Indie Kitchen" : "Paris Nights");
            // Plays 1, 3 and 5 click Indie Kitchen, and 2, 4 and 6 click Paris Nights. Five
            // seconds of looper time let any delayed dialog appear before the checks.
            pass(5);
            // the third is the lottery's turn, which ended with its date
            assertFalse(host.shows(DialogFragmentReferAFriendLottery.class));
            assertEquals(played == 6, showsText(R.string.rateAppNowText));
        }
        // The prompt's OK must open the store page of this package.
        host.click(string(R.string.okGotIt));

        assertEquals("https://play.google.com/store/apps/details?id=com.pelralia.android", startedElsewhere().getDataString());
    }

    @Test
    public void goingLiveOnAPhoneThatStopsBackgroundAppsAsksToAllowIt() {
        // Registers an autostart settings activity the package manager can resolve and sets the
        // device manufacturer; the prompt's button is expected to open exactly this component.
        ComponentName autostart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
        ShadowBuild.setManufacturer("Xiaomi");
        host.signIn("code-anna", "anna-pass-1");
        skipWalkthrough();
        tap(R.id.tabGoLive);

        // Going live is what brings up the background-restriction prompt on such a device.
        tap(R.id.goLiveButton);

        host.waitFor("battery prompt", () -> showsText(R.string.backgroundRestrictionSettings));
        host.click(string(R.string.backgroundRestrictionSettings));
        assertEquals(autostart, startedElsewhere().getComponent());
    }

    // =====================================================================================
    // presence

    @Test
    public void theBackendSeesTheUserInactiveAfterSigningOutAndActiveAgainAfterTheThirdMark() {
        host.signIn("code-anna", "anna-pass-1");
        openSettings();

        // Logging out has to show in the backend as an inactive account.
        host.click(string(R.string.lyt_log_out));

        host.waitFor("inactive", () -> !SessionAdmin.active("anna"));
        host.signIn("code-anna", "anna-pass-1");
        skipWalkthrough();
        tap(R.id.tabProfile);   // the feed marked twice, the profile marks the third time
        // Passes once the backend counts the account as active again.
        host.waitFor("active", () -> SessionAdmin.active("anna"));
    }
}
