package com.pelralia.android.jobs;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityCreateLoop;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.fragments.FragmentExploreLoops;
import com.pelralia.android.fragments.FragmentMyLoop;
import com.pelralia.android.model.Deeplink;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.services.foreground.ForegroundServiceLoop;
import com.spotify.android.appremote.api.SpotifyAppUser;
import com.spotify.protocol.types.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loops and Spotify playlists, each run from the launcher through the app's own login
 * against the backend replacement and the Spotify stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopJobsTest {

    private AppHost host;

    @Before
    public void setUp() {
        BackendServer.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // the user stops the music: the one Spotify player of the process plays on into the next test otherwise
        SpotifyAppUser.pause();
        BackendServer.stop();
    }

    /** Signs in and closes the walkthrough of the first start. */
    private void signIn(String spotifyCode, String password) {
        host.signIn(spotifyCode, password);
        host.click(string(R.string.lyt_skip));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String loopOf(String username) {
        return BackendServer.loop(username);
    }

    private ForegroundServiceLoop loopService() {
        return (ForegroundServiceLoop) host.services.running(new ComponentName(RuntimeEnvironment.getApplication(), ForegroundServiceLoop.class));
    }

    // =====================================================================================
    // create a loop

    @Test
    public void pickingAnOwnPlaylistCreatesTheLoopAndSetsItsExpiryAlarm() {
        signIn("code-ben", "ben-pass-1");

        host.click(string(R.string.yourLoop));
        List<String> offered = host.visibleTexts();
        assertTrue(host.current instanceof ActivityCreateLoop);
        // the own playlists first, then the featured ones
        assertTrue(offered.toString(), offered.indexOf("Indie Kitchen") < offered.indexOf(string(R.string.popular)));
        assertTrue(offered.toString(), offered.indexOf(string(R.string.popular)) < offered.indexOf("Chill Electro"));

        host.click("Indie Kitchen");

        assertEquals("pl0IndieKitchen000001", loopOf("ben"));
        assertFalse("the loop screen closed", host.current instanceof ActivityCreateLoop);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        long inHours = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(inHours > TimeUnit.HOURS.toMillis(25) - TimeUnit.MINUTES.toMillis(1) && inHours <= TimeUnit.HOURS.toMillis(25));
    }

    @Test
    public void searchListsTheMatchingPlaylistsAndNoneWhenNothingMatches() {
        signIn("code-ben", "ben-pass-1");
        host.click(string(R.string.yourLoop));

        host.type(string(R.string.lyt_search_playlists), "hip hop");
        assertTrue(host.visibleTexts().contains("Hip Hop Basics"));
        assertFalse(host.visibleTexts().contains("Indie Kitchen"));

        host.type(string(R.string.lyt_search_playlists), "polka");
        assertFalse(host.visibleTexts().contains("Hip Hop Basics"));
        assertFalse(host.visibleTexts().contains("Indie Kitchen"));

        // clearing the search brings the own playlists back
        host.type(string(R.string.lyt_search_playlists), "");
        assertTrue(host.visibleTexts().contains("Indie Kitchen"));
    }

    @Test
    public void aSharedPlaylistReplacesAnActiveLoopOnlyOnceTheUserConfirms() {
        signIn("code-anna", "anna-pass-1");

        host.openUrl("https://open.spotify.com/playlist/pl0ParisNights0000001");
        assertTrue(host.current instanceof ActivityCreateLoop);
        host.click("Paris Nights");
        assertTrue(host.visibleTexts().contains(string(R.string.overrideLoopDialogHeader)));

        host.click(string(R.string.okMaybeNot));
        assertEquals("pl0MorningCoffee000001", loopOf("anna"));

        host.click("Paris Nights");
        host.click(string(R.string.iAmSure));
        assertEquals("pl0ParisNights0000001", loopOf("anna"));
    }

    // =====================================================================================
    // my loop

    @Test
    public void myLoopPlaysSharesAndDeletingItEndsIt() {
        signIn("code-anna", "anna-pass-1");

        host.click(string(R.string.yourLoop));

        assertTrue(host.shows(FragmentMyLoop.class));
        assertTrue(host.visibleTexts().contains("First Light"));
        assertEquals("spotify:track:tr0FirstLight000000001", SpotifyAppUser.playerState().track.uri);

        // sharing: the loop's short link is copied
        host.click(string(R.string.lyt_more));
        host.click(string(R.string.lyt_share_loop));
        host.click(string(R.string.lyt_copy_link));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        host.waitFor("the copied link", clipboard::hasPrimaryClip);
        assertEquals(string(R.string.deeplink_syntax_path) + Deeplink.Subject.LOOP.getSyntaxPath() + "/anna",
                BackendServer.deepLink(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));

        host.click(string(R.string.lyt_more));
        host.click(string(R.string.lyt_delete_loop));

        assertNull(loopOf("anna"));
        assertNull(loopService());
        assertTrue(host.shows(FragmentMyPlayd.class));
        // without a loop, the own loop leads to creating one
        host.click(string(R.string.yourLoop));
        assertTrue(host.current instanceof ActivityCreateLoop);
    }

    @Test
    public void leavingMyLoopStopsItsPlaybackServiceButKeepsTheLoopAndTheSong() {
        signIn("code-anna", "anna-pass-1");
        host.click(string(R.string.yourLoop));
        assertNotNull(loopService());

        host.touch(R.id.leaveLoop);

        assertNull(loopService());
        assertEquals("pl0MorningCoffee000001", loopOf("anna"));
        PlayerState player = SpotifyAppUser.playerState();
        assertEquals("spotify:track:tr0FirstLight000000001", player.track.uri);
        assertFalse(player.isPaused);
        assertTrue(host.shows(FragmentMyPlayd.class));
    }

    @Test
    public void aLoopOlderThanADayShowsAsNoneAndLeadsToCreatingOne() {
        signIn("code-ben", "ben-pass-1");
        host.click(string(R.string.yourLoop));
        host.click("Indie Kitchen");

        // a day and an hour later the user opens the app again: the backend's clock and the phone's move on
        // (the app's clock is the phone's plus the offset it last learned from the backend)
        BackendServer.passTime(TimeUnit.HOURS.toMillis(25));
        SharedPreferences myData = RuntimeEnvironment.getApplication().getSharedPreferences("com.playd.android.MyData", Context.MODE_PRIVATE);
        myData.edit().putLong("PlaydTimeDelay", myData.getLong("PlaydTimeDelay", 0) + TimeUnit.HOURS.toMillis(25)).commit();
        host.launch();
        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));

        // the loop widget shows the backend's answer once it arrives
        host.waitFor("no loop", () -> host.showsId(R.id.plus));
        host.click(string(R.string.yourLoop));
        assertTrue(host.current instanceof ActivityCreateLoop);
        // no active loop: picking a playlist asks nothing
        host.click("Chill Electro");
        assertEquals("pl0ChillElectro000001", loopOf("ben"));
    }

    // =====================================================================================
    // explore loops

    @Test
    public void exploringOthersLoopsPlaysEachAtItsPositionInTheDay() {
        signIn("code-ben", "ben-pass-1");

        host.click("anna");

        assertTrue(host.shows(FragmentExploreLoops.class));
        assertTrue(host.visibleTexts().contains("First Light"));
        // the mood lists of the user's favourite Spotify category come with the loops
        assertTrue(host.visibleTexts().contains("exampleuser"));
        // anna's loop runs since the backend recorded its start: the player joins it there
        long sinceStart = System.currentTimeMillis() - BackendServer.loopStartedMs("anna");
        PlayerState player = SpotifyAppUser.playerState();
        assertEquals("spotify:track:tr0FirstLight000000001", player.track.uri);
        assertTrue(player.playbackPosition + " vs " + sinceStart, Math.abs(player.playbackPosition - sinceStart) < 3000);

        host.swipeLeft();

        Loop moodList = loopService().getCurrentLoop();
        assertEquals("exampleuser", moodList.getUsername());
        // the two reads may fall on either side of a track's end: the service then catches up
        host.waitFor("the mood list's track playing", () -> ("spotify:track:" + moodList.getCurrentTrack().getId())
                .equals(SpotifyAppUser.playerState().track.uri));
    }

    // =====================================================================================
    // loop expired

    @Test
    public void theExpiryAlarmPostsANotificationThatOpensLoopCreation() {
        signIn("code-ben", "ben-pass-1");
        host.click(string(R.string.yourLoop));
        host.click("Indie Kitchen");

        host.ringAlarms();
        // the app is not running when the user taps the notice: Android starts a new process
        host = new AppHost();
        host.tapNotification(string(R.string.yourLoopIsExpired));

        assertTrue(host.current instanceof ActivityCreateLoop);
        assertTrue(host.visibleTexts().contains("Indie Kitchen"));
        // closing loop creation uncovers the main screen at its home, with the bottom bar
        host.back();
        assertTrue(host.current instanceof ActivityMain);
        host.waitFor("home", () -> host.shows(FragmentMyPlayd.class));
        assertTrue(host.showsId(R.id.bottomBar));
    }
}
