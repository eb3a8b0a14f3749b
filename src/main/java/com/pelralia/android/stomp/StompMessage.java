/*
 * Builds and reads STOMP frames: compile turns one message into the text sent over the websocket,
 * and parse splits one received text into messages. Both escape or unescape header keys and values
 * with the same rules, except in CONNECT and CONNECTED frames. parse first reads the headers into
 * a message without body, then uses findHeader on it to look up content-length, which decides
 * where the body ends.
 */
package com.pelralia.android.stomp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

/**
 * A STOMP 1.2 frame: command\nheader:value\n...\n\nbody\0.
 */
@Getter
@ToString
public class StompMessage {

    private final String command;
    private final List<StompHeader> headers;
    /**
     * The body; empty when the frame has none.
     */
    private final String payload;

    public StompMessage(String command, List<StompHeader> headers, String payload) {
        this.command = command;
        // A null header list becomes an empty list and a null body becomes "", so findHeader and
        // compile need no null checks.
        this.headers = headers == null ? new ArrayList<>() : headers;
        this.payload = payload == null ? "" : payload;
    }

    /**
     * The value of the first header with that key (later repeats are ignored), or null.
     */
    public String findHeader(String key) {
        for (StompHeader header : headers) {
            // Keys match case-sensitively, and the first match wins.
            if (header.getKey().equals(key)) return header.getValue();
        }
        return null;
    }

    /**
     * The frame as sent over the websocket.
     */
    public String compile() {
        // CONNECT and CONNECTED headers are not escaped (STOMP 1.2).
        final boolean escape = !StompCommand.CONNECT.equals(command) && !StompCommand.CONNECTED.equals(command);
        final StringBuilder frame = new StringBuilder(command).append('\n');
        for (StompHeader header : headers) {
            frame.append(escape ? escape(header.getKey()) : header.getKey())
                    .append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue())
                    .append('\n');
        }
        // A blank line separates headers from body and NUL ends the frame, e.g. SEND with
        // destination /a and body hi becomes "SEND\ndestination:/a\n\nhi\0".
        return frame.append('\n').append(payload).append('\0').toString();
    }

    /**
     * The frames in one websocket message. Line ends between frames are heart-beats and skipped.
     */
    public static List<StompMessage> parse(String data) {
        final List<StompMessage> frames = new ArrayList<>();
        // Works on UTF-8 bytes because content-length counts bytes, not characters.
        final byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        int pos = 0;
        while (pos < bytes.length) {
            if (bytes[pos] == '\n' || bytes[pos] == '\r') {
                pos++;
                continue;
            }
            int lineEnd = indexOf(bytes, (byte) '\n', pos);
            // A command line without its line end is incomplete, so parsing stops and the frames
            // found so far are returned.
            if (lineEnd < 0) break;
            final String command = line(bytes, pos, lineEnd);
            pos = lineEnd + 1;

            final boolean unescape = !StompCommand.CONNECTED.equals(command) && !StompCommand.CONNECT.equals(command);
            final List<StompHeader> headers = new ArrayList<>();
            while (pos < bytes.length) {
                lineEnd = indexOf(bytes, (byte) '\n', pos);
                // A last header line without a line end runs to the end of the data; pos then
                // passes bytes.length, which the Math.min calls below absorb.
                if (lineEnd < 0) lineEnd = bytes.length;
                final String headerLine = line(bytes, pos, lineEnd);
                pos = lineEnd + 1;
                if (headerLine.isEmpty()) break;
                final int colon = headerLine.indexOf(':');
                // Lines without a colon are dropped; the value keeps everything after the first
                // colon.
                if (colon < 0) continue;
                final String key = headerLine.substring(0, colon);
                final String value = headerLine.substring(colon + 1);
                headers.add(new StompHeader(unescape ? unescape(key) : key, unescape ? unescape(value) : value));
            }

            final StompMessage headerOnly = new StompMessage(command, headers, null);
            final String contentLength = headerOnly.findHeader(StompHeader.CONTENT_LENGTH);
            int bodyEnd;
            if (contentLength != null) {
                // The body is that many bytes from pos, clamped to the data end, e.g. pos 20,
                // length 5, 30 bytes gives bodyEnd 25. A non-numeric length makes parseInt throw
                // out of parse.
                bodyEnd = Math.min(bytes.length, pos + Integer.parseInt(contentLength.trim()));
            } else {
                // Without a length the body runs to the first NUL, or to the end of the data when
                // there is none.
                bodyEnd = indexOf(bytes, (byte) 0, Math.min(pos, bytes.length));
                if (bodyEnd < 0) bodyEnd = bytes.length;
            }
            final int bodyStart = Math.min(pos, bodyEnd);
            frames.add(new StompMessage(command, headers, new String(bytes, bodyStart, bodyEnd - bodyStart, StandardCharsets.UTF_8)));
            // Skip the NUL that ends the frame.
            pos = bodyEnd + 1;
        }
        return frames;
    }

    private static int indexOf(byte[] bytes, byte b, int from) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] == b) return i;
        }
        return -1;
    }

    /**
     * The text from start to end without a trailing carriage return.
     */
    private static String line(byte[] bytes, int start, int end) {
        // Dropping the carriage return lets CRLF line ends parse like LF.
        if (end > start && bytes[end - 1] == '\r') end--;
        return new String(bytes, start, end - start, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                // A colon becomes \c so that a key or value cannot split the header line at the
                // wrong place.
                case ':': out.append("\\c"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String unescape(String s) {
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            // A lone trailing backslash is kept as it is; \\ gives a backslash, and any other
            // escape such as \x gives just the character after the backslash.
            if (c == '\\' && i + 1 < s.length()) {
                final char next = s.charAt(++i);
                switch (next) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 'c': out.append(':'); break;
                    default: out.append(next);
                }
            } else out.append(c);
        }
        return out.toString();
    }
}
