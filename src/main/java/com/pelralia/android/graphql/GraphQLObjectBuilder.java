/*
 * Fluent wrapper that adds children to one GraphQLObject; build() returns that same instance, so
 * later addProperty calls still change it.
 */
package com.pelralia.android.graphql;

public class GraphQLObjectBuilder {

    private final GraphQLObject query;

    public GraphQLObjectBuilder(String propertyName) {
        query = new GraphQLObject(propertyName);
    }

    public GraphQLObjectBuilder addProperty(GraphQLBaseObject base) {
        query.addProperty(base);

        return this;
    }

    public GraphQLObject build() {
        return query;
    }

}
