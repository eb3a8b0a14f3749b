package com.pelralia.android.jobs;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.dialogfragments.DialogFragmentOnBoarding;
import com.pelralia.android.fragments.FragmentBeingLive;
import com.pelralia.android.fragments.FragmentLiveListener;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.pelralia.android.fragments.FragmentPrivateChat;
import com.pelralia.android.fragments.FragmentSendMessageToUser;
import com.pelralia.android.model.Deeplink;
import com.pelralia.android.services.foreground.ForegroundServiceBeingLive;
import com.spotify.android.appremote.api.SpotifyAppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Going live and broadcasting, each run from the launcher, signed in through the app's
 * own login, against the backend replacement and the Spotify and Ant Media stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveJobsTest {

    /**
     * The app driver, built fresh in each setUp; every tap, typed text and wait goes through it.
     */
    private AppHost host;

    /**
     * Lets setUp read the running test's method name, which decides who signs in.
     */
    @Rule
    public final TestName test = new TestName();

    /** anna signs in; in the share sheet's test david, whose stream has the default cover (he set none). */
    @Before
    public void setUp() {
        // Started before signing in, because the login goes to this backend; tearDown stops it
        // again after every test.
        BackendServer.start();
        host = new AppHost();
        // A prefix match: only the share sheet test signs in as david, so its link ends in
        // "/david"; the short-link test does not match and uses anna.
        if (test.getMethodName().startsWith("theShareSheet")) host.signIn("code-david", "david-pass-1");
        else host.signIn("code-anna", "anna-pass-1");
        // the walkthrough of a first start
        host.pass(1000);
        if (host.shows(DialogFragmentOnBoarding.class)) host.click(text(R.string.lyt_skip));
        host.waitFor("home", () -> !host.shows(DialogFragmentOnBoarding.class));
    }

    @After
    public void tearDown() {
        // Pairs with the start in setUp, so each test gets its own start and stop.
        BackendServer.stop();
    }

    /**
     * Resolves string resources against the test application, so assertions compare against
     * exactly what the app displays.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Anna plays a track in Spotify, opens the go-live screen from the bottom bar and starts the countdown. */
    private void goLive(String trackUri) {
        // The track must already be playing in Spotify, because the go-live screen shows it before
        // the stream starts.
        SpotifyAppUser.play(trackUri);
        host.clickId(R.id.tabGoLive);
        host.waitFor("go-live screen", () -> host.visibleTexts().contains(text(R.string.lyt_go_live)));
        host.click(text(R.string.lyt_go_live));
        // Waits for the exit button as well as the fragment, so later steps can tap the stream
        // screen's controls.
        host.waitFor("stream screen", () -> host.shows(FragmentBeingLive.class) && shown(R.id.exitButton));
    }

    /**
     * Short wrapper for host.showsId, used inside wait conditions.
     */
    private boolean shown(int id) {
        return host.showsId(id);
    }

    // =====================================================================================
    // prepare to go live

    @Test
    public void goLiveScreenShowsNameAndTrackThenCountsDownToTheStream() {
        SpotifyAppUser.play("spotify:track:golive1");
        host.clickId(R.id.tabGoLive);
        host.waitFor("go-live screen", () -> host.visibleTexts().contains("Track golive1 - Artist golive1"));
        // No stream name has been set yet, so the default spot name is shown.
        assertTrue(host.visibleTexts().contains(text(R.string.default_spotname)));

        host.click(text(R.string.lyt_go_live));

        host.waitFor("stream screen", () -> host.shows(FragmentBeingLive.class));
    }

    // =====================================================================================
    // go live

    @Test
    public void goingLiveOpensTheStreamAndEveryTrackReachesTheBackend() throws Exception {
        goLive("spotify:track:first1");
        // The first track must reach the backend's stored playback before ben's device looks for
        // anna in its live feed.
        host.waitFor("first track live", () -> "Track first1".equals(track("anna")));
        assertTrue(new OtherDevice("ben", "ben-pass-1").liveInFeed().contains("anna"));

        // Only Spotify changes here; the app must notice the new track by itself and pass it on to
        // both the backend and the screen.
        SpotifyAppUser.play("spotify:track:second2");

        host.waitFor("second track live", () -> "Track second2".equals(track("anna")));
        host.waitFor("second track shown", () -> host.visibleTexts().contains("Track second2"));
    }

    @SuppressWarnings("unchecked")
    private static String track(String username) {
        // Reads the backend's stored user map; "playback" holds a nested "track" map whose "name"
        // is compared.
        Map<String, Object> playback = (Map<String, Object>) BackendServer.user(username).get("playback");
        // Null when there is no playback or no track yet, so waits on it simply keep polling; for
        // example, after "spotify:track:first1" it returns "Track first1".
        return playback == null || playback.get("track") == null ? null : (String) ((Map<String, Object>) playback.get("track")).get("name");
    }

    // =====================================================================================
    // voice over music

    @Test
    public void theMicAsksForItsPermissionThenTalksUntilTappedAgain() {
        goLive("spotify:track:voice1");

        // The mic first opens an explanation dialog; the runtime permission is granted only after
        // "got it".
        host.clickId(R.id.recordingButton);
        host.click(text(R.string.okGotIt));
        host.allowPermissions();
        // Talking means the backend stores recording as true and the static mic button has given
        // way to the animated one.
        host.waitFor("talking", () -> Boolean.TRUE.equals(BackendServer.user("anna").get("recording")) && !shown(R.id.recordingButton));

        // A tap on the animated button ends the talking and brings the static button back.
        host.clickId(R.id.recordingButtonAnimated);
        host.waitFor("silent", () -> Boolean.FALSE.equals(BackendServer.user("anna").get("recording")) && shown(R.id.recordingButton));
    }

    @Test
    public void withoutTheMicPermissionNobodyHearsTheVoice() {
        goLive("spotify:track:voice2");

        host.clickId(R.id.recordingButton);
        // Declining at the explanation dialog means the runtime permission is never requested.
        host.click(text(R.string.no));
        // Three seconds for any request that might still go out.
        host.pass(3000);

        // The backend must store recording as false; a missing key would fail here too.
        assertEquals(false, BackendServer.user("anna").get("recording"));
        assertTrue(shown(R.id.recordingButton));
    }

    // =====================================================================================
    // edit stream info and name while live

    /** The device's geocoder: once the user is in France, every location lies there; before, none is known. */
    @Implements(Geocoder.class)
    public static class FranceGeocoder {
        /**
         * Static, so a test can set it without reaching the shadow instance; it also survives from
         * one test to the next, so each test using it sets it first.
         */
        static boolean inFrance;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (!inFrance) return new ArrayList<>();
            Address address = new Address(Locale.FRANCE);
            address.setCountryCode("FR");
            return Collections.singletonList(address);
        }
    }

    /**
     * The geocoder shadow applies to this test only.
     */
    @Test
    @Config(shadows = FranceGeocoder.class)
    public void aSuggestedNameBecomesTheStreamName() {
        // Reset before going live, since an earlier test may have left it true.
        FranceGeocoder.inFrance = false;
        goLive("spotify:track:name1");
        openStreamInfo();
        // the name goes up with the country of the stored location
        FranceGeocoder.inFrance = true;

        // A tap on the current name opens the list of suggested and recent names.
        host.clickId(R.id.currentStreamName);
        host.waitFor("names", () -> host.visibleTexts().contains(text(R.string.defaultStreamName_feelGood)));
        host.click(text(R.string.defaultStreamName_feelGood));

        host.waitFor("name saved", () -> text(R.string.defaultStreamName_feelGood).equals(BackendServer.user("anna").get("streamName")));
        // The country code comes from the geocoder when the name is saved, after inFrance was
        // switched on.
        assertEquals("FR", BackendServer.user("anna").get("streamCountryCode"));
        host.waitFor("stream info", () -> host.visibleTexts().contains(text(R.string.defaultStreamName_feelGood)));
    }

    @Test
    public void aTypedNameBecomesTheStreamNameAndARecentOne() {
        goLive("spotify:track:name2");
        openStreamInfo();
        host.clickId(R.id.currentStreamName);
        // The edit row appears with the name list; the typed name is entered in its field.
        host.waitFor("names", () -> shown(R.id.rootEditCurrentName));

        host.clickId(R.id.rootEditCurrentName);
        host.type(text(R.string.lyt_name_of_your_stream), "Sunday brunch");
        host.click(text(R.string.lyt_save));

        host.waitFor("name saved", () -> "Sunday brunch".equals(BackendServer.user("anna").get("streamName")));
        host.clickId(R.id.currentStreamName);
        // Reopening the list shows the typed name among recent names next to the default
        // suggestion.
        host.waitFor("recent names", () -> host.visibleTexts().contains("Sunday brunch") && host.visibleTexts().contains(text(R.string.defaultStreamName_feelGood)));
    }

    private void openStreamInfo() {
        // Stream info sits behind the overflow "more" menu.
        host.clickId(R.id.more);
        host.click(text(R.string.lyt_edit_stream_info));
        host.waitFor("stream info", () -> shown(R.id.currentStreamName));
    }

    // =====================================================================================
    // listeners of my stream

    @Test
    public void aNewListenerIsCountedListedAndFollowedFromTheList() throws Exception {
        goLive("spotify:track:listeners1");

        OtherDevice david = new OtherDevice("david", "david-pass-1");
        david.listen("anna");
        // The listener count on the stream screen reads "1" once david's device listens.
        host.waitFor("one listener", () -> host.visibleTexts().contains("1"));

        host.clickId(R.id.listenerButton);
        host.waitFor("listener list", () -> host.shows(FragmentLiveListener.class) && host.visibleTexts().contains("david"));
        // The subscribe button in david's row; the backend then records the follow between anna
        // and david.
        host.clickInRow("david", text(R.string.subscribe));
        host.waitFor("followed", () -> BackendServer.follows("anna", "david"));

        // the listener leaves while the list is open and is gone from it
        david.unlisten("anna");
        // The list must drop the leaving listener while it stays open, without being reopened.
        host.waitFor("the listener gone from the list", () -> !host.listShows("david"));
    }

    // =====================================================================================
    // share my stream

    @Test
    public void theShareSheetOffersWhatsAppAndInstagramOnlyWhenTheyAreInstalledAndWhatsAppGetsTheLink() {
        goLive("spotify:track:share1");

        host.clickId(R.id.shareButton);
        assertTrue(host.visibleTexts().containsAll(Arrays.asList(text(R.string.lyt_copy_link), text(R.string.lyt_send_to_a_friend_in_the_app), text(R.string.lyt_share_via))));
        // Neither app is installed yet, so neither option may be offered.
        assertFalse(host.visibleTexts().contains(text(R.string.lyt_share_via_whatsapp)));
        assertFalse(host.visibleTexts().contains(text(R.string.lyt_share_to_instagram_story)));
        // Closes the sheet so it can be reopened after the installs.
        host.back();

        // A package name alone is enough for the sheet to offer the app.
        install("com.whatsapp");
        install("com.instagram.android");
        host.clickId(R.id.shareButton);
        assertTrue(host.visibleTexts().containsAll(Arrays.asList(text(R.string.lyt_share_via_whatsapp), text(R.string.lyt_share_to_instagram_story))));

        // WhatsApp gets the stream's short link
        host.click(text(R.string.lyt_share_via_whatsapp));
        // The ACTION_SEND intent the app started for another app.
        Intent whatsApp = host.startedElsewhere(Intent.ACTION_SEND);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // Resolving the shared short link through the backend gives the live deep link path of
        // david, who is signed in for this test.
        assertEquals(text(R.string.deeplink_syntax_path) + Deeplink.Subject.LIVE.getSyntaxPath() + "/david",
                BackendServer.deepLink(whatsApp.getStringExtra(Intent.EXTRA_TEXT)));

        // the Instagram story with the default cover gets past the cover to the video, whose
        // making needs MediaCodec, which Robolectric lacks: the user gets the apology then
        host.clickId(R.id.shareButton);
        host.click(text(R.string.lyt_share_to_instagram_story));
        // Confirms the dialog before the permission request, then grants it.
        host.click(text(R.string.okGotIt));
        host.allowPermissions();
        host.waitFor("the story's end", () -> text(R.string.site_not_found_infoText).equals(ShadowToast.getTextOfLatestToast()));
        // Log lines from MuxingHelper show that the video step was reached before the apology
        // toast.
        assertFalse(ShadowLog.getLogsForTag("MuxingHelper").isEmpty());
    }

    @Test
    public void theStreamsShortLinkIsCopiedOrOfferedToAFriendInTheApp() throws Exception {
        goLive("spotify:track:share2");
        // the listener list was open before
        new OtherDevice("ben", "ben-pass-1").listen("anna");
        host.waitFor("one listener", () -> host.visibleTexts().contains("1"));
        host.clickId(R.id.listenerButton);
        host.waitFor("listener list", () -> host.shows(FragmentLiveListener.class) && host.visibleTexts().contains("ben"));
        host.back();
        host.waitFor("stream screen", () -> host.shows(FragmentBeingLive.class) && shown(R.id.shareButton));

        host.clickId(R.id.shareButton);
        host.click(text(R.string.lyt_copy_link));

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        host.waitFor("the copied link", clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link resolves to anna's live deep link.
        assertEquals(text(R.string.deeplink_syntax_path) + Deeplink.Subject.LIVE.getSyntaxPath() + "/anna", BackendServer.deepLink(link));

        host.clickId(R.id.shareButton);
        host.click(text(R.string.lyt_send_to_a_friend_in_the_app));
        host.waitFor("the followed users to send it to", () -> host.shows(FragmentSendMessageToUser.class));
        String message = host.visibleFragments().stream().filter(FragmentSendMessageToUser.class::isInstance).findFirst().get().getArguments().getString("MESSAGE");
        // The message handed to the send screen resolves to the same deep link as the copied one.
        assertEquals(BackendServer.deepLink(link), BackendServer.deepLink(message));

        // the rows read right, a tap on a row's picture opens no profile, and its button the chat with its user
        host.waitFor("the followed users", () -> host.listShows("ben") && host.listShows("clara"));
        for (String followed : Arrays.asList("ben", "clara")) {
            // Each followed user's row button reads "message".
            assertEquals(text(R.string.lyt_message), host.textInRow(followed, R.id.textViewButton_action));
            // A tap on the row itself must leave the send screen in place.
            host.clickRow(followed);
            assertTrue(host.shows(FragmentSendMessageToUser.class));
        }
        host.clickInRow("clara", text(R.string.lyt_message));
        host.waitFor("the chat with clara", () -> host.shows(FragmentPrivateChat.class));
        // The chat opened for clara's row is with clara.
        assertEquals("clara", host.visibleFragments().stream().filter(FragmentPrivateChat.class::isInstance).findFirst().get().getArguments().getString("USERNAME"));
    }

    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // Registers the package with Robolectric's package manager so the app's installed-app
        // checks find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    // =====================================================================================
    // stop being live

    @Test
    public void stoppingAfterTheConfirmEndsTheStreamInTheBackend() {
        goLive("spotify:track:stop1");

        host.clickId(R.id.exitButton);
        // The confirm dialog's "sure" ends the stream.
        host.click(text(R.string.iAmSure));

        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));
        // The backend must store live as false, not just drop the key.
        host.waitFor("stream ended", () -> Boolean.FALSE.equals(BackendServer.user("anna").get("live")));
    }

    @Test
    public void keepingTheStreamAtTheConfirmLeavesItLive() {
        goLive("spotify:track:stop2");

        host.clickId(R.id.exitButton);
        // "Maybe not" dismisses the dialog and keeps the stream running.
        host.click(text(R.string.okMaybeNot));
        // Two seconds for any stop request that might still go out.
        host.pass(2000);

        assertTrue(host.shows(FragmentBeingLive.class));
        assertEquals(true, BackendServer.user("anna").get("live"));
    }

    @Test
    public void theNotificationsAbortEndsTheStreamToo() throws Exception {
        goLive("spotify:track:stop3");
        // The broadcasting foreground service as it runs, whose notification carries the abort
        // action.
        Service service = host.services.running(new ComponentName(RuntimeEnvironment.getApplication(), ForegroundServiceBeingLive.class));

        // Fires the pending intent of the notification's first action, as a tap on it would.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();

        host.waitFor("stream ended", () -> Boolean.FALSE.equals(BackendServer.user("anna").get("live")));
        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));
    }
}
