package backend;

import java.lang.reflect.Field;

/**
 * What the running backend replacement holds for an account, read by the tests; and, from the
 * tests alone, a payout balance (the replacement itself pays nothing).
 */
public final class Records {

    private Records() {
    }

    private static State state() {
        try {
            Field running = BackendServer.class.getDeclaredField("running");
            running.setAccessible(true);
            return ((BackendServer) running.get(null)).state;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static State.Account account(String username) {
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

    /** Credits the user's shared revenue: a paid balance, set by a test. */
    public static void credit(String username, double amount) {
        synchronized (state()) {
            account(username).balance += amount;
        }
    }
}
