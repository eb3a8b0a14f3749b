// Stand-in for the Spotify App Remote SDK (not served by any registry): the player of the Spotify app, the host program
// the SDK talks to. One per process, like the one Spotify app on a device, so it outlives connections. It keeps
// what the calls set: the track (built from its uri; the stand-in has no catalogue), the context it plays from
// (a playlist is an endless row of tracks built from the playlist uri and the index), the position (advancing
// with the wall clock while not paused), the queue, shuffle/repeat, the user's library and whether the account
// signed in to the Spotify app is premium (may play on demand; it is unless a test says otherwise). When a track
// ends it goes on with the next one (repeat one, the queue, the next index of the context, repeat all) or stops
// paused.
// Every change is published to the player-state and player-context subscriptions.
package com.spotify.android.appremote.api;

import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Album;
import com.spotify.protocol.types.Artist;
import com.spotify.protocol.types.ImageUri;
import com.spotify.protocol.types.PlayerContext;
import com.spotify.protocol.types.PlayerOptions;
import com.spotify.protocol.types.PlayerRestrictions;
import com.spotify.protocol.types.PlayerState;
import com.spotify.protocol.types.Track;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

final class SpotifyAppPlayer {

    /**
     * Length of every track the stand-in builds from a uri.
     */
    static final long TRACK_DURATION = 180_000L;

    static final int REPEAT_OFF = 0;
    static final int REPEAT_ONE = 1;
    static final int REPEAT_ALL = 2;

    private static final SpotifyAppPlayer INSTANCE = new SpotifyAppPlayer();

