/*
 * Renders a root object as GraphQL text: the operation line with keyword, name and inputs, then
 * the top field with its arguments, then the nested selection. The selection is written by
 * recursion through visitBase, visitProperty, visitObject and visitChildren, all into
 * queryBuilder, starting from the given indent. In pretty mode, lines end in a real newline and
 * each level adds a tab. Otherwise the indent never changes and lines end in a backslash followed
 * by n, so the text can sit inside a JSON string.
 */
package com.pelralia.android.graphql;

import java.util.concurrent.atomic.AtomicInteger;

public class GraphQLRootObjectPrintVisitor {

    private StringBuilder queryBuilder = new StringBuilder();
    private AtomicInteger ident;
    private boolean pretty;

    GraphQLRootObjectPrintVisitor(int ident, boolean pretty) {
        this.ident = new AtomicInteger(ident);
        this.pretty = pretty;
    }

    void visitRoot(GraphQLRootObject object) {
        // Keyword query, name SearchUsers and input search give "query SearchUsers($search:
        // String!)". An empty name prints only the keyword and drops the inputs.
        if (!object.getOperationName().isEmpty()) {
            if (!object.getInputMap().isEmpty()) {
                printValuesWithTabs(String.format("%s %s%s", object.propertyName, object.getOperationName(), object.getFormattedInputs()));
            } else {
                printValuesWithTabs(String.format("%s %s", object.propertyName, object.getOperationName()));
            }
        } else {
            printValuesWithTabs(String.format("%s", object.propertyName));
        }

        printWithNewLine(" {");
        increment();

        if (!object.getArguments().isEmpty()) {
            printValuesWithTabs(String.format("%s%s", object.getQueryName(), object.getFormattedArguments()));
        } else {
            printValuesWithTabs(String.format("%s", object.getQueryName()));
        }

        printWithNewLine(" {");
        increment();
        // After two increments, children sit two levels deeper than the operation line; each
        // decrement closes one brace.
        visitChildren(object);
        decrement();
        printTabs();
        printWithNewLine("}");
        decrement();
        printTabs();
        // The final brace gets no line ending, so build's trim only removes leading indent.
        queryBuilder.append("}");
    }

    private void visitBase(GraphQLBaseObject base) {
        // A GraphQLRootObject is also a GraphQLObject and would go through visitObject; a plain
        // GraphQLBaseObject prints nothing.
        if (base instanceof GraphQLProperty) {
            visitProperty((GraphQLProperty) base);
        }

        if (base instanceof GraphQLObject) {
            visitObject((GraphQLObject) base);
        }

    }

    private void visitProperty(GraphQLProperty property) {
        printTabs();
        printWithNewLine(property.getPropertyName());
    }

    private void visitObject(GraphQLObject object) {
        printValuesWithTabs(object.getPropertyName());

        printWithNewLine(" {");
        increment();
        visitChildren(object);
        decrement();

        printTabs();
        printWithNewLine("}");
    }

    private void visitChildren(GraphQLObject object) {
        for (GraphQLBaseObject base : object.getProperties()) {
            visitBase(base);
        }
    }

    private void printValuesWithTabs(String item) {
        printTabs();
        queryBuilder.append(item);
    }

    private void printTabs() {
        for (int i = 0; i < ident.get(); i++) {
            if (this.pretty) {
                queryBuilder.append("\t");
            } else {
                queryBuilder.append(" ");
            }
        }
    }

    /**
     * Escaped mode appends the two characters backslash and n, not a line break.
     */
    private void printWithNewLine(String item) {
        queryBuilder.append(item);
        if (this.pretty) {
            queryBuilder.append("\n");
        } else {
            queryBuilder.append("\\n");
        }
    }

    private void increment() {
        if (this.pretty) {
            this.ident.incrementAndGet();
        }
    }

    private void decrement() {
        if (this.pretty) {
            this.ident.decrementAndGet();
        }
    }

    String build() {
        return queryBuilder.toString().trim();
    }

}
