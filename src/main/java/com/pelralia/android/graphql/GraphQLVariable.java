/*
 * Holds one named GraphQL variable, either a plain string value or an object of string properties
 * kept in insertion order. Which form it takes is fixed by the constructor, since only the
 * one-name form creates the property map that isObject tests for.
 */
package com.pelralia.android.graphql;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class GraphQLVariable {
    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
    private String name, value;
    private final Map<String, String> values;

    GraphQLVariable(String name) {
        this.name = name;
        this.values = new LinkedHashMap<>();
    }

    GraphQLVariable(String name, String value){
        this.name = name;
        this.value = value;
        this.values = null;
    }

    void addProperty(String name, String value){
        // Scalar variables have no map, so properties added to them are ignored.
        if(values == null) return;
        values.put(name, value);
    }

    boolean isObject(){
        return values != null;
    }
}
