package backend;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.WebSocket;

/**
 * What the running backend replacement holds for an account, read by the tests; and what only a
 * test makes it do: credit a payout balance (the replacement itself pays nothing), drop the chat
 * connections.
 */
public final class Records {

    private Records() {
    }

    static State state() {
        return BackendServer.running().state;
    }

    static State.Account account(String username) {
        State.Account account = state().accounts.get(username);
        if (account == null) throw new AssertionError("no account " + username);
        return account;
    }

    public static boolean live(String username) {
        synchronized (state()) {
            return account(username).live;
        }
    }

    /** Whom the user listens to, or null. */
    public static String listeningTo(String username) {
        synchronized (state()) {
            return account(username).listeningTo;
        }
    }

    /** The device token the user's app sent for this platform, or null. */
    public static String deviceToken(String username, String platform) {
        synchronized (state()) {
            return account(username).deviceTokens.get(platform);
        }
    }

    /** The user's last location as {longitude, latitude}, or null. */
    public static double[] location(String username) {
        synchronized (state()) {
            return account(username).loc;
        }
    }

    /** The chat websocket ends the user's connections, as a server restart or a lost network does. */
    public static void dropConnections(String username) {
        try {
            Field sessions = StompBroker.class.getDeclaredField("sessions");
            sessions.setAccessible(true);
            for (Object session : (List<?>) sessions.get(BackendServer.running().stomp)) {
                Field user = session.getClass().getDeclaredField("username");
                Field socket = session.getClass().getDeclaredField("socket");
                user.setAccessible(true);
                socket.setAccessible(true);
                if (username.equals(user.get(session))) ((WebSocket) socket.get(session)).close(1001, "server restarted");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Credits the user's shared revenue: a paid balance, set by a test. */
    public static void credit(String username, double amount) {
        synchronized (state()) {
            account(username).balance += amount;
        }
    }
}
