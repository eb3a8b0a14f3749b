/*
 * Parses a deeplink string into a subject, a username and an optional concerned id, and maps each
 * subject to its path string, title and description. The create factory strips the deeplink
 * prefix, splits the rest on slashes and resolves the first segment through Subject.fromString.
 * That method compares against the same string resources that getSyntaxPath returns. All text
 * comes from string resources via BasicToolkit, so results depend on those resource values. Lombok
 * generates accessors, equals, hashCode and toString over raw, subject, username and concernedId.
 */
package com.pelralia.android.model;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Deeplink implements Serializable {
    public enum Subject {
        LIVE,
        LOOP,
        PAST,
        USER,
        REFER_A_FRIEND,
        FORGOT_PASSWORD;

        /**
         * Compares the whole segment with each resource path in turn and returns null when none
         * matches; a null argument would throw, because equals is called on it.
         */
        public static Subject fromString(String string) {
            if (string.equals(BasicToolkit.getString(R.string.deeplink_syntax_path_live))) {
                return LIVE;
            } else if (string.equals(BasicToolkit.getString(R.string.deeplink_syntax_path_past))) {
                return PAST;
            } else if (string.equals(BasicToolkit.getString(R.string.deeplink_syntax_path_user))) {
                return USER;
            } else if (string.equals(BasicToolkit.getString(R.string.deeplink_syntax_path_referAFriend))) {
                return REFER_A_FRIEND;
            } else if (string.equals(BasicToolkit.getString(R.string.deeplink_syntax_path_forgotPassword))) {
                return FORGOT_PASSWORD;
            } else if (string.equals(BasicToolkit.getString(R.string.deeplink_syntax_path_loop))) {
                return LOOP;
            }

            return null;
        }

        public String getSyntaxPath() {
            switch (this) {
                case LIVE:
                    return BasicToolkit.getString(R.string.deeplink_syntax_path_live);
                case PAST:
                    return BasicToolkit.getString(R.string.deeplink_syntax_path_past);
                case USER:
                    return BasicToolkit.getString(R.string.deeplink_syntax_path_user);
                case REFER_A_FRIEND:
                    return BasicToolkit.getString(R.string.deeplink_syntax_path_referAFriend);
                case FORGOT_PASSWORD:
                    return BasicToolkit.getString(R.string.deeplink_syntax_path_forgotPassword);
                case LOOP:
                    return BasicToolkit.getString(R.string.deeplink_syntax_path_loop);
                default:
                    // No current constant reaches this branch, since each one has its own case
                    // above.
                    return "";
            }
        }

        /**
         * Only LIVE, USER and LOOP have titles, with the username filling the placeholder of the
         * chosen format resource; every other subject gives an empty string.
         */
        public String getTitle(String username) {
            switch (this) {
                case LIVE:
                    return String.format(BasicToolkit.getString(R.string.x_is_live), username);
                case USER:
                    return String.format(BasicToolkit.getString(R.string.x_is_on_playd), username);
                case LOOP:
                    return String.format(BasicToolkit.getString(R.string.x_is_in_loop), username);
                default:
                    return "";
            }
        }

        public String getDescription() {
            switch (this) {
                case LIVE:
                    return BasicToolkit.getString(R.string.deeplink_description_listenLive);
                case USER:
                    return BasicToolkit.getString(R.string.deeplink_description_goToProfile);
                case LOOP:
                    return BasicToolkit.getString(R.string.deeplink_description_listenLoop);
                default:
                    return "";
            }
        }
    }

    private String raw;

    private Subject subject;
    private String username, concernedId;

    public Deeplink(String raw) {
        this.raw = raw;
    }

    /**
     * Returns null when fewer than two segments remain, so callers must check for it. For a
     * remainder of x/bob/7 the segments are x, bob and 7: the subject comes from x and is null if
     * x matches no path, the username is bob and concernedId is 7. With only x/bob, concernedId
     * stays null.
     */
    public static Deeplink create(String raw) {
        Deeplink deeplink = new Deeplink(raw);

        // segments: subject, username and optionally the concerned id
        String[] segments = deeplink.getArguments();
        if (segments.length <= 1) return null;

        deeplink.setSubject(Subject.fromString(segments[0]));
        deeplink.setUsername(segments[1]);

        if (segments.length > 2) deeplink.setConcernedId(segments[2]);

        return deeplink;
    }

    public String[] getArguments() {
        // replaceFirst treats the prefix resource as a regular expression and removes only its
        // first match. split drops trailing empty strings, so a trailing slash adds no segment.
        return raw.replaceFirst(BasicToolkit.getString(R.string.deeplink_syntax_path), "").split("/");
    }
}
