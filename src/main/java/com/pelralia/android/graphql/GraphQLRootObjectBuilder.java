/*
 * Fluent builder for one GraphQLRootObject, reached through GraphQLBuilder's query, mutation and
 * subscription factories. Each call changes the same root, which build() returns.
 */
package com.pelralia.android.graphql;

public class GraphQLRootObjectBuilder {

    private final GraphQLRootObject query;

    public GraphQLRootObjectBuilder(String property, String operationName, String queryName) {
        query = new GraphQLRootObject(property, operationName, queryName);
    }

    public GraphQLRootObjectBuilder addProperty(GraphQLBaseObject base) {
        // Rejects a nested root here because the root's own addProperty has no such check; null
        // passes through and is ignored there.
        if (base instanceof GraphQLRootObject) {
            throw new RuntimeException("A root object cannot be added to a root object");
        }

        query.addProperty(base);

        return this;
    }

    public GraphQLRootObjectBuilder addInput(final String property, final String value) {
        query.addInput(property, value);

        return this;
    }

    public GraphQLRootObjectBuilder addArgument(final String argument, final String property) {
        query.addArgument(argument, property);

        return this;
    }

    public GraphQLRootObject build() {
        return query;
    }

}
