package com.pelralia.android.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityCreateLoop;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.dialogfragments.DialogFragmentFeaturedPlaylistComment;
import com.pelralia.android.dialogfragments.DialogFragmentNoChoice;
import com.pelralia.android.fragments.FragmentExploreLocalStreams;
import com.pelralia.android.fragments.FragmentExploreLoops;
import com.pelralia.android.fragments.FragmentFeaturedPlaylist;
import com.pelralia.android.fragments.FragmentForeignProfile;
import com.pelralia.android.fragments.FragmentMyLoop;
import com.pelralia.android.fragments.FragmentMyPlayd;
import com.pelralia.android.fragments.FragmentNotificationCenter;
import com.pelralia.android.fragments.FragmentSearch;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.services.foreground.ForegroundServiceListenLive;
import com.pelralia.android.services.foreground.ForegroundServiceLoop;
import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.protocol.types.PlayerContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed, the local and nearby streams, the user search and the featured
 * playlists, each run from the launcher through the app's own login against the backend
 * replacement. What other users do meanwhile (go live, change the track, stop) they do through
 * the backend's own API, as their apps would.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final OkHttpClient HTTP = new OkHttpClient();

    private AppHost host;
    private String backend;

    @Before
    public void setUp() {
        backend = BackendServer.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    // =====================================================================================
    // home feed

    @Test
    public void homeFeedListsFollowedStreamsCountriesAndLoops() {
        signIn("david");

        // david follows ben only: ben's stream with its track, not clara's
        waitForText("Indie Kitchen");
        List<String> texts = host.visibleTexts();
        assertTrue(texts.contains("Indie Sunrise"));
        assertFalse(texts.contains("Paris Nights"));
        // the countries that have live streams, after the nearby widget
        assertTrue(texts.contains(text(R.string.nearBy)));
        scrollToEnd(carouselShowing(text(R.string.nearBy)));
        assertTrue(host.visibleTexts().contains("Germany"));
        assertTrue(host.visibleTexts().contains("France"));
        // each country with the Unsplash photo found for it (seed: "Roofs of Paris")
        waitFor("the photo of France", () -> String.valueOf(((SimpleDraweeView) inCardShowing("France", R.id.locationImage)).getController())
                .contains(backend + "images/8d6e63.png"));
        // david's own loop widget and anna's running loop
        assertTrue(texts.contains(text(R.string.yourLoop)));
        assertTrue(texts.contains("anna"));
    }

    @Test
    public void loopsPageInAsTheLastLoopComesIntoView() {
        // six more loops start after anna's: the newest six fill the first page (6 a page)
        String[][] loops = {{"ben", "pl0IndieKitchen000001"}, {"clara", "pl0ParisNights0000001"}, {"newcomer", "pl0HipHopBasics000001"},
                {"hexer", "pl0ChillElectro000001"}, {"samsillah", "pl0MorningCoffee000001"}, {"david", "pl0IndieKitchen000001"}};
        for (String[] loop : loops) call(token(loop[0]), "POST", "api.company.example/playdlist?playdList=" + loop[1], "");

        signIn("david");
        waitForText("samsillah");
        RecyclerView carousel = carouselShowing("samsillah");

        // scrolling the loops to their end brings the next page: anna's loop
        scrollToEnd(carousel);
        waitFor("anna's loop", () -> {
            scrollToEnd(carousel);
            return host.visibleTexts().contains("anna");
        });
    }

    @Test
    public void homeCardsFollowPlaybackAndEndOfStream() {
        signIn("david");
        waitForText("Indie Sunrise");

        // ben's app publishes his new track (again, until the feed has subscribed to his stream)
        String ben = token("ben");
        waitFor("ben's new track", () -> {
            changePlayback(ben, "spotify:track:tr0NightTrain000000001", "Night Train");
            return host.visibleTexts().contains("Night Train");
        });

        call(ben, "POST", "api.company.example/live/stop", "{}");
        waitForNoText("Indie Kitchen");
    }

    @Test
    public void pullToRefreshShowsStreamsStartedSince() {
        // ben follows only anna, who is not live
        signIn("ben");
        waitForText(text(R.string.nearBy));

        // anna, whom ben follows, goes live after his feed has loaded
        call(token("anna"), "POST", "api.company.example/live/start", "{\"address\": \"Morning Coffee Live\", \"spotName\": \"DE\"}");
        settle();
        assertFalse(host.visibleTexts().contains("Morning Coffee Live"));

        pullDown(host.current.findViewById(R.id.pullToRefreshLayout));
        waitForText("Morning Coffee Live");
    }

    @Test
    public void homeCardActionsLeadWhereTheCodeSays() {
        signIn("david");
        waitForText("Indie Kitchen");

        // the profile picture of the card: ben's profile
        tapView(inCardShowing("Indie Kitchen", R.id.profileImage));
        assertTrue(host.shows(FragmentForeignProfile.class));
        assertEquals("ben", shown(FragmentForeignProfile.class).getArguments().getString("USERNAME"));
        back();

        // anna's loop: the loop explorer
        tap("anna");
        assertTrue(host.shows(FragmentExploreLoops.class));
        back();

        // the bell: the notification center
        tapView(host.current.findViewById(R.id.notificationcenter_toolbar));
        assertTrue(host.shows(FragmentNotificationCenter.class));
        tap(text(R.string.activityMain_tabHome));

        // play: listening along to ben starts (the listening job takes over in the service)
        tap("Indie Kitchen");
        assertEquals("ben", lastListenedTo());

        // david has no loop: his loop widget leads to creating one
        tap(text(R.string.yourLoop));
        assertTrue(host.current instanceof ActivityCreateLoop);
    }

    @Test
    public void myRunningLoopPlaysAndOpens() {
        signIn("anna");
        waitForText(text(R.string.yourLoop));

        tap(text(R.string.yourLoop));
        waitFor("the own loop", () -> host.shows(FragmentMyLoop.class));
        assertTrue(startedServices().contains(ForegroundServiceLoop.class.getName()));
    }

    // =====================================================================================
    // local and nearby streams

    @Test
    public void nearbyStreamsListBySwipingListens() {
        // david moves next to anna in Berlin and goes live there
        String david = token("david");
        graphql(david, "mutation { updateLocation(longitude: 13.405, latitude: 52.52) { username } }");
        call(david, "POST", "api.company.example/live/start", "{\"address\": \"Bass Lab\", \"spotName\": \"DE\"}");

        signIn("anna");
        waitForText(text(R.string.nearBy));
        tapExploreOf(text(R.string.nearBy));
        skipOnBoarding();

        // the nearest stream first, and listening to it starts; clara in Paris is not near
        waitFor("the nearby streams", () -> host.shows(FragmentExploreLocalStreams.class) && host.visibleTexts().contains("david"));
        assertFalse(host.visibleTexts().contains("clara"));
        assertEquals("david", lastListenedTo());

        // swiping to the next stream listens to that one
        swipeLeft(host.current.findViewById(R.id.epoxySwipeView));
        waitFor("listening to ben", () -> "ben".equals(lastListenedTo()));
    }

    @Test
    public void countryWithoutStreamsShowsTheDialogAndGoesBack() {
        signIn("anna");
        waitForText(text(R.string.nearBy));
        scrollToEnd(carouselShowing(text(R.string.nearBy)));
        waitForText("France");

        // clara, the only stream in France, stops while anna looks at her feed
        call(token("clara"), "POST", "api.company.example/live/stop", "{}");
        tapExploreOf("France");
        skipOnBoarding();

        waitFor("the no-streams dialog", () -> host.shows(DialogFragmentNoChoice.class));
        tap(text(R.string.okGotIt));
        waitFor("the home feed", () -> host.shows(FragmentMyPlayd.class) && !host.shows(FragmentExploreLocalStreams.class));
    }

    // =====================================================================================
    // search users

    @Test
    public void searchFindsUserOpensProfileAndKeepsThePick() {
        signIn("anna");
        tap(text(R.string.activityMain_tabSearch));
        waitFor("the search", () -> host.shows(FragmentSearch.class));
        // nothing searched yet and no earlier picks: the prompt
        waitForText(text(R.string.header_searchOnPlayd));

        host.type(text(R.string.lyt_search), "be");
        waitForText("Ben");
        tap("ben");
        assertEquals("ben", shown(FragmentForeignProfile.class).getArguments().getString("USERNAME"));

        back();
        host.type(text(R.string.lyt_search), "");
        waitForText(text(R.string.header_lastSearches));
        assertTrue(host.visibleTexts().contains("ben"));
    }

    // =====================================================================================
    // featured playlist

    @Test
    public void featuredPlaylistShowsCuratorPlaysAndComments() {
        signIn("anna");
        // what the explore feed's playlist widget hands over (its screen is never shown)
        Bundle playlist = new Bundle();
        playlist.putString("VAL_KEY", "fp_hexer");
        playlist.putString("USERNAME", "hexer");
        playlist.putString("PLAYLIST_NAME", "Hexer's night drive");
        ((ActivityMain) host.current).navigateToScreen(new NavDirections.NavState<>(NavDirections.FEATURED_PLAYLIST, playlist, null));
        waitFor("the playlist", () -> host.shows(FragmentFeaturedPlaylist.class) && host.visibleTexts().contains("Midnight Tunnel"));
        skipOnBoarding();

        // the curator as the backend knows him: famous
        assertTrue(host.visibleTexts().contains(String.format(text(R.string.playlist_by_x), "hexer")));
        assertEquals(View.VISIBLE, inCardShowing(String.format(text(R.string.playlist_by_x), "hexer"), R.id.famousIndicator).getVisibility());

        // a track plays from the playlist in Spotify
        tap("Midnight Tunnel");
        waitFor("the playlist in Spotify", () -> "spotify:playlist:fp05placeholder0000000".equals(spotifyContext()));

        // a track with a comment plays and opens the curator's comment
        tap("Neon Rain");
        waitFor("the comment", () -> host.shows(DialogFragmentFeaturedPlaylistComment.class));
        assertTrue(host.visibleTexts().contains("Neon Rain - Hexer"));
    }

    // =====================================================================================
    // The app as the user drives it

    private void signIn(String username) {
        host.signIn("code-" + username, username + "-pass-1");
        skipOnBoarding();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets the clock run half a second at a time (delayed posts, debounces, animations) while following the app. */
    private void settle() {
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            host.follow();
        }
    }

    private void waitFor(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) settle();
        if (!condition.getAsBoolean()) throw new AssertionError("no " + what + ": " + host.visibleFragments() + " " + host.visibleTexts());
    }

    private void waitForText(String text) {
        waitFor("\"" + text + "\"", () -> host.visibleTexts().contains(text));
    }

    private void waitForNoText(String text) {
        waitFor("end of \"" + text + "\"", () -> !host.visibleTexts().contains(text));
    }

    /** The onboarding walkthrough of a first start, if it is open: the user skips it. */
    private void skipOnBoarding() {
        settle();
        if (host.visibleTexts().contains(text(R.string.lyt_skip))) tap(text(R.string.lyt_skip));
    }

    private void back() {
        host.current.onBackPressed();
        settle();
    }

    /** Taps the card, row or tab that shows this text. */
    private void tap(String text) {
        host.click(text);
        settle();
    }

    /** Taps a view that shows no text (an icon, a picture). */
    private void tapView(View view) {
        // a second after the last tap, as a user would
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        settle();
    }

    /** Taps the "Explore" button of the local streams widget that shows this header. */
    private void tapExploreOf(String header) {
        View card = AppHost.find(host.current.getWindow().getDecorView(), header);
        while (card != null && card.findViewById(R.id.button) == null) card = (View) card.getParent();
        assertNotNull(card);
        tapView(card.findViewById(R.id.button));
    }

    private View inCardShowing(String text, int id) {
        View card = AppHost.find(host.current.getWindow().getDecorView(), text);
        while (card != null && card.findViewById(id) == null) card = (View) card.getParent();
        assertNotNull(card);
        return card.findViewById(id);
    }

    private RecyclerView carouselShowing(String text) {
        View view = AppHost.find(host.current.getWindow().getDecorView(), text);
        while (view != null && !(view instanceof RecyclerView)) view = (View) view.getParent();
        assertNotNull(view);
        return (RecyclerView) view;
    }

    /** A finger scrolls the carousel to its last item. */
    private void scrollToEnd(RecyclerView carousel) {
        for (int i = 0; i < 10 && carousel.canScrollHorizontally(1); i++) {
            carousel.scrollBy(carousel.getWidth() / 2, 0);
            host.idle();
        }
        settle();
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F shown(Class<F> type) {
        for (Fragment fragment : host.visibleFragments()) if (type.isInstance(fragment)) return (F) fragment;
        throw new AssertionError(type.getSimpleName() + " not shown: " + host.visibleFragments());
    }

    /** A finger pulls the view down by a third of the screen and lets go (coordinates in the view). */
    private void pullDown(View view) {
        float x = view.getWidth() / 2f, y = 20;
        drag(view, x, y, x, y + view.getResources().getDisplayMetrics().heightPixels / 3f);
    }

    /** A finger swipes the pager from right to left. */
    private void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        drag(view, view.getWidth() * 0.9f, y, view.getWidth() * 0.1f, y);
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10f, fromY + (toY - fromY) * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    // =====================================================================================
    // What the device records

    private List<String> startedServices() {
        host.services.run();
        List<String> names = new ArrayList<>();
        for (Intent service : host.services.started) names.add(service.getComponent().getClassName());
        return names;
    }

    /** The user of the stream the app last asked the listening service to play. */
    private String lastListenedTo() {
        host.services.run();
        List<Intent> started = host.services.started;
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i);
            if (intent.getComponent().getClassName().equals(ForegroundServiceListenLive.class.getName())
                    && intent.hasCategory("CATEGORY_START_SERVICE")) {
                FeedItem item = intent.getParcelableExtra("SERVICE_LISTEN_FEEDITEM");
                return item.getUsername();
            }
        }
        return null;
    }

    /** The context the Spotify app plays from, as any app connected to it sees it. */
    private String spotifyContext() {
        AtomicReference<SpotifyAppRemote> remote = new AtomicReference<>();
        SpotifyAppRemote.connect(RuntimeEnvironment.getApplication(), new ConnectionParams.Builder("test").build(), new Connector.ConnectionListener() {
            @Override
            public void onConnected(SpotifyAppRemote spotifyAppRemote) {
                remote.set(spotifyAppRemote);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        host.idle();
        AtomicReference<PlayerContext> context = new AtomicReference<>();
        remote.get().getPlayerApi().subscribeToPlayerContext().setEventCallback(context::set);
        host.idle();
        SpotifyAppRemote.disconnect(remote.get());
        return context.get() == null ? null : context.get().uri;
    }

    // =====================================================================================
    // Other users, through the backend's API

    private String token(String username) {
        RequestBody form = new FormBody.Builder().add("grant_type", "password").add("client_id", "mobile")
                .add("username", username).add("password", username + "-pass-1").build();
        return send(new Request.Builder().url(backend + "sso.backend.example/oauth/token").post(form).build()).get("access_token").asText();
    }

    private JsonNode call(String token, String method, String path, String json) {
        RequestBody body = RequestBody.create(MediaType.get("application/json"), json);
        return send(new Request.Builder().url(backend + path).header("Authorization", "Bearer " + token).method(method, body).build());
    }

    private JsonNode graphql(String token, String query) {
        try {
            return call(token, "POST", "api.company.example/graphql", JSON.writeValueAsString(Map.of("query", query)));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void changePlayback(String token, String trackUri, String trackName) {
        graphql(token, "mutation { changePlayback(input: {trackURI: \"" + trackUri + "\", trackName: \"" + trackName + "\","
                + " albumURI: \"spotify:album:al0NightTrain\", albumName: \"Night Train\", albumImage: \"" + backend + "images/5c6bc0.png\","
                + " artists: [{name: \"The Lanterns\", uri: \"spotify:artist:ar0Lanterns\"}], currentMS: 0, duration: 180000,"
                + " trackStartedTimestamp: " + System.currentTimeMillis() + ", paused: false}) { username } }");
    }

    private static JsonNode send(Request request) {
        try (Response response = HTTP.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) throw new AssertionError(request.url() + ": " + response.code() + " " + body);
            return body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
