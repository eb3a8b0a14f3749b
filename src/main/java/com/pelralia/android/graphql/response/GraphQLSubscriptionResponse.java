/*
 * Models a subscription message with id, type and payload. getData reaches the nested data and
 * returns null when the message has no payload.
 */
package com.pelralia.android.graphql.response;

import lombok.Data;

@Data
public class GraphQLSubscriptionResponse {
    private String id;
    private ResponsePayload payload;
    private String type;

    public GraphQLBaseResponse getData() {
        return payload != null ? payload.getData() : null;
    }

    @Data
    public static class ResponsePayload {
        private GraphQLBaseResponse data;
    }
}
