// Stands in for the Unsplash API (api.unsplash.com) as IUnsplashController calls it: photo search
// with paging and download tracking, over the photos of seed.json "unsplash". Requests need an
// "Authorization: Client-ID <access key>" header.
package backend;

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

/**
 * Answers photo search and download tracking over the seed's unsplash photos, behind a check on
 * the Client-ID header and under the State lock.
 */
final class UnsplashApi {
    private final State state;
    /** photo id -> downloads tracked */
    final Map<String, Integer> downloads = new HashMap<>();

    UnsplashApi(State state) {
        this.state = state;
    }

    MockResponse handle(Req req) {
        String auth = req.header("Authorization");
        // Any non-empty key passes, unlike Unsplash, which rejects keys it doesn't know. A key
        // given as the client_id query parameter instead of the header gets this 401.
        if (auth == null || !auth.startsWith("Client-ID ") || auth.substring(10).trim().isEmpty()) {
            return json(401, map("errors", List.of("OAuth error: The access token is invalid")));
        }
        synchronized (state) {
            if (req.is("GET", "search/photos")) return search(req);
            if (req.is("GET", "photos/*/download")) {
                JsonNode photo = SpotifyApi.find(state.seed.path("unsplash"), req.seg(1));
                if (photo == null) return notFound();
                downloads.merge(photo.path("id").asText(), 1, Integer::sum);
                return json(200, map("url", state.imageUrl(photo.path("color").asText()) + "?px=1080"));
            }
            return notFound();
        }
    }

    /** Photos whose description or tags contain every word of the query. */
    private MockResponse search(Req req) {
        String query = req.query("query");
        if (query == null || query.trim().isEmpty()) return json(400, map("errors", List.of("query is missing")));
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonNode> hits = new ArrayList<>();
        for (JsonNode p : state.seed.path("unsplash")) {
            StringBuilder text = new StringBuilder(p.path("description").asText().toLowerCase(Locale.ROOT));
            for (JsonNode tag : p.path("tags")) text.append(' ').append(tag.asText());
            boolean all = true;
            for (String w : words) all &= text.toString().contains(w);
            if (all) hits.add(p);
        }
        int page = req.query("page") == null ? 1 : Math.max(1, Integer.parseInt(req.query("page")));
        int perPage = req.query("per_page") == null ? 10 : Math.max(1, Integer.parseInt(req.query("per_page")));
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(hits.size(), page * perPage); i++) results.add(photo(hits.get(i)));
        return json(200, map("total", hits.size(), "total_pages", (hits.size() + perPage - 1) / perPage, "results", results));
    }

    /** A photo as Unsplash lists it: square, 1080 px full size, with the smaller renditions Unsplash serves. */
    private Map<String, Object> photo(JsonNode p) {
        String id = p.path("id").asText();
        String image = state.imageUrl(p.path("color").asText());
        return map("id", id, "description", p.path("description").asText(), "color", "#" + p.path("color").asText(),
                "width", 1080, "height", 1080,
                "user", map("name", p.path("user").asText(), "username", p.path("username").asText(),
                        "links", map("html", "https://unsplash.com/@" + p.path("username").asText())),
                "links", map("html", "https://unsplash.com/photos/" + id, "download", image + "?px=1080",
                        "download_location", state.baseUrl + "api.unsplash.com/photos/" + id + "/download"),
                "urls", map("raw", image + "?px=1080", "full", image + "?px=1080", "regular", image + "?px=1080",
                        "small", image + "?px=400", "thumb", image + "?px=200"));
    }
}
