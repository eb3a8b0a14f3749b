/*
 * Checked exception whose message names a query and the required argument it was not given.
 */
package com.pelralia.android.graphql.exceptions;

public class GraphQLParameterMissingException extends Exception {
    public GraphQLParameterMissingException(String queryName, String parameterName){
        super("The query "+queryName+" requires the argument "+parameterName+" to be passed");
    }
}
