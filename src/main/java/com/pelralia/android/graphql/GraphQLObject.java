/*
 * Selection node with nested child fields, kept in insertion order and printed by the root print
 * visitor as a braced block.
 */
package com.pelralia.android.graphql;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class GraphQLObject extends GraphQLBaseObject {

    private List<GraphQLBaseObject> properties = new ArrayList<>();

    GraphQLObject(String propertyName) {
        super(propertyName);
    }

    public List<GraphQLBaseObject> getProperties() {
        return properties;
    }

    /**
     * Null is ignored and a root object is rejected. A child that is already present according to
     * the list's equals-based contains check is skipped.
     */
    void addProperty(GraphQLBaseObject base) {
        if (base == null) {
            return;
        }

        if (base instanceof GraphQLRootObject) {
            throw new RuntimeException("A root object cannot be added to an object");
        }

        if (!properties.contains(base)) {
            properties.add(base);
        }
    }

}
