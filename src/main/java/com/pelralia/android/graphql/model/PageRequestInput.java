/*
 * Holds a page number and size; Lombok supplies the constructor, accessors, equality and toString.
 */
package com.pelralia.android.graphql.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
@AllArgsConstructor
@Getter
public class PageRequestInput {
    private int page, size;
}
