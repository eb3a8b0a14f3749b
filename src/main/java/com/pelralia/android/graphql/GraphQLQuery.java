/*
 * Holds the operation name, the root selection and the ordered variables of one request, filled by
 * GraphQLBuilder. toString renders it with tabs and line breaks and toEscapedString on a single
 * line, both through GraphQLPrintVisitor.
 */
package com.pelralia.android.graphql;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;

@Data
public class GraphQLQuery {

    private String operationName;
    private GraphQLRootObject query;
    private List<GraphQLVariable> variables = new LinkedList<>();

    void addVariable(final GraphQLVariable variable) {
        this.variables.add(variable);
    }

    @Override
    public String toString() {
        GraphQLPrintVisitor visitor = new GraphQLPrintVisitor(true);
        visitor.visitRoot(this);
        return visitor.build().trim();
    }

    public String toEscapedString() {
        GraphQLPrintVisitor visitor = new GraphQLPrintVisitor(false);
        visitor.visitRoot(this);
        return visitor.build().trim();
    }

}
