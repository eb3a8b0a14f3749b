package com.pelralia.android.util.toolkits;

/**
 * Joins texts with a delimiter between them, inside a prefix and a suffix, exactly like
 * java.util.StringJoiner (which needs API 24): ("-", "[", "]") with a, b gives "[a-b]", with no
 * element "[]".
 */
public class CustomStringJoiner {

    private final String delimiter;
    private final String prefix;
    private final String suffix;
    /**
     * null until the first element is added.
     */
    private StringBuilder value;

    public CustomStringJoiner(CharSequence delimiter) {
        this(delimiter, "", "");
    }

    public CustomStringJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        this.delimiter = delimiter.toString();
        this.prefix = prefix.toString();
        this.suffix = suffix.toString();
    }

    /**
     * A null element is added as "null".
     */
    public CustomStringJoiner add(CharSequence element) {
        if (value == null) value = new StringBuilder(prefix);
        else value.append(delimiter);
        value.append(element);
        return this;
    }

    @Override
    public String toString() {
        return value == null ? prefix + suffix : value.toString() + suffix;
    }
}
