/*
 * Models one subscription event. The base class holds the event kind, payload, change type and
 * username. Each nested subclass fixes the payload type, and through its full constructor the
 * matching GraphQLSubscriptions constant. The all-arguments base constructor is package-private,
 * so outside code sets event only through a subclass constructor or the generated setter. The
 * no-argument constructors create empty instances to be filled field by field.
 */
package com.pelralia.android.graphql.response;

import com.pelralia.android.graphql.model.ChangeEventType;
import com.pelralia.android.graphql.queries.GraphQLSubscriptions;
import com.pelralia.android.model.LiveUserListener;
import com.pelralia.android.model.feeditems.FeedItem;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor
public abstract class GraphQLBaseSubscriptionResponse<T> {
    /**
     * Set by the subclass full constructors; the no-argument constructors leave it null until
     * setEvent is called.
     */
    private GraphQLSubscriptions event;

    private T payload;

    private ChangeEventType changeEventType;

    private String username;

    public static class PlaybackChangedEventResponse extends GraphQLBaseSubscriptionResponse<FeedItem> {
        public PlaybackChangedEventResponse() { super(); }

        public PlaybackChangedEventResponse(FeedItem payload, ChangeEventType changeEventType, String username) {
            super(GraphQLSubscriptions.PLAYBACK, payload, changeEventType, username);
        }
    }

    public static class LiveUserListenerChangedEventResponse extends GraphQLBaseSubscriptionResponse<LiveUserListener> {
        public LiveUserListenerChangedEventResponse() { super(); }

        public LiveUserListenerChangedEventResponse(LiveUserListener payload, ChangeEventType changeEventType, String username) {
            super(GraphQLSubscriptions.LIVE_USER_LISTENER, payload, changeEventType, username);
        }
    }

    public static class RecordingChangedEventResponse extends GraphQLBaseSubscriptionResponse<Boolean> {
        public RecordingChangedEventResponse() { super(); }

        public RecordingChangedEventResponse(Boolean payload, ChangeEventType changeEventType, String username) {
            super(GraphQLSubscriptions.RECORDING, payload, changeEventType, username);
        }
    }
}
