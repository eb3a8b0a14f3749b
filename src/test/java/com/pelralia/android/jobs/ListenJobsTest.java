/*
 * Robolectric end-to-end tests of listening to another user's live stream. Each test starts the
 * backend replacement, creates ben as a second device, signs anna in through AppHost and dismisses
 * the first-start walkthrough. listenToBen then drives anna into ben's stream. The tests check the
 * Spotify player state, the backend's listener lists, the visible texts and the listen foreground
 * service. tearDown resets the process-wide Spotify account to premium and stops the backend, so
 * no test depends on the one before it.
 */
package com.pelralia.android.jobs;

import android.content.ComponentName;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.dialogfragments.DialogFragmentOnBoarding;
import com.pelralia.android.fragments.FragmentBeingLive;
import com.pelralia.android.fragments.FragmentForeignProfile;
import com.pelralia.android.fragments.FragmentForeignStream;
import com.pelralia.android.fragments.FragmentLiveListener;
import com.pelralia.android.fragments.FragmentNotActiveAnymore;
import com.pelralia.android.services.foreground.ForegroundServiceListenLive;
import com.spotify.android.appremote.api.SpotifyAppUser;
import com.spotify.protocol.types.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Listening to streams, run from the launcher, signed in as anna through the app's own
 * login, while ben streams from his own phone to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenJobsTest {

    /**
     * The app driven as anna; it is rebuilt in each setUp.
     */
    private AppHost host;
    /**
     * The streaming side: its play, record and stopLive calls change ben's stream on the backend
     * while anna watches.
     */
    private OtherDevice ben;

    @Before
    public void setUp() throws Exception {
        // Started before ben and the host are created, so both find a running backend; tearDown
        // stops it after each test.
        BackendServer.start();
        ben = new OtherDevice("ben", "ben-pass-1");
        host = new AppHost();
        host.signIn("code-anna", "anna-pass-1");
        // the walkthrough of a first start
        host.pass(1000);
        // The walkthrough shows only on a first start, so skip is clicked only if the dialog is
        // there; the wait then blocks until it is gone.
        if (host.shows(DialogFragmentOnBoarding.class)) host.click(text(R.string.lyt_skip));
        host.waitFor("home", () -> !host.shows(DialogFragmentOnBoarding.class));
    }

    @After
    public void tearDown() {
        // the one Spotify app of the process is signed in to a premium account again for the next test
        SpotifyAppUser.setPremium(true);
        BackendServer.stop();
    }

    /**
     * Resolves app resource strings, so the assertions match the texts the app really shows.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Ben's stream (Indie Kitchen) starts a new track; anna plays the stream from her feed and opens it from the now-playing card. */
    private void listenToBen() throws Exception {
        // Ben starts a new track before anna joins. Joining is confirmed on the backend, where
        // anna must be listed as ben's listener, before the now-playing card is opened. The stream
        // screen counts as open only once its exit button shows.
        ben.play("benTrack1", "Morning Song", "The Larks");
        host.click("Indie Kitchen");
        host.waitFor("listening", () -> BackendServer.listeners("ben").contains("anna"));
        host.click(text(R.string.goToStream));
        host.waitFor("stream screen", () -> host.shows(FragmentForeignStream.class) && host.showsId(R.id.exitButton));
    }

    /**
     * False when no track is loaded, when another uri plays, or when playback is paused; the null
     * check comes first so an empty player gives false rather than an exception.
     */
    private static boolean spotifyPlays(String uri) {
        PlayerState state = SpotifyAppUser.playerState();
        return state.track != null && uri.equals(state.track.uri) && !state.isPaused;
    }

    /**
     * The running service instance, or null once it has stopped; the tests read null as listening
     * ended.
     */
    private ForegroundServiceListenLive listenService() {
        return (ForegroundServiceListenLive) host.services.running(new ComponentName(RuntimeEnvironment.getApplication(), ForegroundServiceListenLive.class));
    }

    // =====================================================================================
    // listen live

    @Test
    public void listeningPlaysTheHostsTrackInSyncAndShowsTheStream() throws Exception {
        listenToBen();

        host.waitFor("ben's track on Spotify", () -> spotifyPlays("spotify:track:benTrack1"));
        // A position under 60 000 ms shows that anna's player joined ben's newly started track
        // near its start.
        assertTrue(SpotifyAppUser.playerState().playbackPosition < 60_000);
        host.waitFor("stream shown", () -> host.visibleTexts().contains("Indie Kitchen") && host.visibleTexts().contains("Morning Song"));
        assertFalse(host.visibleTexts().contains(text(R.string.lyt_without_spotify_premium_you_cannot_liste)));

        // anna signs in to the Spotify app with a free account: the stream, opened again, says she cannot listen along
        SpotifyAppUser.setPremium(false);
        // Going back and opening the stream again makes the new free account show on a freshly
        // opened stream screen.
        host.back();
        host.click(text(R.string.goToStream));
        host.waitFor("free-account warning", () -> host.visibleTexts().contains(text(R.string.lyt_without_spotify_premium_you_cannot_liste)));
    }

    @Test
    public void theHostsNextTrackAndVoiceFollowAndTheVoiceCanBeMuted() throws Exception {
        listenToBen();

        ben.play("benTrack2", "Evening Song", "The Larks");
        host.waitFor("next track on Spotify", () -> spotifyPlays("spotify:track:benTrack2"));

        ben.record(true);
        // While ben's voice plays, the plain recording button is no longer shown.
        host.waitFor("ben's voice", () -> !host.showsId(R.id.recordingButton));

        host.clickId(R.id.recordingButtonAnimated);
        // The mute is checked in the listen service's state, not in the UI.
        host.waitFor("voice muted", () -> listenService().isRecordingMuted());
    }

    @Test
    public void leavingAsksFirstThenTheBackendForgetsTheListener() throws Exception {
        listenToBen();

        host.clickId(R.id.exitButton);
        host.click(text(R.string.okMaybeNot));
        // After "ok maybe not", two seconds give any leave request time to reach the backend, so
        // the next assertion shows that cancelling kept anna listening.
        host.pass(2000);
        assertTrue(BackendServer.listeners("ben").contains("anna"));

        host.clickId(R.id.exitButton);
        host.click(text(R.string.iAmSure));
        host.waitFor("left", () -> !BackendServer.listeners("ben").contains("anna") && !host.shows(FragmentForeignStream.class));
        // Leaving also stops the listen foreground service.
        assertEquals(null, listenService());
    }

    @Test
    public void theStreamListsItsListenersAndLeadsToTheHostsProfile() throws Exception {
        listenToBen();

        host.clickId(R.id.listenerButton);
        host.waitFor("listener list", () -> host.shows(FragmentLiveListener.class) && host.visibleTexts().contains(text(R.string.you)));
        // Back is pressed on the current activity, which returns from the listener list to the
        // stream.
        host.current.onBackPressed();
        host.waitFor("stream screen", () -> host.shows(FragmentForeignStream.class));

        host.clickId(R.id.foreignProfileButton);
        host.click("ben");
        host.waitFor("ben's profile", () -> host.shows(FragmentForeignProfile.class));
    }

    @Test
    public void aReportNeedsAReasonAndIsConfirmed() throws Exception {
        listenToBen();

        host.clickId(R.id.more);
        host.click(text(R.string.lyt_report_user));
        host.click(text(R.string.lyt_spam));
        host.click(text(R.string.lyt_report));

        // The report is confirmed only by the text of the latest toast.
        host.waitFor("report confirmed", () -> text(R.string.reportUser_feedback).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listeningWhileLiveAsksToEndTheOwnStreamFirst() {
        // A track is playing before anna goes live, so her own stream has something to share.
        SpotifyAppUser.play("spotify:track:own1");
        host.clickId(R.id.tabGoLive);
        host.waitFor("go-live screen", () -> host.visibleTexts().contains(text(R.string.lyt_go_live)));
        host.click(text(R.string.lyt_go_live));
        host.waitFor("stream screen", () -> host.shows(FragmentBeingLive.class) && host.showsId(R.id.exitButton));
        // Going back leaves anna's own stream live while she returns to the feed.
        host.current.onBackPressed();
        host.waitFor("home", () -> host.visibleTexts().contains("Indie Kitchen"));

        host.click("Indie Kitchen");
        // Confirming ends anna's own stream first. Boolean.FALSE.equals is true only when the
        // backend stores exactly false, not when the value is null.
        host.click(text(R.string.iAmSure));

        host.waitFor("own stream ended", () -> Boolean.FALSE.equals(BackendServer.user("anna").get("live")));
        host.waitFor("listening", () -> BackendServer.listeners("ben").contains("anna"));
    }

    // =====================================================================================
    // stream group chat

    /** On a phone of today's size, where the chat below the cover has room for more than one row. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theStreamChatCarriesMessagesAndTypingBothWays() throws Exception {
        listenToBen();
        // Read from the backend so clara's typing and messages address ben's current stream.
        String streamId = (String) BackendServer.user("ben").get("streamId");
        // Try-with-resources closes clara's connection even when an await or wait fails.
        try (StompPeer clara = StompPeer.connect("clara", "clara-pass-1")) {
            clara.subscribe("/topic/chat.group.ben");

            host.type(text(R.string.lyt_write_a_message), "Great set!");
            host.clickId(R.id.sendMessage);
            // Anna's message counts only when clara receives it with both the text and anna as
            // sender.
            clara.await(body -> "Great set!".equals(body.path("message").path("message").asText())
                    && "anna".equals(body.path("message").path("sender").asText()));

            clara.send("/ws/chat.group.typing", "GROUP_TYPING", Map.of("clientId", "clara-typing", "receiver", "ben", "streamId", streamId, "typing", true));
            // The typing notice shows clara's name in the app's format string.
            host.waitFor("clara typing", () -> host.visibleTexts().contains(String.format(text(R.string.x_is_typing), "clara")));
            clara.send("/ws/chat.group", "GROUP", Map.of("clientId", "clara_to_" + streamId + "_1", "receiver", "ben", "streamId", streamId, "message", "Hello from Paris"));
            // Both messages must be visible together, so clara's arrival must not push anna's own
            // message off the chat.
            host.waitFor("clara's message", () -> host.visibleTexts().containsAll(Arrays.asList("Great set!", "Hello from Paris")));
        }
    }

    // =====================================================================================
    // stream over

    @Test
    public void whenTheHostStopsTheListenerLandsOnStreamOver() throws Exception {
        listenToBen();

        ben.stopLive();

        // A listener who was in the stream when it ended sees "that was great", together with the
        // notice that ben is no longer live.
        host.waitFor("stream over", () -> host.shows(FragmentNotActiveAnymore.class)
                && host.visibleTexts().contains(text(R.string.thatWasGreat)) && host.visibleTexts().contains(String.format(text(R.string.x_is_not_live_anymore), "ben")));
        // The listen service stops by itself once the stream is over.
        host.waitFor("listening ended", () -> listenService() == null);
    }

    @Test
    public void aLinkToAnEndedStreamLandsOnStreamOver() throws Exception {
        // Ben ends his stream before anna ever joins it.
        ben.stopLive();

        // The link is built from the deep-link path resources followed by ben's username.
        host.openLink(text(R.string.deeplink_syntax_path) + text(R.string.deeplink_syntax_path_live) + "/ben");

        // A link to a stream that has already ended shows "too late" rather than "that was great".
        host.waitFor("stream over", () -> host.shows(FragmentNotActiveAnymore.class)
                && host.visibleTexts().contains(text(R.string.tooLate)) && host.visibleTexts().contains(String.format(text(R.string.x_is_not_live_anymore), "ben")));
    }
}
