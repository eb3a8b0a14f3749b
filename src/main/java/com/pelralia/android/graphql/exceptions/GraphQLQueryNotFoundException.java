/*
 * Checked exception whose message reports that the named query is not implemented.
 */
package com.pelralia.android.graphql.exceptions;

public class GraphQLQueryNotFoundException extends Exception {
    public GraphQLQueryNotFoundException(String queryName){
        super("The query "+queryName+" is not implemented yet");
    }
}
