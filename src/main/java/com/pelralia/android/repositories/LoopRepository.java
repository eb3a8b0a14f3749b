/*
 * Fetches loops through GraphQL queries and changes the user's loop through a separate controller.
 * Every request goes through retrofitManager.apiCallAsync, which hands each lambda an
 * authorization string. The two read methods build a parameter map, run a named query from
 * GraphQLQueries, and turn the raw response into a domain value inside switchMap, so a fallback
 * value is emitted when data is missing. The two write methods discard the call result and invoke
 * the callback with null.
 */
package com.pelralia.android.repositories;

import com.pelralia.android.graphql.exceptions.GraphQLParameterMissingException;
import com.pelralia.android.graphql.exceptions.GraphQLQueryNotFoundException;
import com.pelralia.android.graphql.model.PageRequestInput;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.graphql.response.GraphQLRawResponse;
import com.pelralia.android.graphql.response.PageResponse;
import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.repositories.controller.IGraphQlController;
import com.pelralia.android.repositories.controller.ILoopController;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoopRepository {

    private RetrofitManager retrofitManager;
    private IGraphQlController graphQlController;
    private ILoopController loopController;

    public LoopRepository(RetrofitManager retrofitManager,
                          IGraphQlController graphQlController,
                          ILoopController loopController) {
        this.retrofitManager = retrofitManager;
        this.graphQlController = graphQlController;
        this.loopController = loopController;
    }

    /**
     * Requests one page of loops, using the caller's page number and the page size that GET_LOOPS
     * itself defines. If building the query throws, the stack trace is printed and the lambda
     * returns null.
     */
    public Observable<PageResponse<List<Loop>>> getLoops(int page) {
        return retrofitManager.apiCallAsync((String authorization) -> {
            try {
                Map<String, Object> input = new HashMap<>();
                input.put("pageRequest", new PageRequestInput(page, GraphQLQueries.GET_LOOPS.limit()));

                return graphQlController.query(authorization, GraphQLQueries.GET_LOOPS.build(input));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }).switchMap((Optional<GraphQLRawResponse> raw) -> {
            // A null raw, an absent value, missing data or missing loops all lead to the same
            // result: a page whose content is an empty list. Callers can then iterate the content
            // without a null check. Other PageResponse fields keep whatever the no-argument
            // constructor gives them.
            if (raw != null && raw.isPresent() && raw.getVal().getData() != null && raw.getVal().getData().getLoops() != null)
                return Observable.just(raw.getVal().getData().getLoops());
            else {
                // No data: emit an empty page instead
                PageResponse<List<Loop>> res = new PageResponse<>();
                res.setContent(new ArrayList<>());
                return Observable.just(res);
            }
        });
    }

    /**
     * Looks up one loop by username through GET_SINGLE_LOOP. The result is read from the getUser
     * field of the response data.
     */
    public Observable<Optional<Loop>> getSingleLoop(String username) {
        return retrofitManager.apiCallAsync((String authorization) -> {
            try {
                Map<String, Object> input = new HashMap<>();
                input.put("username", username);
                return graphQlController.query(authorization, GraphQLQueries.GET_SINGLE_LOOP.build(input));
            } catch (GraphQLQueryNotFoundException | GraphQLParameterMissingException e) {
                e.printStackTrace();
            }
            return null;
        }).switchMap((Optional<GraphQLRawResponse> raw) -> {
            if (raw.isPresent() && raw.getVal().getData() != null && raw.getVal().getData().getGetUser() != null) {
                // The untyped getUser payload is mapped onto Loop through JacksonFactory.convert,
                // so the field names in the response must match Loop's properties.
                Loop loop = JacksonFactory.convert(Loop.class, raw.getVal().getData().getGetUser());
                return Observable.just(new Optional<>(loop));
            }
            // An absent response, missing data or a missing getUser entry all emit an empty
            // Optional instead of an error.
            return Observable.just(new Optional<>());
        });
    }

    /**
     * The callback runs from the result handler with the response dropped, so it tells the caller
     * only that a result arrived and gives no loop data.
     */
    public void createLoop(String name, SimpleCallback<Void> callback) {
        retrofitManager.apiCallAsync(s -> loopController.setLoop(s, name), true, res -> callback.onResult(null));
    }

    /**
     * Follows the same pattern as createLoop: the response is ignored and the callback receives
     * null.
     */
    public void deleteLoop(SimpleCallback<Void> callback) {
        retrofitManager.apiCallAsync(s -> loopController.deleteLoop(s), true, res -> callback.onResult(null));
    }
}
