package com.pelralia.android.model.subscriptions;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * One subscriber's interest in one event of a STOMP topic. Equal subscriptions share a subject in
 * Playd.stompSubscriptions; subscriptions with the same topic path share one backend subscription.
 */
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class StompSubscription {

    private final String callingClassId;
    private final String streamId;
    private final String username;
    private final StompTopic stompTopic;
    private final SubscriptionEvent subscriptionEvent;

    /**
     * The backend topic, which depends on the topic and the ids only, not on the event.
     */
    public String getTopicPath() {
        switch (stompTopic) {
            case DJ:
                return "/topic/stream." + streamId + ".dj." + username;
            case LISTENER:
                return "/topic/stream." + streamId + ".listener";
            case NON_MEMBER:
                return "/topic/stream." + streamId + ".nonmember";
            case CHAT_GROUP:
                return "/topic/chat.group." + username;
            case CHAT_GROUP_TYPING:
                return "/topic/chat.group.typing." + username;
            case CHAT_PRIVATE:
                return "/topic/chat.private." + username;
            case CHAT_PRIVATE_TYPING:
                return "/topic/chat.private.typing." + username;
            default:
                throw new IllegalStateException("Unknown StompTopic " + stompTopic);
        }
    }
}
