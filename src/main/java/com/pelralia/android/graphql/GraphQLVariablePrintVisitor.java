/*
 * Renders a GraphQLVariable as a JSON-style fragment, "name": value, into an internal buffer that
 * build returns trimmed. visitRoot prints the escaped name and then either a quoted scalar or a
 * braced block of quoted properties. In pretty mode, indent units are tabs, line ends are
 * newlines, and the indent counter rises inside braces. Otherwise the counter keeps its starting
 * value and every indent unit or line end becomes a single space.
 */
package com.pelralia.android.graphql;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GraphQLVariablePrintVisitor {
	private StringBuilder variableBuilder;
	private AtomicInteger ident;
	private boolean pretty;

	GraphQLVariablePrintVisitor(int ident, boolean pretty) {
		this.variableBuilder = new StringBuilder();
		this.ident = new AtomicInteger(ident);
		this.pretty = pretty;
	}

	void visitRoot(GraphQLVariable v) {
		if (v == null)
			return;
		printTabs();
		variableBuilder.append(String.format("\"%s\"", escape(v.getName())));
		if (!v.isObject())
			variableBuilder.append(String.format(": \"%s\"", escape(v.getValue())));
		else {
			printWithNewLine(": {");
			increment();
			visitProperties(v.getValues());
			decrement();
			printTabs();
			printWithNewLine("}");
		}
	}

	private void visitProperties(Map<String, String> properties) {
		List<String> keys = new LinkedList<>(properties.keySet());
		for (int i = 0; i < keys.size(); i++) {
			printTabs();
			String key = keys.get(i);
			String value = properties.get(key);
			variableBuilder.append(String.format("\"%s\": \"%s\"", escape(key), escape(value)));
			// A comma follows every entry but the last, so keys a then b print as "a": "1", then
			// "b": "2" with no trailing comma.
			if (i + 1 < keys.size())
				printWithNewLine(",");
			else
				printWithNewLine("");
		}
	}

	private static String escape(Object o) {
		String s = String.valueOf(o);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"')
				sb.append("\\\"");
			else if (c == '\\')
				sb.append("\\\\");
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private void printTabs() {
		for (int i = 0; i < ident.get(); i++)
			if (pretty)
				variableBuilder.append("\t");
			else
				variableBuilder.append(" ");
	}

	private void printWithNewLine(String string) {
		variableBuilder.append(string);
		if (pretty)
			variableBuilder.append("\n");
		else
			variableBuilder.append(" ");
	}

	private void increment() {
		if (pretty)
			ident.incrementAndGet();
	}

	private void decrement() {
		if (pretty)
			ident.decrementAndGet();
	}

	String build() {
		return variableBuilder.toString().trim();
	}
}
