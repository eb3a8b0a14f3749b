/*
 * Holds no data: its only field is private, has no accessors and is marked ignored for Jackson.
 */
package com.pelralia.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Empty {
    @JsonIgnore
    private boolean val;
}
