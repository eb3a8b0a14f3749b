/*
 * Maps one page of an Unsplash search: counts plus results.
 */
package com.pelralia.android.model.imageedittool;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class UnsplashResponse {
    private int total;
    private int total_pages;
    /**
     * Starts empty, so it is not null before it is filled.
     */
    private List<UnsplashImage> results = new ArrayList<>();
}
