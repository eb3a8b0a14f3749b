/*
 * Kinds of change a BaseEvent can carry: publication or deletion of its data.
 */
package com.pelralia.android.graphql.model;

public enum ChangeEventType {
	PUBLISH, DELETE
}
