package com.pelralia.android.model.subscriptions;

/**
 * The kind of payload a subscriber receives from a topic. One topic can carry several events,
 * e.g. a stream topic carries PLAYBACK, LIVE_USER_LISTENER and RECORDING.
 */
public enum SubscriptionEvent {
    PLAYBACK,
    LIVE_USER_LISTENER,
    RECORDING,
    CHAT_GROUP,
    TYPING_GROUP,
    CHAT_PRIVATE,
    TYPING_PRIVATE
}