    static SpotifyAppPlayer get() {
        return INSTANCE;
    }

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "SpotifyAppPlayer");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Subscription<PlayerState>> stateSubscriptions = new CopyOnWriteArrayList<>();
    private final List<Subscription<PlayerContext>> contextSubscriptions = new CopyOnWriteArrayList<>();
    private final Deque<Track> queue = new ArrayDeque<>();
    private final Set<String> library = new HashSet<>();

    private Track track;
    private String contextUri;
    /**
     * Index of the track within the context, -1 when a single item is played.
     */
    private int index = -1;
    private boolean paused = true;
    private long anchorPosition;
    private long anchorTime;
    private boolean shuffle;
    private int repeat = REPEAT_OFF;
    private boolean premium = true;
    private ScheduledFuture<?> endOfTrack;

    private SpotifyAppPlayer() {
    }

    // ====================================================================================
    // Calls

    synchronized void play(String uri) {
        if (isSingleItem(uri)) {
            setContext(uri, -1);
            startTrack(trackFor(uri));
        } else {
            setContext(uri, 0);
            startTrack(trackFor(uri, 0));
        }
    }

    synchronized void skipToIndex(String contextUri, int index) {
        setContext(contextUri, Math.max(0, index));
        startTrack(trackFor(contextUri, this.index));
    }

    synchronized void queue(String uri) {
        queue.add(trackFor(uri));
    }

    synchronized void resume() {
        advance();
        if (track == null || !paused) return;
        paused = false;
        anchorTime = now();
        changed();
    }

    synchronized void pause() {
        advance();
        if (track == null || paused) return;
        anchorPosition = position();
        paused = true;
        changed();
    }

    synchronized void seekTo(long position) {
        advance();
        if (track == null) return;
        anchorPosition = Math.max(0L, Math.min(position, track.duration));
        anchorTime = now();
        changed();
    }

    synchronized void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        changed();
    }

    synchronized void setRepeat(int repeat) {
        this.repeat = repeat;
        changed();
    }

    synchronized PlayerState playerState() {
        advance();
        return snapshot();
    }

    synchronized void addToLibrary(String uri) {
        library.add(uri);
    }

    synchronized boolean isInLibrary(String uri) {
        return library.contains(uri);
    }

    synchronized void setPremium(boolean premium) {
        this.premium = premium;
    }

    synchronized boolean isPremium() {
        return premium;
    }

    // ====================================================================================
    // Subscriptions

    synchronized Subscription<PlayerState> subscribeToPlayerState() {
        final AtomicReference<Subscription<PlayerState>> self = new AtomicReference<>();
        final Subscription<PlayerState> subscription = new Subscription<>(() -> stateSubscriptions.remove(self.get()));
        self.set(subscription);
        stateSubscriptions.add(subscription);
        advance();
        subscription.publish(snapshot());
        return subscription;
    }

    synchronized Subscription<PlayerContext> subscribeToPlayerContext() {
        final AtomicReference<Subscription<PlayerContext>> self = new AtomicReference<>();
        final Subscription<PlayerContext> subscription = new Subscription<>(() -> contextSubscriptions.remove(self.get()));
        self.set(subscription);
        contextSubscriptions.add(subscription);
        if (contextUri != null) subscription.publish(new PlayerContext(contextUri));
        return subscription;
    }

    // ====================================================================================
    // State

    private static long now() {
        return System.currentTimeMillis();
    }

    private long position() {
        if (track == null) return 0L;
        if (paused) return anchorPosition;
        return Math.min(track.duration, anchorPosition + (now() - anchorTime));
    }

    private PlayerState snapshot() {
        return new PlayerState(track, paused, paused ? 0f : 1f, position(),
                new PlayerOptions(shuffle, repeat), new PlayerRestrictions());
    }

    private void setContext(String uri, int index) {
        final boolean contextChanged = !Objects.equals(contextUri, uri);
        this.contextUri = uri;
        this.index = index;
        if (contextChanged) {
            final PlayerContext context = new PlayerContext(uri);
            for (Subscription<PlayerContext> subscription : contextSubscriptions) subscription.publish(context);
        }
    }

    private void startTrack(Track newTrack) {
        track = newTrack;
        paused = false;
        anchorPosition = 0L;
        anchorTime = now();
        changed();
    }

    /**
     * Plays on past the ends of tracks that ended since the last look, each next track starting when
     * the one before ended. Publishes when that changed anything.
     */
    private boolean advance() {
        boolean moved = false;
        while (track != null && !paused && anchorPosition + (now() - anchorTime) >= track.duration) {
            final long endedAt = anchorTime + (track.duration - anchorPosition);
            final Track next = nextTrack();
            moved = true;
            if (next == null) {
                paused = true;
                anchorPosition = 0L;
                break;
            }
            track = next;
            anchorPosition = 0L;
            anchorTime = endedAt;
        }
        if (moved) changed();
        return moved;
    }

    private Track nextTrack() {
        if (repeat == REPEAT_ONE) return track;
        if (!queue.isEmpty()) return queue.poll();
        if (index >= 0) {
            index++;
            return trackFor(contextUri, index);
        }
        if (repeat == REPEAT_ALL) return track;
        return null;
    }

    /**
     * Publishes the new state and sets the timer to the end of the playing track.
     */
    private void changed() {
        scheduleEndOfTrack();
        final PlayerState state = snapshot();
        for (Subscription<PlayerState> subscription : stateSubscriptions) subscription.publish(state);
    }

    private void scheduleEndOfTrack() {
        if (endOfTrack != null) endOfTrack.cancel(false);
        endOfTrack = null;
        if (track != null && !paused) {
            final long left = Math.max(0L, track.duration - position());
            endOfTrack = timer.schedule(this::onTrackEnd, left + 1L, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void onTrackEnd() {
        // A timer that fires a moment early finds the track still playing and waits again.
        if (!advance()) scheduleEndOfTrack();
    }

    // ====================================================================================
    // Tracks built from uris

    private static boolean isSingleItem(String uri) {
        return !uri.contains(":") || uri.contains(":track:") || uri.contains(":episode:");
    }

    private static String idOf(String uri) {
        return uri.substring(uri.lastIndexOf(':') + 1);
    }

    private static Track trackFor(String uri) {
        final String id = idOf(uri);
        return new Track(uri, "Track " + id, TRACK_DURATION,
                Collections.singletonList(new Artist("Artist " + id, "spotify:artist:" + id)),
                new Album("Album " + id, "spotify:album:" + id),
                new ImageUri("spotify:image:" + id));
    }

    private static Track trackFor(String contextUri, int index) {
        return trackFor("spotify:track:" + idOf(contextUri) + index);
    }
}
