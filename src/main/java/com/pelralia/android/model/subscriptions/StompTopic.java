package com.pelralia.android.model.subscriptions;

/**
 * Which STOMP topic a subscription listens to:
 * DJ: my own stream (its listener count);
 * LISTENER: a foreign stream I listen to;
 * NON_MEMBER: a foreign stream shown without listening (feed, profile);
 * CHAT_*: the group chat of a streamer and the private chat inbox of a user, each with its typing
 * events.
 */
public enum StompTopic {
    DJ,
    LISTENER,
    NON_MEMBER,
    CHAT_GROUP,
    CHAT_GROUP_TYPING,
    CHAT_PRIVATE,
    CHAT_PRIVATE_TYPING
}
