/*
 * Base node of the GraphQL selection tree, holding the field name that the printers emit; Lombok
 * generates its setter and toString.
 */
package com.pelralia.android.graphql;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class GraphQLBaseObject {

    protected String propertyName;

    public GraphQLBaseObject() {

    }

    public GraphQLBaseObject(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public boolean equals(Object object) {
        // Equality holds only when the other object's runtime class is exactly GraphQLBaseObject,
        // not a subclass, and the property names are equal.
        return object != null
                && object.getClass() == GraphQLBaseObject.class
                && this.propertyName.equals(((GraphQLBaseObject) object).getPropertyName());
    }
}
