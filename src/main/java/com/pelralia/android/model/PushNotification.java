/*
 * Holds a parsed push notification: its type, the username it concerns, a conversation id and the
 * message text. The constructor turns a string code into the type. "0", "1" and "2" map to
 * PRIVATE_MESSAGE, FOLLOW_EVENT and USER_GOES_LIVE. LINK has no code, so it is never parsed and
 * toValueString returns null for it.
 */
package com.pelralia.android.model;

import lombok.Data;
import lombok.Setter;

@Data
public class PushNotification {

    private PushNotificationType type;

    @Setter
    private String concernedUsername;

    @Setter
    private String conversationId;

    @Setter
    private String messageText;

    public enum PushNotificationType {
        PRIVATE_MESSAGE, FOLLOW_EVENT, USER_GOES_LIVE, LINK;

        /**
         * An unknown or null code yields null rather than throwing. For example "3" gives null,
         * and "1" gives FOLLOW_EVENT.
         */
        public static PushNotificationType fromValue(String value) {
            if(value == null)
                return null;
            switch (value) {
                case "0":
                    return PRIVATE_MESSAGE;
                case "1":
                    return FOLLOW_EVENT;
                case "2":
                    return USER_GOES_LIVE;
                default:
                    return null;
            }
        }

        public String toValueString() {
            switch (this) {
                case PRIVATE_MESSAGE:
                    return "0";
                case FOLLOW_EVENT:
                    return "1";
                case USER_GOES_LIVE:
                    return "2";
                default:
                    return null;
            }
        }
    }

    /**
     * The type is fixed here from the code string, so new PushNotification("2") has type
     * USER_GOES_LIVE.
     */
    public PushNotification(String type) {
        this.type = PushNotificationType.fromValue(type);
    }




}
