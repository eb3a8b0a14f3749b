// Stands in for the Firebase servers reached by plain HTTPS: Firebase Installations
// (firebaseinstallations.googleapis.com: an installation and its auth tokens), Remote Config
// (firebaseremoteconfig.googleapis.com: the fetch of the project's parameters, answered to
// installations with a valid auth token) and Dynamic Links (firebasedynamiclinks.googleapis.com:
// short links for the long links that Google Play services sends it). The SDKs name these hosts
// themselves, so redirectHttps() points every https URL of this JVM at the backend replacement,
// the host kept as the first path segment as for the app's own hosts.
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.map;
import static backend.BackendServer.notFound;
import static backend.BackendServer.unauthorized;

import backend.BackendServer.Req;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;

final class FirebaseApi {
    private static final long TOKEN_LIFETIME_S = 7 * 24 * 3600;

    private final State state;
    /** Installation id (FID) -> refresh token; auth token -> FID. */
    private final Map<String, String> installations = new HashMap<>();
    private final Map<String, String> authTokens = new HashMap<>();
    /** The Remote Config template: its parameters and its version (0 while there is none). */
    final Map<String, String> remoteConfig = new LinkedHashMap<>();
    long templateVersion;
    /** How many fetches the Remote Config server has answered. */
    int fetches;
    /** Short link -> the long dynamic link it stands for. */
    final Map<String, String> shortLinks = new HashMap<>();

    FirebaseApi(State state) {
        this.state = state;
    }

    MockResponse handle(Req req) throws IOException {
        synchronized (state) {
            if (req.host.equals("firebaseinstallations.googleapis.com")) {
                if (req.is("POST", "v1/projects/*/installations")) return createInstallation(req);
                if (req.is("POST", "v1/projects/*/installations/*/authTokens:generate")) return generateAuthToken(req);
                return notFound();
            }
            if (req.host.equals("firebasedynamiclinks.googleapis.com")) {
                return req.is("POST", "v1/shortLinks") ? createShortLink(req) : notFound();
            }
            if (req.is("POST", "v1/projects/*/namespaces/*")) return fetch(req);
            return notFound();
        }
    }

    // ==== INSTALLATIONS ====

    private MockResponse createInstallation(Req req) throws IOException {
        String fid = (String) BackendServer.MAPPER.readValue(body(req), Map.class).get("fid");
        if (fid == null || fid.isEmpty()) fid = "fid" + state.secret().substring(0, 20);
        String refreshToken = "fis-rt-" + state.secret();
        installations.put(fid, refreshToken);
        return json(200, map("name", "projects/" + req.seg(2) + "/installations/" + fid, "fid", fid,
                "refreshToken", refreshToken, "authToken", authToken(fid)));
    }

    /** Authorization: FIS_v2 <refresh token> of the installation named in the path. */
    private MockResponse generateAuthToken(Req req) {
        String fid = req.seg(4);
        String auth = req.header("Authorization");
        if (!installations.containsKey(fid) || auth == null || !auth.equals("FIS_v2 " + installations.get(fid))) return unauthorized();
        return json(200, authToken(fid));
    }

    private Map<String, Object> authToken(String fid) {
        String token = "fis-at-" + state.secret();
        authTokens.put(token, fid);
        return map("token", token, "expiresIn", TOKEN_LIFETIME_S + "s");
    }

    // ==== REMOTE CONFIG ====

    /** namespaces/<namespace>:fetch with the installation's auth token. */
    private MockResponse fetch(Req req) {
        if (!req.seg(4).endsWith(":fetch")) return notFound();
        if (!authTokens.containsKey(req.header("X-Goog-Firebase-Installations-Auth"))) return unauthorized();
        fetches++;
        if (templateVersion == 0) return json(200, map("state", "NO_TEMPLATE"));
        return json(200, map("entries", new LinkedHashMap<>(remoteConfig), "state", "UPDATE",
                "templateVersion", String.valueOf(templateVersion)));
    }

    // ==== DYNAMIC LINKS ====

    /** {"longDynamicLink": "<domain>?...&link=<deep link>&..."}: a short link on the same domain. */
    private MockResponse createShortLink(Req req) throws IOException {
        Object longLink = BackendServer.MAPPER.readValue(body(req), Map.class).get("longDynamicLink");
        if (!(longLink instanceof String) || deepLink((String) longLink) == null) return BackendServer.error(400, "longDynamicLink has no link");
        String domain = ((String) longLink).substring(0, ((String) longLink).indexOf('?')).replaceAll("/$", "");
        String shortLink = domain + "/" + state.secret().substring(0, 12);
        shortLinks.put(shortLink, (String) longLink);
        return json(200, map("shortLink", shortLink, "previewLink", shortLink + "?d=1"));
    }

    /** The link parameter of a long dynamic link, decoded, or null. */
    static String deepLink(String longLink) {
        if (longLink.indexOf('?') < 0) return null;
        for (String parameter : longLink.substring(longLink.indexOf('?') + 1).split("&")) {
            if (parameter.startsWith("link=")) return URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** The request body, gunzipped when the SDK sent it compressed. */
    private static byte[] body(Req req) throws IOException {
        if (!"gzip".equalsIgnoreCase(req.header("Content-Encoding"))) return req.body;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(req.body))) {
            return in.readAllBytes();
        }
    }

    // ==== HTTPS OF THIS JVM ====

    /**
     * Points every https URL opened through java.net.URL at the backend replacement
     * (https://host/path -> <pelralia.backend.url>host/path). Without the setting there is no
     * network. A JVM takes this once; later calls keep the first.
     */
    static void redirectHttps() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String backend = System.getProperty(BackendServer.PROPERTY);
                    if (backend == null) throw new UnknownHostException(url.getHost());
                    return new URL(backend + url.getHost() + url.getFile()).openConnection();
                }

                @Override
                protected int getDefaultPort() {
                    return 443;
                }
            });
        } catch (Error alreadySet) {
            // an earlier start in this JVM installed it
        }
    }
}
