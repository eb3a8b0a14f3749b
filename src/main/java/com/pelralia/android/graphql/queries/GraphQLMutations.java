/*
 * Turns each mutation constant into a request body ready to be serialised. build checks the
 * caller's variables for that constant, assembles the query text through GraphQLBuilder, and
 * returns a map with a "query" string and a "variables" map. Each constant needs its own
 * variables. A missing or wrongly typed one raises GraphQLParameterMissingException before any
 * query is built. Every mutation selects only the id field of its result.
 */
package com.pelralia.android.graphql.queries;

import com.pelralia.android.graphql.GraphQLBuilder;
import com.pelralia.android.graphql.GraphQLRootObject;
import com.pelralia.android.graphql.exceptions.GraphQLParameterMissingException;
import com.pelralia.android.graphql.exceptions.GraphQLQueryNotFoundException;
import com.pelralia.android.graphql.model.GraphQLChangePlaybackInput;
import com.pelralia.android.graphql.model.GraphQLUserUpdateInput;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public enum GraphQLMutations {
    CHANGE_PLAYBACK,
    UPDATE_USER,
    UPDATE_LOCATION;

    /**
     * Only the keys named for this constant are copied into the returned variables map, so extra
     * entries in the caller's map are dropped. A null variables map throws NullPointerException at
     * the first containsKey.
     */
    public Map<String, Object> build(Map<String, Object> variables) throws GraphQLParameterMissingException, GraphQLQueryNotFoundException {
        GraphQLRootObject graphQLQueryObject;
        Map<String, Object> parameters = new HashMap<>();
        switch (this) {
            case UPDATE_USER:
                // instanceof is false for null, so a present but null input is also reported as
                // missing. So is an input of the wrong class, for example a
                // GraphQLChangePlaybackInput passed for UPDATE_USER.
                if (!variables.containsKey("input") || !(variables.get("input") instanceof GraphQLUserUpdateInput)) {
                    throw new GraphQLParameterMissingException(
                            this.toString(),
                            "input"
                    );
                }
                graphQLQueryObject = GraphQLBuilder.mutationBuilder("UpdateUser", "updateUser")
                        .addInput("input", "GraphQLUserUpdateInput")
                        .addArgument("input", "input")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .build();
                // The instanceof check above already excludes null, so requireNonNull does not
                // throw here.
                parameters.put("input", Objects.requireNonNull(variables.get("input")));
                break;
            case CHANGE_PLAYBACK:
                if (!variables.containsKey("input") || !(variables.get("input") instanceof GraphQLChangePlaybackInput)) {
                    throw new GraphQLParameterMissingException(
                            this.toString(),
                            "input"
                    );
                }
                graphQLQueryObject = GraphQLBuilder.mutationBuilder("ChangePlayback", "changePlayback")
                        .addInput("input", "GraphQLChangePlaybackInput")
                        .addArgument("input", "input")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .build();
                parameters.put("input", Objects.requireNonNull(variables.get("input")));
                break;
            case UPDATE_LOCATION:
                // Only key presence and a non-null value are checked, not type, although the query
                // declares both values as Float.
                if (!variables.containsKey("longitude") || variables.get("longitude") == null) {
                    throw new GraphQLParameterMissingException(
                            this.toString(),
                            "longitude"
                    );
                }
                if (!variables.containsKey("latitude") || variables.get("latitude") == null) {
                    throw new GraphQLParameterMissingException(
                            this.toString(),
                            "latitude"
                    );
                }
                graphQLQueryObject = GraphQLBuilder.mutationBuilder("UpdateLocation", "updateLocation")
                        .addInput("longitude", "Float")
                        .addInput("latitude", "Float")
                        .addArgument("longitude", "longitude")
                        .addArgument("latitude", "latitude")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .build();
                // Null values are rejected by the checks above, so requireNonNull cannot fail here.
                parameters.put("longitude", Objects.requireNonNull(variables.get("longitude")));
                parameters.put("latitude", Objects.requireNonNull(variables.get("latitude")));
                break;
            // Reached only if a constant is added to the enum without a case here. The throw also
            // lets the compiler treat graphQLQueryObject as assigned on every path that reaches
            // the payload.
            default:
                throw new GraphQLQueryNotFoundException(
                        this.toString()
                );
        }

        // The result is not yet JSON. The query is text, but the variables stay as the caller's
        // objects for a serialiser to render later.
        Map<String, Object> payload = new HashMap<>();
        payload.put("query", graphQLQueryObject.toString());
        payload.put("variables", parameters);
        return payload;
    }
}
