/*
 * Holds country data with Lombok-generated accessors, equality and hash code.
 */
package com.pelralia.android.model;

import lombok.Data;

@Data
public class Country {
    private String id;
    private String assetId;
    private String name;
    private String country;

    /**
     * Stored as a plain array with no length or order enforced.
     */
    private double[] location;
}
