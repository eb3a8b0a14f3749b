package com.pelralia.android.jobs;

import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.model.GraphQLChangePlaybackInput;
import com.pelralia.android.graphql.model.PageRequestInput;
import com.pelralia.android.graphql.queries.GraphQLMutations;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.graphql.response.GraphQLRawResponse;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.repositories.controller.IGraphQlController;
import com.pelralia.android.repositories.controller.ILiveController;
import com.pelralia.android.repositories.controller.IMessageController;
import com.pelralia.android.repositories.controller.ITokenController;
import com.pelralia.android.repositories.controller.IUserController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For tests: another user's phone, whose app sends what that user does to the backend replacement
 * through the same endpoints (sign in, go live, play a track, talk, stop, listen, read the home feed,
 * follow, send a private message).
 */
final class OtherDevice {

    private final String username, token, authorization;
    private final ILiveController live = RetrofitManager.build(ILiveController.class, "https://api.company.example");
    private final IGraphQlController graphQl = RetrofitManager.build(IGraphQlController.class, "https://api.company.example");
    private final IUserController users = RetrofitManager.build(IUserController.class, "https://api.company.example");
    private final IMessageController messages = RetrofitManager.build(IMessageController.class, "https://chat.company.example");

    OtherDevice(String username, String password) throws Exception {
        ITokenController tokens = RetrofitManager.build(ITokenController.class, "https://sso.backend.example");
        this.username = username;
        token = tokens.getAccessToken(username, password, "mobile", "password").execute().body().getAccess_token();
        authorization = "Bearer " + token;
    }

    /** The user goes live under this stream name. */
    void goLive(String streamName) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("address", streamName);
        body.put("spotName", "DE");
        body.put("isPublic", true);
        check(live.start(authorization, body).execute());
    }

    /** The user's Spotify starts this track (spotify:track:<id>) from its beginning, now. */
    void play(String trackId, String trackName, String artistName) throws Exception {
        GraphQLChangePlaybackInput input = new GraphQLChangePlaybackInput(null, "spotify:track:" + trackId, trackName,
                "spotify:album:" + trackId, "Album " + trackName, "", "DE",
                Collections.singletonList(new GraphQLChangePlaybackInput.Artist(artistName, "spotify:artist:" + trackId)),
                0, 180_000, Playd.now(), false);
        Map<String, Object> variables = new HashMap<>();
        variables.put("input", input);
        check(graphQl.query(authorization, GraphQLMutations.CHANGE_PLAYBACK.build(variables)).execute());
    }

    /** The user talks on the mic (true) or stops talking (false). */
    void record(boolean recording) throws Exception {
        check(recording ? live.startRecording(authorization).execute() : live.stopRecording(authorization).execute());
    }

    /** The user ends the stream. */
    void stopLive() throws Exception {
        check(live.stop(authorization).execute());
    }

    /** The user listens along to this user's stream. */
    void listen(String streamer) throws Exception {
        check(live.listen(authorization, streamer).execute());
    }

    /** The user stops listening to this user's stream. */
    void unlisten(String streamer) throws Exception {
        check(live.unlisten(authorization, streamer).execute());
    }

    /** The usernames of the live streams on the user's home feed (the streams of the users followed). */
    List<String> liveInFeed() throws Exception {
        Map<String, Object> variables = new HashMap<>();
        variables.put("pageRequest", new PageRequestInput(0, GraphQLQueries.GET_LIVE_FOLLOWED.limit()));
        retrofit2.Response<GraphQLRawResponse> response = graphQl.query(authorization, GraphQLQueries.GET_LIVE_FOLLOWED.build(variables)).execute();
        check(response);
        List<String> usernames = new ArrayList<>();
        for (FeedItem feedItem : response.body().getData().getGetLiveFollowed().getContent()) usernames.add(feedItem.getUsername());
        return usernames;
    }

    /** The user follows this user. */
    void follow(String other) throws Exception {
        check(users.follow(authorization, other).execute());
    }

    /** The user's chat websocket, connected. */
    StompPeer chat() throws Exception {
        return new StompPeer(username, token);
    }

    /**
     * Sends a private message over the chat websocket, waits for the broker's receipt and returns
     * the id of the conversation it went to.
     */
    String sendPrivateMessage(String receiver, String text) throws Exception {
        try (StompPeer chat = chat()) {
            chat.send("/ws/chat.private", "PRIVATE", Map.of("receiver", receiver, "message", text), true);
        }
        return messages.createConversation(authorization, receiver).execute().body().getValue().getConversationId();
    }

    private static void check(retrofit2.Response<?> response) {
        if (!response.isSuccessful()) throw new AssertionError("backend answered " + response.code());
    }
}
