/*
 * Generic pairing of a data payload with whether it was published or deleted.
 */
package com.pelralia.android.graphql.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BaseEvent<T> {
	T data;
	ChangeEventType changeEventType;
}
