/*
 * Wraps construction of a GraphQLVariable so properties can be chained. build returns the same
 * instance each time, so later addProperty calls still change a variable already returned.
 */
package com.pelralia.android.graphql;

public class GraphQLVariableBuilder {
    private GraphQLVariable variable;

    GraphQLVariableBuilder(String name){
        this.variable = new GraphQLVariable(name);
    }

    GraphQLVariableBuilder(String name, String value){
        this.variable = new GraphQLVariable(name, value);
    }

    public GraphQLVariableBuilder addProperty(String name, String value){
        this.variable.addProperty(name, value);
        return this;
    }

    public GraphQLVariable build(){
        return this.variable;
    }
}
