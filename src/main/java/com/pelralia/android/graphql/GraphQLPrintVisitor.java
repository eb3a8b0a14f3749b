/*
 * Renders a GraphQLQuery as a JSON-like request body with operationName, query and variables keys.
 * visitRoot writes into queryBuilder and hands the query text to GraphQLRootObjectPrintVisitor and
 * each variable to GraphQLVariablePrintVisitor, both seeded with the current indent plus two. The
 * pretty flag chooses between tab indentation with line breaks and single spaces, and the indent
 * counter only moves in pretty mode. build() returns the trimmed text, so call it after visitRoot.
 */
package com.pelralia.android.graphql;

import com.pelralia.android.util.toolkits.CustomStringJoiner;

import java.util.concurrent.atomic.AtomicInteger;

class GraphQLPrintVisitor {

    /**
     * Current indent depth; printTabs writes this many tabs in pretty mode, or this many spaces
     * otherwise.
     */
    private AtomicInteger ident = new AtomicInteger();
    private StringBuilder queryBuilder = new StringBuilder();
    private StringBuilder variableBuilder = new StringBuilder();

    private boolean pretty;

    GraphQLPrintVisitor(boolean pretty) {
        this.pretty = pretty;
    }

    void visitRoot(GraphQLQuery query) {
        printWithNewLine("{");
        increment();
        GraphQLRootObjectPrintVisitor rootObjectPrintVisitor = new GraphQLRootObjectPrintVisitor(ident.get() + 2, pretty);
        rootObjectPrintVisitor.visitRoot(query.getQuery());
        // Expects a non-null operation name; an empty one leaves out the operationName key
        // entirely.
        if (!query.getOperationName().isEmpty()) {
            printValuesWithTabs(String.format("\"operationName\": \"%s\",", query.getOperationName()));
        }
        // The root visitor's text is placed between quotes unchanged; in escaped mode it holds
        // literal backslash-n pairs instead of line breaks.
        printValuesWithTabs(String.format("\"query\": \"%s\",", rootObjectPrintVisitor.build()));
        if (query.getVariables().isEmpty()) {
            printValuesWithTabs("\"variables\": {}");
        } else {
            printValuesWithTabs("\"variables\": {");
            increment();
            // An index loop lets the last variable go without a trailing comma: with two
            // variables, the first line ends in ',' and the second does not.
            for (int i = 0; i < query.getVariables().size(); i++) {
                GraphQLVariable variable = query.getVariables().get(i);
                GraphQLVariablePrintVisitor variablePrintVisitor = new GraphQLVariablePrintVisitor(ident.get() + 2, pretty);
                variablePrintVisitor.visitRoot(variable);
                String seperator = i + 1 < query.getVariables().size() ? "," : "";
                // printTabs supplies the indent, because printWithNewLine writes none.
                printTabs();
                printWithNewLine(String.format("%s%s", variablePrintVisitor.build(), seperator));
            }
            decrement();
            printValuesWithTabs("}");
        }
        decrement();
        printValuesWithTabs("}");
    }

    private void printVariables(GraphQLQuery query) {
        String seperator = this.pretty ? ",\n" : ", ";
        CustomStringJoiner customStringJoiner = new CustomStringJoiner(String.format("%s", seperator));
        for (GraphQLVariable variable : query.getVariables()) {
            GraphQLVariablePrintVisitor variablePrintVisitor = new GraphQLVariablePrintVisitor(ident.get() + 2, pretty);
            variablePrintVisitor.visitRoot(variable);
            customStringJoiner.add(String.format("%s%s", tabs(ident.get()), variablePrintVisitor.build()));
        }
        variableBuilder.append(customStringJoiner.toString());
    }

    private String tabs(int tabCounter) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tabCounter; i++) {
            if (this.pretty) {
                stringBuilder.append("\t");
            } else {
                stringBuilder.append(" ");
            }
        }

        return stringBuilder.toString();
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
     * In compact mode each line end becomes a single space, so the whole body stays on one line.
     */
    private void printValuesWithTabs(String item) {
        printTabs();
        queryBuilder.append(item);
        if (this.pretty) {
            queryBuilder.append("\n");
        } else {
            queryBuilder.append(" ");
        }
    }

    private void printWithNewLine(String item) {
        queryBuilder.append(item);
        if (this.pretty) {
            queryBuilder.append("\n");
        } else {
            queryBuilder.append(" ");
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

    /**
     * trim removes the trailing newline or space left by the last print.
     */
    String build() {
        return queryBuilder.toString().trim();
    }

}
