package com.pelralia.android.stomp;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A message on its way to a destination, kept until its delivery is confirmed.
 */
@Getter
@ToString
@AllArgsConstructor
public class StompChatMessage {
    private final long id;
    private final String topicPath;
    private final String message;
}
