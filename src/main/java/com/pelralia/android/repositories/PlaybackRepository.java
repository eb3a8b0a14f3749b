/*
 * Turns each live-session operation into one backend request and reports the outcome through a
 * callback or a Future. The asynchronous methods give RetrofitManager a function from the auth
 * token to the request, then adapt the Optional it delivers. The ...Sync methods instead run
 * apiCallSync inside a task on the caller's executor, so the blocking call runs on a thread of
 * that executor. Most REST answers are dropped and the callback only signals completion with null;
 * start, isValid, getLivePlayback and the sync methods pass a result on. The three fields are set
 * once in the constructor and shared by all methods.
 */
package com.pelralia.android.repositories;

import com.pelralia.android.graphql.exceptions.GraphQLParameterMissingException;
import com.pelralia.android.graphql.exceptions.GraphQLQueryNotFoundException;
import com.pelralia.android.graphql.model.GraphQLChangePlaybackInput;
import com.pelralia.android.graphql.queries.GraphQLMutations;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.graphql.response.GraphQLRawResponse;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Empty;
import com.pelralia.android.model.LiveUserInformation;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.Response;
import com.pelralia.android.model.User;
import com.pelralia.android.repositories.base.IPlaybackRepository;
import com.pelralia.android.repositories.controller.IGraphQlController;
import com.pelralia.android.repositories.controller.ILiveController;
import com.pelralia.android.spotify.model.Artist;
import com.pelralia.android.util.callbacks.SimpleCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Live session of the user: going live and stopping, listening to other streams, recording, the
 * Ant Media token and the current playback. The REST calls go through ILiveController, which this
 * repository builds itself; playback reads and changes go through GraphQL.
 */
public class PlaybackRepository implements IPlaybackRepository {

    private RetrofitManager retrofitManager;
    private IGraphQlController graphQlController;
    private ILiveController liveController;

    /**
     * Only retrofitManager and graphQlController are injected. The live controller is created here
     * through the static RetrofitManager.build, so it does not use the instance passed in.
     */
    public PlaybackRepository(RetrofitManager retrofitManager, IGraphQlController graphQlController) {
        this.retrofitManager = retrofitManager;
        this.graphQlController = graphQlController;
        this.liveController = RetrofitManager.build(ILiveController.class, "https://api.company.example");
    }

    /**
     * Every argument is sent under its own name. The callback receives the stream id and token of
     * the new stream, or null when no stream was started.
     */
    @Override
    public void start(String description, String name, String stageName, List<Artist> djs, long startTime, long endTime, long borderWarningTime, boolean isPublic, String address, String music, String musicId, String spotName, SimpleCallback<LiveUserInformation> callback) {
        // The keys are the parameter names, so renaming a key changes the request even though the
        // method signature stays the same. HashMap keeps entries whose value is null, such as an
        // absent address or musicId.
        Map<String, Object> body = new HashMap<>();
        body.put("description", description);
        body.put("name", name);
        body.put("stageName", stageName);
        body.put("djs", djs);
        body.put("startTime", startTime);
        body.put("endTime", endTime);
        body.put("borderWarningTime", borderWarningTime);
        body.put("isPublic", isPublic);
        body.put("address", address);
        body.put("music", music);
        body.put("musicId", musicId);
        body.put("spotName", spotName);

        // RetrofitManager hands the lambda the access token, and only then is the request built
        // from the body map captured above.
        retrofitManager.apiCallAsync((token) -> liveController.start(token, body), new SimpleCallback<Optional<Response<LiveUserInformation>>>() {
            @Override
            public void onResult(Optional<Response<LiveUserInformation>> optional) {
                // An answer whose envelope holds no value also reaches the callback as null, the
                // same as no answer at all.
                if (optional.isPresent()) callback.onResult(optional.getVal().getValue());
                else callback.onResult(null);
            }
        });
    }

    @Override
    public void stop(SimpleCallback<Void> callback) {
        // liveController::stop fits the token-to-request function because stop takes only the
        // token. Its Empty result is ignored, so the callback gets null on success and on failure
        // alike.
        retrofitManager.apiCallAsync(liveController::stop, new SimpleCallback<Optional<Empty>>() {
            @Override
            public void onResult(Optional<Empty> optional) {
                callback.onResult(null);
            }
        });
    }

    /**
     * False unless the backend answers true, so a failed check counts as "not valid".
     */
    @Override
    public void isValid(SimpleCallback<Boolean> callback) {
        retrofitManager.apiCallAsync(liveController::isLiveValid, new SimpleCallback<Optional<Response<Boolean>>>() {
            @Override
            public void onResult(Optional<Response<Boolean>> optional) {
                // Traced: no answer gives false; {"value": null} gives false because
                // Boolean.TRUE.equals(null) is false; {"value": true} gives true.
                callback.onResult(optional.isPresent() && Boolean.TRUE.equals(optional.getVal().getValue()));
            }
        });
    }

