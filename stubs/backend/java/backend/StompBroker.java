// Stands in for the STOMP-over-websocket endpoint of the app's own backend
// (chatws.service.example/websocket): STOMP 1.2 frames (CONNECT/STOMP -> CONNECTED with the
// Auth-Token header checked, SUBSCRIBE, UNSUBSCRIBE, SEND, MESSAGE, RECEIPT, ERROR, DISCONNECT,
// heart-beats). Chat SENDs to /ws/chat.private, /ws/chat.private.typing, /ws/chat.group and
// /ws/chat.group.typing are stored and delivered to the subscribers of the receiver's topic; stream
// events (PLAYBACK, LIVE_USER_LISTENER, RECORDING) go to the stream's topics.
//
// Topic paths (StompSubscription.getTopicPath() must build the same):
//   NON_MEMBER          /topic/stream.{streamId}.nonmember
//   LISTENER            /topic/stream.{streamId}.listener
//   DJ                  /topic/stream.{streamId}.dj.{username}
//   CHAT_GROUP          /topic/chat.group.{username}          (username = the streamer)
//   CHAT_GROUP_TYPING   /topic/chat.group.typing.{username}
//   CHAT_PRIVATE        /topic/chat.private.{username}        (username = the receiver)
//   CHAT_PRIVATE_TYPING /topic/chat.private.typing.{username}
package backend;

import static backend.BackendServer.map;

import backend.State.Account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * Serves STOMP over a websocket upgrade from MockWebServer: each Session must CONNECT with a token
 * that State knows before any other frame, records SUBSCRIBE ids against destinations, and turns
 * the chat SENDs into stored messages published as MESSAGE frames. publish and subscribers scan
 * every open session, so only sockets whose onOpen has run are reached. One daemon thread sends
 * the newline heart-beats that CONNECT agreed on, and the heart-beats stop when the session ends
 * or the broker closes.
 */
final class StompBroker {
    /** Heart-beat the server offers and asks for, in ms (STOMP heart-beat header). */
    private static final int HEART_BEAT_MS = 10000;

