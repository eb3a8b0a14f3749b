/*
 * Runnable demo that builds a searchUsers query with one String input bound to the searchString
 * argument and a nested playback, track, artists selection. It prints the root and the full query
 * in both pretty and escaped form. It then configures a Jackson ObjectMapper, builds a Retrofit
 * instance on an OkHttp client, and assembles a request body map holding the query text and
 * variables.
 */
package com.pelralia.android.graphql;

import static com.pelralia.android.graphql.GraphQLBuilder.objectBuilder;
import static com.pelralia.android.graphql.GraphQLBuilder.propertyObject;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class GraphQLEndpointTestClient {

    public static void main(String[] args) throws Exception {
        final String API_HOST = "http://localhost:8080";
        final String GRAPHQL_ENDPOINT = String.format("%s/graphql", API_HOST);

        // addInput declares $search: String! on the operation line, so addArgument prints
        // searchString: $search rather than a quoted literal. Each nested objectBuilder must end
        // with build() to produce the GraphQLObject that is added to its parent.
        GraphQLRootObject rootObject = GraphQLBuilder.queryBuilder("SearchUsers", "searchUsers")
                .addInput("search", "String")
                .addArgument("searchString", "search")
                .addProperty(propertyObject("id"))
                .addProperty(propertyObject("displayName"))
                .addProperty(propertyObject("biography"))
                .addProperty(propertyObject("birthdate"))
                .addProperty(objectBuilder("playback")
                        .addProperty(objectBuilder("track")
                                .addProperty(propertyObject("name"))
                                .addProperty(objectBuilder("artists")
                                        .addProperty(propertyObject("name"))
                                        .build())
                                .build())
                        .build())
                .build();

        System.out.println(rootObject.toString());
        System.out.println(rootObject.toEscapedString());

        // The variable name matches the declared input "search"; variable(...) would throw if the
        // root had no inputs.
        GraphQLQuery query = GraphQLBuilder.builder()
                .query(rootObject)
                .variable(GraphQLBuilder.variableBuilder("search", "ron").build())
                .build();

        System.out.println(query.toString());
        System.out.println(query.toEscapedString());

        ObjectMapper objectMapper = new ObjectMapper();
        // With this setting, deserialization fails on JSON fields that have no matching target
        // property.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        new Retrofit.Builder()
                .baseUrl(API_HOST)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .client(builder.build())
                .build();

        Map<String, Object> body = new HashMap<>();
        // The body carries the pretty root text, with real line breaks, under "query" and the
        // plain values under "variables".
        body.put("query", rootObject.toString());
        Map<String, String> userInput = new HashMap<>();
        userInput.put("biography", "Bio Bio!");
        userInput.put("nationality", "test");
        userInput.put("country", "Test");
        userInput.put("birthdate", "HAPPYBDAY");
        userInput.put("gender", "MALE");
        Map<String, String> variables = new HashMap<>();
        variables.put("search", "ron");
        body.put("variables", variables);
    }

}
