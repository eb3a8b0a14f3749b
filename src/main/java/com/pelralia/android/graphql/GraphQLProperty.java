/*
 * Leaf field with no children; the root printer writes only its name, on a line of its own.
 */
package com.pelralia.android.graphql;

public class GraphQLProperty extends GraphQLBaseObject {

    GraphQLProperty(String propertyName) {
        super(propertyName);
    }

}
