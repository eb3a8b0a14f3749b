/*
 * Wraps a response's data object, whose fields hold whichever results the server returned.
 */
package com.pelralia.android.graphql.response;

import lombok.Data;

@Data
public class GraphQLRawResponse {
    private GraphQLBaseResponse data;
}
