package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static backend.Records.account;
import static backend.Records.state;

/**
 * What the session tests set on the running backend replacement (as its operators would: a new
 * minimum app version, a suspended account, a new version of a condition, a gateway that answers
 * 502) and what they read back from it.
 */
public final class SessionAdmin {

    private SessionAdmin() {
    }

    // =====================================================================================
    /** The lowest app version the backend still accepts for this OS (e.g. "android"). */
    public static void minimumAppVersion(String os, String version) {
        synchronized (state()) {
            ((ObjectNode) state().seed.path("minimumAppVersions")).put(os, version);
        }
    }

    /** Suspends these services of the account; none given lifts the suspension. */
    public static void suspend(String username, String... services) {
        synchronized (state()) {
            account(username).suspendedServices.clear();
            account(username).suspendedServices.addAll(Arrays.asList(services));
        }
    }

    /** Publishes a new version of a condition (data-policy, terms-and-condition). */
    public static void publishCondition(String condition, String version) {
        synchronized (state()) {
            ((ObjectNode) state().seed.path("conditions")).put(condition, version);
        }
    }

    private static FirebaseApi firebase() {
        try {
            Field firebase = BackendServer.class.getDeclaredField("firebase");
            firebase.setAccessible(true);
            return (FirebaseApi) firebase.get(BackendServer.running());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Publishes a Remote Config template in which this parameter has this value. */
    public static void remoteConfig(String parameter, String value) {
        synchronized (state()) {
            firebase().remoteConfig.put(parameter, value);
            firebase().templateVersion++;
        }
    }

    /** The server clock runs this many ms ahead of the device. */
    public static void clockAhead(long ms) {
        State.clockOffsetMs = ms;
    }

    /**
     * While down, the gateway in front of the backend answers every request 502 Bad Gateway and
     * the open websockets drop.
     */
    public static void down(boolean down) {
        try {
            Field serverField = BackendServer.class.getDeclaredField("server");
            serverField.setAccessible(true);
            MockWebServer server = (MockWebServer) serverField.get(BackendServer.running());
            Dispatcher current = server.getDispatcher();
            Dispatcher backend = current instanceof Gateway ? ((Gateway) current).backend : current;
            server.setDispatcher(down ? new Gateway(backend) : backend);
            if (!down) return;

            Field sessionsField = StompBroker.class.getDeclaredField("sessions");
            sessionsField.setAccessible(true);
            for (Object session : (List<?>) sessionsField.get(BackendServer.running().stomp)) {
                Field socket = session.getClass().getDeclaredField("socket");
                socket.setAccessible(true);
                ((okhttp3.WebSocket) socket.get(session)).close(1001, "backend down");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Gateway extends Dispatcher {
        final Dispatcher backend;

        Gateway(Dispatcher backend) {
            this.backend = backend;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            return new MockResponse().setResponseCode(502).setStatus("HTTP/1.1 502 Bad Gateway");
        }
    }

    // =====================================================================================
    /** How many Remote Config fetches the Firebase server has answered. */
    public static int remoteConfigFetches() {
        synchronized (state()) {
            return firebase().fetches;
        }
    }

    /** Whether the backend counts the user as active in the app. */
    public static boolean active(String username) {
        synchronized (state()) {
            return account(username).active;
        }
    }

    /** The push token the user's app sent for this platform (ANDROID), or null. */
    public static String deviceToken(String username, String platform) {
        synchronized (state()) {
            return account(username).deviceTokens.get(platform);
        }
    }

    /** The version of the condition the user accepted, or null. */
    public static String acceptedVersion(String username, String condition) {
        synchronized (state()) {
            return state().acceptedVersions.get(username + "/" + condition);
        }
    }

    /** The language the user's stream is set to. */
    public static String language(String username) {
        synchronized (state()) {
            return account(username).languageCode;
        }
    }
}
