/*
 * Produces the text of a subscription start message for one of three server events. build checks
 * that both usernames are present and assembles the subscription document through GraphQLBuilder,
 * with a field selection specific to the constant. It then attaches the two usernames as variables
 * and wraps the rendered result in a start envelope via modifySubscription. All three
 * subscriptions take the same two String variables and differ only in their operation name, field
 * name and payload selection. The same constants tag events in GraphQLBaseSubscriptionResponse,
 * which pairs PLAYBACK, LIVE_USER_LISTENER and RECORDING with their response classes.
 */
package com.pelralia.android.graphql.queries;

import com.pelralia.android.graphql.GraphQLBuilder;
import com.pelralia.android.graphql.GraphQLRootObject;
import com.pelralia.android.graphql.exceptions.GraphQLParameterMissingException;
import com.pelralia.android.graphql.exceptions.GraphQLQueryNotFoundException;

import java.util.Map;
import java.util.Objects;

public enum GraphQLSubscriptions {
    PLAYBACK, LIVE_USER_LISTENER, RECORDING;

    /**
     * Both key checks run before the switch, so every constant needs both usernames, and extra
     * keys in the map are ignored. The checks test only key presence. A key mapped to null passes
     * here, then fails with NullPointerException from requireNonNull when the variables are
     * attached, after the query has already been built.
     */
    public String build(Map<String, String> variables) throws GraphQLParameterMissingException, GraphQLQueryNotFoundException {
        if (!variables.containsKey("currentUsername")) {
            throw new GraphQLParameterMissingException(
                    this.toString(),
                    "currentUsername"
            );
        }

        // currentUsername is checked first, so when both keys are absent the exception names
        // currentUsername.
        if (!variables.containsKey("concernedUsername")) {
            throw new GraphQLParameterMissingException(
                    this.toString(),
                    "concernedUsername"
            );
        }

        GraphQLRootObject graphQLSubscriptionsObject;
        switch (this) {
            case PLAYBACK:
                // The selection nests payload, then playback, then track. artists is asked only
                // for name, and album only for the url of its images. Each objectBuilder chain
                // ends in build() before it is added to its parent, so the bracketing of the
                // nested calls mirrors the nesting of the GraphQL selection.
                graphQLSubscriptionsObject = GraphQLBuilder.subscriptionBuilder("PlaybackChanged", "playbackChanged")
                        .addInput("currentUsername", "String")
                        .addInput("concernedUsername", "String")
                        .addArgument("currentUsername", "currentUsername")
                        .addArgument("concernedUsername", "concernedUsername")
                        .addProperty(GraphQLBuilder.propertyObject("event"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("changeEventType"))
                        .addProperty(
                                GraphQLBuilder.objectBuilder("payload")
                                        .addProperty(GraphQLBuilder.propertyObject("loc"))
                                        .addProperty(
                                                GraphQLBuilder.objectBuilder("playback")
                                                        .addProperty(
                                                                GraphQLBuilder.objectBuilder("track")
                                                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                                                        .addProperty(GraphQLBuilder.propertyObject("id"))
                                                                        .addProperty(
                                                                                GraphQLBuilder.objectBuilder("artists")
                                                                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                                                                        .build()
                                                                        )
                                                                        .addProperty(
                                                                                GraphQLBuilder.objectBuilder("album")
                                                                                        .addProperty(
                                                                                                GraphQLBuilder.objectBuilder("images")
                                                                                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                                                                                        .build()
                                                                                        ).build()
                                                                        ).build()
                                                        )
                                                        .addProperty(GraphQLBuilder.propertyObject("spotStartedTimestamp"))
                                                        .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                                                        .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                                                        .addProperty(GraphQLBuilder.propertyObject("spotName"))
                                                        .build()
                                        ).build()
                        ).build();
                break;
            case LIVE_USER_LISTENER:
                // The payload selection asks for size, type and username. On the response side
                // this payload is typed as LiveUserListener in
                // LiveUserListenerChangedEventResponse.
                graphQLSubscriptionsObject = GraphQLBuilder.subscriptionBuilder("LiveUserListenerChanged", "liveUserListenerChanged")
                        .addInput("currentUsername", "String")
                        .addInput("concernedUsername", "String")
                        .addArgument("currentUsername", "currentUsername")
                        .addArgument("concernedUsername", "concernedUsername")
                        .addProperty(GraphQLBuilder.propertyObject("event"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("changeEventType"))
                        .addProperty(
                                GraphQLBuilder.objectBuilder("payload")
                                        .addProperty(GraphQLBuilder.propertyObject("size"))
                                        .addProperty(GraphQLBuilder.propertyObject("type"))
                                        .addProperty(GraphQLBuilder.propertyObject("username"))
                                        .build()
                        ).build();
                break;
            case RECORDING:
                // recording is selected as a single field with no sub-selection, in line with the
                // Boolean payload of RecordingChangedEventResponse.
                graphQLSubscriptionsObject = GraphQLBuilder.subscriptionBuilder("RecordingChanged", "recordingChanged")
                        .addInput("currentUsername", "String")
                        .addInput("concernedUsername", "String")
                        .addArgument("currentUsername", "currentUsername")
                        .addArgument("concernedUsername", "concernedUsername")
                        .addProperty(GraphQLBuilder.propertyObject("event"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("changeEventType"))
                        .addProperty(
                                GraphQLBuilder.objectBuilder("payload")
                                        .addProperty(GraphQLBuilder.propertyObject("recording"))
                                        .build()
                        ).build();
                break;
            // Reached only if a constant is added without a case. The throw also keeps
            // graphQLSubscriptionsObject definitely assigned for the return below.
            default:
                throw new GraphQLQueryNotFoundException(
                        this.toString()
                );
        }

        // The query and both username variables are combined into one request object and rendered
        // with toEscapedString. modifySubscription inserts that text unchanged as the payload
        // value, so it must already form a valid JSON value.
        return modifySubscription(GraphQLBuilder.builder()
                .query(graphQLSubscriptionsObject)
                .variable(GraphQLBuilder.variableBuilder("currentUsername", Objects.requireNonNull(variables.get("currentUsername"))).build())
                .variable(GraphQLBuilder.variableBuilder("concernedUsername", Objects.requireNonNull(variables.get("concernedUsername"))).build())
                .build()
                .toEscapedString());
    }

    /**
     * The envelope is built by string concatenation, not serialisation, so subscription is placed
     * as raw text and is not quoted or escaped here. For a request text S the result reads {"id":
     * "","type": "start","payload": S}.
     */
    private String modifySubscription(String subscription) {
        return "{" +
                "\"id\": \"\"," +
                "\"type\": \"start\"," +
                "\"payload\": " + subscription +
                "}";
    }
}
