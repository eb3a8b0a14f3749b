// Stands in for the data of the app's own backend: accounts with passwords, OAuth tokens, follows,
// activities, live streams (listeners, playback, recording, protocol), loops, conversations and
// messages, pictures, condition acceptances, payout balances. All in memory, filled from
// backend/seed.json; every caller synchronizes on this object.
package backend;

import static backend.BackendServer.map;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    static final long LOOP_LIFETIME_MS = 24L * 60 * 60 * 1000;

    final SecureRandom random = new SecureRandom();
    StompBroker broker;
    JsonNode seed;
    String baseUrl;
    long tokenLifetimeSeconds;
    private long counter;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Map<String, Object>> activities = new ArrayList<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<Map<String, Object>> privateMessages = new ArrayList<>();
    final List<Map<String, Object>> groupMessages = new ArrayList<>();
    final Map<String, Picture> pictures = new HashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, String> acceptedVersions = new HashMap<>();
    final List<Map<String, Object>> passwordResetMails = new ArrayList<>();

    // ==== MODEL ====

    static final class Account {
        String id, username, email, displayName = "", userSubtext = "", biography = "", languageCode, referrer, spotifyUserId, paypalEmail;
        byte[] salt, passwordHash;
        int birthyear;
        boolean famous, suggested, playdPlus, active = true, connected;
        double[] loc;
        final List<Picture> images = new ArrayList<>();
        Picture streamCover;
        String streamName, streamCountryCode, streamId, streamToken, listeningTo;
        boolean live, recording;
        long streamStartedMs;
        Map<String, Object> playback;
        final Set<String> listeners = new LinkedHashSet<>();
        String playdListId;
        long playdListStartedMs;
        final Map<String, String> deviceTokens = new HashMap<>();
        final List<String> suspendedServices = new ArrayList<>();
        double balance;
    }

    static final class Token {
        String username, refreshToken;
        long expiresMs;
    }

    static final class Follow {
        final String follower, followed;

        Follow(String follower, String followed) {
            this.follower = follower;
            this.followed = followed;
        }
    }

    static final class Conversation {
        String id, firstUser, secondUser, lastSender, lastMessage;
        long lastMessageMs;
    }

    static final class Picture {
        String id, owner, contentType;
        byte[] bytes;
        boolean principal;
        String url;
    }

    /** One live session of a stream; its events are the protocol. */
    static final class Session {
        String streamId, username, streamName;
        long startedMs, endedMs;
        Map<String, Object> lastPlayback;
        final List<Map<String, Object>> events = new ArrayList<>();
    }

    // ==== SEED ====

    void seed(String baseUrl) {
        this.baseUrl = baseUrl;
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            seed = BackendServer.MAPPER.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("backend/seed.json not readable", e);
        }
        tokenLifetimeSeconds = seed.path("tokenLifetimeSeconds").asLong(3600);
        long now = now();
        for (JsonNode u : seed.path("users")) {
            Account a = register(u.path("username").asText(), u.path("password").asText(), u.path("email").asText(),
                    u.path("birthyear").asInt(), u.path("languageCode").asText(), null, u.path("spotifyUserId").asText(null));
            a.displayName = u.path("displayName").asText("");
            a.userSubtext = u.path("userSubtext").asText("");
            a.biography = u.path("biography").asText("");
            a.famous = u.path("famous").asBoolean();
            a.suggested = u.path("suggested").asBoolean();
            if (u.path("loc").size() == 2) a.loc = new double[]{u.path("loc").get(0).asDouble(), u.path("loc").get(1).asDouble()};
            if (u.hasNonNull("picture")) addPicture(a, null, "image/png", false).url = imageUrl(u.path("picture").asText());
            if (u.hasNonNull("cover")) addPicture(a, null, "image/png", true).url = imageUrl(u.path("cover").asText());
            // seed accounts have signed the current versions
            for (Iterator<String> it = seed.path("conditions").fieldNames(); it.hasNext(); ) {
                String name = it.next();
                acceptedVersions.put(a.username + "/" + name, seed.path("conditions").path(name).asText());
            }
        }
        for (JsonNode f : seed.path("follows")) follows.add(new Follow(f.get(0).asText(), f.get(1).asText()));
        for (JsonNode l : seed.path("loops")) {
            Account a = accounts.get(l.path("username").asText());
            a.playdListId = l.path("playlistId").asText();
            a.playdListStartedMs = now;
        }
        for (JsonNode s : seed.path("liveStreams")) {
            Account a = accounts.get(s.path("username").asText());
            startLive(a, s.path("streamName").asText(), s.path("countryCode").asText());
            JsonNode track = SpotifyApi.find(seed.path("spotify").path("tracks"), s.path("trackId").asText());
            JsonNode album = SpotifyApi.find(seed.path("spotify").path("albums"), track.path("album").asText());
            List<Object> artists = new ArrayList<>();
            for (JsonNode artistId : track.path("artists")) {
                JsonNode artist = SpotifyApi.find(seed.path("spotify").path("artists"), artistId.asText());
                artists.add(map("name", artist.path("name").asText(), "uri", "spotify:artist:" + artist.path("id").asText()));
            }
            long position = s.path("positionMs").asLong();
            changePlayback(a, map("streamName", a.streamName, "trackURI", "spotify:track:" + track.path("id").asText(),
                    "trackName", track.path("name").asText(), "albumURI", "spotify:album:" + album.path("id").asText(),
                    "albumName", album.path("name").asText(), "albumImage", imageUrl(album.path("image").asText()),
                    "streamCountryCode", a.streamCountryCode, "artists", artists, "currentMS", position,
                    "duration", track.path("duration_ms").asLong(), "trackStartedTimestamp", now - position, "paused", false));
        }
    }

    String imageUrl(String colour) {
        return baseUrl + "images/" + colour + ".png";
    }

    // ==== TIME / IDS ====

    static long now() {
        return System.currentTimeMillis();
    }

    static String ts(long ms) {
        return TS.format(Instant.ofEpochMilli(ms));
    }

    /** Parses the app's timestamp text (UTC, no zone); null or unreadable gives null. */
    static Long parseTs(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Second of a millisecond time, the precision of the timestamp text. */
    static long sec(long ms) {
        return ms / 1000;
    }

    String nextId(String prefix) {
        return prefix + (++counter);
    }

    String secret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ==== ACCOUNTS / TOKENS ====

    Account register(String username, String password, String email, int birthyear, String languageCode, String referrer, String spotifyUserId) {
        Account a = new Account();
        a.id = nextId("u");
        a.username = username;
        a.email = email;
        a.birthyear = birthyear;
        a.languageCode = languageCode;
        a.referrer = referrer;
        a.spotifyUserId = spotifyUserId;
        a.displayName = username;
        setPassword(a, password);
        accounts.put(username, a);
        return a;
    }

    void setPassword(Account a, String password) {
        a.salt = new byte[16];
        random.nextBytes(a.salt);
        a.passwordHash = hash(a.salt, password);
    }

    boolean checkPassword(Account a, String password) {
        return password != null && MessageDigest.isEqual(a.passwordHash, hash(a.salt, password));
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (email != null && email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    Map<String, Object> issueToken(Account a) {
        Token t = new Token();
        t.username = a.username;
        t.refreshToken = secret();
        t.expiresMs = now() + tokenLifetimeSeconds * 1000;
        String access = secret();
        tokens.put(access, t);
        return map("access_token", access, "refresh_token", t.refreshToken, "expires_in", tokenLifetimeSeconds,
                "token_type", "bearer", "scope", "openid profile");
    }

    /** The account a bearer token belongs to; null when unknown or expired. */
    Account caller(String accessToken) {
        Token t = accessToken == null ? null : tokens.get(accessToken);
        if (t == null || t.expiresMs < now()) return null;
        return accounts.get(t.username);
    }

    void revokeTokens(String username) {
        tokens.values().removeIf(t -> t.username.equals(username));
    }

    // ==== FOLLOWS / ACTIVITIES ====

    boolean follows(String follower, String followed) {
        for (Follow f : follows) if (f.follower.equals(follower) && f.followed.equals(followed)) return true;
        return false;
    }

    void follow(Account follower, Account followed) {
        if (follows(follower.username, followed.username)) return;
        follows.add(new Follow(follower.username, followed.username));
        addActivity(followed.username, "FOLLOW", follower.username, followed.username);
    }

    void unfollow(Account follower, Account followed) {
        follows.removeIf(f -> f.follower.equals(follower.username) && f.followed.equals(followed.username));
    }

    /** Usernames the user follows, newest first. */
    List<String> followingOf(String username) {
        List<String> out = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) if (follows.get(i).follower.equals(username)) out.add(follows.get(i).followed);
        return out;
    }

    /** Usernames following the user, newest first. */
    List<String> followersOf(String username) {
        List<String> out = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) if (follows.get(i).followed.equals(username)) out.add(follows.get(i).follower);
        return out;
    }

    /** An entry of the recipient's notification centre. */
    private void addActivity(String recipient, String type, String follower, String username) {
        activities.add(map("id", nextId("act"), "recipient", recipient, "activityType", type, "follower", follower,
                "username", username, "timestampMs", now()));
    }

    /** The recipient's activities after (strictly) or before the given timestamp text. */
    List<Map<String, Object>> activities(String recipient, String timestamp, boolean after) {
        Long bound = parseTs(timestamp);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> act : activities) {
            if (!act.get("recipient").equals(recipient)) continue;
            long s = sec((Long) act.get("timestampMs"));
            if (bound != null && (after ? s <= sec(bound) : s >= sec(bound))) continue;
            out.add(map("id", act.get("id"), "activityType", act.get("activityType"), "follower", act.get("follower"),
                    "username", act.get("username"), "timestamp", ts((Long) act.get("timestampMs"))));
        }
        return out;
    }

    // ==== LIVE ====

    Map<String, Object> liveInformation(Account a, String streamToken) {
        return map("streamId", a.streamId, "streamToken", streamToken, "live", a.live, "recording", a.recording);
    }

    void startLive(Account a, String streamName, String countryCode) {
        if (a.live) stopLive(a);
        a.live = true;
        a.recording = false;
        a.streamId = nextId("stream");
        a.streamToken = secret();
        a.streamStartedMs = now();
        a.playback = null;
        a.listeners.clear();
        if (streamName != null && !streamName.isEmpty()) a.streamName = streamName;
        if (countryCode != null && !countryCode.isEmpty()) a.streamCountryCode = countryCode;
        Session s = new Session();
        s.streamId = a.streamId;
        s.username = a.username;
        s.streamName = a.streamName;
        s.startedMs = a.streamStartedMs;
        sessions.put(s.streamId, s);
        event(a, "STARTED_STREAM", map("spotName", a.streamName));
        for (String follower : followersOf(a.username)) addActivity(follower, "FOLLOWED_USER_LIVE", follower, a.username);
    }

    void stopLive(Account a) {
        if (!a.live) return;
        event(a, "STOPPED_STREAM", map());
        sessions.get(a.streamId).endedMs = now();
        for (String listener : new ArrayList<>(a.listeners)) {
            Account l = accounts.get(listener);
            if (l != null && a.username.equals(l.listeningTo)) l.listeningTo = null;
        }
        a.listeners.clear();
        a.live = false;
        a.recording = false;
        a.streamToken = null;
        Map<String, Object> ended = userView(a, null);
        broker.publishStream(a.streamId, null, map("event", "PLAYBACK", "changeEventType", "DELETE", "username", a.username, "payload", ended));
    }

    /** Adds the caller to the streamer's listeners (leaving any other stream first). */
    Map<String, Object> listen(Account caller, Account streamer) {
        if (caller.listeningTo != null && !caller.listeningTo.equals(streamer.username)) {
            Account previous = accounts.get(caller.listeningTo);
            if (previous != null) unlisten(caller, previous);
        }
        if (streamer.listeners.add(caller.username)) {
            caller.listeningTo = streamer.username;
            event(streamer, "JOINED_STREAM", map("username", caller.username));
            publishListener(streamer, caller.username, "JOINED");
        }
        return liveInformation(streamer, secret());
    }

    void unlisten(Account caller, Account streamer) {
        if (!streamer.listeners.remove(caller.username)) return;
        if (streamer.username.equals(caller.listeningTo)) caller.listeningTo = null;
        event(streamer, "LEFT_STREAM", map("username", caller.username));
        publishListener(streamer, caller.username, "LEFT");
    }

    private void publishListener(Account streamer, String listener, String type) {
        broker.publishStream(streamer.streamId, streamer.username, map("event", "LIVE_USER_LISTENER", "changeEventType", "PUBLISH",
                "username", streamer.username, "payload", map("size", streamer.listeners.size(), "type", type, "username", listener)));
    }

    void setRecording(Account a, boolean recording) {
        a.recording = recording;
        broker.publishStream(a.streamId, null, map("event", "RECORDING", "changeEventType", "PUBLISH", "username", a.username, "payload", recording));
    }

    /** The CHANGE_PLAYBACK mutation input (GraphQLChangePlaybackInput as sent by the app). */
    @SuppressWarnings("unchecked")
    void changePlayback(Account a, Map<String, Object> input) {
        String trackUri = (String) input.get("trackURI");
        String trackId = trackUri == null ? null : trackUri.substring(trackUri.lastIndexOf(':') + 1);
        List<Object> artists = new ArrayList<>();
        if (input.get("artists") != null) {
            for (Object artist : (List<Object>) input.get("artists")) {
                Map<String, Object> m = (Map<String, Object>) artist;
                artists.add(map("name", m.get("name"), "uri", m.get("uri")));
            }
        }
        List<Object> images = new ArrayList<>();
        if (input.get("albumImage") != null) images.add(map("url", input.get("albumImage")));
        Map<String, Object> track = map("id", trackId, "uri", trackUri, "name", input.get("trackName"), "artists", artists,
                "album", map("name", input.get("albumName"), "uri", input.get("albumURI"), "images", images));
        a.playback = map("track", trackId == null ? null : track, "currentMS", number(input.get("currentMS")),
                "duration", number(input.get("duration")), "trackStartedTimestamp", number(input.get("trackStartedTimestamp")),
                "paused", Boolean.TRUE.equals(input.get("paused")));
        if (input.get("streamName") != null) a.streamName = (String) input.get("streamName");
        if (input.get("streamCountryCode") != null) a.streamCountryCode = (String) input.get("streamCountryCode");
        if (!a.live) return;
        Session s = sessions.get(a.streamId);
        s.lastPlayback = a.playback;
        s.streamName = a.streamName;
        event(a, "CHANGED_PLAYBACK", map("currentMS", a.playback.get("currentMS"), "trackURI", trackUri, "trackName", input.get("trackName"),
                "albumURI", input.get("albumURI"), "albumName", input.get("albumName"), "albumImage", input.get("albumImage"),
                "artists", artists, "trackStartedTimestamp", a.playback.get("trackStartedTimestamp")));
        broker.publishStream(a.streamId, null, map("event", "PLAYBACK", "changeEventType", "PUBLISH", "username", a.username, "payload", userView(a, null)));
    }

    void changeStreamName(Account a, String streamName) {
        a.streamName = streamName;
        if (a.live) {
            sessions.get(a.streamId).streamName = streamName;
            event(a, "CHANGED_SPOTNAME", map("spotName", streamName));
        }
    }

    private static long number(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0L;
    }

    /** A protocol event of the user's current stream session. */
    void event(Account a, String type, Map<String, Object> details) {
        Session s = a.streamId == null ? null : sessions.get(a.streamId);
        if (s == null || s.endedMs != 0) return;
        Map<String, Object> e = map("timestamp", ts(now()), "type", type);
        e.putAll(details);
        s.events.add(e);
    }

    /** Minutes live: finished sessions plus the running one. */
    long liveMinutes(String username) {
        long ms = 0;
        for (Session s : sessions.values()) {
            if (s.username.equals(username)) ms += (s.endedMs == 0 ? now() : s.endedMs) - s.startedMs;
        }
        return ms / 60000;
    }

    // ==== LOOPS ====

    boolean hasLoop(Account a) {
        return a.playdListId != null && a.playdListStartedMs + LOOP_LIFETIME_MS > now();
    }

    // ==== CONVERSATIONS / MESSAGES ====

    Conversation conversation(String a, String b) {
        for (Conversation c : conversations.values()) {
            if ((c.firstUser.equals(a) && c.secondUser.equals(b)) || (c.firstUser.equals(b) && c.secondUser.equals(a))) return c;
        }
        Conversation c = new Conversation();
        c.id = nextId("conv");
        c.firstUser = a;
        c.secondUser = b;
        conversations.put(c.id, c);
        return c;
    }

    Map<String, Object> conversationView(Conversation c) {
        // a conversation without messages yet has an empty last message
        return map("conversationId", c.id, "firstUser", c.firstUser, "secondUser", c.secondUser, "lastSender", c.lastSender,
                "lastMessage", c.lastMessage == null ? "" : c.lastMessage, "lastMessageTimestamp", c.lastMessageMs == 0 ? null : ts(c.lastMessageMs));
    }

    /** A private chat message sent over STOMP: stored with the server time, the conversation bumped. */
    Map<String, Object> storePrivate(String sender, Map<String, Object> message) {
        String receiver = (String) message.get("receiver");
        Conversation c = conversation(sender, receiver);
        long now = now();
        Map<String, Object> stored = map("clientId", message.get("clientId") != null ? message.get("clientId") : nextId("msg"),
                "conversationId", c.id, "sender", sender, "receiver", receiver, "timestamp", ts(now), "message", message.get("message"));
        privateMessages.add(stored);
        c.lastSender = sender;
        c.lastMessage = (String) message.get("message");
        c.lastMessageMs = now;
        return stored;
    }

    /** A stream chat message sent over STOMP, kept under its stream id. */
    Map<String, Object> storeGroup(String sender, Map<String, Object> message) {
        String streamId = (String) (message.get("streamId") != null ? message.get("streamId") : message.get("conversationId"));
        Map<String, Object> stored = map("clientId", message.get("clientId") != null ? message.get("clientId") : nextId("msg"),
                "conversationId", streamId, "sender", sender, "receiver", message.get("receiver"), "timestamp", ts(now()),
                "message", message.get("message"), "streamId", streamId);
        groupMessages.add(stored);
        Account streamer = accounts.get((String) message.get("receiver"));
        if (streamer != null && streamId != null && streamId.equals(streamer.streamId)) {
            event(streamer, "MESSAGE", map("username", sender));
        }
        return stored;
    }

    /**
     * Messages at or after a timestamp (same-second messages come again; the app keys them by
     * client id), or the latest ones before it, oldest first.
     */
    static List<Map<String, Object>> messages(List<Map<String, Object>> all, String key, String id, String timestamp, boolean after, int limit) {
        Long bound = parseTs(timestamp);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all) {
            if (!id.equals(m.get(key))) continue;
            long s = sec(parseTs((String) m.get("timestamp")));
            if (bound != null && (after ? s < sec(bound) : s >= sec(bound))) continue;
            out.add(m);
        }
        return after || out.size() <= limit ? out : out.subList(out.size() - limit, out.size());
    }

    // ==== PICTURES ====

    Picture addPicture(Account a, byte[] bytes, String contentType, boolean cover) {
        Picture p = new Picture();
        p.id = nextId("pic");
        p.owner = a.username;
        p.bytes = bytes;
        p.contentType = contentType;
        p.url = baseUrl + "files/" + p.id;
        pictures.put(p.id, p);
        if (cover) {
            if (a.streamCover != null) pictures.remove(a.streamCover.id);
            a.streamCover = p;
        } else {
            p.principal = a.images.isEmpty();
            a.images.add(p);
        }
        return p;
    }

    void deletePicture(Account a, Picture p) {
        pictures.remove(p.id);
        a.images.remove(p);
        if (p.principal && !a.images.isEmpty()) a.images.get(0).principal = true;
    }

    void setPrincipal(Account a, Picture p) {
        for (Picture image : a.images) image.principal = image == p;
    }

    static Map<String, Object> pictureView(Picture p) {
        return p == null ? null : map("id", p.id, "url", p.url, "principal", p.principal);
    }

    static Picture principal(Account a) {
        for (Picture p : a.images) if (p.principal) return p;
        return null;
    }

    // ==== VIEWS (the JSON the app's models read) ====

    /**
     * A user as the app's User/FeedItem/UserOverview/Loop models read it. "following" is relative
     * to the caller; email, location and the stream token only go to the user itself.
     */
    Map<String, Object> userView(Account a, Account caller) {
        boolean self = caller != null && caller.username.equals(a.username);
        List<Object> images = new ArrayList<>();
        for (Picture p : a.images) images.add(pictureView(p));
        return map(
                "id", a.id,
                "username", a.username,
                "displayName", a.displayName,
                "userSubtext", a.userSubtext,
                "biography", a.biography,
                "email", self ? a.email : null,
                "paypalEmail", self ? a.paypalEmail : null,
                "loc", self && a.loc != null ? List.of(a.loc[0], a.loc[1]) : null,
                "spotifyUserId", a.spotifyUserId,
                "streamId", a.streamId,
                "streamToken", self ? a.streamToken : null,
                "streamName", a.streamName,
                "streamCover", pictureView(a.streamCover),
                "streamCountryCode", a.streamCountryCode,
                "streamStartedTimestamp", a.streamStartedMs,
                "playdListId", hasLoop(a) ? a.playdListId : null,
                "playdListStartedTimestamp", hasLoop(a) ? ts(a.playdListStartedMs) : null,
                "languageCode", a.languageCode,
                "recording", a.recording,
                "live", a.live,
                "famous", a.famous,
                "suggested", a.suggested,
                "playdPlus", a.playdPlus,
                "priority", a.listeners.size(),
                "following", caller != null && follows(caller.username, a.username),
                "images", images,
                "principalImage", pictureView(principal(a)),
                "playback", a.live ? a.playback : null);
    }

    /** Live accounts, newest stream first. */
    List<Account> liveAccounts() {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) if (a.live) out.add(a);
        out.sort((x, y) -> Long.compare(y.streamStartedMs, x.streamStartedMs));
        return out;
    }

    /** A page as the app's PageResponse reads it; totalSize counts items, pages start at 0. */
    static Map<String, Object> page(List<?> all, Map<String, Object> pageRequest) {
        int page = pageRequest == null || pageRequest.get("page") == null ? 0 : ((Number) pageRequest.get("page")).intValue();
        int size = pageRequest == null || pageRequest.get("size") == null ? 15 : ((Number) pageRequest.get("size")).intValue();
        if (size <= 0) size = 15;
        int from = Math.min(all.size(), Math.max(0, page) * size);
        int to = Math.min(all.size(), from + size);
        return map("content", new ArrayList<>(all.subList(from, to)), "number", page, "page", page, "numberOfExtraItemsAdded", 0L,
                "numberOfPages", (all.size() + size - 1) / size, "numberPerPage", size, "totalSize", (long) all.size());
    }
}