    private final State state;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService heartBeats = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-stomp-heartbeat");
        t.setDaemon(true);
        return t;
    });
    private final AtomicLong messageIds = new AtomicLong();

    StompBroker(State state) {
        this.state = state;
    }

    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new Session());
    }

    void close() {
        heartBeats.shutdownNow();
        for (Session s : sessions) s.socket.close(1001, "server stopped");
    }

    // ==== PUBLISHING ====

    static String nonMemberTopic(String streamId) {
        return "/topic/stream." + streamId + ".nonmember";
    }

    static String listenerTopic(String streamId) {
        return "/topic/stream." + streamId + ".listener";
    }

    static String djTopic(String streamId, String username) {
        return "/topic/stream." + streamId + ".dj." + username;
    }

    /** A stream event to the stream's non-member and listener topics, and the DJ's if named. */
    void publishStream(String streamId, String djUsername, Map<String, Object> event) {
        publish(nonMemberTopic(streamId), event);
        publish(listenerTopic(streamId), event);
        if (djUsername != null) publish(djTopic(streamId, djUsername), event);
    }

    /** A MESSAGE frame to every subscription of the destination. */
    void publish(String destination, Object body) {
        String json;
        try {
            json = BackendServer.MAPPER.writeValueAsString(BackendServer.clean(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Session s : sessions) {
            for (Map.Entry<String, String> sub : s.subscriptions.entrySet()) {
                if (sub.getValue().equals(destination)) {
                    s.send(frame("MESSAGE", map("destination", destination, "subscription", sub.getKey(),
                            "message-id", String.valueOf(messageIds.incrementAndGet()), "content-type", "application/json"), json));
                }
            }
        }
    }

    /** How many subscriptions of the open sessions name this destination. */
    int subscribers(String destination) {
        int count = 0;
        for (Session s : sessions) for (String d : s.subscriptions.values()) if (d.equals(destination)) count++;
        return count;
    }

    // ==== FRAMES ====

    private static final class Frame {
        String command;
        final Map<String, String> headers = new LinkedHashMap<>();
        String body = "";
    }

    static String frame(String command, Map<String, Object> headers, String body) {
        StringBuilder sb = new StringBuilder(command).append('\n');
        boolean escape = !command.equals("CONNECTED");
        for (Map.Entry<String, Object> h : headers.entrySet()) {
            if (h.getValue() == null) continue;
            sb.append(escape ? encode(h.getKey()) : h.getKey()).append(':')
                    .append(escape ? encode(String.valueOf(h.getValue())) : h.getValue()).append('\n');
        }
        return sb.append('\n').append(body == null ? "" : body).append('\0').toString();
    }

    /** The frames of one websocket message (heart-beat EOLs between frames are skipped). */
    private static List<Frame> parse(String text) {
        List<Frame> frames = new ArrayList<>();
        int pos = 0;
        while (pos < text.length()) {
            while (pos < text.length() && (text.charAt(pos) == '\n' || text.charAt(pos) == '\r')) pos++;
            if (pos >= text.length()) break;
            int end = text.indexOf('\0', pos);
            if (end < 0) end = text.length();
            String raw = text.substring(pos, end);
            pos = end + 1;
            int split = raw.indexOf("\n\n");
            int splitCr = raw.indexOf("\r\n\r\n");
            String head;
            Frame f = new Frame();
            if (splitCr >= 0 && (split < 0 || splitCr < split)) {
                head = raw.substring(0, splitCr);
                f.body = raw.substring(splitCr + 4);
            } else if (split >= 0) {
                head = raw.substring(0, split);
                f.body = raw.substring(split + 2);
            } else {
                head = raw;
            }
            String[] lines = head.split("\r?\n");
            f.command = lines[0].trim();
            boolean decode = !f.command.equals("CONNECT") && !f.command.equals("STOMP");
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon < 0) continue;
                String key = decode ? decode(lines[i].substring(0, colon)) : lines[i].substring(0, colon);
                String value = decode ? decode(lines[i].substring(colon + 1)) : lines[i].substring(colon + 1);
                f.headers.putIfAbsent(key, value); // STOMP 1.2: the first of repeated headers counts
            }
            frames.add(f);
        }
        return frames;
    }

    private static String encode(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'r' ? '\r' : n == 'n' ? '\n' : n == 'c' ? ':' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ==== ONE CONNECTION ====

    private final class Session extends WebSocketListener {
        WebSocket socket;
        String username;
        /** subscription id -> destination */
        final Map<String, String> subscriptions = new java.util.concurrent.ConcurrentHashMap<>();
        ScheduledFuture<?> heartBeat;

        void send(String text) {
            socket.send(text);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sessions.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            for (Frame f : parse(text)) {
                try {
                    handle(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After this ERROR the socket stays open and the next frames are still
                    // handled. The same holds for the ERROR frames of onSend. STOMP 1.2 instead
                    // has the server close the connection right after any ERROR frame; only refuse
                    // closes it here.
                    send(frame("ERROR", map("message", "500 " + e, "receipt-id", f.headers.get("receipt")), ""));
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            end();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            end();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            end();
        }

        private void end() {
            sessions.remove(this);
            if (heartBeat != null) heartBeat.cancel(false);
        }

        private void handle(Frame f) {
            if (username == null && !f.command.equals("CONNECT") && !f.command.equals("STOMP")) {
                refuse("401 Unauthorized: CONNECT first");
                return;
            }
            switch (f.command) {
                case "CONNECT":
                case "STOMP":
                    connect(f);
                    break;
                case "SUBSCRIBE":
                    // A SUBSCRIBE without an id is kept under its destination, although STOMP 1.2
                    // makes id a required header.
                    subscriptions.put(f.headers.getOrDefault("id", f.headers.get("destination")), f.headers.get("destination"));
                    break;
                case "UNSUBSCRIBE":
                    subscriptions.remove(f.headers.get("id"));
                    break;
                case "SEND":
                    onSend(f.headers.getOrDefault("destination", ""), f.body);
                    break;
                case "DISCONNECT":
                    receipt(f);
                    socket.close(1000, null);
                    return;
                // ACK, NACK, BEGIN, COMMIT and ABORT end up here with any unknown command. None of
                // them does anything beyond the receipt below, and none gets an ERROR.
                default:
                    break;
            }
            receipt(f);
        }

        private void receipt(Frame f) {
            if (f.headers.containsKey("receipt")) send(frame("RECEIPT", map("receipt-id", f.headers.get("receipt")), ""));
        }

        /** CONNECT carries the raw access token in the Auth-Token header. */
        private void connect(Frame f) {
            Account caller;
            synchronized (state) {
                caller = state.caller(f.headers.get("Auth-Token"));
            }
            if (caller == null) {
                refuse("401 Unauthorized");
                return;
            }
            username = caller.username;
            int sendEvery = 0;
            String beat = f.headers.get("heart-beat");
            if (beat != null && beat.contains(",")) {
                int clientWants = Integer.parseInt(beat.split(",")[1].trim());
                if (clientWants > 0) sendEvery = Math.max(clientWants, HEART_BEAT_MS);
            }
            send(frame("CONNECTED", map("version", "1.2", "heart-beat", HEART_BEAT_MS + "," + HEART_BEAT_MS,
                    "server", "backend-replacement", "user-name", username), ""));
            if (sendEvery > 0) heartBeat = heartBeats.scheduleAtFixedRate(() -> socket.send("\n"), sendEvery, sendEvery, TimeUnit.MILLISECONDS);
        }

        private void refuse(String message) {
            send(frame("ERROR", map("message", message), message));
            socket.close(1008, message);
        }

        /** The app's chat SENDs; the empty destination is the app's own keep-alive ("h"). */
        @SuppressWarnings("unchecked")
        private void onSend(String destination, String body) {
            if (destination.isEmpty()) return;
            Map<String, Object> wrapper;
            try {
                wrapper = BackendServer.MAPPER.readValue(body, Map.class);
            } catch (Exception e) {
                send(frame("ERROR", map("message", "400 body is not JSON"), ""));
                return;
            }
            Map<String, Object> message = wrapper.get("message") instanceof Map ? (Map<String, Object>) wrapper.get("message") : map();
            String receiver = (String) message.get("receiver");
            if (receiver == null) return;
            Map<String, Object> out;
            synchronized (state) {
                if (!state.accounts.containsKey(receiver)) return;
                switch (destination) {
                    case "/ws/chat.private":
                        out = map("type", "PRIVATE", "message", state.storePrivate(username, message));
                        publish("/topic/chat.private." + receiver, out);
                        break;
                    case "/ws/chat.group":
                        out = map("type", "GROUP", "message", state.storeGroup(username, message));
                        publish("/topic/chat.group." + receiver, out);
                        break;
                    case "/ws/chat.private.typing":
                        out = map("type", "PRIVATE_TYPING", "message", map("clientId", message.get("clientId"),
                                "conversationId", message.get("conversationId"), "sender", username, "receiver", receiver,
                                "timestamp", State.ts(State.now()), "typing", Boolean.TRUE.equals(message.get("typing"))));
                        publish("/topic/chat.private.typing." + receiver, out);
                        break;
                    case "/ws/chat.group.typing":
                        out = map("type", "GROUP_TYPING", "message", map("clientId", message.get("clientId"),
                                "conversationId", message.get("conversationId"), "sender", username, "receiver", receiver,
                                "timestamp", State.ts(State.now()), "streamId", message.get("streamId"),
                                "typing", Boolean.TRUE.equals(message.get("typing"))));
                        publish("/topic/chat.group.typing." + receiver, out);
                        break;
                    default:
                        send(frame("ERROR", map("message", "404 unknown destination " + destination), ""));
                        break;
                }
            }
        }
    }
}
