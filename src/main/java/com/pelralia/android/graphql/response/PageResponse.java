/*
 * Lombok-generated data holder for one page of results: the page content plus paging counters and
 * total sizes.
 */
package com.pelralia.android.graphql.response;

import lombok.Data;

@Data
public class PageResponse<T> {
    private T content;
    private int number;
    private long numberOfExtraItemsAdded;
    private int numberOfPages;
    private int numberPerPage;
    private int page;
    private long totalSize;
}
