package com.pelralia.android.jobs;

import android.Manifest;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.dialogfragments.DialogFragmentOnBoarding;
import com.pelralia.android.fragments.FragmentBeingLive;
import com.pelralia.android.fragments.FragmentGoLive;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.spotify.android.appremote.api.SpotifyAppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 15: going live and broadcasting, each run from the launcher, signed in through the app's
 * own login, against the backend replacement and the Spotify and Ant Media stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveJobsTest {

    private AppHost host;

    @Before
    public void setUp() {
        BackendServer.start();
        // the user allowed the location when the device asked earlier
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = new AppHost();
        host.signIn("code-anna", "anna-pass-1");
        // the walkthrough of a first start
        host.pass(1000);
        if (host.shows(DialogFragmentOnBoarding.class)) host.click(text(R.string.lyt_skip));
        host.await("home", () -> !host.shows(DialogFragmentOnBoarding.class));
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Anna plays a track in Spotify, opens the go-live screen from the bottom bar and starts the countdown. */
    private void goLive(String trackUri) {
        SpotifyAppUser.play(trackUri);
        host.clickId(R.id.tabGoLive);
        host.await("go-live screen", () -> host.visibleTexts().contains(text(R.string.lyt_go_live)));
        host.click(text(R.string.lyt_go_live));
        host.await("stream screen", () -> host.shows(FragmentBeingLive.class) && shown(R.id.exitButton));
    }

    private boolean shown(int id) {
        return host.current.findViewById(id) != null && host.current.findViewById(id).isShown();
    }

    // =====================================================================================
    // [39] prepare to go live

    @Test
    public void goLiveScreenShowsNameAndTrackThenCountsDownToTheStream() {
        SpotifyAppUser.play("spotify:track:golive1");
        host.clickId(R.id.tabGoLive);
        host.await("go-live screen", () -> host.visibleTexts().contains("Track golive1 - Artist golive1"));
        assertTrue(host.visibleTexts().contains(text(R.string.default_spotname)));

        host.click(text(R.string.lyt_go_live));

        host.await("stream screen", () -> host.shows(FragmentBeingLive.class));
    }

    // =====================================================================================
    // [40] go live

    @Test
    public void goingLiveOpensTheStreamAndEveryTrackReachesTheBackend() {
        goLive("spotify:track:first1");
        host.await("first track live", () -> "Track first1".equals(track("anna")));
        assertEquals(true, BackendServer.user("anna").get("live"));

        SpotifyAppUser.play("spotify:track:second2");

        host.await("second track live", () -> "Track second2".equals(track("anna")));
        host.await("second track shown", () -> host.visibleTexts().contains("Track second2"));
    }

    @SuppressWarnings("unchecked")
    private static String track(String username) {
        Map<String, Object> playback = (Map<String, Object>) BackendServer.user(username).get("playback");
        return playback == null || playback.get("track") == null ? null : (String) ((Map<String, Object>) playback.get("track")).get("name");
    }

    // =====================================================================================
    // [46] stop being live

    @Test
    public void stoppingAfterTheConfirmEndsTheStreamInTheBackend() {
        goLive("spotify:track:stop1");

        host.clickId(R.id.exitButton);
        host.click(text(R.string.iAmSure));

        host.await("home", () -> host.shows(FragmentMyPlayd.class));
        host.await("stream ended", () -> Boolean.FALSE.equals(BackendServer.user("anna").get("live")));
    }
}
