// Stands in for the REST endpoints of the app's own backend: the SSO token service
// (sso.backend.example), login and conditions (api.app.example), pictures (api.service.example),
// users, follows, live, loops, stream, payouts and subscriptions (api.company.example), the clock
// (api.backend.example), conversations and messages (chat.company.example) and activities
// (notification.company.example). Paths and shapes are those of repositories/controller/I*Controller.
package backend;

import static backend.BackendServer.empty;
import static backend.BackendServer.error;
import static backend.BackendServer.json;
import static backend.BackendServer.map;
import static backend.BackendServer.notFound;
import static backend.BackendServer.unauthorized;
import static backend.BackendServer.value;

import backend.BackendServer.Req;
import backend.State.Account;
import backend.State.Conversation;
import backend.State.Picture;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class OwnApi {
    private static final int MESSAGE_PAGE = 50;
    private final State state;

    OwnApi(State state) {
        this.state = state;
    }

    MockResponse handle(Req req) throws Exception {
        synchronized (state) {
            switch (req.host) {
                case "sso.backend.example":
                    return req.is("POST", "oauth/token") ? token(req) : notFound();
                case "api.app.example":
                    return app(req);
                case "api.service.example":
                    return pictures(req);
                case "api.backend.example":
                    return req.is("GET", "time/now") ? now(req) : notFound();
                case "chat.company.example":
                    return chat(req);
                case "notification.company.example":
                    return notifications(req);
                default:
                    return company(req);
            }
        }
    }

    // ==== SSO: OAuth2 password grant (ITokenController) ====

    private MockResponse token(Req req) {
        Map<String, String> form = req.formBody();
        boolean knownClient = false;
        // Only client_id in the form body identifies the client, and no client secret is checked;
        // an OAuth 2.0 token endpoint also accepts client credentials in an HTTP Basic
        // Authorization header, which this stub never reads.
        for (JsonNode client : state.seed.path("oauthClients")) knownClient |= client.asText().equals(form.get("client_id"));
        if (!knownClient) return json(401, map("error", "invalid_client"));
        if (!"password".equals(form.get("grant_type"))) return json(400, map("error", "unsupported_grant_type"));
        Account a = state.accounts.get(form.get("username"));
        if (a == null || !state.checkPassword(a, form.get("password"))) {
            return json(401, map("error", "invalid_grant", "error_description", "Invalid user credentials"));
        }
        return json(200, state.issueToken(a));
    }

    // ==== api.app.example: login (sign-up), conditions, compatibility ====

    private MockResponse app(Req req) throws Exception {
        if (req.is("POST", "login")) return login(req);
        if (req.is("GET", "compatibilities/*/*/breaking-change")) {
            String minimum = state.seed.path("minimumAppVersions").path(req.seg(1)).asText(null);
            return value(minimum != null && compareVersions(req.seg(2), minimum) < 0);
        }
        Account caller = state.caller(req.bearer());
        if (req.is("POST", "conditions/*/accept") || req.is("GET", "templates/*/updated")) {
            if (caller == null) return unauthorized();
            String name = req.seg(1);
            JsonNode current = state.seed.path("conditions").path(name);
            if (current.isMissingNode()) return notFound();
            if (req.method.equals("GET")) {
                return value(!current.asText().equals(state.acceptedVersions.get(caller.username + "/" + name)));
            }
            state.acceptedVersions.put(caller.username + "/" + name, current.asText());
            return value(map("id", state.nextId("acc"), "username", caller.username, "concernedVersion", current.asText(),
                    "type", name.replace('-', '_').toUpperCase()));
        }
        return notFound();
    }

    /**
     * Sign-up (or sign-in of an existing account with the same password). The body carries
     * param = Base64(salt) and password = Base64(salt + password); the header the Spotify refresh
     * token of the Spotify account to link.
     */
    private MockResponse login(Req req) throws Exception {
        Map<String, Object> body = req.jsonBody();
        String username = (String) body.get("username");
        String password = decodePassword((String) body.get("param"), (String) body.get("password"));
        if (username == null || !username.matches("[A-Za-z0-9._-]{3,30}") || password == null || password.isEmpty()) {
            return error(400, "username and password required");
        }
        Account existing = state.accounts.get(username);
        if (existing != null) {
            return state.checkPassword(existing, password) ? value(state.userView(existing, existing)) : unauthorized();
        }
        String email = (String) body.get("email");
        if (email != null && state.byEmail(email) != null) return error(409, "email already registered");
        String spotifyUserId = SpotifyApi.userForRefreshToken(state, req.header("x-spotify-refresh-token"));
        int birthyear = body.get("birthyear") instanceof Number ? ((Number) body.get("birthyear")).intValue() : 0;
        Account a = state.register(username, password, email, birthyear, (String) body.get("languageCode"),
                (String) body.get("referrer"), spotifyUserId);
        return value(state.userView(a, a));
    }

    /** The plain password from param = Base64(salt) and password = Base64(salt + password). */
    private static String decodePassword(String param, String password) {
        if (param == null || password == null) return null;
        try {
            String salt = new String(Base64.getDecoder().decode(param), StandardCharsets.UTF_8);
            String salted = new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
            return salted.startsWith(salt) ? salted.substring(salt.length()) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ==== api.service.example: pictures ====

    private MockResponse pictures(Req req) {
        Account caller = state.caller(req.bearer());
        if (caller == null) return unauthorized();
        if (req.is("POST", "picture/profile") || req.is("POST", "picture/cover")) {
            Multipart.Part file = Multipart.part(req, "file");
            if (file == null) return error(400, "multipart part 'file' missing");
            Picture p = state.addPicture(caller, file.bytes, file.contentType, req.seg(1).equals("cover"));
            return value(State.pictureView(p));
        }
        Picture p = state.pictures.get(req.seg(1));
        if (p == null || !p.owner.equals(caller.username)) return notFound();
        if (req.is("DELETE", "picture/*")) {
            state.deletePicture(caller, p);
            return json(200, map());
        }
        if (req.is("PUT", "picture/*")) {
            state.setPrincipal(caller, p);
            return json(200, map());
        }
        return notFound();
    }

    /** files/<pictureId>: the uploaded bytes. */
    MockResponse file(Req req) {
        synchronized (state) {
            Picture p = state.pictures.get(req.seg(0));
            if (p == null || p.bytes == null) return notFound();
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", p.contentType).setBody(new Buffer().write(p.bytes));
        }
    }

    // ==== api.backend.example: clock ====

    private MockResponse now(Req req) {
        if (state.caller(req.bearer()) == null) return unauthorized();
        return value(State.now());
    }

    // ==== api.company.example: users, follows, live, loops, stream, payouts, subscriptions ====

    private MockResponse company(Req req) throws Exception {
        // Calls without an Authorization header
        if (req.is("GET", "users/*/active")) {
            Account a = state.accounts.get(req.seg(1));
            return a == null ? notFound() : value(a.suspendedServices);
        }
        if (req.is("GET", "users/*/assigned")) return value(state.accounts.containsKey(req.seg(1)));
        if (req.is("GET", "users/*/registered")) {
            Account a = state.byEmail(req.seg(1));
            return value(a == null ? null : a.username);
        }
        if (req.is("PUT", "users/*/password")) {
            Account a = state.accounts.get(req.seg(1));
            if (a == null) return notFound();
            Map<String, Object> body = req.jsonBody();
            String password = decodePassword((String) body.get("param"), (String) body.get("value"));
            if (password == null || password.isEmpty()) return error(400, "param and value required");
            state.setPassword(a, password);
            state.revokeTokens(a.username);
            return json(200, map());
        }
        if (req.is("POST", "users/password")) {
            Map<String, Object> body = req.jsonBody();
            Account a = state.byEmail((String) body.get("email"));
            if (a == null) return notFound();
            state.passwordResetMails.add(map("to", a.email, "username", a.username, "link", body.get("link"), "sentAt", State.ts(State.now())));
            return json(200, map());
        }

        Account caller = state.caller(req.bearer());
        if (caller == null) return unauthorized();

        if (req.is("GET", "users/me")) return value(state.userView(caller, caller));
        if (req.is("POST", "users/*/follow") || req.is("POST", "users/*/unfollow")) {
            Account other = state.accounts.get(req.seg(1));
            if (other == null) return notFound();
            if (other == caller) return error(400, "cannot follow yourself");
            if (req.seg(2).equals("follow")) state.follow(caller, other);
            else state.unfollow(caller, other);
            return json(200, map());
        }
        if (req.is("POST", "users/me/active")) {
            caller.active = Boolean.parseBoolean(req.query("active"));
            return json(200, map());
        }
        if (req.is("PUT", "users/me/deviceToken/*/*")) {
            caller.deviceTokens.put(req.seg(3), req.seg(4));
            return json(200, map());
        }
        if (req.is("PUT", "users/me/connect") || req.is("PUT", "users/me/disconnect")) {
            caller.connected = req.seg(2).equals("connect");
            return json(200, map());
        }
        if (req.is("PUT", "users/me/spotName/update")) {
            state.changeStreamName(caller, req.query("spotName"));
            return json(200, map());
        }
        if (req.is("PUT", "stream")) {
            // StreamRepository.changeStream(spotName, address): the stream name, and a country
            // code (upper case) or language code (lower case)
            Map<String, Object> body = req.jsonBody();
            if (body.get("spotName") != null) state.changeStreamName(caller, (String) body.get("spotName"));
            String address = (String) body.get("address");
            if (address != null && !address.isEmpty()) {
                if (address.equals(address.toUpperCase())) caller.streamCountryCode = address;
                else caller.languageCode = address;
            }
            return json(200, map());
        }
        if (req.is("POST", "playdlist")) {
            String playlist = req.query("playdList");
            if (playlist == null || playlist.isEmpty()) return error(400, "playdList required");
            caller.playdListId = playlist;
            caller.playdListStartedMs = State.now();
            return json(200, map());
        }
        if (req.is("DELETE", "playdlist")) {
            caller.playdListId = null;
            return json(200, map());
        }
        if (req.path.size() == 2 && req.seg(0).equals("live")) return live(req, caller);
        if (req.is("GET", "requests/amount")) return value(caller.balance);
        if (req.is("GET", "requests/possible")) return value(payoutPossible(caller));
        if (req.is("POST", "requests")) {
            // Payouts: a stand-in that pays nothing; the balance never reaches the threshold.
            return payoutPossible(caller) ? json(200, map()) : error(403, "balance below payout threshold");
        }
        if (req.is("PUT", "subscriptions/paypal")) {
            // PayPal linking: the authorization code of PayPal's login names a PayPal account of the
            // stand-in; its primary e-mail is linked for payouts. A code of no account links nothing ("").
            for (JsonNode account : state.seed.path("paypal").path("accounts")) {
                if (account.path("code").asText().equals(req.query("code"))) {
                    caller.paypalEmail = account.path("email").asText();
                    return value(caller.paypalEmail);
                }
            }
            return value("");
        }
        return notFound();
    }

    private boolean payoutPossible(Account a) {
        return a.balance >= state.seed.path("payoutThreshold").asDouble();
    }

    // ==== live (ILiveController) ====

    private MockResponse live(Req req, Account caller) throws Exception {
        switch (req.method + " " + req.seg(1)) {
            case "POST start": {
                // PlaybackRepository.start: its only caller passes the stream name as "address"
                // and the country code as "spotName"
                Map<String, Object> body = req.jsonBody();
                state.startLive(caller, (String) body.get("address"), (String) body.get("spotName"));
                return value(state.liveInformation(caller, caller.streamToken));
            }
            case "POST stop":
                state.stopLive(caller);
                return json(200, map());
            case "GET valid":
                return value(caller.live);
            case "GET token": {
                Account stream = caller.live ? caller : caller.listeningTo == null ? null : state.accounts.get(caller.listeningTo);
                if (stream == null || !stream.live) return notFound();
                String token = state.secret();
                if (stream == caller) caller.streamToken = token;
                return value(state.liveInformation(stream, token));
            }
            case "POST listen":
            case "POST unlisten": {
                Account streamer = state.accounts.get(req.query("concernedUsername"));
                if (streamer == null) return notFound();
                if (req.seg(1).equals("unlisten")) {
                    state.unlisten(caller, streamer);
                    return json(200, map());
                }
                if (!streamer.live || streamer == caller) return notFound();
                return value(state.listen(caller, streamer));
            }
            case "POST recording":
            case "DELETE recording":
                if (!caller.live) return error(409, "not live");
                state.setRecording(caller, req.method.equals("POST"));
                return value(caller.streamId);
            default:
                return notFound();
        }
    }

    // ==== chat.company.example: conversations and messages (IMessageController) ====

    private MockResponse chat(Req req) {
        Account caller = state.caller(req.bearer());
        if (caller == null) return unauthorized();
        if (req.is("GET", "privates/conversations")) {
            Long bound = State.parseTs(req.query("timestamp"));
            List<Object> out = new ArrayList<>();
            for (Conversation c : state.conversations.values()) {
                if (!c.firstUser.equals(caller.username) && !c.secondUser.equals(caller.username)) continue;
                if (bound != null && (c.lastMessageMs == 0 || State.sec(c.lastMessageMs) <= State.sec(bound))) continue;
                out.add(state.conversationView(c));
            }
            return value(out);
        }
        if (req.is("POST", "privates/conversations/*")) {
            Account other = state.accounts.get(req.seg(2));
            if (other == null || other == caller) return notFound();
            return value(state.conversationView(state.conversation(caller.username, other.username)));
        }
        if (req.is("GET", "privates/conversations/*/messages/after") || req.is("GET", "privates/conversations/*/messages/before")) {
            Conversation c = state.conversations.get(req.seg(2));
            if (c == null || (!c.firstUser.equals(caller.username) && !c.secondUser.equals(caller.username))) return notFound();
            return value(State.messages(state.privateMessages, "conversationId", c.id, req.query("timestamp"),
                    req.seg(4).equals("after"), MESSAGE_PAGE));
        }
        if (req.is("GET", "groups/*/messages")) {
            return value(State.messages(state.groupMessages, "streamId", req.seg(1), req.query("timestamp"), true, MESSAGE_PAGE));
        }
        return notFound();
    }

    // ==== notification.company.example: activities (IActivityController) ====

    private MockResponse notifications(Req req) {
        Account caller = state.caller(req.bearer());
        if (caller == null) return unauthorized();
        if (req.is("GET", "notification/activities/timestamp/after")) {
            return value(state.activities(caller.username, req.query("timestamp"), true));
        }
        if (req.is("GET", "notification/activities/timestamp/before")) {
            return value(state.activities(caller.username, req.query("timestamp"), false));
        }
        return notFound();
    }
}
