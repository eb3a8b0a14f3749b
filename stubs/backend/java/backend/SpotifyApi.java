// Stands in for Spotify as the app calls it: the app's own token exchange service
// (api.tunehub.example: spotify/android/api/token and refresh), the web player token endpoint
// (open.spotify.com/get_access_token), the pages of shared Spotify links (open.spotify.com/track|album|
// playlist|artist/{id}, with their Open Graph tags) and the Spotify Web API (api.spotify.com/v1: me, users'
// playlists, playlists and their tracks, search, artists, player/play, featured playlists,
// tracks, category playlists). The catalogue and the accounts come from seed.json "spotify".
package backend;

import static backend.BackendServer.empty;
import static backend.BackendServer.error;
import static backend.BackendServer.json;
import static backend.BackendServer.map;
import static backend.BackendServer.notFound;

import backend.BackendServer.Req;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class SpotifyApi {
    private final State state;
    /** access token -> Spotify user id ("" for an anonymous web token) */
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    /** playback started through PUT v1/me/player/play, per Spotify user */
    private final Map<String, Map<String, Object>> players = new HashMap<>();

    SpotifyApi(State state) {
        this.state = state;
    }

    private JsonNode catalogue() {
        return state.seed.path("spotify");
    }

    static JsonNode find(JsonNode array, String id) {
        for (JsonNode n : array) if (n.path("id").asText().equals(id)) return n;
        return null;
    }

    /** The Spotify user a refresh token issued by the token exchange belongs to, or null. */
    static String userForRefreshToken(State state, String refreshToken) {
        if (refreshToken == null) return null;
        String token = refreshToken.startsWith("Bearer ") ? refreshToken.substring(7) : refreshToken;
        for (JsonNode u : state.seed.path("spotify").path("users")) {
            if (token.equals(refreshTokenOf(u))) return u.path("id").asText();
        }
        return null;
    }

    /** Refresh tokens are fixed per account, derived from its authorization code. */
    private static String refreshTokenOf(JsonNode user) {
        return "rt-" + user.path("code").asText();
    }

    MockResponse handle(Req req) {
        synchronized (state) {
            switch (req.host) {
                case "api.tunehub.example":
                    return exchange(req);
                case "open.spotify.com":
                    return req.is("GET", "get_access_token") ? webPlayerToken(req) : page(req);
                default:
                    return webApi(req);
            }
        }
    }

    // ==== TOKENS ====

    private Map<String, Object> issue(String spotifyUserId, String refreshToken) {
        String token = "sp-" + state.secret();
        accessTokens.put(token, spotifyUserId);
        accessExpiry.put(token, State.now() + 3600_000L);
        return map("access_token", token, "token_type", "Bearer", "expires_in", 3600, "refresh_token", refreshToken,
                "scope", "user-read-email user-read-private playlist-read-private user-top-read app-remote-control streaming");
    }

    /** POST spotify/android/api/token?code= and spotify/android/api/refresh?refresh_token= */
    private MockResponse exchange(Req req) {
        if (req.is("POST", "spotify/android/api/token")) {
            for (JsonNode u : catalogue().path("users")) {
                if (u.path("code").asText().equals(req.query("code"))) return json(200, issue(u.path("id").asText(), refreshTokenOf(u)));
            }
            return json(400, map("error", "invalid_grant", "error_description", "Invalid authorization code"));
        }
        if (req.is("POST", "spotify/android/api/refresh")) {
            String user = userForRefreshToken(state, req.query("refresh_token"));
            if (user == null) return json(400, map("error", "invalid_grant", "error_description", "Invalid refresh token"));
            Map<String, Object> tokens = issue(user, null);
            tokens.remove("refresh_token");
            return json(200, tokens);
        }
        return notFound();
    }

    /**
     * GET get_access_token: the web player's token. With a session cookie sp_dc=<refresh token of
     * the token exchange> it is that account's token, otherwise an anonymous one.
     */
    private MockResponse webPlayerToken(Req req) {
        String cookie = req.header("Cookie");
        String user = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sp_dc")) user = userForRefreshToken(state, kv[1]);
            }
        }
        Map<String, Object> tokens = issue(user == null ? "" : user, null);
        return json(200, map("clientId", "web-player", "accessToken", tokens.get("access_token"),
                "accessTokenExpirationTimestampMs", (Long) accessExpiry.get((String) tokens.get("access_token")), "isAnonymous", user == null));
    }

    // ==== WEB PAGES (open.spotify.com/track|album|playlist|artist/{id}) ====

    /**
     * The page a shared Spotify link opens: its head carries the Open Graph title, description and
     * image of the catalogue entry, as link previews read them.
     */
    private MockResponse page(Req req) {
        if (!req.method.equals("GET") || req.path.size() != 2) return notFound();
        JsonNode c = catalogue();
        String title, description, image;
        switch (req.seg(0)) {
            case "track": {
                JsonNode t = find(c.path("tracks"), req.seg(1));
                if (t == null) return notFound();
                JsonNode album = find(c.path("albums"), t.path("album").asText());
                List<String> artists = new ArrayList<>();
                for (JsonNode id : t.path("artists")) artists.add(find(c.path("artists"), id.asText()).path("name").asText());
                title = t.path("name").asText();
                description = String.join(", ", artists) + " · " + album.path("name").asText() + " · Song";
                image = album.path("image").asText();
                break;
            }
            case "album": {
                JsonNode a = find(c.path("albums"), req.seg(1));
                if (a == null) return notFound();
                title = a.path("name").asText();
                description = "Album";
                image = a.path("image").asText();
                break;
            }
            case "playlist": {
                JsonNode p = find(c.path("playlists"), req.seg(1));
                if (p == null) return notFound();
                title = p.path("name").asText();
                description = "Playlist · " + p.path("tracks").size() + " songs";
                image = p.path("image").asText();
                break;
            }
            case "artist": {
                JsonNode a = find(c.path("artists"), req.seg(1));
                if (a == null) return notFound();
                title = a.path("name").asText();
                description = "Artist";
                image = null;
                break;
            }
            default:
                return notFound();
        }
        String html = "<!DOCTYPE html><html><head><title>" + escape(title) + "</title>"
                + "<meta property=\"og:title\" content=\"" + escape(title) + "\">"
                + "<meta property=\"og:description\" content=\"" + escape(description) + "\">"
                + (image == null ? "" : "<meta property=\"og:image\" content=\"" + state.imageUrl(image) + "\">")
                + "</head><body></body></html>";
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ==== WEB API ====

    @SuppressWarnings("unchecked")
    private MockResponse webApi(Req req) {
        String token = req.bearer();
        String user = token == null ? null : accessTokens.get(token);
        // An unknown token and an expired one get the same "Invalid access token" message here,
        // whereas Spotify answers an expired token with "The access token expired".
        if (user == null || accessExpiry.get(token) < State.now()) {
            return json(401, map("error", map("status", 401, "message", "Invalid access token")));
        }
        boolean anonymous = user.isEmpty();
        if (req.is("GET", "v1/me")) {
            if (anonymous) return json(401, map("error", map("status", 401, "message", "This request requires user authentication.")));
            JsonNode u = find(catalogue().path("users"), user);
            return json(200, map("id", user, "uri", "spotify:user:" + user, "href", "https://api.spotify.com/v1/users/" + user,
                    "display_name", u.path("display_name").asText(), "email", u.path("email").asText(),
                    "country", u.path("country").asText(), "product", u.path("product").asText()));
        }
        if (req.is("PUT", "v1/me/player/play")) {
            if (anonymous) return json(401, map("error", map("status", 401, "message", "This request requires user authentication.")));
            try {
                // Any JSON body is stored and 204 follows, with no device or subscription check;
                // Spotify answers 404 when the user has no active device and 403 when the account
                // is not Premium.
                players.put(user, req.jsonBody());
            } catch (Exception e) {
                return error(400, "body is not JSON");
            }
            return empty(204);
        }
        String market = req.query("market") != null ? req.query("market") : req.query("country");
        // Only playlists whose owner equals the path user are listed here, while Spotify also
        // lists public playlists that user follows.
        if (req.is("GET", "v1/users/*/playlists")) {
            List<JsonNode> owned = new ArrayList<>();
            for (JsonNode p : catalogue().path("playlists")) if (p.path("owner").asText().equals(req.seg(2))) owned.add(p);
            return json(200, paging(owned, req));
        }
        if (req.is("GET", "v1/playlists/*")) {
            JsonNode p = find(catalogue().path("playlists"), req.seg(2));
            if (p == null) return spotifyNotFound();
            Map<String, Object> full = playlist(p);
            List<Object> items = new ArrayList<>();
            // Every track goes into tracks.items at once, each item holding only "track"; Spotify
            // pages the tracks of a full playlist (up to 100 per page), and each item also carries
            // fields such as added_at.
            for (JsonNode id : p.path("tracks")) items.add(map("track", track(id.asText(), market)));
            ((Map<String, Object>) full.get("tracks")).put("items", items);
            return json(200, full);
        }
        if (req.is("GET", "v1/playlists/*/tracks")) {
            JsonNode p = find(catalogue().path("playlists"), req.seg(2));
            if (p == null) return spotifyNotFound();
            List<Object> items = new ArrayList<>();
            for (JsonNode id : p.path("tracks")) items.add(map("track", track(id.asText(), market)));
            return json(200, slice(items, req));
        }
        if (req.is("GET", "v1/search")) {
            // Spotify search also serves track, album and artist types and matches more than
            // names, with its own ranking; here only playlists are searched, and a playlist
            // matches when its lower-cased name contains every whitespace-separated word of q.
            if (!"playlist".equals(req.query("type"))) return error(400, "only type=playlist is served");
            String[] words = String.valueOf(req.query("q")).toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<JsonNode> hits = new ArrayList<>();
            for (JsonNode p : catalogue().path("playlists")) {
                String name = p.path("name").asText().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) all &= name.contains(w);
                if (all) hits.add(p);
            }
            return json(200, map("playlists", paging(hits, req)));
        }
        if (req.is("GET", "v1/artists")) {
            List<Object> artists = new ArrayList<>();
            for (String id : String.valueOf(req.query("ids")).split(",")) {
                JsonNode a = find(catalogue().path("artists"), id.trim());
                artists.add(a == null ? null : map("id", a.path("id").asText(), "name", a.path("name").asText(),
                        "uri", "spotify:artist:" + a.path("id").asText(), "type", "artist", "genres", strings(a.path("genres"))));
            }
            return json(200, map("artists", artists));
        }
        if (req.is("GET", "v1/browse/featured-playlists")) {
            List<JsonNode> featured = new ArrayList<>();
            for (JsonNode id : catalogue().path("featured")) featured.add(find(catalogue().path("playlists"), id.asText()));
            return json(200, map("message", "Featured", "playlists", paging(featured, req)));
        }
        if (req.is("GET", "v1/tracks/*")) {
            Map<String, Object> t = track(req.seg(2), market);
            return t == null ? spotifyNotFound() : json(200, t);
        }
        if (req.is("GET", "v1/browse/categories/*/playlists")) {
            JsonNode category = catalogue().path("categories").path(req.seg(3));
            if (category.isMissingNode()) return spotifyNotFound();
            List<JsonNode> playlists = new ArrayList<>();
            for (JsonNode id : category) playlists.add(find(catalogue().path("playlists"), id.asText()));
            return json(200, map("playlists", paging(playlists, req)));
        }
        return spotifyNotFound();
    }

    private static MockResponse spotifyNotFound() {
        return json(404, map("error", map("status", 404, "message", "Not found.")));
    }

    // ==== OBJECTS ====

    private List<Object> images(String colour) {
        List<Object> images = new ArrayList<>();
        images.add(map("url", state.imageUrl(colour), "height", 640, "width", 640));
        return images;
    }

    /** A playlist with tracks.total (items are added for the full object). */
    private Map<String, Object> playlist(JsonNode p) {
        String owner = p.path("owner").asText();
        JsonNode ownerUser = find(catalogue().path("users"), owner);
        String ownerName = ownerUser != null ? ownerUser.path("display_name").asText() : catalogue().path("ownerNames").path(owner).asText(owner);
        return map("id", p.path("id").asText(), "name", p.path("name").asText(), "type", "playlist",
                "uri", "spotify:playlist:" + p.path("id").asText(), "owner", map("id", owner, "display_name", ownerName),
                "images", images(p.path("image").asText()), "tracks", map("total", p.path("tracks").size()));
    }

    /** A full track; restrictions {reason: market} when the market is outside its markets. */
    private Map<String, Object> track(String id, String market) {
        JsonNode t = find(catalogue().path("tracks"), id);
        if (t == null) return null;
        JsonNode album = find(catalogue().path("albums"), t.path("album").asText());
        List<Object> artists = new ArrayList<>();
        for (JsonNode artistId : t.path("artists")) {
            JsonNode a = find(catalogue().path("artists"), artistId.asText());
            artists.add(map("id", a.path("id").asText(), "name", a.path("name").asText(), "uri", "spotify:artist:" + a.path("id").asText()));
        }
        Map<String, Object> track = map("id", id, "name", t.path("name").asText(), "type", "track", "uri", "spotify:track:" + id,
                "duration_ms", t.path("duration_ms").asLong(), "preview_url", null, "artists", artists,
                "album", map("id", album.path("id").asText(), "name", album.path("name").asText(),
                        "uri", "spotify:album:" + album.path("id").asText(), "images", images(album.path("image").asText())));
        // Only restrictions is added for a track outside the market; Spotify, when given a market,
        // also sets is_playable on the track.
        if (market != null && t.has("markets") && !strings(t.path("markets")).contains(market)) {
            track.put("restrictions", map("reason", "market"));
        }
        return track;
    }

    private Map<String, Object> paging(List<JsonNode> playlists, Req req) {
        List<Object> items = new ArrayList<>();
        for (JsonNode p : playlists) items.add(playlist(p));
        return slice(items, req);
    }

    /** limit/offset paging of Spotify lists (limit 20 by default). */
    private static Map<String, Object> slice(List<Object> items, Req req) {
        // Any limit is accepted here, and the paging object lacks href, next and previous; Spotify
        // caps limit (50 for most lists) and returns those three fields.
        int limit = req.query("limit") == null ? 20 : Integer.parseInt(req.query("limit"));
        int offset = req.query("offset") == null ? 0 : Integer.parseInt(req.query("offset"));
        int from = Math.min(items.size(), Math.max(0, offset));
        int to = Math.min(items.size(), from + Math.max(0, limit));
        return map("items", new ArrayList<>(items.subList(from, to)), "limit", limit, "offset", offset, "total", items.size());
    }

    private static List<String> strings(JsonNode array) {
        List<String> out = new ArrayList<>();
        for (JsonNode n : array) out.add(n.asText());
        return out;
    }
}
