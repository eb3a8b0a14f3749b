/*
 * Entry point that hands out the node builders through static factories and assembles a
 * GraphQLQuery in a fixed order. The order is builder(), then query(root), then any variable
 * calls, then build(). The query(root) step copies the root's operation name and returns a
 * VariableBuilder. The three root factories differ only in the keyword passed as the root's
 * property name ('query', 'mutation' or 'subscription'), which the root printer writes first.
 * VariableBuilder writes into its parent's query, so each GraphQLBuilder yields one GraphQLQuery.
 */
package com.pelralia.android.graphql;

public class GraphQLBuilder {

    private GraphQLQuery query;

    public GraphQLBuilder() {
        query = new GraphQLQuery();
    }

    /**
     * Must run before any variable call, because VariableBuilder reads the input map of the root
     * stored here.
     */
    public VariableBuilder query(GraphQLRootObject rootObject) {
        query.setOperationName(rootObject.getOperationName());
        query.setQuery(rootObject);

        return new VariableBuilder(this);
    }

    public static GraphQLRootObjectBuilder queryBuilder(final String operationName, final String propertyName) {
        return new GraphQLRootObjectBuilder("query", operationName, propertyName);
    }

    public static GraphQLRootObjectBuilder mutationBuilder(final String operationName, final String propertyName) {
        return new GraphQLRootObjectBuilder("mutation", operationName, propertyName);
    }

    public static GraphQLRootObjectBuilder subscriptionBuilder(final String operationName, final String propertyName) {
        return new GraphQLRootObjectBuilder("subscription", operationName, propertyName);
    }

    public static GraphQLProperty propertyObject(final String propertyName) {
        return new GraphQLProperty(propertyName);
    }

    public static GraphQLObjectBuilder objectBuilder(final String propertyName) {
        return new GraphQLObjectBuilder(propertyName);
    }

    public static GraphQLVariableBuilder variableBuilder(final String property, final String value) {
        return new GraphQLVariableBuilder(property, value);
    }

    public static GraphQLVariableBuilder variableBuilder(final String property) {
        return new GraphQLVariableBuilder(property);
    }

    public static GraphQLBuilder builder() {
        return new GraphQLBuilder();
    }

    /**
     * Private, so the query is only returned through VariableBuilder, after query(...) has set the
     * root.
     */
    private GraphQLQuery build() {
        return query;
    }

    public static class VariableBuilder {

        private GraphQLBuilder parent;

        VariableBuilder(final GraphQLBuilder parent) {
            this.parent = parent;
        }

        public VariableBuilder variable(GraphQLVariable variable) {
            // Null is accepted only when the root declares no inputs. For example, a root built
            // with addInput("search", ...) followed by variable(null) throws and lists [search].
            if (variable == null && !parent.query.getQuery().getInputMap().isEmpty()) {
                throw new RuntimeException("Following placeholders need to be set as variables: " + parent.query.getQuery().getInputMap().keySet());
            }

            // A non-null variable is rejected when no inputs are declared; when inputs exist, its
            // name is not checked against them.
            if (variable != null && parent.query.getQuery().getInputMap().isEmpty()) {
                throw new RuntimeException("The query has no parameter with the name: " + variable.getName());
            }

            if (variable == null) {
                return this;
            }

            parent.query.addVariable(variable);

            return this;
        }

        public GraphQLQuery build() {
            return parent.build();
        }

    }

}