    /**
     * The Future yields null when no token came back.
     */
    @Override
    public Future<LiveUserInformation> refreshTokenSync(ExecutorService executor) {
        // The blocking request runs inside the submitted task on one of the executor's threads,
        // and the caller decides when to wait on the Future.
        return executor.submit(() -> {
            Optional<Response<LiveUserInformation>> response = retrofitManager.apiCallSync(liveController::getLiveToken);
            if (response.isPresent()) return response.getVal().getValue();
            return null;
        });
    }

    /**
     * The Future yields the whole response, or null when none arrived.
     */
    @Override
    public Future<Response<LiveUserInformation>> listenSync(String username, ExecutorService executor) {
        return executor.submit(() -> {
            // Follows the same blocking pattern as refreshTokenSync, but the username picks the
            // stream to join and the envelope is returned unopened.
            Optional<Response<LiveUserInformation>> response = retrofitManager.apiCallSync((token) -> liveController.listen(token, username));
            return response.getVal();
        });
    }

    @Override
    public Future<Empty> unlistenSync(String username, ExecutorService executor) {
        return executor.submit(() -> {
            // Sends the same request as unlisten below; only the delivery differs, with a Future
            // instead of a callback.
            Optional<Empty> response = retrofitManager.apiCallSync((token) -> liveController.unlisten(token, username));
            return response.getVal();
        });
    }

    /**
     * GET_SINGLE_PLAYBACK looks the stream up by the username of its owner, so callers pass the
     * username. The callback receives null when there is no user or no running playback.
     */
    @Override
    public void getLivePlayback(String username, SimpleCallback<Playback> callback) {
        retrofitManager.apiCallAsync((token) -> {
            try {
                // A fresh map per call holds the single query variable.
                Map<String, Object> params = new HashMap<>();
                params.put("username", username);
                return graphQlController.query(token, GraphQLQueries.GET_SINGLE_PLAYBACK.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                // If building the query throws either checked exception, the trace is printed and
                // the lambda returns null instead of a request.
                e.printStackTrace();
            }
            return null;
        }, new SimpleCallback<Optional<GraphQLRawResponse>>() {
            @Override
            public void onResult(Optional<GraphQLRawResponse> optional) {
                // A missing answer, a GraphQL answer without data, and a user without playback all
                // end in null.
                if (optional.isPresent() && optional.getVal().getData() != null) {
                    // The query result arrives under the getUser field, and the playback is read
                    // from that user.
                    User user = optional.getVal().getData().getGetUser();
                    callback.onResult(user == null ? null : user.getPlayback());
                } else
                    callback.onResult(null);
            }
        });
    }

    @Override
    public void startRecording(SimpleCallback<Void> callback) {
        // The String value in the answer is not read, and completion is signalled with null
        // whatever the outcome.
        retrofitManager.apiCallAsync(liveController::startRecording, new SimpleCallback<Optional<Response<String>>>() {
            @Override
            public void onResult(Optional<Response<String>> optional) {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void stopRecording(SimpleCallback<Void> callback) {
        // Mirrors startRecording: the answer is ignored and the callback only marks completion.
        retrofitManager.apiCallAsync(liveController::stopRecording, new SimpleCallback<Optional<Response<String>>>() {
            @Override
            public void onResult(Optional<Response<String>> optional) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Sends the CHANGE_PLAYBACK mutation. Like UserRepository.updateMe, the callback receives null
     * once the backend has answered; the returned id is not read.
     */
    @Override
    public void changePlayback(GraphQLChangePlaybackInput graphQLChangePlaybackInput, SimpleCallback<Void> callback) {
        retrofitManager.apiCallAsync((token) -> {
            try {
                Map<String, Object> params = new HashMap<>();
                // The whole input object goes in as the single variable "input".
                params.put("input", graphQLChangePlaybackInput);
                return graphQlController.query(token, GraphQLMutations.CHANGE_PLAYBACK.build(params));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }, optional -> callback.onResult(null));
    }

    @Override
    public void changeSpotName(String spotName, SimpleCallback<Void> callback) {
        // Only the spot name is sent, and the callback receives null whether or not the change
        // succeeded.
        retrofitManager.apiCallAsync((token) -> liveController.changeSpotName(token, spotName), new SimpleCallback<Optional<Void>>() {
            @Override
            public void onResult(Optional<Void> optional) {
                callback.onResult(null);
            }
        });
    }

    @Override
    public void unlisten(String username, SimpleCallback<Void> callback) {
        // Asynchronous counterpart of unlistenSync; the result is discarded.
        retrofitManager.apiCallAsync((token) -> liveController.unlisten(token, username), new SimpleCallback<Optional<Empty>>() {
            @Override
            public void onResult(Optional<Empty> optional) {
                callback.onResult(null);
            }
        });
    }
}
