/*
 * Top operation node. propertyName holds the operation keyword, operationName the name after it,
 * and queryName the top field, alongside its own child list, arguments and declared inputs. Both
 * maps are LinkedHashMaps, so printing follows insertion order and re-adding a key replaces its
 * value in place. The root print visitor calls getFormattedInputs for the operation line and
 * getFormattedArguments for the field line.
 */
package com.pelralia.android.graphql;

import com.pelralia.android.util.toolkits.CustomStringJoiner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class GraphQLRootObject extends GraphQLObject {

    private String operationName;
    private String queryName;
    /**
     * Shadows the inherited list; the overrides here read and write this one, so the superclass
     * list stays empty.
     */
    private List<GraphQLBaseObject> properties = new ArrayList<>();
    private Map<String, String> arguments = new LinkedHashMap<>();
    private Map<String, String> inputMap = new LinkedHashMap<>();

    GraphQLRootObject(String propertyName, String operationName, String queryName) {
        super(propertyName);

        this.operationName = operationName;
        this.queryName = queryName;
    }

    @Override
    public List<GraphQLBaseObject> getProperties() {
        return this.properties;
    }

    public Map<String, String> getArguments() {
        return this.arguments;
    }

    public Map<String, String> getInputMap() {
        return this.inputMap;
    }

    @Override
    void addProperty(GraphQLBaseObject base) {
        if (base == null) {
            return;
        }

        if (!properties.contains(base)) {
            properties.add(base);
        }
    }

    void addInput(final String propertyName, final String value) {
        this.inputMap.put(propertyName, value);
    }

    void addArgument(final String argument, final String property) {
        this.arguments.put(argument, property);
    }

    /**
     * Every input is printed as non-null: the input search -> String gives "($search: String!)".
     * An empty map gives an empty string.
     */
    String getFormattedInputs() {
        if (this.inputMap.isEmpty()) {
            return "";
        }

        CustomStringJoiner customStringJoiner = new CustomStringJoiner(", ", "(", ")");
        for (Map.Entry<String, String> entry : inputMap.entrySet()) {
            customStringJoiner.add(String.format("$%s: %s!", entry.getKey(), entry.getValue()));
        }
        return customStringJoiner.toString();
    }

    String getFormattedArguments() {
        if (this.arguments.isEmpty()) {
            return "";
        }

        CustomStringJoiner customStringJoiner = new CustomStringJoiner(", ", "(", ")");
        for (Map.Entry<String, String> entry : arguments.entrySet()) {
            String argument = entry.getKey();
            String property = entry.getValue();

            // The choice depends on whether any input exists, not on this argument. Without inputs
            // the value becomes an escaped quoted literal, searchString: \"ron\"; with inputs it
            // becomes a variable reference, searchString: $search.
            String formatting = inputMap.isEmpty() ? "%s: \\\"%s\\\"" : "%s: $%s";
            customStringJoiner.add(String.format(formatting, argument, property));
        }
        return customStringJoiner.toString();
    }

    @Override
    public String toString() {
        // Indent starts at 0 for standalone printing; GraphQLPrintVisitor passes a deeper start
        // when it embeds the text.
        GraphQLRootObjectPrintVisitor visitor = new GraphQLRootObjectPrintVisitor(0, true);
        visitor.visitRoot(this);
        return visitor.build();
    }

    public String toEscapedString() {
        GraphQLRootObjectPrintVisitor visitor = new GraphQLRootObjectPrintVisitor(0, false);
        visitor.visitRoot(this);
        return visitor.build();
    }

}
