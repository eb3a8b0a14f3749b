/*
 * Collects the query, mutation and subscription results the app reads, with one field per GraphQL
 * root field and only getters generated. Field names match the operation fields used elsewhere,
 * such as updateUser in GraphQLMutations and playbackChanged in GraphQLSubscriptions. A response
 * to one operation therefore fills just its own field and leaves the rest null.
 */
package com.pelralia.android.graphql.response;

import com.pelralia.android.graphql.model.FollowerFollowingUsernameList;
import com.pelralia.android.graphql.model.FollowingNonFollowingUsernameList;
import com.pelralia.android.model.Protocol;
import com.pelralia.android.model.User;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.loops.Loop;

import java.util.List;

import lombok.Getter;

@Getter
public class GraphQLBaseResponse {
    private PageResponse<List<FeedItem>> getLiveFollowed;
    private List<FeedItem> getLiveFollowedTimestamp;
    private PageResponse<List<FeedItem>> getTopSpots;
    private List<FeedItem> getTopSpotsTimestamp;
    private PageResponse<List<FeedItem>> getNearBy;
    private PageResponse<List<FeedItem>> getLocalStreams;
    private PageResponse<List<Loop>> loops;
    private FollowingNonFollowingUsernameList getLiveUserListeners;
    private User getUser;
    private List<UserOverview> getUsersByUsernames;
    private PageResponse<List<UserOverview>> searchUsers;
    private FollowerFollowingUsernameList getAllFollowed;
    private FollowerFollowingUsernameList getAllFollowers;
    private List<User> getAll;
    /**
     * The counts and getLiveMinutes use boxed types, so an absent field stays null instead of
     * reading as zero.
     */
    private Integer getAllFollowingsCount;
    private Integer getAllFollowersCount;
    private Long getLiveMinutes;
    private List<Protocol> protocols;
    private List<FeedItem> pastStreams;
    private PageResponse<List<String>> getAllActiveCountries;

    //MUTATIONS
    private User changePlayback;
    /**
     * Each mutation request in GraphQLMutations selects only id, so these User objects carry at
     * most their id.
     */
    private User updateUser;
    private User updateLocation;

    //SUBSCRIPTIONS
    private GraphQLBaseSubscriptionResponse.PlaybackChangedEventResponse playbackChanged;
    /**
     * Subscription fields are reached through GraphQLSubscriptionResponse.getData, not through
     * GraphQLRawResponse.
     */
    private GraphQLBaseSubscriptionResponse.LiveUserListenerChangedEventResponse liveUserListenerChanged;
    private GraphQLBaseSubscriptionResponse.RecordingChangedEventResponse recordingChanged;
}
