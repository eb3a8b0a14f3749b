/*
 * Robolectric tests that sign in through AppHost against BackendServer and check the settings,
 * their rows, the referral link, the read-only policy page, the backend-down and not-found screens
 * and deep links opened inside the app. link() builds links from the deep link path resource, the
 * subject's syntax path and a username, and host.openLink passes them to the app. Intents the app
 * starts for other apps are read back from host.startedElsewhere to check their URL or shared
 * text. The signIn helper here also skips the first-start walkthrough, so each test starts on
 * home.
 */
package com.pelralia.android.jobs;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityBackendDown;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.activities.ActivityPolicies;
import com.pelralia.android.fragments.FragmentExploreLoops;
import com.pelralia.android.fragments.FragmentForeignProfile;
import com.pelralia.android.fragments.FragmentForeignStream;
import com.pelralia.android.fragments.FragmentImprint;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.pelralia.android.fragments.FragmentNotActiveAnymore;
import com.pelralia.android.fragments.FragmentNotFound;
import com.pelralia.android.fragments.FragmentPlaydOnSocialMedia;
import com.pelralia.android.fragments.FragmentReferAFriend;
import com.pelralia.android.fragments.FragmentSettings;
import com.pelralia.android.fragments.loginworkflow.FragmentWelcomeScreen;
import com.pelralia.android.model.Deeplink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.SessionAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, policies, the info screens and the app's links, each run from the launcher
 * through the app's own login against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private AppHost host;
    private Application app;

    @Before
    public void setUp() {
        // The backend is started before the host is built and stopped in tearDown, so each test
        // gets its own backend run.
        BackendServer.start();
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only the backend is stopped, because no test here moves the backend clock or the default
        // locale.
        BackendServer.stop();
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Taps a view that shows no text of its own (an icon, a tab). */
    private void tap(int id) {
        host.current.findViewById(id).performClick();
        host.follow();
    }

    /** Signs in and closes the walkthrough of the first start, as the user does. */
    private void signIn(String spotifyCode, String password) {
        host.signIn(spotifyCode, password);
        // Clicks skip only when it is shown, so this also works on a start without walkthrough.
        if (host.visibleTexts().contains(string(R.string.lyt_skip))) host.click(string(R.string.lyt_skip));
    }

    /** From home to the settings, through the profile tab and its settings button. */
    private void openSettings() {
        tap(R.id.tabProfile);
        tap(R.id.more);
        // The wait ensures every caller continues with the settings fragment on screen.
        host.waitFor("settings", () -> host.shows(FragmentSettings.class));
    }

    private void back() {
        // Goes through the activity's own back handling; leaving settings this way is what saves
        // the switches in the first test.
        host.current.onBackPressed();
        host.follow();
    }

    /** A link as the app builds it (FirebaseDynamicLinkUtil): the deep link path, the subject, the user. */
    private String link(Deeplink.Subject subject, String username) {
        // For example, link(Subject.USER, "x") is the deep link path resource, then USER's syntax
        // path, then "/x".
        return string(R.string.deeplink_syntax_path) + subject.getSyntaxPath() + "/" + username;
    }

    private String lastStartedElsewhere() {
        assertFalse("nothing was started outside the app", host.startedElsewhere.isEmpty());
        // Fails with a readable message when nothing was started; otherwise gives the data URL of
        // the most recent outside intent.
        return host.startedElsewhere.get(host.startedElsewhere.size() - 1).getDataString();
    }

    // =====================================================================================
    // settings

    @Test
    public void theNotificationSwitchesAreSavedOnLeavingAndShownAgain() {
        signIn("code-anna", "anna-pass-1");
        openSettings();

        // Clicking the label toggles the new-listener switch. After back saves and settings
        // reopen, it must read unchecked while the group-chat switch stays checked.
        host.click(string(R.string.lyt_new_listener_in_my_stream));
        back();

        openSettings();
        assertFalse(((Switch) host.current.findViewById(R.id.switchNotificationNewLiveListener)).isChecked());
        assertTrue(((Switch) host.current.findViewById(R.id.switchNotificationNewGroupChatMessage)).isChecked());
    }

    @Test
    public void theSettingsRowsOpenWhatTheyAreWiredTo() {
        signIn("code-anna", "anna-pass-1");
        openSettings();

        host.click(string(R.string.lyt_imprint));
        assertTrue(host.shows(FragmentImprint.class));
        back();

        host.click(string(R.string.lyt_social_media));
        assertTrue(host.shows(FragmentPlaydOnSocialMedia.class));
        host.click(string(R.string.lyt_instagram));
        // The social-media screen's row has to open this profile URL outside the app.
        assertEquals("https://www.instagram.example/exampleapp/", lastStartedElsewhere());
        back();

        // The row is labelled by the screen it opens, whose header reads the same.
        host.click(string(R.string.lyt_invite_friends));
        assertTrue(host.shows(FragmentReferAFriend.class));
        assertTrue(host.visibleTexts().contains(string(R.string.lyt_invite_friends)));
        back();

        host.click(string(R.string.lyt_terms_of_use));
        // The terms row leaves ActivityMain for ActivityPolicies; back returns, and the wait below
        // covers that activity switch before log out.
        assertTrue(host.current instanceof ActivityPolicies);
        back();

        host.waitFor("settings", () -> host.current instanceof ActivityMain && host.shows(FragmentSettings.class));
        host.click(string(R.string.lyt_log_out));
        host.waitFor("sign-in", () -> host.current instanceof ActivityLogin);
    }

    // refer a friend

    @Test
    public void referringAFriendSharesTheShortReferralLink() {
        signIn("code-anna", "anna-pass-1");
        openSettings();
        host.click(string(R.string.lyt_invite_friends));

        // The share goes through a chooser. Its wrapped EXTRA_INTENT carries the short link as
        // EXTRA_TEXT, and BackendServer.deepLink resolves it to the long link compared here.
        host.clickId(R.id.createLink);
        Intent copy = host.startedElsewhere(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.deeplink_syntax_path) + Deeplink.Subject.REFER_A_FRIEND.getSyntaxPath() + "/anna",
                BackendServer.deepLink(copy.getStringExtra(Intent.EXTRA_TEXT)));
    }

    // =====================================================================================
    // view policies

    @Test
    public void thePrivacyPolicyOpensReadOnlyOnItsPage() {
        signIn("code-anna", "anna-pass-1");
        openSettings();

        host.click(string(R.string.lyt_privacy_policy));

        host.waitFor("policies", () -> host.current instanceof ActivityPolicies);
        WebView page = host.current.findViewById(R.id.webView);
        // The policy page loads its own URL, and the missing sign button shows the page opened
        // read-only.
        assertEquals("http://policies.example/en/dse", shadowOf(page).getLastLoadedUrl());
        assertFalse(host.visibleTexts().contains(string(R.string.lyt_sign)));
    }

    // =====================================================================================
    // backend-down and not-found screens (the update screen: SessionJobsTest)

    @Test
    public void theBackendDownScreenLinksToTheFourSocialNetworks() {
        signIn("code-anna", "anna-pass-1");
        // The backend is down only long enough to reach the screen; the screen then stays open
        // while the links are clicked.
        SessionAdmin.down(true);
        host.waitFor("backend down", () -> host.current instanceof ActivityBackendDown);
        SessionAdmin.down(false);

        List<String> opened = new ArrayList<>();
        // The clicks follow this order because the list comparison below expects one URL per click
        // in the same order.
        for (int network : new int[] {R.string.lyt_twitter, R.string.lyt_instagram, R.string.lyt_facebook, R.string.lyt_youtube}) {
            host.click(string(network));
            opened.add(lastStartedElsewhere());
        }

        assertEquals(Arrays.asList("https://www.twitter.com/sample_app", "https://www.instagram.com/sample_app/",
                "https://www.facebook.com/sampleapp", "https://www.youtube.com/sample_app"), opened);
    }

    @Test
    public void aProfileThatDoesNotExistShowsNotFoundWhoseBackButtonLeavesIt() {
        signIn("code-anna", "anna-pass-1");

        // A profile link for a username the backend does not know.
        host.openLink(link(Deeplink.Subject.USER, "nobody"));

        host.waitFor("not found", () -> host.shows(FragmentNotFound.class));
        assertTrue(host.visibleTexts().contains(string(R.string.lyt_sorry_we_could_not_find_what_you_were_lo)));
        // The screen's own back button has to lead to home and not to an empty profile behind it.
        tap(R.id.back);
        assertFalse(host.shows(FragmentNotFound.class));
        // No empty profile of the unknown user was left under the not-found screen.
        assertFalse(host.shows(FragmentForeignProfile.class));
        assertTrue(host.shows(FragmentMyPlayd.class));
    }

    // =====================================================================================
    // links

    @Test
    public void aProfileLinkOpensTheProfile() {
        signIn("code-anna", "anna-pass-1");

        // A link to another registered account must open that account's profile with its name
        // visible.
        host.openLink(link(Deeplink.Subject.USER, "ben"));

        host.waitFor("ben's profile", () -> host.shows(FragmentForeignProfile.class) && host.visibleTexts().contains("ben"));
    }

    @Test
    public void aLiveLinkJoinsTheLiveStream() {
        signIn("code-anna", "anna-pass-1");

        // A live link to another account must join that account's stream.
        host.openLink(link(Deeplink.Subject.LIVE, "ben"));

        host.waitFor("ben's stream", () -> host.shows(FragmentForeignStream.class));
    }

    @Test
    public void aLoopLinkOpensTheLoop() {
        signIn("code-ben", "ben-pass-1");

        // Signed in as a different account, the loop link has to open the explore-loops screen.
        host.openLink(link(Deeplink.Subject.LOOP, "anna"));

        host.waitFor("anna's loop", () -> host.shows(FragmentExploreLoops.class));
    }

    @Test
    public void aLiveLinkToAStreamThatEndedSaysSo() {
        signIn("code-anna", "anna-pass-1");

        // A live link to an account expected to have no running stream has to end on the
        // not-active-anymore screen.
        host.openLink(link(Deeplink.Subject.LIVE, "david"));

        host.waitFor("not live anymore", () -> host.shows(FragmentNotActiveAnymore.class));
    }

    @Test
    public void aLinkToYourselfStaysAtHome() {
        signIn("code-anna", "anna-pass-1");

        // A profile link to the signed-in account itself must not open a foreign profile.
        host.openLink(link(Deeplink.Subject.USER, "anna"));

        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));
        assertFalse(host.shows(FragmentForeignProfile.class));
    }

    @Test
    public void aProfileLinkWhileSignedOutLeadsToTheSignIn() {
        // Opened without any sign-in, so the app has to send the link to the welcome screen of the
        // login.
        host.openLink(link(Deeplink.Subject.USER, "ben"));

        host.waitFor("sign-in", () -> host.current instanceof ActivityLogin && host.shows(FragmentWelcomeScreen.class));
    }
}
