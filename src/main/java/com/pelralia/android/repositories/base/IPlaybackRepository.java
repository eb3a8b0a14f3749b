/*
 * Declares the live-broadcast operations: starting and stopping, validity checks, token refresh,
 * listening to and leaving another user's stream, recording, and changing playback or spot name.
 * Most results arrive through a SimpleCallback. The three Sync methods instead return a Future
 * that is produced on the caller's ExecutorService.
 */
package com.pelralia.android.repositories.base;

import com.pelralia.android.graphql.model.GraphQLChangePlaybackInput;
import com.pelralia.android.model.Empty;
import com.pelralia.android.model.LiveUserInformation;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.Response;
import com.pelralia.android.spotify.model.Artist;
import com.pelralia.android.util.callbacks.SimpleCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public interface IPlaybackRepository {

    /**
     * Many positional parameters of the same type sit side by side: three longs (startTime,
     * endTime, borderWarningTime) and runs of Strings. A swapped argument compiles silently, so
     * keep the order exactly.
     */
    void start(String description, String name, String stageName, List<Artist> djs, long startTime, long endTime, long borderWarningTime, boolean isPublic, String address, String music, String musicId, String spotName, SimpleCallback<LiveUserInformation> callback);

    void stop(SimpleCallback<Void> callback);

    void isValid(SimpleCallback<Boolean> callback);

    Future<LiveUserInformation> refreshTokenSync(ExecutorService executor);

    /**
     * The listen result is wrapped in a Response, while unlistenSync only yields Empty.
     */
    Future<Response<LiveUserInformation>> listenSync(String username, ExecutorService executor);

    Future<Empty> unlistenSync(String username, ExecutorService executor);

    void getLivePlayback(String streamId, SimpleCallback<Playback> callback);

    void startRecording(SimpleCallback<Void> callback);

    void stopRecording(SimpleCallback<Void> callback);

    void changePlayback(GraphQLChangePlaybackInput graphQLChangePlaybackInput, SimpleCallback<Void> callback);

    void changeSpotName(String spotName, SimpleCallback<Void> callback);

    /**
     * Callback form of unlistenSync for the same username.
     */
    void unlisten(String username, SimpleCallback<Void> callback);

}
